package com.dropbox.core.v2.files;

import java.io.File;

/** Dropbox SDK stand-in (see DbxClientV2): a folder. */
public class FolderMetadata extends Metadata {
    FolderMetadata(File file, String pathLower) {
        super(file, pathLower);
    }
}
