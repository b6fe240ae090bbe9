/*
 * Message-only library exception; creating it logs nothing.
 */
package no.rensavo.lib.exceptions;

public class HttpByteRangeException extends BeatException {

    public HttpByteRangeException(String message) {
        super(message);
    }
}
