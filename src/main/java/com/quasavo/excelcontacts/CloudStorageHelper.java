/*
 * Defines the abstract contract each cloud backend implements, plus a factory that picks the
 * backend from a cloud type constant. Operations record their outcome in mLastErrorCode, 0 on
 * success or one of the ERROR_ codes, with a message in mLastError. Callers read both through
 * getLastError and getLastErrorCode after each call. Progress and end-of-auth listeners are stored
 * here for subclasses to invoke.
 */
package com.quasavo.excelcontacts;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

public abstract class CloudStorageHelper {
	
	// Error codes
	public static final int ERROR_UNLINK_ACCOUNT = 1;        // Inform user to relink
	public static final int ERROR_GENERIC = 2;
	public static final int ERROR_FILE_NOT_FOUND = 3;

	// Cloud types
	public static final int CLOUD_DROPBOX = 1;
	/**
	 * Each cloud type has its own value, and the factory matches on these; an unknown value makes
	 * it return null.
	 */
	public static final int CLOUD_GOOGLEDRIVE = 2;
	public static final int CLOUD_BOX = 4;
	
	protected CloudStorageProgressListener mUploadProgressListener;
	protected CloudStorageProgressListener mDownloadProgressListener;
	protected CloudStorageEndAuthListener mEndAuthListener;
	protected int mCloudType;
	/**
	 * These fields have no access modifier, so they are package-private and subclasses in this
	 * package set them directly.
	 */
	Context mContext;
    String mLastError;
    int mLastErrorCode;
    
	public CloudStorageHelper(Context context)
	{
		mContext = context;
		mLastError = null;
		mLastErrorCode = 0;
        mUploadProgressListener = null;
        mDownloadProgressListener = null;
	}
	
	// Static factory method; returns null for an unknown type
	public static CloudStorageHelper getCloudStorageHelper(int type, Context context) {
		CloudStorageHelper helper = null;
		
		if (type == CLOUD_DROPBOX) {
			helper = new CloudDropboxHelper(context);
		}
		else if (type == CLOUD_GOOGLEDRIVE) {
			helper = new CloudGoogleDriveHelper(context);
		}
		else if (type == CLOUD_BOX) {
			helper = new CloudBoxHelper(context);
		}
		
		return helper;
	}

	public int cloudType() {
		return mCloudType;
	}
	
	public boolean needEndAuthListener() {
		return false;
	}
	
	public void setUploadProgressListener(CloudStorageProgressListener progressHandler) {
        mUploadProgressListener = progressHandler;
    }
	
	public void setDownloadProgressListener(CloudStorageProgressListener progressHandler) {
        mDownloadProgressListener = progressHandler;
    }
	
	public void setEndAuthListener(CloudStorageEndAuthListener endAuthListener)
	{
		mEndAuthListener = endAuthListener;
	}
	
	public String getLastError() {
		return mLastError;
	}
	
	public int getLastErrorCode() {
		return mLastErrorCode;
	}
	
	abstract public Boolean supported();
	abstract public String cloudName();
	abstract public String realFolderPath(String folderPath);
	abstract public int initSession();
	abstract public int link();
	abstract public int unlink();
	abstract public Boolean isLinked();
	abstract public String getAccountName(Boolean startAuthenticationIfCredentialFail);
	abstract public String createFolder(String foldername);
	abstract public ArrayList<CloudStorageFile> getFilesInFolder(String sourceFolderPath);
	/**
	 * The third argument is named as a path here, but the Google Drive subclass treats it as a
	 * Drive folder id.
	 */
	abstract public int uploadFile(File fileToUpload, String targetFilename, String targetFolderPath);
	abstract public int uploadAbort();
	abstract public int downloadFile(CloudStorageFile fileToDownload, String targetPathName);
	abstract public int deleteFile(String fileId);
	abstract public int startAuthentication();
	abstract public Boolean endAuthenticationOnResume();
	/**
	 * Returns whether the result belonged to this helper; the Google Drive subclass returns true
	 * for its two request codes and false for any other.
	 */
	abstract public Boolean endAuthenticationOnActivityResult(int requestCode, int resultCode, Intent data);
}
