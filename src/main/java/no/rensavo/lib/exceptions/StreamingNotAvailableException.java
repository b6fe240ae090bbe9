/*
 * Library exception with only the inherited no-argument constructor available.
 */
package no.rensavo.lib.exceptions;

public class StreamingNotAvailableException extends BeatException {
}
