/*
 * Lists a cloud folder in the background and passes the result to a handler. The constructor shows
 * a spinner naming the folder and the service. doInBackground keeps only folders and .xls, .zip,
 * .csv or .vcf files, then sorts them with CompareModified(true). onPostExecute dismisses the
 * dialog and sends what=6 with the list or what=7 with the error text. Cancel only sets a flag
 * that is checked before and after the listing, so a listing already started still runs to the
 * end.
 */
package com.quasavo.excelcontacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GetFileListFromCloudTask extends AsyncTask<Void, Long, Boolean> {

	private CloudStorageHelper mCloudHelper;
	private final ProgressDialog mDialog;
	private Context mContext;
	private Handler mHandler;
    /**
     * Set by the Cancel button on the UI thread and read in doInBackground.
     */
    private Boolean mCanceled;
    private String mPath;
    private ArrayList<CloudStorageFile> mFileEntries;
    private String mErrorMsg;

	public GetFileListFromCloudTask(Context context, CloudStorageHelper cloudHelper, String path, Handler handler) {
		mContext = context.getApplicationContext();
        mCloudHelper = cloudHelper;
        mPath = path;
		mHandler = handler;
		mCanceled = false;
		mErrorMsg = null;

		mDialog = new ProgressDialog(new ContextThemeWrapper(context,
		        R.style.DialogTheme));
		mDialog.setMax(100);
		String formatstring = mContext.getString(R.string.getting_file_list_from_cloud);
		mDialog.setMessage(String.format(formatstring, mCloudHelper.realFolderPath(path), mCloudHelper.cloudName()));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCanceled = true;
			} 
		});
		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		if (mCanceled) {
			return false;
		}
		ArrayList<CloudStorageFile> allFileEntries = mCloudHelper.getFilesInFolder(mPath);
		// A nonzero error code counts as failure, and its message is kept for what=7. A cancel
		// also ends in what=7, and then the message stays null.
		if (mCloudHelper.getLastErrorCode() != 0) {
			mErrorMsg = mCloudHelper.getLastError();
			return false;
		}
		// keep folders and the supported file types only
		mFileEntries = new ArrayList<CloudStorageFile>();
		for (CloudStorageFile file: allFileEntries) {
			// Locale.ROOT keeps the lower-casing independent of the device language, so ".XLS"
			// matches on every locale.
			String name = file.fileName.toLowerCase(Locale.ROOT);
			if (file.isDir) {
				mFileEntries.add(file);
			} else if (name.endsWith(".xls") || name.endsWith(".zip") || name.endsWith(".csv") || name.endsWith(".vcf")) {
				mFileEntries.add(file);
			}
		}
		Collections.sort(mFileEntries, new CloudStorageFile.CompareModified(true));
		if (mCanceled)
			return false;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();
		if (result) {
	        Message msg = new Message();
	        msg.what = 6;
	        msg.obj = mFileEntries;
	        mHandler.sendMessage(msg);
		} else {
	        Message msg = new Message();
	        msg.what = 7;
	        msg.obj = mErrorMsg;
	        mHandler.sendMessage(msg);
		}
	}
}
