package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive). */
public interface MediaHttpDownloaderProgressListener {
    void progressChanged(MediaHttpDownloader downloader) throws IOException;
}
