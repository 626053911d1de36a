package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive). */
public interface MediaHttpUploaderProgressListener {
    void progressChanged(MediaHttpUploader uploader) throws IOException;
}
