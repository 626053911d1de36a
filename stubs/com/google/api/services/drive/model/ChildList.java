package com.google.api.services.drive.model;

import java.util.List;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive). */
public class ChildList {
    /**
     * Has no next-page token, unlike Drive's ChildList.
     */
    private List<ChildReference> items;

    public List<ChildReference> getItems() { return items; }
    public ChildList setItems(List<ChildReference> items) { this.items = items; return this; }
}
