/*
 * Shared paging state for the searchers: the query plus start, end and total counts, all -1 until
 * a response arrives. canContinue compares the end position against the total.
 */
package no.rensavo.lib.manager;

public abstract class BaseSearcher {

    public static final int ITEMS_PER_REQUEST = 20;
    String query;
    int itemsCount = -1;
    int startPos = -1;
    int endPos = -1;

    abstract void search(String query);
    abstract void continueSearch();

    void clean() {
        query = null;
        itemsCount = -1;
        startPos = -1;
        endPos = -1;
    }

    public boolean canContinue() {
        return itemsCount == -1 || endPos < itemsCount;
    }
}
