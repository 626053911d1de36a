package com.box.androidsdk.content.models;

import java.io.File;

/** Box SDK stand-in (see BoxSession): a file. */
public class BoxFile extends BoxItem {
    BoxFile(String id, File file) {
        super(id, file);
    }
}
