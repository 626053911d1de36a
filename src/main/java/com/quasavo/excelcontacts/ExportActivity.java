/*
 * Runs the export tab: the user picks a format and a contacts account, and the export runs in the
 * background. The background task reports back through mHandler. On success, its cached file is
 * copied into the default export folder. The user is then offered an upload to each cloud drive
 * that is not disallowed. mAccounts, mTask, mExportedFilePath and mUploadCloudName carry state
 * between the spinners, the task and the handler callbacks, so an upload reads the path set by the
 * last successful copy.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Export tab: a format and an account, then ExportContactsTask writes the file, which is copied
 * into the default export folder and may be uploaded to a cloud drive.
 */
public class ExportActivity extends Activity {
	/** The styles ExportContactsTask knows, in the order the format list shows them. */
	static final String[] STYLES = {"Mixed", "Separated", "Backup", "Outlook", "Outlook.com", "Gmail", "VCF"};
	/**
	 * Display names for STYLES, kept index for index with it, so position n in the format spinner
	 * means STYLES[n].
	 */
	static final int[] STYLE_NAMES = {R.string.property_mixed, R.string.property_separated, R.string.property_backup,
			R.string.property_outlook, R.string.property_outlookcom, R.string.property_gmail, R.string.property_vcf};

	private Spinner mStyleSpinner;
	private Spinner mAccountSpinner;
	private TextView mCountText;
	private TextView mStatusText;
	/**
	 * Accounts behind the account spinner, offset by one because entry 0 is the "all accounts"
	 * item.
	 */
	private ContactsAccount[] mAccounts;
	ExportContactsTask mTask;
	String mExportedFilePath;

	/** Dialogs of a tab's activity belong to the tab host's window. */
	Context dialogContext() {
		// Dialogs and the export task use this window, because a tab's own window cannot host
		// dialogs.
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the language chosen at launch before the layout is inflated, so the strings
		// below are localized.
		if (CommonUtil.forcedLanguage != null)
			CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
		setContentView(R.layout.activity_export);
		mStyleSpinner = (Spinner) findViewById(R.id.export_style);
		mAccountSpinner = (Spinner) findViewById(R.id.export_account);
		mCountText = (TextView) findViewById(R.id.export_count);
		mStatusText = (TextView) findViewById(R.id.export_status);

		ArrayList<String> styleNames = new ArrayList<String>();
		int selected = 0;
		String style = AppSharedPrefs.getPropertyStyle(this);
		// The saved style is matched case-insensitively; if nothing matches, selection stays at 0,
		// the first style.
		for (int n = 0; n < STYLES.length; n++) {
			styleNames.add(getString(STYLE_NAMES[n]));
			if (STYLES[n].equalsIgnoreCase(style))
				selected = n;
		}
		showItems(mStyleSpinner, styleNames);
		mStyleSpinner.setSelection(selected);
		mStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Each selection is saved at once, so the format survives leaving the tab.
				AppSharedPrefs.setPropertyStyle(ExportActivity.this, STYLES[pos]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Recounts with a fresh util for the newly chosen account, so the count always
				// follows the spinner.
				mCountText.setText(String.format(getString(R.string.contacts_count), newUtil().getContactsCount()));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.export_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				export();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContactsUtil util = new ContactsUtil();
		util.setContext(this);
		// Accounts are reloaded on every resume and the spinner is rebuilt, so accounts added
		// while away show up.
		mAccounts = util.getAllAccounts();
		showAccounts(mAccountSpinner, util, mAccounts, getString(R.string.all_accounts));
		mCountText.setText(String.format(getString(R.string.contacts_count), util.getContactsCount()));
	}

	/** Fills an account spinner: the first entry (when given), then each account by name and type. */
	static void showAccounts(Spinner spinner, ContactsUtil util, ContactsAccount[] accounts, String first) {
		Context context = spinner.getContext();
		ArrayList<String> names = new ArrayList<String>();
		if (first != null)
			names.add(first);
		for (ContactsAccount account : accounts)
			names.add(account.name == null ? context.getString(R.string.localcontacts) : account.name + " (" + util.getAccountTypeLabel(account.type) + ")");
		showItems(spinner, names);
	}

	static void showItems(Spinner spinner, ArrayList<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/** A ContactsUtil over the chosen account. */
	ContactsUtil newUtil() {
		ContactsUtil util = new ContactsUtil();
		util.setContext(this);
		int pos = mAccountSpinner.getSelectedItemPosition();
		// Position 0 or an index past the loaded accounts falls back to all accounts. Otherwise
		// the account is pos - 1, so position 2 picks mAccounts[1].
		if (pos <= 0 || mAccounts == null || pos > mAccounts.length) {
			util.setAccountAll(true);
		} else {
			util.setAccount(mAccounts[pos - 1]);
			util.setAccountAll(false);
		}
		return util;
	}

	void export() {
		ContactsUtil util = newUtil();
		int count = util.getContactsCount();
		// With nothing to export, no task is started and only the status and a toast report it.
		if (count == 0) {
			mStatusText.setText(getString(R.string.not_found_any_contacts));
			Toast.makeText(this, getString(R.string.not_found_any_contacts), Toast.LENGTH_LONG).show();
			return;
		}
		// Exports the whole selection: with 250 contacts the range is 1 to 250.
		util.setFromIndex(1);
		util.setToIndex(count);
		mStatusText.setText("");
		mTask = new ExportContactsTask(dialogContext(), STYLES[mStyleSpinner.getSelectedItemPosition()], util, count, true, mHandler);
		mTask.execute();
	}

	/** Copies the exported file into the default export folder, under the name the task chose. */
	void exportDone(String cachePath) {
		// cachePath is the file the task wrote; only its name is kept for the destination.
		File source = new File(cachePath);
		File folder = new File(AppSharedPrefs.getDefaultExportFolder(this));
		if (!folder.isDirectory())
			folder = new File(CommonUtil.getExternalStoragePath());
		File dest = new File(folder, source.getName());
		// On a failed copy the cached file is left in place and no upload is offered.
		if (!CommonUtil.copyFile(source.getPath(), dest.getPath())) {
			mStatusText.setText(String.format(getString(R.string.export_failed), dest.getPath()));
			return;
		}
		// The cache copy is removed only after the copy succeeded.
		source.delete();
		mExportedFilePath = dest.getPath();
		AppSharedPrefs.setExportFilePath(this, mExportedFilePath);
		String message = String.format(getString(R.string.export_done), mExportedFilePath);
		mStatusText.setText(message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		askUpload();
	}

	void askUpload() {
		// clouds runs parallel to names, so a dialog index maps back to a cloud type even when
		// some are skipped. With Dropbox disallowed, names are Google Drive and Box, and index 0
		// yields CLOUD_GOOGLEDRIVE.
		final ArrayList<Integer> clouds = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		int[] types = {CloudStorageHelper.CLOUD_DROPBOX, CloudStorageHelper.CLOUD_GOOGLEDRIVE, CloudStorageHelper.CLOUD_BOX};
		boolean[] disallowed = {CommonUtil.dontAllowDropbox, CommonUtil.dontAllowGoogleDrive, CommonUtil.dontAllowBox};
		for (int n = 0; n < types.length; n++) {
			if (disallowed[n])
				continue;
			clouds.add(types[n]);
			names.add(CloudStorageHelper.getCloudStorageHelper(types[n], this).cloudName());
		}
		// With every cloud disallowed, the export just ends without a dialog.
		if (clouds.isEmpty())
			return;
		new AlertDialog.Builder(new ContextThemeWrapper(dialogContext(), R.style.DialogTheme))
				.setTitle(getString(R.string.upload_to_cloud))
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						upload(clouds.get(which));
					}
				})
				.setNegativeButton(getString(R.string.close), null)
				.show();
	}

