/*
 * Wraps a cause Exception, which the base constructor logs.
 */
package no.rensavo.lib.exceptions;

public class RequestSerializationException extends BeatException {

    public RequestSerializationException(Exception e) {
        super(e);
    }
}
