/*
 * Wraps a cause Exception, which the base constructor logs.
 */
package no.rensavo.lib.exceptions;

public class EncryptionException extends BeatException {

    public EncryptionException(Exception e) {
        super(e);
    }
}
