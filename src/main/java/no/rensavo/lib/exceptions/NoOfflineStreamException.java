/*
 * Library exception, either bare or wrapping a cause; only the wrapping form logs.
 */
package no.rensavo.lib.exceptions;

public class NoOfflineStreamException extends BeatException {

    public NoOfflineStreamException(){
        super();
    }

    public NoOfflineStreamException(Exception e) {
        super(e);
    }
}
