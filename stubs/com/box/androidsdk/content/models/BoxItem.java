package com.box.androidsdk.content.models;

import java.io.File;
import java.util.Date;

/**
 * Box SDK stand-in (see BoxSession): an item of the local drive; its id is its path below the
 * drive folder, "0" the top.
 */
public class BoxItem {
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_CREATED_AT = "created_at";
    public static final String FIELD_MODIFIED_AT = "modified_at";

    final String mId;
    final File mFile;

    BoxItem(String id, File file) {
        mId = id;
        mFile = file;
    }

    public static BoxItem of(String id) {
        File file = BoxSession.fileOfId(id);
        return file.isDirectory() ? new BoxFolder(id, file) : new BoxFile(id, file);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mFile.getName();
    }

    public String getType() {
        return mFile.isDirectory() ? "folder" : "file";
    }

    public Date getCreatedAt() {
        // The created time is the file's last-modified time, so it equals getModifiedAt, unlike
        // Box, which keeps a separate creation time.
        return new Date(mFile.lastModified());
    }

    public Date getModifiedAt() {
        return new Date(mFile.lastModified());
    }

    public Long getSize() {
        return mFile.isDirectory() ? null : mFile.length();
    }
}
