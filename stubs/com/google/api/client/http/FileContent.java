package com.google.api.client.http;

import java.io.File;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): an upload's bytes. */
public class FileContent {
    private final File mFile;

    public FileContent(String type, File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
