package no.rensavo.lib.views;

/**
 * Scroll position of a list: the first visible index and the offset of its view from the list's
 * start edge.
 */
public class OffsetBeen {
    public int index;
    public int left;

    public OffsetBeen(int index, int left) {
        this.index = index;
        this.left = left;
    }
}
