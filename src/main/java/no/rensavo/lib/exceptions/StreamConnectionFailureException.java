/*
 * Library exception built bare or around a cause; only the cause form logs through Logger.
 */
package no.rensavo.lib.exceptions;

public class StreamConnectionFailureException extends BeatException {
    public StreamConnectionFailureException() {
        super();
    }

    public StreamConnectionFailureException(Exception e) {
        super(e);
    }
}
