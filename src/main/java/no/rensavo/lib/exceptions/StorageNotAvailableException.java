package no.rensavo.lib.exceptions;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class StorageNotAvailableException extends BeatException {

    /**
     * The SD-card is not available.
     */

}
