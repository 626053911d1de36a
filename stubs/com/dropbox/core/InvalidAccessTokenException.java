package com.dropbox.core;

/** Dropbox SDK stand-in (see DbxClientV2): the token was not issued by Auth. */
public class InvalidAccessTokenException extends DbxException {
    public InvalidAccessTokenException(String message) {
        super(message);
    }
}
