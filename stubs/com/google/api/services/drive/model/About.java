package com.google.api.services.drive.model;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): the account. */
public class About {
    private String name;

    public String getName() { return name; }
    public About setName(String name) { this.name = name; return this; }
}
