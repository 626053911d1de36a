package com.google.api.services.drive.model;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a parent folder's id. */
public class ParentReference {
    private String id;

    public String getId() { return id; }
    public ParentReference setId(String id) { this.id = id; return this; }
}
