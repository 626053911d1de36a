package com.google.api.services.drive;

import android.content.Intent;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive v2 client, whose server can't be reached here. The drive is a
 * real folder on this machine: googledrive/ under the system property excelcontacts.cloud.root
 * (default <tmp>/excelcontacts-cloud). An item's id is its path below that folder, "root" the
 * top. Every call needs a request that the credential gave an account name.
 */
public class Drive {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String URL_PREFIX = "localdrive:";
    private final HttpRequestFactory mRequestFactory;

    Drive(HttpTransport transport, HttpRequestInitializer initializer) {
        mRequestFactory = new HttpRequestFactory(transport, initializer);
    }

    public static File driveRoot() {
        File root = new File(System.getProperty("excelcontacts.cloud.root",
                System.getProperty("java.io.tmpdir") + "/excelcontacts-cloud"), "googledrive");
        root.mkdirs();
        return root;
    }

    static File fileOfId(String id) {
        return "root".equals(id) ? driveRoot() : new File(driveRoot(), id);
    }

    public static File fileOfDownloadUrl(String url) {
        return fileOfId(url.substring(URL_PREFIX.length()));
    }

    static String idOf(String parentId, String name) {
        return "root".equals(parentId) ? name : parentId + "/" + name;
    }

    static com.google.api.services.drive.model.File describe(String id) {
        File file = fileOfId(id);
        com.google.api.services.drive.model.File item = new com.google.api.services.drive.model.File()
                .setId(id).setTitle(file.getName()).setModifiedDate(new DateTime(file.lastModified()));
        if (file.isDirectory()) {
            item.setMimeType(FOLDER_MIME);
        } else {
            // Every file gets the generic octet-stream type, whatever it holds, and a localdrive:
            // address that only this MediaHttpDownloader can read.
            item.setMimeType("application/octet-stream").setFileSize(file.length()).setDownloadUrl(URL_PREFIX + id);
        }
        return item;
    }

    static String quoted(String q, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(q);
        return m.find() ? m.group(1) : null;
    }

    public HttpRequestFactory getRequestFactory() {
        return mRequestFactory;
    }

    /** A call that runs only for a request with an account. */
    public abstract class Request<T> {
        public T execute() throws IOException {
            HttpRequest request = new HttpRequest();
            mRequestFactory.getInitializer().initialize(request);
            if (request.getAccountName() == null || request.getAccountName().length() == 0) {
                throw new UserRecoverableAuthIOException(new Intent(GoogleAccountCredential.ACTION_CHOOSE_ACCOUNT));
            }
            return run();
        }

        abstract T run() throws IOException;
    }

    public AboutRequests about() {
        return new AboutRequests();
    }

    public Children children() {
        return new Children();
    }

    public Files files() {
        return new Files();
    }

    public class AboutRequests {
        public Request<About> get() {
            return new Request<About>() {
                About run() {
                    // The About comes back with no name set, where the service fills in the user's
                    // name.
                    return new About();
                }
            };
        }
    }

    public class Children {
        public List list(String folderId) {
            return new List(folderId);
        }

        public class List extends Request<ChildList> {
            private final String mFolderId;
            private String mQ = "";

            List(String folderId) {
                mFolderId = folderId;
            }

            public List setQ(String q) {
                mQ = q;
                return this;
            }

            ChildList run() throws IOException {
                File[] children = fileOfId(mFolderId).listFiles();
                if (children == null) {
                    throw new IOException("File not found: " + mFolderId);
                }
                String title = quoted(mQ, "title = '((?:[^'\\\\]|\\\\.)*)'");
                if (title != null) {
                    title = title.replaceAll("\\\\(.)", "$1");
                }
                // Of the query, only a title match and the folder type are read, and any other
                // term is ignored, unlike the service.
                boolean foldersOnly = mQ.contains("mimeType = '" + FOLDER_MIME + "'");
                ArrayList<ChildReference> items = new ArrayList<ChildReference>();
                for (File child : children) {
                    if ((title == null || title.equals(child.getName())) && (!foldersOnly || child.isDirectory())) {
                        items.add(new ChildReference().setId(idOf(mFolderId, child.getName())));
                    }
                }
                return new ChildList().setItems(items);
            }
        }
    }

    public class Files {
        public Insert insert(com.google.api.services.drive.model.File body) {
            return new Insert(body, null);
        }

        public Insert insert(com.google.api.services.drive.model.File body, FileContent content) {
            return new Insert(body, content);
        }

        public List list() {
            return new List();
        }

        public Request<Void> delete(final String fileId) {
            return new Request<Void>() {
                Void run() throws IOException {
                    // A folder is removed only when it is empty, whereas the service also removes
                    // what it contains.
                    if (!fileOfId(fileId).delete()) {
                        throw new IOException("File not found: " + fileId);
                    }
                    return null;
                }
            };
        }

        public class Insert extends Request<com.google.api.services.drive.model.File> {
            private final com.google.api.services.drive.model.File mBody;
            private final FileContent mContent;
            private final MediaHttpUploader mUploader = new MediaHttpUploader();

            Insert(com.google.api.services.drive.model.File body, FileContent content) {
                mBody = body;
                mContent = content;
            }

            public Insert setConvert(boolean convert) {
                return this;
            }

            public MediaHttpUploader getMediaHttpUploader() {
                return mUploader;
            }

            com.google.api.services.drive.model.File run() throws IOException {
                String parentId = "root";
                if (mBody.getParents() != null && !mBody.getParents().isEmpty()) {
                    parentId = mBody.getParents().get(0).getId();
                }
                if (!fileOfId(parentId).isDirectory()) {
                    throw new IOException("File not found: " + parentId);
                }
                String id = idOf(parentId, mBody.getTitle());
                if (FOLDER_MIME.equals(mBody.getMimeType())) {
                    fileOfId(id).mkdirs();
                } else {
                    // An item with the same title in that folder is overwritten, where the service
                    // would add a second item beside it.
                    java.nio.file.Files.copy(mContent.getFile().toPath(), fileOfId(id).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    mUploader.setProgress(1.0);
                }
                return describe(id);
            }
        }

        public class List extends Request<FileList> {
            private String mQ = "";
            private String mPageToken;

            public List setQ(String q) {
                mQ = q;
                return this;
            }

            public List setPageToken(String token) {
                mPageToken = token;
                return this;
            }

            public String getPageToken() {
                return mPageToken;
            }

            FileList run() throws IOException {
                // Only the parents term is read; with none, this lists the top folder's children
                // rather than every file as the service does, and the page token is never used.
                String parentId = quoted(mQ, "'(.*?)' IN parents");
                File[] children = fileOfId(parentId == null ? "root" : parentId).listFiles();
                if (children == null) {
                    throw new IOException("File not found: " + parentId);
                }
                ArrayList<com.google.api.services.drive.model.File> items = new ArrayList<com.google.api.services.drive.model.File>();
                for (File child : children) {
                    items.add(describe(idOf(parentId == null ? "root" : parentId, child.getName())));
                }
                return new FileList().setItems(items);
            }
        }
    }

    public static class Builder {
        private final HttpTransport mTransport;
        private final HttpRequestInitializer mInitializer;

        /**
         * The JSON factory is not kept.
         */
        public Builder(HttpTransport transport, GsonFactory jsonFactory, HttpRequestInitializer initializer) {
            mTransport = transport;
            mInitializer = initializer;
        }

        public Drive build() {
            return new Drive(mTransport, mInitializer);
        }
    }
}
