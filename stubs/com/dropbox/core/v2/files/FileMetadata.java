/*
 * Date and size are read from the file at each call, unlike the SDK's metadata, which holds fixed
 * values.
 */
package com.dropbox.core.v2.files;

import java.io.File;
import java.util.Date;

/** Dropbox SDK stand-in (see DbxClientV2): a file. */
public class FileMetadata extends Metadata {
    FileMetadata(File file, String pathLower) {
        super(file, pathLower);
    }

    public Date getServerModified() {
        return new Date(mFile.lastModified());
    }

    public long getSize() {
        return mFile.length();
    }
}
