package no.rensavo.lib.interfaces;

public interface UpdateListener {
    /**
     * Receives a status or action code together with a value (a coupon, a text, or empty).
     */
    public void onUpdate(int code, String value);
}
