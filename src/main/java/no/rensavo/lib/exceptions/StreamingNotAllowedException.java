package no.rensavo.lib.exceptions;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class StreamingNotAllowedException extends BeatException {

    /**
     * Streaming is not allowed at the given point in time.
     */

}
