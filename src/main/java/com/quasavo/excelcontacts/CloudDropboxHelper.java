/*
 * Connects the app to Dropbox through the Dropbox v2 SDK: it links an account, lists, uploads,
 * downloads and deletes files, and reports failures through mLastError and mLastErrorCode. The
 * access token lives in AppSharedPrefs. It is written by endAuthenticationOnResume after
 * startAuthentication, and read back by initSession to build the shared static client. The
 * constructor clears that client, so initSession or a finished authentication must come before
 * isLinked or any file operation. Every file call stores its outcome in mLastErrorCode, so a
 * caller reads mLastError right after the call that failed.
 */
package com.quasavo.excelcontacts;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every instance shares the static client sDbxClient. Error codes used below are 0 for success,
 * ERROR_UNLINK_ACCOUNT for a rejected access token, ERROR_GENERIC for other Dropbox or I/O errors,
 * and ERROR_FILE_NOT_FOUND when the local file cannot be opened.
 */
public class CloudDropboxHelper extends CloudStorageHelper {
    /**
     * Substituted into the fail_cloud_unlink message whenever a rejected token is reported.
     */
    static final String CloudName = "Dropbox";
    private String appRootPath;

    public CloudDropboxHelper(Context context) {
        super(context);
        mCloudType = CLOUD_DROPBOX;

        // The package name is lowercased before an exact comparison, so only a case-insensitive
        // match selects the first key, secret and root path; any other package gets the second
        // set.
        String appName = mContext.getPackageName();
        if (appName.toLowerCase().compareTo("com.quasavo.excelcontacts.excelcontactslite") == 0) {
            APP_KEY = "YOUR_DROPBOX_LITE_APP_KEY";
            APP_SECRET = "YOUR_DROPBOX_LITE_APP_SECRET";
            appRootPath = "/Apps/ExcelContactsLite/";
        } else {
            APP_KEY = "YOUR_DROPBOX_APP_KEY";
            APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
            appRootPath = "/Apps/ExcelContacts/";
        }
        // Because the client is static, building a new helper also drops the client that earlier
        // instances were using, until initSession runs again.
        sDbxClient = null;
    }

    @Override
    public String cloudName () {
        return CloudName;
    }

    /**
     * Static, so every construction overwrites these for all instances, and startAuthentication
     * uses whichever value was set last.
     */
    static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final static String TAG = "CloudDropboxHelper";
    private static DbxClientV2 sDbxClient;


    public Boolean supported () {
        return true; // for Dropbox
    }

    /**
     * Builds a slash-terminated path under appRootPath; for example "/Backups" and "Backups" both
     * become appRootPath + "Backups/", while a null path returns appRootPath unchanged.
     */
    public String realFolderPath(String path) {
        String realPath = appRootPath;
        if (path != null) {
            if (path.startsWith("/")) {
                realPath = realPath + path.substring(1);
            } else {
                realPath = realPath + path;
            }
            if (! realPath.endsWith("/"))
                realPath += "/";
        }
        return realPath;
    }

    public int initSession() {
        // Here we create a DbxClient object which uses only one access token

        // create client object
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("excelcontacts").withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
        // getKeys yields null when the stored token is missing or empty, so no client is built
        // then.
        String[] keys = getKeys();
        String accessToken=null;
        if (keys != null) {
            accessToken = keys[0];
        }
        if (accessToken != null) {
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
        // Returns 0 even when no token was stored; callers learn the link state from isLinked or
        // link.
        return 0;
    }

    @Override
    public int link() {
        // This does not start authentication. It only reports ERROR_UNLINK_ACCOUNT when no client
        // exists.
        int ret = 0;
        if (sDbxClient == null) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
            ret = mLastErrorCode;
        }

        return ret;
    }

    @Override
    public int unlink() {
        // Only the stored token is erased; the static client object stays set, but isLinked then
        // reports false because getKeys returns null.
        if (sDbxClient != null) {
            clearKeys();
        }
        return 0;
    }

    /**
     * Linked means both a client object and a non-empty stored token exist.
     */
    public Boolean isLinked() {
        if (sDbxClient == null) {
            return false;
        }
        String[] keys = getKeys();
        if (keys == null) {
            return false;
        } else if (keys[0] == null) {
            return false;
        }
        return true;
    }

