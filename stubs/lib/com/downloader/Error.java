// Part of the PRDownloader stand-in (see PRDownloader): why a download failed.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final Exception exception;

    Error(boolean serverError, boolean connectionError, int responseCode, Exception exception) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    /** The server answered with a status outside 2xx; getResponseCode() holds it. */
    public boolean isServerError() {
        return serverError;
    }

    /** The connection or the transfer failed; getException() holds the cause. */
    public boolean isConnectionError() {
        return connectionError;
    }

    /** The HTTP status, or 0 when no response arrived. */
    public int getResponseCode() {
        return responseCode;
    }

    public Exception getException() {
        return exception;
    }
}
