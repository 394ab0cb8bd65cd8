/*
 * Keeps the code separately and builds the exception message as code, colon, text, for example
 * "-1: timeout".
 */
package com.wellebex.obmbaidu.exception;

/** A failed face-server call: the server's error code and message, or a network failure. */
public class FaceException extends Exception {
    /**
     * APIService uses -1 both for local failures and for answers with no error code.
     */
    private final int errorCode;
    private final String errorMessage;

    public FaceException(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
