/*
 * Bare or cause-wrapping library exception; the base class logs the cause form.
 */
package no.rensavo.lib.exceptions;

public class StreamNoSubscriptionException extends BeatException {
    public StreamNoSubscriptionException() {
        super();
    }

    public StreamNoSubscriptionException(Exception e) {
        super(e);
    }
}
