package com.dropbox.core.v2.files;

import java.io.File;

/** Dropbox SDK stand-in (see DbxClientV2): an entry of a folder. */
public class Metadata {
    protected final File mFile;
    protected final String mPathLower;

    Metadata(File file, String pathLower) {
        mFile = file;
        mPathLower = pathLower;
    }

    public String getName() {
        return mFile.getName();
    }

    public String getPathLower() {
        return mPathLower;
    }
}
