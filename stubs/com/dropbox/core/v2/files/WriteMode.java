package com.dropbox.core.v2.files;

/** Dropbox SDK stand-in (see DbxClientV2): how an upload treats an existing file. */
public enum WriteMode {
    ADD, OVERWRITE
}
