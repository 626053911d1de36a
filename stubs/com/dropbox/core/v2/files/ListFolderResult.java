package com.dropbox.core.v2.files;

import java.util.List;

/** Dropbox SDK stand-in (see DbxClientV2): a folder's entries. */
public class ListFolderResult {
    private final List<Metadata> mEntries;

    ListFolderResult(List<Metadata> entries) {
        mEntries = entries;
    }

    public List<Metadata> getEntries() {
        return mEntries;
    }
}
