package no.rensavo.lib.interfaces;

public interface UpdateListener {
    /**
     * Receives the item's old position together with a file URL.
     */
    public void onUpdate(int oldPos, String atFileUrl);
}