	void upload(int cloudType) {
		CloudStorageHelper helper = CloudStorageHelper.getCloudStorageHelper(cloudType, dialogContext());
		// The session is set up before isLinked is asked; an unlinked drive only gets a toast.
		helper.initSession();
		if (!helper.isLinked()) {
			Toast.makeText(this, String.format(getString(R.string.fail_cloud_unlink), helper.cloudName()), Toast.LENGTH_LONG).show();
			return;
		}
		String folder;
		// Each drive has its own default folder; any type other than Dropbox or Google Drive uses
		// the Box folder.
		if (cloudType == CloudStorageHelper.CLOUD_DROPBOX)
			folder = AppSharedPrefs.getDropboxDefaultFolder(this);
		else if (cloudType == CloudStorageHelper.CLOUD_GOOGLEDRIVE)
			folder = AppSharedPrefs.getGoogleDriveDefaultFolder(this);
		else
			folder = AppSharedPrefs.getBoxDefaultFolder(this);
		// Kept for the upload-done message, which arrives later through mHandler.
		mUploadCloudName = helper.cloudName();
		new UploadFileToCloud(dialogContext(), helper, folder, new File(mExportedFilePath), mHandler).execute();
	}

	private String mUploadCloudName;

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 4 come from the export task, and 6 and 7 cover the upload; unknown codes
			// are ignored.
			switch (msg.what) {
			case 1:
				if (mTask != null)
					mTask.cancelTask();
				mStatusText.setText(getString(R.string.export_cancelled));
				break;
			case 2:
				mStatusText.setText(String.format(getString(R.string.export_failed), (String) msg.obj));
				break;
			case 3:
				// msg.obj is the path of the cached export file, which exportDone copies out.
				exportDone((String) msg.obj);
				break;
			case 4:
				// Progress text goes to the task's dialog while the task exists.
				if (mTask != null)
					mTask.setDialogMessage((String) msg.obj);
				break;
			case 6:
				mStatusText.setText(String.format(getString(R.string.upload_done), mUploadCloudName));
				Toast.makeText(ExportActivity.this, mStatusText.getText(), Toast.LENGTH_LONG).show();
				break;
			case 7:
				mStatusText.setText(String.format(getString(R.string.export_failed), (String) msg.obj));
				Toast.makeText(ExportActivity.this, mStatusText.getText(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
