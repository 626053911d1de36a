/*
 * Failures come as a plain DbxException with the error tag as its message, not as the SDK's typed
 * error subclasses.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dropbox SDK stand-in (see DbxClientV2): file calls on the local app folder. Paths are matched
 * without regard to case, as Dropbox does.
 */
public class DbxUserFilesRequests {
    private final DbxClientV2 mClient;

    public DbxUserFilesRequests(DbxClientV2 client) {
        mClient = client;
    }

    /** The existing file for a path, matched case-insensitively, or where a new one would go. */
    private File resolve(String path) {
        File current = DbxClientV2.driveRoot();
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            File next = new File(current, part);
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) {
                        next = child;
                    }
                }
            }
            current = next;
        }
        return current;
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        mClient.checkToken();
        File folder = resolve(path);
        if (!folder.isDirectory()) {
            throw new DbxException("path/not_found/");
        }
        List<Metadata> entries = new ArrayList<Metadata>();
        String prefix = path.toLowerCase(Locale.ROOT);
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        for (File child : folder.listFiles()) {
            String pathLower = prefix + child.getName().toLowerCase(Locale.ROOT);
            entries.add(child.isDirectory() ? new FolderMetadata(child, pathLower) : new FileMetadata(child, pathLower));
        }
        return new ListFolderResult(entries);
    }

    public void delete(String path) throws DbxException {
        mClient.checkToken();
        File file = resolve(path);
        // A folder is deleted only when it is empty, and otherwise reported as not found, whereas
        // Dropbox deletes it with everything it holds.
        if (!file.exists() || !file.delete()) {
            throw new DbxException("path_lookup/not_found/");
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(path);
    }

    public DownloadBuilder download(String path) throws DbxException {
        mClient.checkToken();
        File file = resolve(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/");
        }
        return new DownloadBuilder(file);
    }

    public class UploadBuilder {
        private final String mPath;
        private WriteMode mMode = WriteMode.ADD;

        UploadBuilder(String path) {
            mPath = path;
        }

        public UploadBuilder withMode(WriteMode mode) {
            mMode = mode;
            return this;
        }

        public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
            mClient.checkToken();
            File file = resolve(mPath);
            if (file.exists() && mMode != WriteMode.OVERWRITE) {
                throw new DbxException("path/conflict/file/");
            }
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileMetadata(file, mPath.toLowerCase(Locale.ROOT));
        }
    }

    public static class DownloadBuilder {
        private final File mFile;

        DownloadBuilder(File file) {
            mFile = file;
        }

        public FileMetadata download(OutputStream out) throws DbxException, IOException {
            Files.copy(mFile.toPath(), out);
            // Returns null, where the SDK's downloader returns the file's metadata.
            return null;
        }
    }
}
