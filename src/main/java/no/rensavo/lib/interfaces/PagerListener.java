/*
 * Callback interface with a single argument-free onPageSelected method.
 */
package no.rensavo.lib.interfaces;

public interface PagerListener {
    public void onPageSelected();
}
