/*
 * Pairs a failure message with its error kind.
 */
package com.box.androidsdk.content;

/** Box SDK stand-in (see models.BoxSession): a failed call. */
public class BoxException extends Exception {
    public enum ErrorType {
        INVALID_GRANT_INVALID_TOKEN, INVALID_GRANT_TOKEN_EXPIRED, ITEM_NAME_IN_USE, NOT_FOUND, OTHER
    }

    private final ErrorType mErrorType;

    public BoxException(String message, ErrorType errorType) {
        super(message);
        mErrorType = errorType;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }
}
