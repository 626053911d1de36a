/*
 * Implements the cloud storage contract on Google Drive through the Drive v2 client. link and
 * isLinked read the saved account name, build an OAuth2 credential for it, and build a Drive
 * service whose requests carry that credential and 30-second timeouts. The service is held in a
 * static field, so every instance uses whichever one was built last. Folder, listing, upload,
 * download and delete calls therefore need link, isLinked or a successful account pick to have run
 * first. Paths are resolved segment by segment from the Drive root, and each operation reports
 * failure through mLastError and mLastErrorCode instead of throwing.
 */
package com.quasavo.excelcontacts;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudGoogleDriveHelper extends CloudStorageHelper
{
	final static String TAG = "CloudGoogleDriveHelper";
	final static String CloudName = "Google Drive";
	final static int HTTP_REQUEST_TIMEOUT = 30000;
	
    /**
     * OAuth scopes requested for every credential built here: full Drive access plus the user's
     * email and profile.
     */
    private static final List<String> googleDriveSCOPES = Arrays.asList("https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/userinfo.email", "https://www.googleapis.com/auth/userinfo.profile");
    /**
     * Request codes passed to startActivityForResult; endAuthenticationOnActivityResult matches on
     * them to tell the account picker result from the authorization result.
     */
    static final int REQUEST_ACCOUNT_PICKER = 901;
    static final int REQUEST_AUTHORIZATION = 902;
    
    private GoogleAccountCredential googleDriveCredential;
    private String googleDriveAccountName;   
	/**
	 * Static, so all instances share it; it stays null until link, isLinked or the account picker
	 * result builds it.
	 */
	private static Drive googleDriveService;
	
	public CloudGoogleDriveHelper(Context context)
	{
		super(context); 
		mCloudType = CLOUD_GOOGLEDRIVE;
	}
	
    @Override
	public String cloudName() {
		return CloudName;
	}
    
	@Override
	public Boolean supported() {
		int r;
		
		try
		{
			// Any result other than SUCCESS counts as unsupported, and an exception from the check
			// also yields false.
			r = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
			return (r == ConnectionResult.SUCCESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public String realFolderPath(String realPath) {
		// Normalizes to a trailing slash, e.g. null gives "/" and "Backups" gives "Backups/"; a
		// path already ending in "/" is returned unchanged.
		if(realPath == null) {
			realPath = "/";
		}
		else {
			if(!realPath.endsWith("/")) {
				realPath += "/";
			}
		}
		
		return realPath;
	}

	@Override
	public int initSession() {
		// Nothing to do...
		return 0;
	}

	@Override
	public int link() {
	    googleDriveAccountName = AppSharedPrefs.getGoogleDriveAccountName(mContext);
	    // An empty saved name means no account was ever confirmed, so the caller gets
	    // ERROR_UNLINK_ACCOUNT and the existing service is left as it was.
	    if (googleDriveAccountName.length() == 0) {
	    	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
	    	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
	        return mLastErrorCode;
	    }
	    
		// No network call happens here; the credential fetches a token only when the first request
		// is sent.
		googleDriveCredential = GoogleAccountCredential.usingOAuth2(mContext, googleDriveSCOPES);
		googleDriveCredential.setSelectedAccountName(googleDriveAccountName);
		googleDriveService = getDriveService(googleDriveCredential);
		return 0;
	}

	@Override
	public int unlink() {
		// Nothing to do...
		return 0;
	}

	/**
	 * Same setup as link but without recording an error; true only means an account name is saved,
	 * not that its token is still valid.
	 */
	@Override
	public Boolean isLinked() {
	    googleDriveAccountName = AppSharedPrefs.getGoogleDriveAccountName(mContext);
	    if (googleDriveAccountName.length() == 0) {
	        return false;
	    }

		googleDriveCredential = GoogleAccountCredential.usingOAuth2(mContext, googleDriveSCOPES);
		googleDriveCredential.setSelectedAccountName(googleDriveAccountName);
		googleDriveService = getDriveService(googleDriveCredential);
		return true;
	}

	@Override
	public int startAuthentication() {
		// mContext must be an Activity. The credential made here is the one the picker result
		// later fills in, so this must run before endAuthenticationOnActivityResult handles
		// REQUEST_ACCOUNT_PICKER.
		googleDriveCredential = GoogleAccountCredential.usingOAuth2(mContext, googleDriveSCOPES);
		((Activity)mContext).startActivityForResult(googleDriveCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		return 0;
	}

	@Override
	public Boolean endAuthenticationOnResume() {
		return false;
	}

	@Override
	public Boolean endAuthenticationOnActivityResult(int requestCode, int resultCode, Intent data) {
        // True for both of this class's request codes even when the user cancels, so the caller
        // knows the result was consumed; any other code gives false.
        if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // The picked name is only kept in memory here; it is saved to preferences once
                // authorization succeeds or getAccountName's probe call works.
                googleDriveAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        		googleDriveCredential.setSelectedAccountName(googleDriveAccountName);
        		googleDriveService = getDriveService(googleDriveCredential);
            }

            return true;
        }
        else if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                // googleDriveAccountName still holds the name from the picker, so this save relies
                // on the picker result having been handled earlier on the same instance.
                AppSharedPrefs.setGoogleDriveAccountName(mContext, googleDriveAccountName);
            }

            return true;
        }
		
		return false;
	}

	@Override
	public String getAccountName(Boolean startAuthenticationIfCredentialFail) {
		mLastErrorCode = 0;
		
		try {
	    	// A lightweight about call used only to prove the credential works; its result is
	    	// ignored.
	    	googleDriveService.about().get().execute();
	    	AppSharedPrefs.setGoogleDriveAccountName(mContext, googleDriveAccountName);
	    	return googleDriveAccountName;
		}
		catch (UserRecoverableAuthIOException e) {
			// The exception's intent opens the consent screen, and its outcome comes back through
			// REQUEST_AUTHORIZATION.
			if (e.getIntent() != null) {
				// Without the flag the method only reports the unlinked state and shows no UI.
				if (startAuthenticationIfCredentialFail) {
					((Activity)mContext).startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				}
		    	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
		    	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
			}
			else {
				e.printStackTrace();
				mLastError = e.getLocalizedMessage();
				if (mLastError == null) {
					mLastError = "Failed with " + cloudName() + " error.";
				}
				
				mLastErrorCode = ERROR_GENERIC; 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
		
		// Every failure path ends here with null; the reason is left in mLastError and
		// mLastErrorCode.
		return null;
	}

    /**
     * Returns the id of the first non-trashed folder with exactly this title directly inside
     * folderId, or null if there is none; when titles repeat, Drive's result order decides which
     * one is returned.
     */
    public String getFolderId(String folderId, String name) throws IOException, UserRecoverableAuthIOException
    {
    	String folderIdFound = null;
    	// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
    	// not doubled again; e.g. Bob's becomes Bob\'s inside the query.
    	String q = String.format(Locale.US, "mimeType = 'application/vnd.google-apps.folder' and trashed = false and title = '%s'", name.replace("\\", "\\\\").replace("'", "\\'"));
    	
    	Drive.Children.List request = googleDriveService.children().list(folderId).setQ(q);
    	ChildList files = request.execute();
		for (ChildReference file : files.getItems())
		{
			folderIdFound = file.getId();
			break;
		}
		
		return folderIdFound;
    }
    
    /**
     * Inserts one folder under parentId and returns its new id; a null response yields null, and
     * errors surface as exceptions from execute.
     */
    public String createFolder(String parentId, String name) throws IOException, UserRecoverableAuthIOException
    {
		File body = new File();
		body.setTitle(name);
		body.setMimeType("application/vnd.google-apps.folder");
		
		ParentReference parent = new ParentReference();
		parent.setId(parentId);
		body.setParents(Arrays.asList(parent));
		
		File supposedNewFolder = googleDriveService.files().insert(body).execute(); 
		if (supposedNewFolder != null) {
			return supposedNewFolder.getId();
		}
		
		return null;
    }

    /**
     * Creates whatever is missing of a slash-separated path under the Drive root and returns the
     * deepest folder's id. E.g. "/A/B/C/" becomes "A/B/C"; if A exists but B does not, the first
     * loop stops with missing = 1 and parentId = A's id, then B is created in A and C in B. If the
     * whole path exists, nothing is created. An empty name returns null with error code 0.
     */
    @Override
	public String createFolder(String foldername) {
    	String folderId = null;
    	try
    	{
	    	foldername = foldername.trim();
	    	if (foldername.length() > 0) {
	    		if (foldername.startsWith("/")) {
	    			foldername = foldername.substring(1);
	    		}
	    		
	    		if (foldername.endsWith("/")) {
	    			foldername = foldername.substring(0, foldername.length() - 1);
	    		}
	    		
	    		String[] pathParts = foldername.split("/");
    			String targetPathPart;
    			String parentId = "root";
    			// Index of the first segment not yet found, always one past the last segment that
    			// matched.
    			int missing = 0;
    			
    			// Try to use existing path
    			for (int i = 0; i < pathParts.length; i++) {
    				targetPathPart = pathParts[i].trim();
    				// Empty segments, such as the middle of "A//B", are skipped, so they are
    				// neither matched nor created.
    				if (targetPathPart.length() == 0) continue;
    				
    				if (folderId == null) {
    					folderId = getFolderId("root", targetPathPart);
    				}
    				else {
    					folderId = getFolderId(folderId, targetPathPart);
    				}
    				
    				if (folderId == null) {
    					// Build from here...
    					break;
    				}
    				parentId = folderId;
    				missing = i + 1;
    			}
    			
    			// Reached only when some segment was not found. That segment and each one after it
    			// are then created under the previous one, starting in the deepest folder found, and
    			// a failed create stops the walk with null.
    			if (folderId == null) {
    				// Build path
        			for (int i = missing; i < pathParts.length; i++) {
        				targetPathPart = pathParts[i].trim();
        				if (targetPathPart.length() == 0) continue;

        				if (folderId == null) {
        					folderId = createFolder(parentId, targetPathPart);
        				}
        				else {
        					folderId = createFolder(folderId, targetPathPart);
        				}
        				
        				if (folderId == null) {
        					break;
        				}
        			}    				
    			}
	    	}
		
    		// Set to 0 whenever no exception escaped, including when the returned id is null.
    		mLastErrorCode = 0;
    	}
    	catch (UserRecoverableAuthIOException ree)
		{
        	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
        	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
    	
		return folderId;
	}

    /**
     * Lists the direct, non-trashed children of the folder the path leads to. The walk stops at
     * the first segment that does not exist and lists the deepest folder found, e.g. "A/Missing/C"
     * lists A's children, and an empty path lists the root. After a failure the list holds
     * whatever pages were read before it.
     */
    @Override
    public ArrayList<CloudStorageFile> getFilesInFolder(String foldername)
    {
    	ArrayList<CloudStorageFile> fetchedFiles = new ArrayList<CloudStorageFile>();
		try
		{
	    	String folderId = "root";
	    	foldername = foldername.trim();
	    	if (foldername.length() > 0) {
	    		if (foldername.startsWith("/")) {
	    			foldername = foldername.substring(1);
	    		}
	    		
	    		if (foldername.endsWith("/")) {
	    			foldername = foldername.substring(0, foldername.length() - 1);
	    		}
	    		
	    		String[] pathParts = foldername.split("/");
				String targetPathPart;
				String newFolderId;
				
				// Resolve the path as far as it exists
				for (int i = 0; i < pathParts.length; i++) {
					targetPathPart = pathParts[i].trim();
					if (targetPathPart.length() == 0) continue;
					
					newFolderId = getFolderId(folderId, targetPathPart);
					if (newFolderId == null) {
						break;
					}
					
					folderId = newFolderId;
				}
	    	}

	    	// folderId is either "root" or an id returned by Drive, so it goes into the query
	    	// without escaping.
	    	String q = String.format(Locale.US, "trashed = false and '%s' IN parents", folderId);
	    	Drive.Files.List request = googleDriveService.files().list().setQ(q);
	    	
			do
			{
				// Each page is fetched with the current page token; the loop ends when Drive
				// returns no token or an empty one.
				FileList files = request.execute();
				for (File file : files.getItems())
				{
					String mimeType = file.getMimeType();
					CloudStorageFile fetchedFile = new CloudStorageFile();
					
					fetchedFile.fileName = file.getTitle();
					fetchedFile.fileId = file.getId();
					fetchedFile.fileUrl = file.getDownloadUrl();
					fetchedFile.modified = new Date(file.getModifiedDate().getValue());
					
					Long fileSize = file.getFileSize();
					// Entries for which Drive reports no size are stored as 0 bytes.
					if (fileSize == null) {
						fetchedFile.fileBytes = 0;
					}
					else {
						fetchedFile.fileBytes = fileSize;
					}
					
					// Folders are recognised only by Drive's folder MIME type; parentId is not
					// filled in here.
					if (mimeType.compareToIgnoreCase("application/vnd.google-apps.folder") == 0) {
						fetchedFile.isDir = true;
					}
					else {
						fetchedFile.isDir = false;
					}
					
					fetchedFiles.add(fetchedFile);
					
				}
				
				request.setPageToken(files.getNextPageToken());
			}
			while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
			mLastErrorCode = 0;
		}
	    catch (UserRecoverableAuthIOException ree)
		{
        	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
        	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
		
		return fetchedFiles;
	}
    
    /**
     * Deletes by Drive id; the return value is the same code left in mLastErrorCode, 0 on success.
     */
    @Override
    public int deleteFile(String fileId) {
    	try {
    		googleDriveService.files().delete(fileId).execute();
    		mLastErrorCode = 0;
    	}
    	catch (UserRecoverableAuthIOException ree)
		{
        	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
        	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
    	
    	return mLastErrorCode;
    }
    
	/**
	 * targetFolderId is a Drive folder id, not a path; null leaves the parents unset.
	 */
	@Override
	public int uploadFile(java.io.File fileToUpload, String targetFilename, String targetFolderId) {
		try {
			String contentType;
			// The type is chosen from the end of the name only, e.g. "contacts.csv" gives
			// text/csv, and any unmatched name, including one with no extension, is sent as
			// application/zip.
			if (targetFilename.endsWith("xls")) {
				contentType = "application/vnd.ms-excel";
			}
			else if (targetFilename.endsWith("csv")) {
				contentType = "text/csv";
			}
			else if (targetFilename.endsWith("vcf")) {
				contentType = "text/vcard";
			}
			else {
				contentType = "application/zip";
			}

			// 262144 bytes per chunk; the uploader requires chunk sizes that are multiples of this
			// amount.
			final int CHUNKSIZE = 256 * 1024;   // must be multiples of 256K
			FileContent mediaContent = new FileContent(contentType, fileToUpload);
	        File body = new File();
	        body.setTitle(targetFilename);
	        body.setMimeType(contentType);
	        if (targetFolderId != null) {
	        	ParentReference parent = new ParentReference();
	        	parent.setId(targetFolderId);
	        	body.setParents(Arrays.asList(parent));
	        }
	        Drive.Files files = googleDriveService.files();
	        // setConvert(false) keeps the upload in its own format instead of converting it to a
	        // Google Docs type.
	        Drive.Files.Insert request = files.insert(body, mediaContent).setConvert(false);
	        MediaHttpUploaderProgressListener uploaderProgressListener = null;
			
            if (mUploadProgressListener != null) {
            	uploaderProgressListener = new MediaHttpUploaderProgressListener() {
				        @Override
				        public void progressChanged(MediaHttpUploader uploader) throws IOException {
				            // getProgress is a fraction from 0 to 1, so a quarter sent is reported
				            // as 25.0.
				            float progressPercent = (float)(uploader.getProgress() * 100);
				            mUploadProgressListener.onProgress(progressPercent);
				        }
            	};
            }
            
            // Chunked upload is switched on only when a listener exists, because progress is
            // reported once per chunk; otherwise the library's default upload mode is used.
            if (uploaderProgressListener != null) {
	            MediaHttpUploader uploader = request.getMediaHttpUploader();
	            uploader.setDirectUploadEnabled(false);
	            uploader.setChunkSize(CHUNKSIZE);
	            uploader.setProgressListener(uploaderProgressListener);
            }
            
            // execute blocks until the whole upload finishes.
            File supposedNewFile = request.execute();
            if (supposedNewFile == null) {
				mLastError = "Failed with " + cloudName() + " error.";
				mLastErrorCode = ERROR_GENERIC; 
            }
            else {
            	mLastErrorCode = 0; 
            }
            
		} catch (UserRecoverableAuthIOException ree)
		{
        	mLastError = String.format(mContext.getString(R.string.fail_cloud_unlink), cloudName());
        	mLastErrorCode = ERROR_UNLINK_ACCOUNT;
		} catch (Exception e) {
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
		
		return mLastErrorCode;
	}

    /**
     * Writes the content at the file's download URL to targetPathName, replacing any file already
     * there. The output is opened first, so a bad target path returns ERROR_FILE_NOT_FOUND before
     * any network use. An entry without a download URL also returns ERROR_FILE_NOT_FOUND and
     * leaves an empty file at the target.
     */
    @Override
    public int downloadFile(CloudStorageFile fileToDownload, String targetPathName) {
    	FileOutputStream os = null;
    	
    	java.io.File f = new java.io.File(targetPathName);
    	// The delete result is ignored, so a target that does not exist yet is fine.
    	f.delete();
    	try
		{
			os = new FileOutputStream(targetPathName);	
		}
		catch (FileNotFoundException e)
		{
			mLastError = String.format(mContext.getString(R.string.fail_file_not_found), targetPathName);
			mLastErrorCode = ERROR_FILE_NOT_FOUND;
			return mLastErrorCode;
		}
    	
    	try
		{
	        if (fileToDownload.fileUrl != null && fileToDownload.fileUrl.length() > 0) {
	            MediaHttpDownloaderProgressListener downloaderProgressListener = null;
	            if (mDownloadProgressListener != null) {
	            	downloaderProgressListener = new MediaHttpDownloaderProgressListener() {
					        @Override
					        public void progressChanged(MediaHttpDownloader downloader) throws IOException {
					            float progressPercent = (float)(downloader.getProgress() * 100);
					            mDownloadProgressListener.onProgress(progressPercent);
					        }
	            	};
	            }
	            
	            // Built on the service's own transport and initializer, so the download carries
	            // the same credential and timeouts as every other Drive call.
	            MediaHttpDownloader downloader = new MediaHttpDownloader(
	            									googleDriveService.getRequestFactory().getTransport(), 
	            									googleDriveService.getRequestFactory().getInitializer());
	            // Chunked download, so progress can be reported between chunks.
	            downloader.setDirectDownloadEnabled(false);
	            if (downloaderProgressListener != null) {
	            	downloader.setProgressListener(downloaderProgressListener);
	            }
	            
	        	downloader.download(new GenericUrl(fileToDownload.fileUrl), os);
            	mLastErrorCode = 0; 
	        }
	        else {
	            // The file doesn't have any content stored on Drive.
	            mLastErrorCode = ERROR_FILE_NOT_FOUND;
				mLastError = "The file doesn't have any content stored on " + cloudName() + ".";
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLastError = e.getLocalizedMessage();
			if (mLastError == null) {
				mLastError = "Failed with " + cloudName() + " error.";
			}
			
			mLastErrorCode = ERROR_GENERIC; 
		}
		finally
		{
			try {
				// os is never null here, because a failed open has already returned.
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
    	return mLastErrorCode;
    }

	@Override
	public int uploadAbort() {
		return 0;
	}
	
	
    /**
     * Builds a Drive client whose initializer adds the OAuth credential to each request and sets
     * 30-second connect and read timeouts; an exception during that setup is only printed, and the
     * request continues as far as it was set up.
     */
    private Drive getDriveService(final GoogleAccountCredential credential) {
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
            new HttpRequestInitializer()
            {
            	@Override
            	public void initialize(HttpRequest httpRequest)
            	{
            		try
            		{
        				credential.initialize(httpRequest);
        				
            			httpRequest.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
        				httpRequest.setReadTimeout(HTTP_REQUEST_TIMEOUT);
            		}
            		catch (Exception e)
            		{
            			e.printStackTrace();
            		}
            	}
            }
            )
            .build();
    }    
}
