/*
 * Wraps a cause Exception, which the base constructor logs.
 */
package no.rensavo.lib.exceptions;

public class NoSourceAvailableException extends BeatException {

    public NoSourceAvailableException(Exception e) {
        super(e);
    }
}
