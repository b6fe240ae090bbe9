package no.rensavo.lib.exceptions;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class StreamWriteException extends BeatException {

    /**
     * An error occurred within the process of writing the file's content.
     */

}
