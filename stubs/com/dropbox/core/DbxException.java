package com.dropbox.core;

/** Dropbox SDK stand-in (see DbxClientV2): a failed call. */
public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
