/*
 * Carries out cloud storage operations against Box through a single BoxSession: link checks,
 * authentication, resolving slash-separated paths to folder IDs by walking down from the root ID
 * "0", listing, uploading, downloading and deleting. Every network call blocks on send(). Public
 * operations catch BoxException and record the outcome in the inherited mLastError and
 * mLastErrorCode, which callers read after each call. initSession must run to attach this object
 * as the session's auth listener. startAuthentication returns at once and reports completion later
 * through mEndAuthListener on the UI thread.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxApiUser;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.requests.BoxResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Box backend of CloudStorageHelper. Error codes: 0 ok, ERROR_UNLINK_ACCOUNT token invalid or
 * expired (shown as unlinked), ERROR_GENERIC other Box error, ERROR_FILE_NOT_FOUND local file could
 * not be opened.
 */
public class CloudBoxHelper extends CloudStorageHelper implements BoxAuthentication.AuthListener {

	private static final int UPLOAD_REQUEST = 1002;
	private static final int DOWNLOAD_REQUEST = 1003;

    static final String CloudName = "Box";
    private static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    public static final String REDIRECT_URL = "https://localhost/";
	private static final int AUTH_REQUEST = 1001;
    static final String TAG = "CloudBoxHelper";

    private BoxSession mSession;
    private String appRootPath;

	public CloudBoxHelper(Context c) {
		super(c);
		mCloudType = CLOUD_BOX;
		appRootPath = "/";
		
        // These BoxConfig values are static, process-wide settings, and they are assigned before
        // the BoxSession below is constructed.
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = CLIENT_ID;
        BoxConfig.CLIENT_SECRET = CLIENT_SECRET;
        BoxConfig.REDIRECT_URL = REDIRECT_URL;
        mSession = new BoxSession(c);
	}

	public String cloudName() {
		return CloudName;
	}

	public Boolean supported() {
		return true;
	}

	/**
	 * Normalises to a trailing slash: null becomes "/", "Contacts" becomes "Contacts/", and "/a/"
	 * is returned unchanged.
	 */
	public String realFolderPath(String path) {
		if (path == null)
			path = "/";
		else if (!path.endsWith("/"))
			path += "/";

		return path;
	}

	/**
	 * Registers this object for the session's auth callbacks; it always returns 0.
	 */
	public int initSession() {
        mSession.setSessionAuthListener(this);
		return 0;
	}

