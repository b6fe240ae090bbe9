package no.rensavo.lib.exceptions;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class StorageNotWritableException extends BeatException {

    /**
     * We don't have write-access to the file we are trying to write.
     */

}
