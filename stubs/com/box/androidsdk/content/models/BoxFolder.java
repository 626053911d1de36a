package com.box.androidsdk.content.models;

import java.io.File;

/** Box SDK stand-in (see BoxSession): a folder. */
public class BoxFolder extends BoxItem {
    BoxFolder(String id, File file) {
        super(id, file);
    }
}
