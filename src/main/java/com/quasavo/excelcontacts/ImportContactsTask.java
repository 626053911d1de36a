package com.quasavo.excelcontacts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import java.util.concurrent.Callable;

/**
 * This class involves preparing and executing
 * the import contacts operation in a background
 * thread. 
 *
 */
public class ImportContactsTask extends AsyncTask
{
    /**
     * mStopProcess is written on the UI thread by cancelTask() and polled by the background loop,
     * the wait loop and ContactsUtil's cancel callable.
     */
    private final ProgressDialog mDialog;
    private Context mContext;
    private int mPropertyStyle;
    private Handler mHandler;
    private volatile Boolean mStopProcess = false;
    /**
     * Cleared before waiting on a failed add; continueTask() sets it to let the loop resume.
     */
    private volatile Boolean mContinueProcess;
    
    ContactsUtil mUtil;
    private String mImportFilePath;
    private String mImageRootPath;
    private int mTotalCount;
    private String mMergeOption;
    
    /**
     * Pass the context, the style of the file to import, and an
     * instance of ContactsUtil which is going to help saving
     * of a new contact.
     *   
     *
     * @param context Pass in our main Activity's context, stored
     *          so we can show the dialog there.
     * @param propertyStyle Format of the file to import
     * @param util ContactsUtil object for contact manipulation
     * @param importFilePath Import file path
     * @param imageRootPath imported Images root path
     * @param totalCount total items count to import
     * @param mergeOption merge option in case of duplicate contact found
     * @param handler Handler used by ImportContactsTask to send message to 
     * 			<code>Handler</code> in the Activity. 
     */
    public ImportContactsTask(Context context, int propertyStyle, ContactsUtil util,
    			String importFilePath, String imageRootPath, int totalCount, String mergeOption, 
    			Handler handler)
    {
        // Strings come from the application context, while the dialog below is built on the
        // caller's context because it must appear in that window.
        mContext = context.getApplicationContext();
        mHandler = handler;
        mPropertyStyle = propertyStyle;
        mStopProcess = false;
        
        mUtil = util;
        mImportFilePath = importFilePath;
        mImageRootPath = imageRootPath;
        mTotalCount = totalCount;
        mMergeOption = mergeOption;

        mDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.DialogTheme));
        mDialog.setCancelable( false );
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(mContext.getString(R.string.preparing_to_import_contacts));
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only posts message 1 to the Activity; the loops stop only once
				// cancelTask() sets the stop flag.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
        mDialog.show();
    }
    
    /**
     * Cancel the task when user clicks on cancel button
     */
    public void cancelTask()
    {
    	// cancel(true) interrupts the thread, but pause() swallows the interrupt, so the stop
    	// flag is what ends the loops.
    	mDialog.dismiss();
    	mStopProcess = true;
    	this.cancel(true);
    }
    
    /**
     * continue the task after encountering error
     */
    public void continueTask()
    {
    	// Releases the wait loop in doInBackground() after an add error (message 16).
    	mDialog.show();
    	mContinueProcess = true;
    }

    /**
     * Set the dialog message string.
     *
     * @param message Message string to set for <code>mDialog</code>
     */
    public void setDialogMessage(String message)
    {
        mDialog.setMessage(message);
    }
    
    public Boolean getStopFlag()
    {
    	return mStopProcess;
    }
    
    /**
     * The interrupt is only printed, and the method always returns 0.
     */
    private int pause(int milliseconds) {
    	try { Thread.sleep(milliseconds); } 
    	catch (InterruptedException e) { e.printStackTrace(); }
    	return 0;
    }
    
    /**
     * Reads the contacts from the import file one by one and saves them,
     * reporting progress and errors to the handler.
     */
    @SuppressLint("NewApi")
	@Override
	protected Object doInBackground(Object... params) 
    {
    	// Lets ContactsUtil poll the stop flag during its own long-running steps.
    	mUtil.setIsCancelledCallable
	    (
			new Callable<Boolean>()
			{
					@Override
					public Boolean call()
					{
					return  getStopFlag();
					}
			}
	    );
    	
    	// Row 0 marks a new pass, so the bar's maximum is reset to the utility's row count; later
    	// rows only advance the bar.
    	mUtil.setGetPropertiesProgressCallable(
    		new Callable<Boolean>()
    		{
				@Override
				public Boolean call()
				{
					int rowNo = mUtil.getRowNo();
					if (rowNo == 0) {
						mDialog.setMax(mUtil.getRowNum());
						mDialog.setProgress(0);
					}
					else {
						mDialog.setProgress(rowNo);
					}
					return true;
				}
    		}
    	);

		
		mDialog.setMax(mTotalCount);
		mDialog.setProgress(0);
		if (Build.VERSION.SDK_INT >= 11) {
			// Shows progress as, for example, "12/40"; the setter exists only from API 11.
			mDialog.setProgressNumberFormat("%1d/%2d");
		}

		String sortType = AppSharedPrefs.getSortOrder(mContext);
		mUtil.setSortType(sortType);
		mUtil.beginAccess();

    	// With "new", no existing contacts are loaded for duplicate matching.
    	if (mMergeOption.compareToIgnoreCase("new") != 0) {
    		mUtil.initKeyContacts();
    	}

    	// Codes passed on: new 2, skip 3, overwrite 1, any other value 0.
    	if (mMergeOption.compareToIgnoreCase("new") == 0) {
    		mUtil.setDuplicatesMergeOption(2);
    	}
    	else if (mMergeOption.compareToIgnoreCase("skip") == 0) {
    		mUtil.setDuplicatesMergeOption(3);
    	}
    	else if (mMergeOption.compareToIgnoreCase("overwrite") == 0) {
    		mUtil.setDuplicatesMergeOption(1);
    	}
    	else {
    		mUtil.setDuplicatesMergeOption(0);
    	}

    	// 3: Outlook Excel, 5: VCF, 4: Gmail CSV, 6: Outlook CSV, otherwise Excel
    	int ret;
    	// VCF and CSV styles replace the caller's total with the row count found by Begin; the
    	// Excel styles keep the total passed in.
    	if (mPropertyStyle == 3) {
    		ret = mUtil.importOutlookExcelBegin(mImportFilePath);
    	}
    	else if (mPropertyStyle == 5) {
    		ret = mUtil.importVCFBegin(mImportFilePath);
    		mTotalCount = mUtil.getRowNum();
    		mDialog.setMax(mTotalCount);
    	}
    	else if(mPropertyStyle == 4) {
    		ret = mUtil.importGmailCSVBegin(mImportFilePath);
    		mTotalCount = mUtil.getRowNum();
    		mDialog.setMax(mTotalCount);
    	}
    	else if (mPropertyStyle == 6) {
    		ret = mUtil.importOutlookCSVBegin(mImportFilePath);
    		mTotalCount = mUtil.getRowNum();
    		mDialog.setMax(mTotalCount);
    	}
    	else {
    		ret = mUtil.importExcelBegin(mImportFilePath, mImageRootPath);
    	}
    	
    	// A failed Begin reports message 2 and skips the loop, but the End calls and endAccess()
    	// below still run.
    	if (ret != 0) {
    		String errorMessage = mUtil.getErrorMessage();
    		Message msg = new Message();
    		msg.what = 2;
    		msg.obj = errorMessage;
    		mHandler.sendMessage(msg);
    		mStopProcess = true;
    	}

		// Reapplied after Begin, because the total may have changed there.
		mDialog.setMax(mTotalCount);
		mDialog.setProgress(0);
		if (Build.VERSION.SDK_INT >= 11) {
				mDialog.setProgressNumberFormat("%1d/%2d");
		}

		// Message 4 carries new dialog text for the Activity to show.
		Message msg = new Message();
		msg.what = 4;
		msg.obj = mContext.getString(R.string.importing_contacts);
		mHandler.sendMessage(msg);
		
		mUtil.saveContactBegin();

		while (!mStopProcess) {
			
			if (CommonUtil.isLite(mContext) && !CommonUtil.upgradedToPro && mUtil.getRowNo() >= mTotalCount+1) {
				// the lite version limits the number of imported contacts
				break;
			}
			
			ContactObject aContact;
			if (mPropertyStyle == 3) {
				aContact = mUtil.importOutlookExcelAContact();
			}
			else if (mPropertyStyle == 5) {
				aContact = mUtil.importVCFAContact();
			}
			else if (mPropertyStyle == 4) {
					aContact = mUtil.importGmailCSVAContact();
			}
			else if (mPropertyStyle == 6) {
				aContact = mUtil.importOutlookCSVAContact();
			}
			else {
				aContact = mUtil.importExcelAContact();
			}
			
			// A null contact before the last row is skipped if there is no error message; with a
			// message, the import aborts.
			if (aContact == null) {
				if (mUtil.getRowNo() >= mUtil.getRowNum()) {
					break;
				}
				else {
					String errorMessage = mUtil.getErrorMessage();
					if (errorMessage == null) continue;
					msg = new Message();
					msg.what = 2;
					msg.obj = errorMessage;
					mHandler.sendMessage(msg);
					mStopProcess = true;
					break;
				}
			}

			mDialog.setProgress(mUtil.getRowNo());
			
			// A true result means the contact was handled as a duplicate, so it is not added
			// again.
			if (!mUtil.updateDuplicateRecord(aContact, false)) {
				
				if (mUtil.addAContact(aContact) != 0) {
					// Display error message
					msg = new Message();
					// Message 16 reports a failed add; the thread then polls every 100 ms until
					// continueTask() or cancelTask() is called.
					msg.what = 16;
					msg.obj = mUtil.getErrorMessage();
					mHandler.sendMessage(msg);
					
					// set flag waiting to continue
					mContinueProcess = false;
					
					// wait for the flag change
					while (true) {
						if (mContinueProcess || mStopProcess) break;
						pause(100);
					}
				}
			}
		}

		// Runs even after a stop, so every Begin is paired with its End.
		mUtil.saveContactEnd();

		if (mPropertyStyle == 3) {
			mUtil.importOutlookExcelEnd();
		}
		else if (mPropertyStyle == 5) {
			mUtil.importVCFEnd();
		}
		else if (mPropertyStyle == 4) {
			mUtil.importGmailCSVEnd();
		}
		else if (mPropertyStyle == 6) {
			mUtil.importOutlookCSVEnd();
		}
		else {
			mUtil.importExcelEnd();
		}

    	mUtil.endAccess();
		
    	// Completion message 3 is sent only when the import was not stopped; the dialog is
    	// dismissed either way.
    	if (mStopProcess) {
    		mDialog.dismiss();
    	}
    	else {
			msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
    		mDialog.dismiss();
    	}
		return null;
    }
}
