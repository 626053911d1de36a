/*
 * Each request first checks the session's token, then maps its id to a file under the local drive
 * folder and copies or deletes that file.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Box SDK stand-in (see models.BoxSession): file calls on the local drive. */
public class BoxApiFile {
    private final BoxSession mSession;

    public BoxApiFile(BoxSession session) {
        mSession = session;
    }

    public DeleteRequest getDeleteRequest(String fileId) {
        return new DeleteRequest(fileId);
    }

    public UploadRequest getUploadRequest(InputStream in, String name, String parentId) {
        return new UploadRequest(in, name, parentId);
    }

    public DownloadRequest getDownloadRequest(OutputStream out, String fileId) {
        return new DownloadRequest(out, fileId);
    }

    public class DeleteRequest {
        private final String mFileId;

        DeleteRequest(String fileId) {
            mFileId = fileId;
        }

        public void send() throws BoxException {
            mSession.checkAuth();
            File file = BoxSession.fileOfId(mFileId);
            if (!file.isFile() || !file.delete()) {
                throw new BoxException("not found", BoxException.ErrorType.NOT_FOUND);
            }
        }
    }

    public class UploadRequest {
        private final InputStream mIn;
        private final String mName;
        private final String mParentId;
        private ProgressListener mListener;

        UploadRequest(InputStream in, String name, String parentId) {
            mIn = in;
            mName = name;
            mParentId = parentId;
        }

        public UploadRequest setProgressListener(ProgressListener listener) {
            mListener = listener;
            return this;
        }

        public BoxFile send() throws BoxException {
            mSession.checkAuth();
            String id = BoxApiFolder.childId(mParentId, mName);
            File file = BoxSession.fileOfId(id);
            if (file.exists()) {
                throw new BoxException("item name in use", BoxException.ErrorType.ITEM_NAME_IN_USE);
            }
            try {
                long length = Files.copy(mIn, file.toPath());
                if (mListener != null) {
                    // The listener is called just once, after the whole copy, with both counts
                    // equal, unlike the Box SDK, which reports progress while the transfer runs.
                    mListener.onProgressChanged(length, length);
                }
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.NOT_FOUND);
            }
            return (BoxFile) BoxItem.of(id);
        }
    }

    public class DownloadRequest {
        private final OutputStream mOut;
        private final String mFileId;
        private ProgressListener mListener;

        DownloadRequest(OutputStream out, String fileId) {
            mOut = out;
            mFileId = fileId;
        }

        public DownloadRequest setProgressListener(ProgressListener listener) {
            mListener = listener;
            return this;
        }

        public BoxDownload send() throws BoxException {
            mSession.checkAuth();
            File file = BoxSession.fileOfId(mFileId);
            if (!file.isFile()) {
                throw new BoxException("not found", BoxException.ErrorType.NOT_FOUND);
            }
            try {
                long length = Files.copy(file.toPath(), mOut);
                if (mListener != null) {
                    // As with upload, there is one report, made only after the copy ends.
                    mListener.onProgressChanged(length, length);
                }
                return new BoxDownload(length);
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.OTHER);
            }
        }
    }
}
