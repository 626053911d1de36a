/*
 * Holds all items in one list, without Box's paging fields.
 */
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;

/** Box SDK stand-in (see BoxSession): a folder's items. */
public class BoxIteratorItems implements Iterable<BoxItem> {
    private final ArrayList<BoxItem> mItems;

    public BoxIteratorItems(ArrayList<BoxItem> items) {
        mItems = items;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return mItems.iterator();
    }
}
