/*
 * Lets the user pick a contacts file from device folders, a cloud drive or a path passed in the
 * launching intent, detects its format, and starts ImportContactsTask against the account selected
 * in the spinner. Device browsing and cloud listing both build rows with fileRow and show them
 * through showFileList. Cloud listing, downloads and the import itself run as tasks that post back
 * to mHandler, which updates the status text or drives the running task. chooseFile stores the
 * path in mFilePath, and importFile reads it, unpacking zips into the cache first. startImport
 * indexes mAccounts, which onResume fills, so onResume must have run before the import button is
 * used.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Import tab: a file from the device (or one opened into the app, or fetched from a cloud drive),
 * its format worked out, then ImportContactsTask adds its contacts to the chosen account.
 */
public class ImportActivity extends Activity {
	/**
	 * Used both to filter the device browser and to find the data file in an unpacked zip.
	 * Matching is a case-insensitive suffix test.
	 */
	static final String[] EXTENSIONS = {".xls", ".zip", ".csv", ".vcf"};

	private TextView mFileText;
	private TextView mStatusText;
	private Spinner mAccountSpinner;
	/**
	 * Holds the accounts in spinner order, because startImport indexes this array by the spinner's
	 * selected position; onResume rebuilds both together.
	 */
	private ContactsAccount[] mAccounts;
	/**
	 * Stays null until chooseFile runs, and importFile refuses to start while it is null.
	 */
	String mFilePath;
	ContactsUtil mUtil;
	/**
	 * The handler's cancel, continue and message cases act on this field, so a later import
	 * becomes their target.
	 */
	ImportContactsTask mTask;
	CloudStorageHelper mCloudHelper;
	/**
	 * Always starts and ends with "/" after listCloud, so a subfolder path is built by appending a
	 * name and "/".
	 */
	String mCloudPath;
	/**
	 * The most recent list dialog, which the tests poll to see when a listing has appeared.
	 */
	AlertDialog mListDialog;

	/**
	 * Returns the parent activity when this one is embedded in another, otherwise this activity,
	 * for use by dialogs and tasks.
	 */
	Context dialogContext() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the inflated layout takes its strings in the forced
		// language.
		if (CommonUtil.forcedLanguage != null)
			CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
		setContentView(R.layout.activity_import);
		mFileText = (TextView) findViewById(R.id.import_file);
		mStatusText = (TextView) findViewById(R.id.import_status);
		mAccountSpinner = (Spinner) findViewById(R.id.import_account);

