/*
 * Cipher setup error; wrapping an Exception logs it through the base class, while the
 * message-and-cause form does not.
 */
package no.rensavo.lib.exceptions;

public class CipherInitException extends BeatException {

    public CipherInitException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CipherInitException(Exception e) {
        super(e);
    }
}
