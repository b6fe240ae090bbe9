package no.rensavo.lib.exceptions;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class StorageFullException extends BeatException {

    /**
     * We don't have enough free space to write the file.
     */

}