		findViewById(R.id.import_device).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Browsing starts in the default export folder and falls back to the external
				// storage path when the stored folder is not a directory.
				File folder = new File(AppSharedPrefs.getDefaultExportFolder(ImportActivity.this));
				browse(folder.isDirectory() ? folder : new File(CommonUtil.getExternalStoragePath()));
			}
		});
		// These three arrays are parallel: index n pairs a button with its cloud constant and the
		// flag that hides it.
		int[] buttons = {R.id.import_dropbox, R.id.import_googledrive, R.id.import_box};
		final int[] clouds = {CloudStorageHelper.CLOUD_DROPBOX, CloudStorageHelper.CLOUD_GOOGLEDRIVE, CloudStorageHelper.CLOUD_BOX};
		boolean[] disallowed = {CommonUtil.dontAllowDropbox, CommonUtil.dontAllowGoogleDrive, CommonUtil.dontAllowBox};
		for (int n = 0; n < buttons.length; n++) {
			// Copied into a final local so that each listener captures its own cloud.
			final int cloud = clouds[n];
			View button = findViewById(buttons[n]);
			button.setVisibility(disallowed[n] ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCloud(cloud);
				}
			});
		}
		findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importFile();
			}
		});
		// A path passed by the launching intent is preselected, so only the import button remains
		// to be tapped.
		String importedFilePath = getIntent().getStringExtra("importedFilePath");
		if (importedFilePath != null)
			chooseFile(importedFilePath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so that accounts added or removed in the meantime appear. If no
		// account with a null name is reported, one is prepended; for example, [A, B] becomes
		// [null-named, A, B].
		ContactsUtil util = new ContactsUtil();
		util.setContext(this);
		ContactsAccount[] accounts = util.getAllAccounts();
		boolean hasLocal = false;
		for (ContactsAccount account : accounts)
			hasLocal |= account.name == null;
		ArrayList<ContactsAccount> list = new ArrayList<ContactsAccount>();
		if (!hasLocal)
			list.add(new ContactsAccount(null, null));
		list.addAll(Arrays.asList(accounts));
		mAccounts = list.toArray(new ContactsAccount[0]);
		ExportActivity.showAccounts(mAccountSpinner, util, mAccounts, null);
	}

	void chooseFile(String path) {
		mFilePath = path;
		mFileText.setText(new File(path).getName());
	}

	/**
	 * Lowercases with Locale.ROOT before the suffix test, so "Team.VCF" matches and "notes.txt"
	 * does not.
	 */
	static boolean isImportable(String name) {
		for (String extension : EXTENSIONS)
			if (name.toLowerCase(Locale.ROOT).endsWith(extension))
				return true;
		return false;
	}

	/** A list dialog of fileitem rows; picking a row runs onPick with its position. */
	AlertDialog showFileList(String title, List<Map<String, Object>> rows, final AdapterView.OnItemClickListener onPick) {
		ListView listView = new ListView(this);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.fileitem, new String[] {"title", "detail", "checked", "size"},
				new int[] {R.id.filename, R.id.filemodified, R.id.filecheckbox, R.id.filesize}));
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(dialogContext(), R.style.DialogTheme))
				.setTitle(title).setView(listView).setNegativeButton(getString(R.string.cancel), null).create();
		// The dialog is dismissed before onPick runs, so a pick that opens another list (browse,
		// listCloud) leaves only the new list on screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				onPick.onItemClick(parent, view, position, id);
			}
		});
		dialog.show();
		mListDialog = dialog;
		return dialog;
	}

	/**
	 * Builds the map whose keys match the adapter's from-array in showFileList. A null date gives
	 * an empty detail, which the ".." row uses.
	 */
	static Map<String, Object> fileRow(String title, Date modified, long bytes, boolean isDir) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", isDir ? title + "/" : title);
		map.put("detail", modified == null ? "" : modified.toLocaleString());
		// The size is in whole kilobytes by integer division, so 5000 bytes passes 4 and anything
		// under 1024 bytes passes 0.
		map.put("size", isDir ? "" : CommonUtil.storage2String(bytes / 1024));
		map.put("checked", false);
		return map;
	}

	/** The device's file browser: the folder's subfolders and its contacts files. */
	void browse(final File folder) {
		// listFiles returns null for an unreadable or non-folder path; entries then stays empty
		// and only the ".." row, if any, is listed.
		File[] found = folder.listFiles();
		final ArrayList<File> entries = new ArrayList<File>();
		if (found != null)
			for (File file : found)
				if (!file.getName().startsWith(".") && (file.isDirectory() || isImportable(file.getName())))
					entries.add(file);
		// Folders come first, then names in case-insensitive order; for example, [b.vcf, Alpha,
		// a.csv] becomes [Alpha, a.csv, b.vcf].
		entries.sort(new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// No up row is offered at the filesystem root or at a storage root.
		final boolean hasParent = folder.getParentFile() != null && !CommonUtil.isStorageRootPath(folder.getAbsolutePath());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (hasParent)
			rows.add(fileRow("..", null, 0, false));
		for (File file : entries)
			rows.add(fileRow(file.getName(), new Date(file.lastModified()), file.length(), file.isDirectory()));
		showFileList(folder.getAbsolutePath(), rows, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (hasParent && position == 0) {
					browse(folder.getParentFile());
					return;
				}
				// With the ".." row at position 0, entries shift by one: position 3 maps to
				// entries[2].
				File file = entries.get(hasParent ? position - 1 : position);
				if (file.isDirectory())
					browse(file);
				else
					chooseFile(file.getAbsolutePath());
			}
		});
	}

	void openCloud(int cloudType) {
		mCloudHelper = CloudStorageHelper.getCloudStorageHelper(cloudType, dialogContext());
		mCloudHelper.initSession();
		// initSession must come before isLinked. An unlinked drive stops here with a toast naming
		// it.
		if (!mCloudHelper.isLinked()) {
			Toast.makeText(this, String.format(getString(R.string.fail_cloud_unlink), mCloudHelper.cloudName()), Toast.LENGTH_LONG).show();
			return;
		}
		// Any cloud type other than Dropbox or Google Drive opens Box's default folder.
		if (cloudType == CloudStorageHelper.CLOUD_DROPBOX)
			listCloud(AppSharedPrefs.getDropboxDefaultFolder(this));
		else if (cloudType == CloudStorageHelper.CLOUD_GOOGLEDRIVE)
			listCloud(AppSharedPrefs.getGoogleDriveDefaultFolder(this));
		else
			listCloud(AppSharedPrefs.getBoxDefaultFolder(this));
	}

	void listCloud(String path) {
		// Normalises the path; for example, "Backups/Contacts" becomes "/Backups/Contacts/".
		mCloudPath = path.startsWith("/") ? path : "/" + path;
		if (!mCloudPath.endsWith("/"))
			mCloudPath += "/";
		// The task reports back through mHandler. Case 6 hands its list to showCloudFiles, which
		// relies on mCloudHelper and mCloudPath set here.
		new GetFileListFromCloudTask(dialogContext(), mCloudHelper, mCloudPath, mHandler).execute();
	}

	void showCloudFiles(final ArrayList<CloudStorageFile> files) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (CloudStorageFile file : files)
			rows.add(fileRow(file.fileName, file.modified, file.fileBytes, file.isDir));
		showFileList(mCloudHelper.cloudName() + " " + mCloudHelper.realFolderPath(mCloudPath), rows, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cloud lists have no ".." row, so the position indexes files directly.
				CloudStorageFile file = files.get(position);
				if (file.isDir) {
					// Because mCloudPath already ends in "/", "/Backups/" plus "Shared" gives
					// "/Backups/Shared/".
					listCloud(mCloudPath + file.fileName + "/");
				} else {
					// Downloads land under the app cache in "cloud"; mkdirs creates the folder on
					// first use.
					File cache = new File(getCacheDir(), "cloud");
					cache.mkdirs();
					new DownloadFileFromCloud(dialogContext(), mCloudHelper, file, cache.getPath(), mHandler).execute();
				}
			}
		});
	}

	void importFile() {
		if (mFilePath == null) {
			Toast.makeText(this, getString(R.string.no_file_chosen), Toast.LENGTH_LONG).show();
			return;
		}
		// Files that are not zips go straight to format detection.
		if (!mFilePath.toLowerCase(Locale.ROOT).endsWith(".zip")) {
			startImport(mFilePath, null);
			return;
		}
		final ZipCompressEncrypt zip = new ZipCompressEncrypt();
		if (!zip.isEncrypted(mFilePath)) {
			unzipAndImport(zip, false);
			return;
		}
		// An encrypted zip waits for the password dialog. Cancel does nothing, and OK unpacks.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_inputpassword, null);
		final EditText editPassword = (EditText) view.findViewById(R.id.PasswordValue);
		new AlertDialog.Builder(new ContextThemeWrapper(dialogContext(), R.style.DialogTheme))
				.setTitle(getString(R.string.enter_password)).setView(view)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The password is set on the same zip object that was checked; a wrong one
						// shows up as unZipFile failing, which is reported as wrong_password.
						zip.setPassword(editPassword.getText().toString());
						unzipAndImport(zip, true);
					}
				}).show();
	}

	/** Unpacks the zip into the cache; its contacts file is imported, images/ giving the photos. */
	void unzipAndImport(ZipCompressEncrypt zip, boolean encrypted) {
		// The folder is wiped first so that files from an earlier zip cannot be picked up.
		File folder = new File(getCacheDir(), "import_zip");
		deleteTree(folder);
		folder.mkdirs();
		if (!zip.unZipFile(mFilePath, folder.getPath())) {
			showError(getString(encrypted ? R.string.wrong_password : R.string.unknown_file_format));
			return;
		}
		File[] files = folder.listFiles();
		String dataPath = null;
		// When several importable files are present, the last one listFiles returns is used.
		// Nested .zip files are skipped.
		for (int n = 0; files != null && n < files.length; n++)
			if (files[n].isFile() && isImportable(files[n].getName()) && !files[n].getName().endsWith(".zip"))
				dataPath = files[n].getPath();
		if (dataPath == null) {
			showError(getString(R.string.unknown_file_format));
			return;
		}
		// The image root is passed with a trailing "/" only when an images folder exists;
		// otherwise it is null.
		File images = new File(folder, "images");
		startImport(dataPath, images.isDirectory() ? images.getPath() + "/" : null);
	}

	/**
	 * Deletes children first so that each folder is empty when it is deleted. For a plain file,
	 * listFiles is null and only the delete runs.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/**
	 * The toast repeats the formatted status text, so both always match.
	 */
	void showError(String message) {
		mStatusText.setText(String.format(getString(R.string.import_failed), message));
		Toast.makeText(this, mStatusText.getText(), Toast.LENGTH_LONG).show();
	}

	/**
	 * The import style of a file: 1 the app's Excel sheets, 3 Outlook Excel, 4 Gmail CSV, 5 vCard,
	 * 6 Outlook.com CSV; -1 when it is none of them. rows[0] gets an Excel sheet's contact rows.
	 */
	static int detectStyle(String path, int[] rows) {
		String name = path.toLowerCase(Locale.ROOT);
		if (name.endsWith(".vcf"))
			return 5;
		try {
			// Only the first line is read, and an empty file gives -1.
			if (name.endsWith(".csv")) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
				String header = reader.readLine();
				reader.close();
				if (header == null)
					return -1;
				// For example, a header starting "Name,Given Name,Additional Name" gives 4. This
				// test runs before the "First Name" test, so a header matching both gives 4.
				if (header.contains("\"Given Name\"") || header.startsWith("Name,Given Name"))
					return 4;
				if (header.contains("\"First Name\"") || header.contains("First Name,"))
					return 6;
				return -1;
			}
			if (name.endsWith(".xls")) {
				Workbook workbook = Workbook.getWorkbook(new File(path));
				Sheet sheet = workbook.getSheet(0);
				// The header row is excluded: a sheet of 51 rows reports 50, and an empty sheet
				// reports 0 rather than -1.
				rows[0] = Math.max(sheet.getRows() - 1, 0);
				int headers = 0, outlookMatches = 0;
				OutlookPropertyObject outlook = new OutlookPropertyObject();
				ArrayList<String[]> tables = new ArrayList<String[]>();
				tables.add(outlook.outlookProperties);
				for (Object table : outlook.nativeOutlookProperties.values())
					tables.add((String[]) table);
				// Each Outlook header table is scored by how many non-empty column headers it
				// matches, and the best score is kept. headers is recounted per table but comes
				// out the same each time, since the sheet does not change.
				for (String[] table : tables) {
					int matches = 0;
					headers = 0;
					for (int col = 0; col < sheet.getColumns(); col++) {
						String header = sheet.getCell(col, 0).getContents().trim();
						if (header.length() == 0)
							continue;
						headers++;
						for (String outlookHeader : table)
							if (header.equalsIgnoreCase(outlookHeader.trim())) {
								matches++;
								break;
							}
					}
					outlookMatches = Math.max(outlookMatches, matches);
				}
				workbook.close();
				if (headers == 0)
					return -1;
				// Outlook is chosen only when more than half the headers match; 6 of 10 gives 12 >
				// 10, so 3, while 5 of 10 gives 1.
				return outlookMatches * 2 > headers ? 3 : 1;
			}
		} catch (Exception e) {
			// Any read failure, such as a missing file or a workbook jxl cannot parse, falls
			// through to -1.
			e.printStackTrace();
		}
		return -1;
	}

	void startImport(String path, String imageRootPath) {
		// A one-element array lets detectStyle hand back the row count alongside the style.
		int[] rows = {0};
		int style = detectStyle(path, rows);
		if (style < 0) {
			showError(getString(R.string.unknown_file_format));
			return;
		}
		mUtil = new ContactsUtil();
		mUtil.setContext(this);
		// With no selection the position is -1, which falls back to the first account.
		int pos = Math.max(mAccountSpinner.getSelectedItemPosition(), 0);
		mUtil.setAccount(mAccounts[pos]);
		mUtil.setAccountAll(false);
		mStatusText.setText("");
		// The row count from detection is passed so that the task gets the sheet's contact rows;
		// it is 0 for CSV and vCard.
		mTask = new ImportContactsTask(dialogContext(), style, mUtil, path, imageRootPath, rows[0],
				AppSharedPrefs.getDuplicatesMergeOption(this), mHandler);
		mTask.execute();
	}

	/**
	 * Created with the activity on the main thread, so every case below runs on the UI thread and
	 * may touch views.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 1 cancels the running task and reports the import as cancelled.
			case 1:
				if (mTask != null)
					mTask.cancelTask();
				mStatusText.setText(getString(R.string.import_cancelled));
				break;
			case 2:
				showError((String) msg.obj);
				break;
			case 3:
				// The count comes from mUtil, the same ContactsUtil the task was given.
				mStatusText.setText(String.format(getString(R.string.import_done), mUtil.getAddedCount()));
				Toast.makeText(ImportActivity.this, mStatusText.getText(), Toast.LENGTH_LONG).show();
				break;
			case 4:
				if (mTask != null)
					mTask.setDialogMessage((String) msg.obj);
				break;
			case 16:
				// setCancelable(false) forces a choice: continuing or cancelling the task.
				new AlertDialog.Builder(new ContextThemeWrapper(dialogContext(), R.style.DialogTheme))
						.setMessage(String.format(getString(R.string.add_contact_failed), (String) msg.obj))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.continue_import), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mTask.continueTask();
							}
						})
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mTask.cancelTask();
								mStatusText.setText(getString(R.string.import_cancelled));
							}
						}).show();
				break;
			// Case 6 carries the cloud listing built by GetFileListFromCloudTask.
			case 6:
				showCloudFiles((ArrayList<CloudStorageFile>) msg.obj);
				break;
			case 7:
			// Cases 7 and 9 show an error only when they carry a message; a null obj is silent.
			case 9:
				if (msg.obj != null)
					showError((String) msg.obj);
				break;
			// Case 8 carries a local path, which becomes the chosen file.
			case 8:
				chooseFile((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
