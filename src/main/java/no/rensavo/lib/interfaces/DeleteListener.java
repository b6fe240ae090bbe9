/*
 * Callback interface with one method that receives an int position to delete.
 */
package no.rensavo.lib.interfaces;

public interface DeleteListener {
    public void onDeletePosition(int position);
}
