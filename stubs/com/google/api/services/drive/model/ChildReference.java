package com.google.api.services.drive.model;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a child's id. */
public class ChildReference {
    private String id;

    public String getId() { return id; }
    public ChildReference setId(String id) { this.id = id; return this; }
}
