/*
 * Runs a contact export on a background thread. It maps the property style string to a format, has
 * ContactsUtil write every contact in its index range to a file in a cache directory, and can
 * merge neighbouring contacts where one contains the other. Excel output, or any output when
 * password protection is on, is then zipped with the exported images. The result is renamed to a
 * dated name. A ProgressDialog is shown only when asked for, and ContactsUtil drives it through
 * callables. The caller's Handler gets what=2 with an error text, 4 with a status text, or 3 with
 * the final path.
 */
package com.quasavo.excelcontacts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class ExportContactsTask extends AsyncTask {
	private final String TAG = "ExportContactsTask";

	private final ProgressDialog mDialog;
	private Context mContext;
	private Handler mHandler;
    private String mPropertyStyle;
    /**
     * Written by cancelTask and read in doInBackground and in the callable given to ContactsUtil,
     * so it is volatile to make the write visible across threads without locking.
     */
    private volatile Boolean mStopProcess;
    private int mTotalCount;
    ContactsUtil mUtil;
	
	public ExportContactsTask(Context context,
            String propertyStyle, ContactsUtil util, int totalCount, Boolean showProgressCount, Handler handler) {
		// Only the application context is kept; the dialog below still needs the caller's context
		// for its theme.
		mContext = context.getApplicationContext();
		mHandler = handler;
		mPropertyStyle = propertyStyle;
        mStopProcess = false;
        mUtil = util;
        mTotalCount = totalCount;
        if (showProgressCount) {
    		mDialog = new ProgressDialog(new ContextThemeWrapper(context,
                R.style.DialogTheme));
    		mDialog.setCancelable(false);
    		mDialog.setCanceledOnTouchOutside(false);
    		mDialog.setMessage(mContext.getString(R.string.preparing_to_export_contacts));
    		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		// The button stops nothing by itself: it sends what=1 to the handler, and the dialog
    		// cannot be dismissed any other way.
    		mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
	                Message msg = new Message();
	                msg.what = 1;
	                mHandler.sendMessage(msg);
    			} 
    		});
    		mDialog.show();
        } else
        	mDialog = null;
	}
	
	/**
	 * The stop flag is set before cancel(true), so the loop and ContactsUtil see it even if the
	 * interrupt is not observed.
	 */
	public void cancelTask() {
		if (mDialog != null)
			mDialog.dismiss();
        mStopProcess = true;
        cancel(true);
	}
	
	public void continueTask() {
		if (mDialog != null)
			mDialog.show();
	}

	public void setDialogMessage(String message) {
		if (mDialog != null)
			mDialog.setMessage(message);
	}

	public Boolean getStopFlag() {
		return mStopProcess;
	}
	
	/**
	 * Exports the contacts in background thread
	 * */
	@SuppressLint("NewApi")
    @Override
	protected Object doInBackground(Object... params) {
        mUtil.setIsCancelledCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return getStopFlag();
			}        	
        });
        // While properties are gathered, a row number of 0 resets the bar with the row total as
        // its maximum, and later rows move it forward; the callable always returns true.
        mUtil.setGetPropertiesProgressCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				int rowNo = mUtil.getRowNo();
				if (mDialog != null) {
					if (rowNo == 0) {
				        mDialog.setMax(mUtil.getRowNum());
						mDialog.setProgress(0);
					} else
						mDialog.setProgress(rowNo);
				}
				return true;
			}        	
        });
		
 
        String sortType = AppSharedPrefs.getSortOrder(mContext);
        mUtil.setSortType(sortType);
        
        Boolean embeddingPhotos = AppSharedPrefs.getEmbeddingPhotosInExcel(mContext);
        

        
        // A null number format hides the counter until the export loop sets "%1d/%2d"; the call
        // needs API 11 or later.
        if (mDialog != null) {
            mDialog.setMax(mTotalCount);
    		mDialog.setProgress(0);
            if (Build.VERSION.SDK_INT >= 11)
        		mDialog.setProgressNumberFormat(null);
        }

		int styleID = 0;
        Boolean needToExportCreated = AppSharedPrefs.getExportCreated(mContext);
        Boolean needToExportModified = AppSharedPrefs.getExportModified(mContext);
        
        Boolean hasAllProperties = AppSharedPrefs.getHasAllProperties(mContext);
        Boolean hasPhotos = AppSharedPrefs.getHasPhotos(mContext);
        // Matching ignores case. Mixed and Backup map to 1, Separated to 2, Outlook to 3, Gmail to
        // 4, Outlook.com to 6, and anything else to 5 (vCard). Backup also forces all properties
        // and photos on and photo embedding off.
        if (mPropertyStyle.equalsIgnoreCase("Mixed")) {
        	styleID = 1;
        } else if (mPropertyStyle.equalsIgnoreCase("Backup")) {
        	styleID = 1;
        	hasAllProperties = true;
        	hasPhotos = true;
        	embeddingPhotos = false;
        } else if (mPropertyStyle.equalsIgnoreCase("Separated")) {
        	styleID = 2;
        } else if (mPropertyStyle.equalsIgnoreCase("Outlook")) {
        	styleID = 3;
        } else if (mPropertyStyle.equalsIgnoreCase("Outlook.com")) {
        	styleID = 6;
        } else if (mPropertyStyle.equalsIgnoreCase("Gmail")) {
        	styleID = 4;
        } else {
        	styleID = 5;
        }
        mUtil.setEmbeddingPhotosInExcel(embeddingPhotos);

        // begin to export
		PropertyObject[] properties = null;
		String gmailPrefixes[] = null;
		// Only styles 1 and 2 need a property column list. If getProperties returns null, the task
		// ends with what=2 carrying the util's error message. Gmail instead gets its column
		// prefixes.
		if (styleID == 1 || styleID == 2) {
	        properties = mUtil.getProperties(styleID, hasAllProperties, hasPhotos, needToExportCreated, needToExportModified);
	        if (properties == null) {
				String errorMsg = mUtil.getErrorMessage();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = errorMsg;
				mHandler.sendMessage(msg);
				if (mDialog != null)
					mDialog.dismiss();
				return null;
	        }
		} else if (styleID == 4)
			gmailPrefixes = mUtil.getGmailProperties();
		if (mStopProcess) {
    		if (mDialog != null)
    			mDialog.dismiss();
            return null;
		}

		File path;
		// Uses the external cache when external storage is mounted writable, and the internal
		// cache otherwise. getExternalCacheDir can still return null, which is reported as no free
		// space.
		if (CommonUtil.isExternalStorageAvailable() && !CommonUtil.isExternalStorageReadOnly())
			path = mContext.getExternalCacheDir();
		else
			path = mContext.getCacheDir();
		if (path == null) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = mContext.getString(R.string.no_free_space);
			mHandler.sendMessage(msg);
			if (mDialog != null)
				mDialog.dismiss();
            return null;
		}

		final String fileName;

		// Styles 1 to 3 write .xls, 4 and 6 write .csv, and 5 writes .vcf.
		if (styleID == 1 || styleID == 2 || styleID == 3) {
			fileName = "contacts.xls";
		} else {		
			if (styleID == 4 || styleID == 6) {
				fileName = "contacts.csv";
			} else {
				fileName = "contacts.vcf";
			}
		}
		new File(path, fileName).delete();
		final String zipFileName = "contacts.zip";

		File f = new File(path, fileName);
		// mkdirs followed by delete leaves the parent directories in place and nothing at the
		// target name.
		f.mkdirs();
		f.delete();
		String filePath = f.getPath();
		// The images folder is emptied of files from any earlier run, so only this export's images
		// can reach the zip.
		File fi = new File(path, "images/");
		fi.mkdirs();
		if (fi.listFiles() != null) {
			for (File afile : fi.listFiles())
				afile.delete();
		}
		String imageRootPath = fi.getPath();
		// Makes sure the image path passed to the Excel writer ends with a separator.
		if (!imageRootPath.endsWith("/"))
			imageRootPath = imageRootPath + "/";
		Log.d("ExportContacts", "filePath=" + filePath + " imageRootPath=" + imageRootPath);

		// The range is inclusive and capped at the contact count. For example, from 1 to 50 with
		// only 40 contacts gives 40 - 1 + 1 = 40.
		int count = mUtil.getToIndex();
		if (count > mUtil.getContactsCount())
			count = mUtil.getContactsCount();
		count = count - mUtil.getFromIndex() + 1; 
		int realcount = count;
		Boolean mergeDuplicates = AppSharedPrefs.getExportMergeDuplicates(mContext);
		// A first pass counts how many records will survive merging, so the Begin call below can
		// be given realcount. One survivor is kept: a contact it contains is skipped, a contact
		// containing it replaces it without being counted, and any other contact becomes the new
		// survivor and is counted. For A, A', B where A contains A', realcount is 2.
		if (mergeDuplicates) {
	        if (mUtil.briefContacts == null)
	        	mUtil.genSortedContacts();

	        if (mDialog != null) {
	    		Message msg = new Message();
                msg.what = 4;
                msg.obj = mContext.getString(R.string.merge_duplicates);
                mHandler.sendMessage(msg);
				mDialog.setMax(count);
				mDialog.setProgress(0);
	        }

			// count the contacts left after merging duplicates
			ContactObject aContact = null, bContact;
			realcount = 0;
    		for (int i = 0; i < count; i++) {
    			if (mDialog != null)
    				mDialog.setProgress(i);
    			bContact = mUtil.getAContact(i);
    			if (aContact != null) {
    				if (mUtil.contactAContainsB(aContact, bContact))
    					continue;
    				if (mUtil.contactAContainsB(bContact, aContact)) {
    					aContact = bContact;
    					continue;
    				}
    			}
    			aContact = bContact;
    			realcount++;
    		}
		}
		

    	Log.d(TAG, "begin Access begin");
		// beginAccess and endAccess wrap all writing. A stop only breaks the loop, so the End call
		// and endAccess still run before the task returns.
		mUtil.beginAccess();
    	Log.d(TAG, "begin Access end");

    	if (styleID == 1 || styleID == 2)
			mUtil.exportExcelBegin(filePath, imageRootPath, properties, realcount);
    	else if (styleID == 3)
			mUtil.exportOutlookExcelBegin(filePath, realcount);
    	else if (styleID == 4)
			mUtil.exportGmailCSVBegin(filePath, realcount, gmailPrefixes);
    	else if (styleID == 6)
			mUtil.exportOutlookCSVBegin(filePath, realcount, null);
    	else
    		mUtil.exportVCFBegin(filePath, realcount);
    

        Message msg = new Message();
        msg.what = 4;
        msg.obj = mContext.getString(R.string.exporting_contacts);
        mHandler.sendMessage(msg);
        if (mDialog != null) {
        	mDialog.setMax(count);
    		mDialog.setProgress(0);
            if (Build.VERSION.SDK_INT >= 11) {
            	mDialog.setProgressNumberFormat("%1d/%2d");
			}
        }
        
		// The merge branch works like the counting pass but writes a survivor only when an
		// unrelated contact arrives, so each write lags one contact behind. The last survivor is
		// written after the loop. Without merging, contacts are exported by index.
		ContactObject aContact = null;
        for (int i = 0; i < count; i++) {
			if (mDialog != null) {
				mDialog.setProgress(i);
			}
			
			// The flag is checked before and after each contact, so at most one more contact is
			// written after a stop.
			if (mStopProcess)
				break;

			if (mergeDuplicates) {
				ContactObject bContact = mUtil.getAContact(i);
				if (aContact == null)
					aContact = bContact;
				else if (mUtil.contactAContainsB(aContact, bContact))
					continue;
				else if (mUtil.contactAContainsB(bContact, aContact))
					aContact = bContact;
				else {
					if (styleID == 1 || styleID == 2)
						mUtil.exportAContact(aContact);
					else if (styleID == 3)
						mUtil.exportOutlookExcelAContact(aContact);
			    	else if (styleID == 4)
						mUtil.exportGmailCSVAContact(aContact);
			    	else if (styleID == 6)
						mUtil.exportOutlookCSVAContact(aContact);
					else
						mUtil.exportVCFAContact(aContact);
					aContact = bContact;
				}
			} else {
				if (styleID == 1 || styleID == 2)
					mUtil.exportAContact(i);
				else if (styleID == 3)
					mUtil.exportOutlookExcelAContact(i);
		    	else if (styleID == 4)
					mUtil.exportGmailCSVAContact(i);
		    	else if (styleID == 6)
					mUtil.exportOutlookCSVAContact(i);
				else
					mUtil.exportVCFAContact(i);
			}
            
			if (mStopProcess)
				break;
        } // for (int i = 0; i < count; i++)

		if (mergeDuplicates && aContact != null) {
			if (styleID == 1 || styleID == 2)
				mUtil.exportAContact(aContact);
			else if (styleID == 3)
				mUtil.exportOutlookExcelAContact(aContact);
	    	else if (styleID == 4)
				mUtil.exportGmailCSVAContact(aContact);
	    	else if (styleID == 6)
				mUtil.exportOutlookCSVAContact(aContact);
			else
				mUtil.exportVCFAContact(aContact);
		}

        if (styleID == 1 || styleID == 2)
			mUtil.exportExcelEnd();
        else if (styleID == 3)
			mUtil.exportOutlookExcelEnd();
    	else if (styleID == 4)
			mUtil.exportGmailCSVEnd();
    	else if (styleID == 6)
			mUtil.exportOutlookCSVEnd();
		else
		mUtil.exportVCFEnd();

    	Log.d(TAG, "end Access begin");
		mUtil.endAccess();
    	Log.d(TAG, "end Access end");

		// After a stop the partial file stays in the cache and no what=3 is sent.
		if (mStopProcess) {
			if (mDialog != null)
				mDialog.dismiss();
            return null;
		}
		
		Boolean hasPhotosInZip = false;
        Boolean passwordProtected = AppSharedPrefs.getPasswordProtected(mContext);
        String zipFilePath = new File(path, zipFileName).getPath();

		// The password is used only when it is not blank. Images are added under "images/",
		// skipping directories and names starting with "." or "LOST". hasPhotosInZip becomes true
		// only if at least one image was added.
		if (styleID == 1 || styleID == 2 || passwordProtected) {
			ZipCompressEncrypt zipCompress = new ZipCompressEncrypt();
			zipCompress.createZipFile(zipFilePath);
	        if (passwordProtected) {
	            String password = AppSharedPrefs.getProtectedPasswordValue(mContext);
	            if (password != null && password.trim().length() > 0)
	            	zipCompress.setPassword(password);
	        }
			zipCompress.addFileToZip(filePath, fileName, null);
            
			File sdfile = new File(imageRootPath);
			if (sdfile.listFiles() != null) {
				for (File afile : sdfile.listFiles()) {
					String imageFileName = afile.getName();
					if (!imageFileName.startsWith(".") && !imageFileName.startsWith("LOST") && !afile.isDirectory()) {
						zipCompress.addFileToZip(afile.getPath(), imageFileName, "images/");
						hasPhotosInZip = true;
					}
				}
	        }
			zipCompress.closeZipFile();
		}

		// The name is built from the trimmed prefix plus "_", a style tag, the date as yyMMdd, and
		// an extension. For example, " work " with Gmail and no images or password gives
		// "work_Gmail_" + date + ".csv".
		String fileNamePrefix = AppSharedPrefs.getFileNamePrefix(mContext);
        if (fileNamePrefix != null && fileNamePrefix.trim().length() != 0)
            fileNamePrefix = fileNamePrefix.trim() + "_";
        else
            fileNamePrefix = "";
		if (mPropertyStyle.equalsIgnoreCase("Mixed"))
			fileNamePrefix += "Mixed_";
        else if (mPropertyStyle.equalsIgnoreCase("Backup"))
			fileNamePrefix += "Backup_";
        else if (mPropertyStyle.equalsIgnoreCase("Separated"))
			fileNamePrefix += "Seped_";
        else if (mPropertyStyle.equalsIgnoreCase("Outlook"))
			fileNamePrefix += "Outlook_";
        else if (mPropertyStyle.equalsIgnoreCase("Outlook.com"))
			fileNamePrefix += "Outlook_";
        else if (mPropertyStyle.equalsIgnoreCase("Gmail"))
			fileNamePrefix += "Gmail_";
        else
			fileNamePrefix += "VCF_";
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date date = new Date();
        fileNamePrefix += sdf.format(date);
        // The extension is .zip only when images were added or a password is set, so an Excel
        // export without images uses the plain file and leaves the zip unused. It is .vcf only
        // when the style string is exactly "VCF", ignoring case.
        if (hasPhotosInZip || passwordProtected)
        	fileNamePrefix += ".zip";
        else if (mPropertyStyle.equalsIgnoreCase("Gmail"))
        	fileNamePrefix += ".csv";
        else if (mPropertyStyle.equalsIgnoreCase("Outlook.com"))
        	fileNamePrefix += ".csv";
        else if (mPropertyStyle.equalsIgnoreCase("VCF"))
        	fileNamePrefix += ".vcf";
        else
        	fileNamePrefix += ".xls";
		String unusedFileName = fileNamePrefix;

		// The name is checked against the default export folder, or the external storage root when
		// that folder is not a directory. Without writable external storage the prefix is used
		// unchanged. Either way the file is moved within the cache directory.
		if (CommonUtil.isExternalStorageAvailable() && !CommonUtil.isExternalStorageReadOnly()) {
			String defaultExportFolder = AppSharedPrefs.getDefaultExportFolder(mContext);
			File defaultFolder = new File(defaultExportFolder);
			if (defaultFolder.isDirectory())
				unusedFileName = CommonUtil.unusedFileNameInPath(defaultFolder, fileNamePrefix);
			else
				unusedFileName = CommonUtil.unusedFileNameInPath(Environment.getExternalStorageDirectory(), fileNamePrefix);
		}

		String desFilePath = path + "/" + unusedFileName;
		f = new File(desFilePath);
		// Any file already at the target is removed first so the rename can succeed; the result of
		// renameTo is not checked.
		f.delete();
		if (hasPhotosInZip || passwordProtected) {
			f = new File(zipFilePath);
			f.renameTo(new File(desFilePath));
		} else if (mPropertyStyle.equalsIgnoreCase("Gmail") || mPropertyStyle.equalsIgnoreCase("Outlook.com")) {
			f = new File(filePath);
			f.renameTo(new File(desFilePath));
		} else {
			f = new File(filePath);
			f.renameTo(new File(desFilePath));
		}
		// what=3 carries the path of the renamed file inside the cache directory.
		msg = new Message();
		msg.what = 3;
		msg.obj = desFilePath;
		mHandler.sendMessage(msg);
		if (mDialog != null)
			mDialog.dismiss();
		return null;
	}

	private void showToast(String message) {
		Toast error = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		error.show();
	}
}
