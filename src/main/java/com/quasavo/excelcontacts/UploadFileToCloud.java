/*
 * Uploads one file to cloud storage on a background thread while a non-cancelable horizontal
 * progress dialog shows percent progress. The work first creates the target folder, then uploads
 * into it, with progress callbacks rounded and published to the dialog. When it finishes, the
 * dialog is dismissed and the Handler gets a message with what 6 on success, or what 7 with the
 * error text in obj on failure. The dialog's Cancel button calls uploadAbort on a separate thread.
 */
package com.quasavo.excelcontacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import java.io.File;

public class UploadFileToCloud extends AsyncTask<Void, Long, Boolean> {
	
	private Handler mHandler;    
    private Context mContext;
    private final ProgressDialog mDialog;
    private CloudStorageHelper mCloudHelper;
    private String mPath;
    private File mFile;
    private long mFileLen;
    private String mErrorMsg;
    
    public UploadFileToCloud(Context ctx, CloudStorageHelper helper, 
    		String path, File file, Handler hand) {
        
        // The application context is used only for strings; the dialog below is built from the
        // caller's ctx, because a dialog needs a context that can host a window.
        mContext = ctx.getApplicationContext();
        mFileLen = file.length();
        mCloudHelper = helper;
        mPath = path;
        mFile = file;
        mHandler = hand;
        
        mDialog = new ProgressDialog(new ContextThemeWrapper(ctx,R.style.DialogTheme));
        // A maximum of 100 lets the rounded percent values be passed straight to setProgress.
        mDialog.setMax(100);
        String formatStr = mContext.getString(R.string.uploading_file);
        mDialog.setMessage(String.format(formatStr, file.getName()));
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        // Back-press and outside touches are ignored, leaving the Cancel button as the only way to
        // stop the upload.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// The abort call runs on its own thread so the UI thread does not run it.
    			new UploadAbortThread().start();
    		}});
        mDialog.show();
    }

    class UploadAbortThread extends Thread
    {
    	@Override
    	public void run() {
    		// abort background thread
			mCloudHelper.uploadAbort();
    	}
    }
    
    @Override
	protected Boolean doInBackground(Void... params) {

        Boolean ret = true;
        
        // create the folder
        String folderId = mCloudHelper.createFolder(mPath);
        // Failure of createFolder is detected through the helper's error code, not through its
        // return value.
        if (mCloudHelper.getLastErrorCode() != 0)
        {
        	mErrorMsg = mCloudHelper.getLastError();
        	ret = false;
        }
        else 
        {
			// set upload progress listener
			mCloudHelper.setUploadProgressListener(new CloudStorageProgressListener() {
				@Override
				public void onProgress(final float progress) {
					// Adding 0.5 before truncating rounds to the nearest percent: 42.6 becomes 43
					// and 42.4 becomes 42.
					publishProgress((long)(progress+0.5));
				}
			});
			
			// upload file
			int resultCode = mCloudHelper.uploadFile(mFile, mFile.getName(), folderId);
			
			// A non-zero upload result copies the helper's last error text for the failure
			// message.
			if (resultCode != 0) {
				mErrorMsg = mCloudHelper.getLastError();
				ret = false;
			}
        }
        
        return ret;
    }
    
    @Override
	protected void onProgressUpdate(Long... progress) {

		int percent = progress[0].intValue();
		mDialog.setProgress(percent);
    }

    @Override
	protected void onPostExecute(Boolean ret) {
    	
    	// The dialog closes before the Handler is notified, whatever the outcome.
    	mDialog.dismiss();
    	
        if (ret) {
            // upload succeeded
        	Message msg = new Message();
        	msg.what = 6;
        	mHandler.sendMessage(msg);
        } else {
            // upload failed, pass the error message
        	Message msg = new Message();
        	msg.what = 7;
        	msg.obj = mErrorMsg;
        	mHandler.sendMessage(msg);
        }
    }
}
