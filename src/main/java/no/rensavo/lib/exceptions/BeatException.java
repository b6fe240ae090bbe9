/*
 * Checked base exception for the library; only the package-private constructor that wraps an
 * Exception also logs that cause through Logger.e.
 */
package no.rensavo.lib.exceptions;

import no.rensavo.lib.utils.Logger;

public class BeatException extends Exception {

    public BeatException(String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
    }

    public BeatException(String message){
        super(message);
    }

    public BeatException(){
        super();
    }

    BeatException(Exception e) {
        super(e);

        Logger.e(e);
    }
}
