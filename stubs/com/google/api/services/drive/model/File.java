package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

import java.util.List;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a file or folder. */
public class File {
    /**
     * Keeps only seven of the many fields that Drive's File model has, so no other field can be
     * read or set here.
     */
    private String id;
    private String title;
    private String mimeType;
    private String downloadUrl;
    private DateTime modifiedDate;
    private Long fileSize;
    private List<ParentReference> parents;

    public String getId() { return id; }
    public File setId(String id) { this.id = id; return this; }
    public String getTitle() { return title; }
    public File setTitle(String title) { this.title = title; return this; }
    public String getMimeType() { return mimeType; }
    public File setMimeType(String mimeType) { this.mimeType = mimeType; return this; }
    public String getDownloadUrl() { return downloadUrl; }
    public File setDownloadUrl(String url) { this.downloadUrl = url; return this; }
    public DateTime getModifiedDate() { return modifiedDate; }
    public File setModifiedDate(DateTime date) { this.modifiedDate = date; return this; }
    public Long getFileSize() { return fileSize; }
    public File setFileSize(Long size) { this.fileSize = size; return this; }
    public List<ParentReference> getParents() { return parents; }
    public File setParents(List<ParentReference> parents) { this.parents = parents; return this; }
}