	@Override
	public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
	}

	@Override
	public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
	}

	@Override
	public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
		if (ex != null)
			ex.printStackTrace();
	}

	@Override
	public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
		// After a logout the listener is attached again, so later auth events still reach this
		// object.
		initSession();
	}

	/**
	 * Only checks for a token. It never starts authentication; when unlinked it reports
	 * ERROR_UNLINK_ACCOUNT.
	 */
	public int link() {
		// No token means failure straight away; the unlink message is built from the
		// fail_cloud_unlink format with the cloud name.
		if (isLinked() == false) {
			mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
			mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			return mLastErrorCode;
		}
		
		return 0;
	}

	@Override
	public int unlink() {
		// Logs out only when a token is present; it returns 0 in both cases.
		if (isLinked() == true)
			mSession.logout();
		return 0;
	}

	/**
	 * Linked means the session, its auth info and its access token are all non-null; no request is
	 * made, so an expired token still counts as linked here.
	 */
	public Boolean isLinked() {
		if (mSession == null)
			return false;
		if (mSession.getAuthInfo() == null)
			return false;
		if (mSession.getAuthInfo().accessToken() == null)
			return false;

		return true;
	}

	/**
	 * Returns true because startAuthentication finishes by calling mEndAuthListener rather than
	 * through an activity result.
	 */
	public boolean needEndAuthListener() {
		return true;
	}

	public int startAuthentication() {
		// The completion listener fires with any response, success or not, so callers should check
		// isLinked afterwards. mContext is cast to Activity, so the helper must be built with an
		// Activity context or a ClassCastException is thrown.
		mSession.authenticate(mContext, new BoxFutureTask.OnCompletedListener<BoxSession>() {

			@Override
			public void onCompleted(BoxResponse<BoxSession> response) {
		        Log.d(TAG, response.toString());
		        Activity activity = (Activity)mContext;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mEndAuthListener != null)
							mEndAuthListener.endAuthentication();
					}
				});
			}
		});
		return 0;
	}

	/**
	 * Box authentication here completes through the callback above, never through
	 * onActivityResult.
	 */
	public Boolean endAuthenticationOnActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Boolean endAuthenticationOnResume() {
		return isLinked();
	}

	/**
	 * Returns the current user's login, or "" on failure. mLastErrorCode is cleared first, so 0
	 * afterwards means success. When startAuth is true, an invalid or expired token also starts
	 * authentication.
	 */
	public String getAccountName(Boolean startAuth) {
		String displayName = "";

		mLastErrorCode = 0;
		
		try {
	        BoxApiUser userApi = new BoxApiUser(mSession);
			BoxUser user = userApi.getCurrentUserInfoRequest().send();
		
			displayName = user.getLogin();
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				if (startAuth == true)
					startAuthentication();
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		}

		return displayName;
	}

	/**
	 * Returns the Box ID of the folder at path, creating missing segments; "/" maps to the root ID
	 * "0". Example "/a/b/c/" where only "a" exists: the first pass finds a, sets parentId to a's
	 * ID and missing to 1, then fails on b; the second pass creates b under a and c under b and
	 * returns c's ID. A path that is empty after trimming returns null with code 0; a null path
	 * throws.
	 */
	public String createFolder(String path) {
		String folderId = null;
		
		try {
			path = path.trim();
			if (path.compareTo("/") == 0)
				return "0";
			
			if (path.length() > 0) {
				if (path.startsWith("/"))
					path = path.substring(1);
				if (path.endsWith("/"))
					path = path.substring(0, path.length() - 1);
				String[] pathFolders = path.split("/");
				// parentId tracks the deepest segment found, and missing is the index of the first
				// segment not found.
				String parentId = "0";
				int missing = 0;
				for (int i = 0; i < pathFolders.length; i++) {
					String folderName = pathFolders[i].trim();
					if (folderName.length() == 0)
						continue;
					if (folderId == null) {
						folderId = getFolderId("0", folderName);
					} else {
						folderId = getFolderId(folderId, folderName);
					}
					if (folderId == null)
						break;
					parentId = folderId;
					missing = i + 1;
				}
				
				// When a segment is missing, a second pass creates it and every segment after it,
				// starting in the deepest folder that exists.
				if (folderId == null) {
					//create
					for (int i = missing; i < pathFolders.length; i++) {
						String folderName = pathFolders[i].trim();
						if (folderName.length() == 0)
							continue;
						if (folderId == null) {
							folderId = createFolder(parentId, folderName);
						} else {
							folderId = createFolder(folderId, folderName);
						}
						if (folderId == null)
							break;
					}
				}
			}
			
			mLastErrorCode = 0;
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		}

		return folderId;
	}
	
	/**
	 * Lists the parent's children and returns the ID of the first item whose name matches exactly
	 * (case-sensitive), whatever its type; null if there is none. Exceptions reach the caller,
	 * which maps them to error codes.
	 */
	public String getFolderId(String parentId, String folderName) throws BoxException {
		BoxApiFolder folderApi = new BoxApiFolder(mSession);
		BoxIteratorItems objects = folderApi.getItemsRequest(parentId).send();
		if (objects != null) {
			for (BoxItem object : objects) {
				if (object.getName().compareTo(folderName) == 0) {
					return object.getId();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the new folder's ID; a BoxException propagates to the caller.
	 */
	public String createFolder(String parentId, String folderName) throws BoxException {
		BoxApiFolder folderApi = new BoxApiFolder(mSession);
		BoxFolder boxFolder = folderApi.getCreateRequest(parentId, folderName).send();
		if (boxFolder != null)
			return boxFolder.getId();
		
		return null;
	}

	/**
	 * Only name, size, creation and modification fields are requested. Folders get size 0 and
	 * their creation time as modified; files get their modification time and their size, or 0 when
	 * none is given. Items of any other type are skipped. The error code is cleared only when a
	 * listing comes back.
	 */
	public ArrayList<CloudStorageFile> getFilesInFolderId(String parentId) throws BoxException {
		ArrayList<CloudStorageFile> files = new ArrayList<CloudStorageFile>();
		BoxApiFolder folderApi = new BoxApiFolder(mSession);
		
		String []fields = {BoxItem.FIELD_NAME, BoxItem.FIELD_SIZE, BoxItem.FIELD_CREATED_AT, BoxItem.FIELD_MODIFIED_AT};
		BoxIteratorItems objects = folderApi.getItemsRequest(parentId).setFields(fields).send();
		if (objects != null) {
			for (BoxItem object : objects) {
				CloudStorageFile file = new CloudStorageFile();
				if (object.getType().compareTo("folder") == 0) {
					file.fileName = object.getName();
					file.fileId = object.getId();
					file.modified = object.getCreatedAt();
					file.fileBytes = 0L;
					file.isDir = true;
					
					files.add(file);
					
					continue;
				}

				if (object.getType().compareTo("file") == 0) {
					file.fileName = object.getName();
					file.fileId = object.getId();
					file.modified = object.getModifiedAt();
					file.fileBytes = 0L;
					if (object.getSize() != null)
						file.fileBytes = object.getSize();
					file.isDir = false;
					
					files.add(file);
					
					continue;
				}
			}
			
			mLastErrorCode = 0;
		}
		
		return files;
	}

	/**
	 * Walks down from the root and lists the deepest folder that exists, so "/a/x" with no x lists
	 * a, and an empty path lists the root. On a Box error an empty list is returned with the code
	 * set.
	 */
	public ArrayList<CloudStorageFile> getFilesInFolder(String path) {
		ArrayList<CloudStorageFile> files = new ArrayList<CloudStorageFile>();
		String folderId = "0";
		
		try {
			path = path.trim();
			if (path.length() > 0) {
				if (path.startsWith("/"))
					path = path.substring(1);
				if (path.endsWith("/"))
					path = path.substring(0, path.length() - 1);
				String[] pathFolders = path.split("/");
				for (int i = 0; i < pathFolders.length; i++) {
					String folderName = pathFolders[i].trim();
					if (folderName.length() == 0)
						continue;
					// stop at the deepest folder that exists
					String subFolderId = getFolderId(folderId, folderName);
					if (subFolderId == null)
						break;
					folderId = subFolderId;
				}
			}
			
			files = getFilesInFolderId(folderId);
			
			mLastErrorCode = 0;
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		}
		
		return files;
	}

	/**
	 * Returns the same code stored in mLastErrorCode.
	 */
	public int deleteFile(String fileId) {
		try {
			BoxApiFile fileApi = new BoxApiFile(mSession);
			fileApi.getDeleteRequest(fileId).send();
			
			mLastErrorCode = 0;
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		}
		
		return mLastErrorCode;
	}
	
	public int uploadFile(File sourceFile, String destFileName, String destParentId) {
		FileInputStream fis = null;
		
		try {
			// The local file is opened before any network call, so a missing source fails without
			// touching Box.
			fis = new FileInputStream(sourceFile);
		} catch (FileNotFoundException e1) {
			mLastError = String.format(mContext.getString(R.string.fail_file_not_found), sourceFile.getAbsolutePath());
			mLastErrorCode = ERROR_FILE_NOT_FOUND;
			return mLastErrorCode;
		}
		
		try {
			BoxApiFile fileApi = new BoxApiFile(mSession);
			
			String destFileId = null;
			// An item with the same name in the target folder is deleted first, so the upload
			// replaces it with a new file under that name.
			ArrayList<CloudStorageFile> files = getFilesInFolderId(destParentId);
			if (files != null) {
				Iterator<CloudStorageFile> it = files.iterator();
				while (it.hasNext()) {
					CloudStorageFile csFile = it.next();
					if (csFile.fileName.compareTo(destFileName) == 0) {
						destFileId = csFile.fileId;
						break;
					}
				}
			}
			
			if (destFileId != null) {
				deleteFile(destFileId);
			}
			fileApi.getUploadRequest(fis, destFileName, destParentId).setProgressListener(new ProgressListener() {
				
				@Override
				public void onProgressChanged(long numBytes, long totalBytes) {
                    // Progress is a percentage, as the progress dialogs expect. For example, 512
                    // of 2048 bytes gives 25.
                    if (mUploadProgressListener != null)
                    	mUploadProgressListener.onProgress((float)(numBytes * 100.0 / totalBytes));
				}
			}).send();
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		} finally {
			try {
				// fis is non-null here because a failed open returned earlier.
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return mLastErrorCode;
	}

	public int uploadAbort() {
		return 0;
	}

	public int downloadFile(CloudStorageFile sourceFile, String destFilePath) {
		FileOutputStream fos = null;
		File f = new File(destFilePath);
		// Any earlier local copy is removed before the new output stream is opened.
		f.delete();
		try {
			fos = new FileOutputStream(destFilePath);
		} catch (FileNotFoundException e1) {
			// ERROR_FILE_NOT_FOUND here means the local destination could not be opened, not that
			// the remote file is missing.
			mLastError = String.format(mContext.getString(R.string.fail_file_not_found), destFilePath);
			mLastErrorCode = ERROR_FILE_NOT_FOUND;
			return mLastErrorCode;
		}
		
		try {
			BoxApiFile fileApi = new BoxApiFile(mSession);
			fileApi.getDownloadRequest(fos, sourceFile.fileId).setProgressListener(new ProgressListener() {
				
				@Override
				public void onProgressChanged(long numBytes, long totalBytes) {
                    // Uses the same percentage scale as the upload listener.
                    if (mDownloadProgressListener != null)
                    	mDownloadProgressListener.onProgress((float)(numBytes * 100.0 / totalBytes));
				}
			}).send();
			mLastErrorCode = 0;
		} catch (BoxException e) {
			if (e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN ||
					e.getErrorType() == BoxException.ErrorType.INVALID_GRANT_TOKEN_EXPIRED) {
				mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
				mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			} else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null)
					mLastError = "Failed with Box error.";
				mLastErrorCode = ERROR_GENERIC;
			}
		} finally {
			try {
				// fos is non-null here because a failed open returned earlier; the stream is
				// closed whether or not the download succeeded.
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mLastErrorCode;
	}
}
