/*
 * Folder ids are paths built by childId, so listing and creating act on real folders under the
 * drive root once the token check passes.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.util.ArrayList;

/** Box SDK stand-in (see models.BoxSession): folder calls on the local drive. */
public class BoxApiFolder {
    private final BoxSession mSession;

    public BoxApiFolder(BoxSession session) {
        mSession = session;
    }

    static String childId(String parentId, String name) {
        return "0".equals(parentId) ? name : parentId + "/" + name;
    }

    public ItemsRequest getItemsRequest(String folderId) {
        return new ItemsRequest(folderId);
    }

    public CreateRequest getCreateRequest(String parentId, String name) {
        return new CreateRequest(parentId, name);
    }

    public class ItemsRequest {
        private final String mFolderId;

        ItemsRequest(String folderId) {
            mFolderId = folderId;
        }

        /**
         * The fields asked for are ignored, unlike the Box SDK, which returns only those fields.
         */
        public ItemsRequest setFields(String... fields) {
            return this;
        }

        public BoxIteratorItems send() throws BoxException {
            mSession.checkAuth();
            File[] children = BoxSession.fileOfId(mFolderId).listFiles();
            if (children == null) {
                throw new BoxException("not found", BoxException.ErrorType.NOT_FOUND);
            }
            ArrayList<BoxItem> items = new ArrayList<BoxItem>();
            for (File child : children) {
                items.add(BoxItem.of(childId(mFolderId, child.getName())));
            }
            return new BoxIteratorItems(items);
        }
    }

    public class CreateRequest {
        private final String mParentId;
        private final String mName;

        CreateRequest(String parentId, String name) {
            mParentId = parentId;
            mName = name;
        }

        public BoxFolder send() throws BoxException {
            mSession.checkAuth();
            String id = childId(mParentId, mName);
            File folder = BoxSession.fileOfId(id);
            if (folder.exists()) {
                throw new BoxException("item name in use", BoxException.ErrorType.ITEM_NAME_IN_USE);
            }
            if (!folder.mkdir()) {
                throw new BoxException("not found", BoxException.ErrorType.NOT_FOUND);
            }
            return (BoxFolder) BoxItem.of(id);
        }
    }
}
