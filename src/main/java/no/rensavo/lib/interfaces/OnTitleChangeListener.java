/*
 * Callback interface whose single OnTitleChange method receives a new header string.
 */
package no.rensavo.lib.interfaces;

public interface OnTitleChangeListener {
    public void OnTitleChange(String header);
}
