package com.google.api.services.drive.model;

import java.util.List;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): one page of files. */
public class FileList {
    private List<File> items;
    private String nextPageToken;

    public List<File> getItems() { return items; }
    public FileList setItems(List<File> items) { this.items = items; return this; }
    public String getNextPageToken() { return nextPageToken; }
}