    public int startAuthentication() {
        // Opens the Dropbox authorization flow; the token it produces is collected later by
        // endAuthenticationOnResume.
        Auth.startOAuth2Authentication(mContext, APP_KEY);
        return 0;
    }

    public Boolean endAuthenticationOnResume() {
        // This method is called from activity.onResume(), to process the results of authentication
        Boolean ret = false;
        // Check if successfully link with Dropbox, receive new OAuth2 token if successful
        String accessToken = Auth.getOAuth2Token();
        // A null token means no new authorization result, and the existing client and stored token
        // are left as they are.
        if (accessToken != null) {
            // The token is stored first so that a later initSession rebuilds the same client from
            // preferences.
            storeKeys(accessToken);
            // create client object
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("excelcontacts").withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
            ret = true;
        }
        return ret;
    }

    public Boolean endAuthenticationOnActivityResult(int requestCode, int resultCode, Intent data) {
        // This method is called from activity.onActivityResult(), to process the results of authentication
        // We don't need to go on this code path for Dropbox
        return false;
    }

    public String getAccountName (Boolean autoStartAuthentication) {
        String accountNameOut = "";
        // Cleared first so that an empty return with code 0 means there was no client, not that an
        // error occurred.
        mLastErrorCode = 0;
        try {
            if ((sDbxClient != null) && (sDbxClient.users() != null)) {
                FullAccount account = sDbxClient.users().getCurrentAccount();
                // The account e-mail serves as the displayed account name; on any caught error the
                // empty string is returned.
                accountNameOut = account.getEmail();
            }
        } catch (InvalidAccessTokenException ex) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
        } catch (DbxException e) {
            e.printStackTrace();
            mLastError = e.getLocalizedMessage();
            if (mLastError == null)
                mLastError = "Failed with Dropbox error.";
            mLastErrorCode = ERROR_GENERIC;
        }
        return accountNameOut;
    }

    @Override
    public String createFolder(String folderPath) {
        // Does nothing with Dropbox and always returns an empty string.
        return "";
    }

    public ArrayList<CloudStorageFile> getFilesInFolder(String folderId) {
        ArrayList<CloudStorageFile> outFiles = new ArrayList<CloudStorageFile>();
        try {
            // The Dropbox API names the root folder with the empty string, so "/" is mapped to "".
            if (folderId.compareTo("/") == 0) {
                folderId = "";
            }

            ListFolderResult result = sDbxClient.files().listFolder(folderId);
            if (result != null) {
                // Entries from this single listFolder call are converted; any metadata that is
                // neither a file nor a folder, such as a deleted entry, is skipped.
                for (Metadata metadata : result.getEntries()) {
                    if (metadata instanceof FileMetadata) {
                        CloudStorageFile file = new CloudStorageFile();
                        file.fileName = metadata.getName();
                        // The lowercase path becomes fileId, which downloadFile and deleteFile
                        // later pass straight back to Dropbox as the path.
                        file.fileId = ((FileMetadata) metadata).getPathLower();
                        file.modified = ((FileMetadata) metadata).getServerModified();
                        file.fileBytes = ((FileMetadata) metadata).getSize();
                        file.isDir = false;
                        outFiles.add(file);
                    } else if (metadata instanceof FolderMetadata) {
                        CloudStorageFile file = new CloudStorageFile();
                        file.fileName = metadata.getName();
                        file.fileId = ((FolderMetadata) metadata).getPathLower();
                        // Folder metadata carries no modification time or size, so null and 0 are
                        // used.
                        file.modified = null;
                        file.fileBytes = 0L;
                        file.isDir = true;
                        outFiles.add(file);
                    }
                }
            }
            // Set to 0 only after every entry is converted; on an error the caller still gets
            // whatever list was built, possibly empty.
            mLastErrorCode = 0;
        } catch (InvalidAccessTokenException ex) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
        } catch (DbxException e) {
            e.printStackTrace();
            mLastError = e.getLocalizedMessage();
            if (mLastError == null) {
                mLastError = "Failed with Dropbox error.";
            }

            mLastErrorCode = ERROR_GENERIC;
        }
        return outFiles;
    }

    @Override
    public int deleteFile(String fileId) {
        try {
            // fileId must be a Dropbox path such as the one getFilesInFolder returns.
            sDbxClient.files().delete(fileId);
            mLastErrorCode = 0;
        } catch (InvalidAccessTokenException ex) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
        } catch (DbxException e) {
            e.printStackTrace();
            mLastError = e.getLocalizedMessage();
            if (mLastError == null) {
                mLastError = "Failed with Dropbox error.";
            }
            mLastErrorCode = ERROR_GENERIC;
        }
        return mLastErrorCode;
    }

    public int uploadFile(java.io.File fileIn, String dropboxFileName, String dropboxParentId) {
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(fileIn);
            // A null parent means the Dropbox root.
            if (dropboxParentId == null){
                dropboxParentId = "/";
            }
        } catch (FileNotFoundException ex2) {
            mLastError = String.format(mContext.getString(R.string.fail_file_not_found), fileIn.getAbsolutePath());
            mLastErrorCode = ERROR_FILE_NOT_FOUND;
            return mLastErrorCode;
        }
        // Ensures exactly one separator before the name; for example parent "/docs" and name
        // "a.xls" give "/docs/a.xls", and a null parent gives "/a.xls".
        if (!dropboxParentId.endsWith("/")) {
            dropboxParentId += "/";
        }
        String dbxPath = dropboxParentId + dropboxFileName;
        try {
            // OVERWRITE replaces an existing file at the same path instead of failing or renaming.
            sDbxClient.files().uploadBuilder(dbxPath)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream);
            mLastErrorCode = 0;
        } catch (InvalidAccessTokenException ex) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
        } catch (DbxException | IOException ex) {
            ex.printStackTrace();
            mLastError = ex.getLocalizedMessage();
            if (mLastError == null) {
                mLastError = "Failed with Dropbox error.";
            }
            mLastErrorCode = ERROR_GENERIC;
        } finally {
            // The input stream is closed on every path after it was opened, including failures.
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return mLastErrorCode;
    }

    @Override
    public int downloadFile(CloudStorageFile cloudStorageFileIn, String localOutFileName) {
        File localFileObj = new File(localOutFileName);
        // delete destination file first
        localFileObj.delete();
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(localOutFileName);
        } catch (FileNotFoundException ex2) {
            mLastError = String.format(mContext.getString(R.string.fail_file_not_found), localOutFileName);
            mLastErrorCode = ERROR_FILE_NOT_FOUND;
            return mLastErrorCode;
        }
        try {
            // Streams the remote file named by fileId straight into the local file.
            sDbxClient.files().download(cloudStorageFileIn.fileId)
                    .download(outputStream);
            mLastErrorCode = 0;
        } catch (InvalidAccessTokenException ex) {
            mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), CloudName);
            mLastErrorCode = ERROR_UNLINK_ACCOUNT;
        } catch (DbxException | IOException ex) {
            ex.printStackTrace();
            mLastError = ex.getLocalizedMessage();
            if (mLastError == null) {
                mLastError = "Failed with Dropbox error.";
            }
            mLastErrorCode = ERROR_GENERIC;
        } finally {
            try {
                // Closed whether the download succeeded or not, so partial data is flushed to the
                // file.
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return mLastErrorCode;
    }

    public int uploadAbort() {
        // Always returns 0 and stops nothing.
        return 0;
    }

    /**
     * Wraps the single stored token in a one-element array, or returns null when it is null or
     * empty.
     */
    private String[] getKeys() {
        String key = AppSharedPrefs.getDropboxAccessToken(mContext);

        String[] ret = null;
        if (key != null && key.length() > 0) {
            ret = new String[] {key};
        }
        return ret;
    }

    private void clearKeys() {
        // An empty string is stored instead of removing the entry; getKeys treats it as no token.
        AppSharedPrefs.setDropboxAccessToken(mContext, "");
    }

    private void storeKeys(String key) {
        AppSharedPrefs.setDropboxAccessToken(mContext, key);
    }

}
