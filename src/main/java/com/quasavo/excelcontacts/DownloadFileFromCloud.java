/*
 * Downloads one cloud file into a cache folder on a background thread while a horizontal progress
 * dialog shows the percentage. The constructor builds and shows the dialog. When the task runs,
 * doInBackground routes the helper's progress callback to publishProgress, checks that the target
 * path stays inside the cache folder, and calls downloadFile. onPostExecute closes the dialog and
 * sends the outcome to the given Handler.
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
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileFromCloud extends AsyncTask<Void, Long, Boolean> {
	private Context mContext;
	private final ProgressDialog mDialog;
	private CloudStorageHelper mCloudHelper;
	private CloudStorageFile mFileEntry;
	private long mFileLen;
	private FileOutputStream mFos;
	private String mErrorMsg;
	private String mFilePath;
	private String mCachePath;
	private Handler mHandler;

	public DownloadFileFromCloud(Context context, CloudStorageHelper cloudHelper, CloudStorageFile fileEntry,
			String cachePath, Handler handler) {
		// The application context serves string lookups, while the dialog is built on the context
		// that was passed in, since a dialog window cannot be shown from the application context.
		mContext = context.getApplicationContext();
		mCloudHelper = cloudHelper;
		mFileEntry = fileEntry;
		mFileLen = fileEntry.fileBytes;
		mHandler = handler;
		mCachePath = cachePath;

		mDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.DialogTheme));

		mDialog.setMax(100);
		String formatstring = mContext.getString(R.string.downloading_file);
		mDialog.setMessage(String.format(formatstring, fileEntry.fileName));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		// Cancel dismisses the dialog and cancels the task; AsyncTask then calls onCancelled
		// instead of onPostExecute, so the handler gets no message in that case.
		mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDialog.dismiss();
				cancel(true);
			}
		});

		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// set progress listener
		mCloudHelper.setDownloadProgressListener(new CloudStorageProgressListener() {
			// Rounds half up to a whole number, e.g. 42.6 becomes 43, which the dialog reads
			// against its max of 100.
			public void onProgress(float progress) {
				// convert progress to integer
				publishProgress((long) (progress + 0.5));
			}
		});

		mFilePath = mCachePath + "/" + mFileEntry.fileName;
		// Rejects a file name that would leave the cache folder, such as "../x", before any
		// download starts.
		if (!isInsideFolder(mCachePath, mFilePath)) {
			mErrorMsg = "Invalid file name: " + mFileEntry.fileName;
			return false;
		}
		// Zero from downloadFile means success; any other value takes the helper's last error text
		// as the failure message.
		int ret = mCloudHelper.downloadFile(mFileEntry, mFilePath);
		if (ret == 0)
			return true;
		else {
			mErrorMsg = mCloudHelper.getLastError();
			return false;
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing, and the added separator keeps a
	 * sibling such as /cache2/f from matching base /cache. A path that can't be resolved counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Handle progress
	@Override
	protected void onProgressUpdate(Long... progress) {
		// Use long because it is the type for signature.
		// But the real value is INTEGER
		int percent = progress[0].intValue();
		mDialog.setProgress(percent);
	}

	// Handle download result
	@Override
	protected void onPostExecute(Boolean result) {
		mDialog.dismiss();

		Message msg = new Message();
		// The handler tells the outcome by what: 8 with the saved file path in obj, or 9 with the
		// error message.
		if (result) {
			// download completed
			msg.what = 8;
			msg.obj = mFilePath;
		} else {
			// download failed
			msg.what = 9;
			msg.obj = mErrorMsg;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
}
