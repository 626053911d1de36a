/*
 * Builds the app's settings screen from an XML preference resource stored in the
 * AppSharedPrefs.PREFS_NAME file, fills each row's summary from stored values and attaches click
 * handlers for the rows that need them. Those rows cover password protection, linking three cloud
 * accounts, the default export folder, bulk deletion of contacts or groups, the pro upgrade and
 * the backup schedule. Slow work runs on plain threads that post integer codes to mHandle, so
 * dialogs and summaries change only on the main thread. mCloudHelper holds the helper for the
 * cloud row tapped last; onResume, onActivityResult, the handler and GetCloudAccountThread all
 * read it. wantDeleteContacts and wantDeleteGroups carry the chosen deletion from the confirm
 * dialog through account loading to selectAccount.
 */
package com.quasavo.excelcontacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the shared-preference listener so that edit-text and list rows refresh their
 * summaries while the screen is resumed; onResume registers it and onPause removes it.
 */
public class AppPreferencesActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {
	
	/**
	 * Toolbar taken from the activity_settings wrapper layout; it is null until the overridden
	 * setContentView has run.
	 */
	private Toolbar mActionBar;
	
	/**
	 * Only used to choose the app name placed in the password email subject.
	 */
	public boolean isLite()
	{
		return CommonUtil.isLite(this);
	}

	/**
	 * In-memory copy of the stored protection flag; the checkbox click handler branches on this
	 * copy rather than on the box, so every path that writes AppSharedPrefs.setPasswordProtected
	 * also updates it.
	 */
	Boolean mPasswordProtected;
	private CheckBoxPreference mPasswordProtectedPref;
	/**
	 * Asks for a new password. OK with non-empty text stores the flag and password, checks the box
	 * and then offers to send the password by email. OK with blank text, or back/outside cancel,
	 * only unchecks the box. The Cancel button also writes false to storage and resets the
	 * summary.
	 */
	public void setProtectedPassword()
	{
		AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.dialog_inputpassword, null);
		final EditText editPassword = (EditText) view.findViewById(R.id.PasswordValue);

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// Trimmed before the length test, so input made only of spaces counts as empty,
				// and "  ab " is stored as "ab".
				String password = editPassword.getText().toString().trim();
				if(password.length() > 0)
				{
					mPasswordProtected = true;
					AppSharedPrefs.setPasswordProtected(AppPreferencesActivity.this, true);
					AppSharedPrefs.setProtectedPasswordValue(AppPreferencesActivity.this, password);
					mPasswordProtectedPref.setSummary(getString(R.string.password_protected_true_summary));
					mPasswordProtectedPref.setChecked(true);
					sendPasswordViaEmail(password);
				}
				else
					mPasswordProtectedPref.setChecked(false);
			}
		};

		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				mPasswordProtected = false;
				AppSharedPrefs.setPasswordProtected(AppPreferencesActivity.this, false);
				mPasswordProtectedPref.setSummary(getString(R.string.password_protected_false_summary));
				mPasswordProtectedPref.setChecked(false);
			}
		};

		bDialog.setView(view);
		bDialog.setNegativeButton(getString(R.string.cancel), cancelButtonListener);
		bDialog.setPositiveButton(getString(R.string.ok), okButtonListener);
		bDialog.setTitle(getString(R.string.enter_password));
		bDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				mPasswordProtectedPref.setChecked(false);
			}
		});

		final AlertDialog aDialog = bDialog.create();
		// The keyboard is requested once the dialog is on screen, when the field can take input,
		// so the user can type without tapping the field first.
		aDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editPassword, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		aDialog.show();
	}
	
	/**
	 * Confirms, then writes the same flag and password again and opens an ACTION_SEND chooser. Its
	 * subject names the app and its body holds the password and the device model and OS release.
	 * The dialog cannot be dismissed by back or an outside touch, so it closes only through its
	 * buttons. Cancel sends nothing, and the password stays saved by setProtectedPassword.
	 */
	public void sendPasswordViaEmail(String password)
	{
		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				if(password.length() > 0)
				{
					mPasswordProtected = true;
					AppSharedPrefs.setPasswordProtected(AppPreferencesActivity.this, true);
					AppSharedPrefs.setProtectedPasswordValue(AppPreferencesActivity.this, password);
					mPasswordProtectedPref.setSummary(getString(R.string.password_protected_true_summary));
					mPasswordProtectedPref.setChecked(true);
					
					Intent intent = new Intent(Intent.ACTION_SEND);  
		        	intent.addCategory(Intent.CATEGORY_DEFAULT); 
		        	// The platform MIME map turns the "txt" extension into text/plain, so the
		        	// chooser offers apps that send plain text, such as mail clients.
		        	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"); 
		        	intent.setType(type);  
		        	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		        	
		        	String appName = "ExcelContacts";
		        	
		        	if(isLite())
		        		appName = "ExcelContacts Lite";
					 
		        	// The subject format string receives the app name and the body format string
		        	// receives the password.
		        	intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.title_password_changed), appName));
		        	String body = String.format(getString(R.string.body_password_changed), password);
		        	
			    	body += "\n\n";
			    	
			    	// A blank line and then the device model and OS release string are appended
			    	// after the formatted body.
			    	body += Build.MODEL + " " + Build.VERSION.RELEASE;
			    		    	
			    	intent.putExtra(Intent.EXTRA_TEXT, body);
			        startActivity(intent);
				}
			}
		};

		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		};

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setMessage(getString(R.string.do_you_want_to_send_password));
		// On a created AlertDialog, setButton sets the positive button and setButton2 the negative
		// one.
		alertDialog.setButton(getString(R.string.ok), okButtonListener);
		alertDialog.setButton2(getString(R.string.cancel), cancelButtonListener);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle(getString(R.string.send_password));
		alertDialog.show();
	}
	
	/**
	 * Wraps every layout the activity asks for in activity_settings, which holds the Toolbar. The
	 * requested layout is inflated into content_wrapper, and the whole wrapper becomes the window
	 * content. The throwaway LinearLayout parent with attachToRoot false lets the wrapper's XML
	 * layout params resolve without attaching it anywhere. The toolbar's navigation button
	 * finishes the activity.
	 */
	@Override
	public void setContentView(int layoutResID) {
	    // Inflate the layout that holds the ActionBar and the Activity's content
	    final ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_settings, new LinearLayout(this), false);

	    // Setup ActionBar
	    mActionBar = (Toolbar) contentView.findViewById(R.id.action_bar);
	    mActionBar.setNavigationOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish(); 
			}});
	    final ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
	    LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
	    
	    getWindow().setContentView(contentView);
	}
	
	/**
	 * Null until a cloud account row is tapped; later taps replace it with the helper for that
	 * cloud.
	 */
	private CloudStorageHelper mCloudHelper;
	/**
	 * Set only by the Dropbox row before it starts authentication, and consumed once in onResume,
	 * where that flow completes. Google Drive and Box complete through an end-auth listener or
	 * onActivityResult instead.
	 */
	static Boolean mCloudAuthenticating = false;
	/**
	 * The steps run in a fixed order: super first, then language, then the preference file name,
	 * and only then the XML inflation, so the rows are created with the right strings and bound to
	 * the right file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(CommonUtil.forcedLanguage != null)
		{
			// Applied before addPreferencesFromResource so that row titles and summaries resolve
			// in the forced language.
			CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
		}
		
		// Resets the cloud and deletion state on every creation. The Boolean deletion flags must
		// be non-null before selectAccount unboxes them.
		mCloudHelper = null;
		mCloudAuthenticating = false;
		wantDeleteContacts = false;
		wantDeleteGroups = false;
		// Must come before addPreferencesFromResource; otherwise the rows would read and write the
		// default preference file instead of the one AppSharedPrefs uses.
		getPreferenceManager().setSharedPreferencesName(AppSharedPrefs.PREFS_NAME);
		addPreferencesFromResource(R.xml.prefs); 
		
		// mActionBar was assigned by the overridden setContentView, which the platform's
		// preference activity calls during super.onCreate.
		mActionBar.setTitle(getString(R.string.tab_setting));
		
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		//----------------------------------------
		// Language
		ListPreference listPref = (ListPreference) findPreference("pref_key_language");
		// Shows the label of the selected value rather than the raw stored value;
		// onSharedPreferenceChanged keeps it current after edits.
		listPref.setSummary(listPref.getEntry());
		
		//----------------------------------------
		// Sort Order
		listPref = (ListPreference) findPreference("pref_key_sortorder");
		listPref.setSummary(listPref.getEntry());
				
		//----------------------------------------
		// Merge Option
		listPref = (ListPreference) findPreference("pref_key_duplicatesmergeoption");
		listPref.setSummary(listPref.getEntry());
		
		//----------------------------------------
		// Filename Prefix
		EditTextPreference editTextPref = (EditTextPreference) findPreference("pref_key_filename_prefix");
		// Read straight from the file with an empty default, because the EditTextPreference
		// summary is not filled on its own.
		editTextPref.setSummary(sp.getString("pref_key_filename_prefix", ""));
		
		//----------------------------------------
		// Password Protected
		mPasswordProtectedPref = (CheckBoxPreference) findPreference("pref_key_password_protected");
		mPasswordProtected = AppSharedPrefs.getPasswordProtected(this);
		mPasswordProtectedPref.setChecked(mPasswordProtected);
		// Unboxes the stored flag; the summary text tells the user whether protection is active.
		if(mPasswordProtected == true)
			mPasswordProtectedPref.setSummary(getString(R.string.password_protected_true_summary));
		else
		{
			mPasswordProtectedPref.setSummary(getString(R.string.password_protected_false_summary));
		}

		// The checkbox has already toggled itself when this runs. If protection was on, this turns
		// it off in storage and memory. If it was off, the password dialog runs and sets the final
		// checked state from the user's choice. Returning true marks the click as handled.
		mPasswordProtectedPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						if(mPasswordProtected == true)
						{
							mPasswordProtected = false;
							AppSharedPrefs.setPasswordProtected(AppPreferencesActivity.this, false);
							mPasswordProtectedPref.setSummary(getString(R.string.password_protected_false_summary));
						}
						else
						{
							setProtectedPassword();
						}
						return true;
					}
				}
				);
		
		//----------------------------------------
		// Dropbox Account Name
		Preference dropboxAccountPref = findPreference("pref_key_dropbox_account_name");
		// Shows the account name saved after the last successful link; it is empty after a
		// sign-out.
		dropboxAccountPref.setSummary(AppSharedPrefs.getDropboxAccountName(this));
		dropboxAccountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						// A new helper is created on every tap, and initSession must run before
						// isLinked is asked.
						mCloudHelper = CloudStorageHelper.getCloudStorageHelper(CloudStorageHelper.CLOUD_DROPBOX, AppPreferencesActivity.this);
						mCloudHelper.initSession();
						if(!mCloudHelper.isLinked())
						{
							// Flags onResume to finish the Dropbox sign-in when the user returns
							// from the authentication screen.
							mCloudAuthenticating = true;
							mCloudHelper.startAuthentication();
						}
						else
						{
							DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									// Signing out unlinks the helper and then clears both the
									// stored name and the visible summary with the same empty
									// value.
									mCloudHelper.unlink();
									String displayName = "";
									AppSharedPrefs.setDropboxAccountName(AppPreferencesActivity.this, displayName);
									Preference dropboxAccountPref = findPreference("pref_key_dropbox_account_name");
									dropboxAccountPref.setSummary(displayName);
								}
							};
							DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							};
							
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));
							AlertDialog alertDialog = dialogBuilder.create();
							alertDialog.setMessage(String.format(getString(R.string.do_you_want_to_signout_cloud), mCloudHelper.cloudName()));
							alertDialog.setButton(getString(R.string.yes), okButtonListener);
							alertDialog.setButton2(getString(R.string.no), cancelButtonListener);
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setTitle(mCloudHelper.cloudName());
							alertDialog.show();
						}
						return true;
					}
				}
				);

		//----------------------------------------
		// Dropbox Default Folder
		Preference dropboxDefaultFolderPref = findPreference("pref_key_dropbox_default_folder");
		// A separate Dropbox helper, not mCloudHelper, computes the folder shown for the root
		// path. The row is informational, and tapping it only shows a note.
		String dropboxDefaultFolder = CloudStorageHelper.getCloudStorageHelper(CloudStorageHelper.CLOUD_DROPBOX, AppPreferencesActivity.this).realFolderPath("/");
		dropboxDefaultFolderPref.setSummary(dropboxDefaultFolder);
		dropboxDefaultFolderPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						Toast error = Toast.makeText(AppPreferencesActivity.this, getString(R.string.dropbox_default_folder_note), Toast.LENGTH_LONG);
			            error.show();
						return true;
					}
				}
				);
		
		//----------------------------------------
		// Googledrive Account Name
		Preference googledriveAccountPref = findPreference("pref_key_googledrive_account_name");
		googledriveAccountPref.setSummary(AppSharedPrefs.getGoogleDriveAccountName(this));
		googledriveAccountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						mCloudHelper = CloudStorageHelper.getCloudStorageHelper(CloudStorageHelper.CLOUD_GOOGLEDRIVE, AppPreferencesActivity.this);
						// Unlike the Dropbox row, this one registers an end-auth listener when the
						// helper asks for one and does not set mCloudAuthenticating. Completion
						// therefore arrives through that listener or through onActivityResult, and
						// both call onEndAuthentication.
						if(mCloudHelper.needEndAuthListener())
						{
							mCloudHelper.setEndAuthListener(new CloudStorageEndAuthListener()
							{
								public void endAuthentication()
								{
									onEndAuthentication();
								}
							});
						}
						mCloudHelper.initSession();
						if(!mCloudHelper.isLinked())
						{
							mCloudHelper.startAuthentication();
						}
						else
						{
							DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									mCloudHelper.unlink();
									String displayName = "";
									AppSharedPrefs.setGoogleDriveAccountName(AppPreferencesActivity.this, displayName);
									Preference googledriveAccountPref = findPreference("pref_key_googledrive_account_name");
									googledriveAccountPref.setSummary(displayName);
								}
							};
							DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							};
							
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));
							AlertDialog alertDialog = dialogBuilder.create();
							alertDialog.setMessage(String.format(getString(R.string.do_you_want_to_signout_cloud), mCloudHelper.cloudName()));
							alertDialog.setButton(getString(R.string.yes), okButtonListener);
							alertDialog.setButton2(getString(R.string.no), cancelButtonListener);
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setTitle(mCloudHelper.cloudName());
							alertDialog.show();
						}
						return true;
					}
				}
				);
		
		editTextPref = (EditTextPreference) findPreference("pref_key_googledrive_default_folder");
		// The default folder is editable in place; onSharedPreferenceChanged updates this summary
		// after edits.
		editTextPref.setSummary(AppSharedPrefs.getGoogleDriveDefaultFolder(this));
		
		//----------------------------------------
		// Box.com Account Name
		Preference boxAccountPref = findPreference("pref_key_box_account_name");
		boxAccountPref.setSummary(AppSharedPrefs.getBoxAccountName(this));
		boxAccountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						mCloudHelper = CloudStorageHelper.getCloudStorageHelper(CloudStorageHelper.CLOUD_BOX, AppPreferencesActivity.this);
						// Same flow as the Google Drive row, with the Box helper and the Box
						// account name.
						if(mCloudHelper.needEndAuthListener())
						{
							mCloudHelper.setEndAuthListener(new CloudStorageEndAuthListener()
							{
								public void endAuthentication()
								{
									onEndAuthentication();
								}
							});
						}
						mCloudHelper.initSession();
						if(!mCloudHelper.isLinked())
						{
							mCloudHelper.startAuthentication();
						}
						else
						{
							DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									mCloudHelper.unlink();
									String displayName = "";
									AppSharedPrefs.setBoxAccountName(AppPreferencesActivity.this, displayName);
									Preference boxAccountPref = findPreference("pref_key_box_account_name");
									boxAccountPref.setSummary(displayName);
								}
							};
							DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							};
							
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));
							AlertDialog alertDialog = dialogBuilder.create();
							alertDialog.setMessage(String.format(getString(R.string.do_you_want_to_signout_cloud), mCloudHelper.cloudName()));
							alertDialog.setButton(getString(R.string.yes), okButtonListener);
							alertDialog.setButton2(getString(R.string.no), cancelButtonListener);
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setTitle(mCloudHelper.cloudName());
							alertDialog.show();
						}
						return true;
					}
				}
				);

		editTextPref = (EditTextPreference) findPreference("pref_key_box_default_folder");
		editTextPref.setSummary(AppSharedPrefs.getBoxDefaultFolder(this));
		
		// Whole categories are removed after their listeners are attached. Once removed,
		// findPreference returns null for their rows, which is why onResume null-checks them and
		// onWindowFocusChanged tests dontAllowDropbox first.
		if(CommonUtil.dontAllowDropbox == true)
		{
			PreferenceScreen prefScreen = getPreferenceScreen();
			PreferenceCategory prefCat = (PreferenceCategory)findPreference("pref_key_account_dropbox");
			prefScreen.removePreference(prefCat);
		}
		
		if(CommonUtil.dontAllowGoogleDrive == true)
		{
			PreferenceScreen prefScreen = getPreferenceScreen();
			PreferenceCategory prefCat = (PreferenceCategory)findPreference("pref_key_account_googledrive");
			prefScreen.removePreference(prefCat);
		}
		
		if(CommonUtil.dontAllowBox == true)
		{
			PreferenceScreen prefScreen = getPreferenceScreen();
			PreferenceCategory prefCat = (PreferenceCategory)findPreference("pref_key_account_box");
			prefScreen.removePreference(prefCat);
		}
		
		// Deleting runs in four steps: confirm, load accounts on a thread behind a spinner, let
		// the user pick an account in selectAccount, and delete on another thread. Unlike most
		// dialogs here, this confirmation can be dismissed by back or an outside touch.
		Preference pref = findPreference("pref_key_delete_all_contacts");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						
						DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								mContactsUtil = new ContactsUtil();
								mContactsUtil.setContext(AppPreferencesActivity.this);
								
								// These flags must be set before the thread starts. The handler's
								// HANDLER_GETALLACCOUNTS case opens selectAccount, which reads
								// them to pick both the account query and the deletion thread.
								wantDeleteContacts = true;
								wantDeleteGroups = false;
								
								mWaitDialog = new ProgressDialog(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));

								mWaitDialog.setCancelable(false);
								mWaitDialog.setCanceledOnTouchOutside(false);
								mWaitDialog.setMessage(getString(R.string.wait_for));
								mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
								mWaitDialog.show();
								
								// The thread posts HANDLER_GETALLACCOUNTS, and the handler
								// dismisses this spinner and opens selectAccount.
								GetAllAccountsThread thread = new GetAllAccountsThread();
								thread.start();	
							}
						};
						DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						};
						
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));
						AlertDialog alertDialog = dialogBuilder.create();
						alertDialog.setMessage(getString(R.string.do_you_want_to_delete_contacts));
						alertDialog.setButton(getString(R.string.ok), okButtonListener);
						alertDialog.setButton2(getString(R.string.cancel), cancelButtonListener);
						alertDialog.setCancelable(true);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setTitle(getString(R.string.delete_all_contacts));
						alertDialog.show();

						return true;
					}
				}
				);
		
		// Mirrors the contacts row with the two flags swapped, so selectAccount lists group
		// accounts and starts DeleteGroupsThread.
		pref = findPreference("pref_key_delete_all_groups");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						
						DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								mContactsUtil = new ContactsUtil();
								mContactsUtil.setContext(AppPreferencesActivity.this);
								wantDeleteGroups = true;
								wantDeleteContacts = false;
								
								mWaitDialog = new ProgressDialog(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));

								mWaitDialog.setCancelable(false);
								mWaitDialog.setCanceledOnTouchOutside(false);
								mWaitDialog.setMessage(getString(R.string.wait_for));
								mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
								mWaitDialog.show();
								
								GetAllAccountsThread thread = new GetAllAccountsThread();
								thread.start();	
							}
						};
						DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						};
						
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));
						AlertDialog alertDialog = dialogBuilder.create();
						alertDialog.setMessage(getString(R.string.do_you_want_to_delete_groups));
						alertDialog.setButton(getString(R.string.ok), okButtonListener);
						alertDialog.setButton2(getString(R.string.cancel), cancelButtonListener);
						alertDialog.setCancelable(true);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setTitle(getString(R.string.delete_all_groups));
						alertDialog.show();
						
						return true;
					}
				}
				);
		
		pref = findPreference("pref_key_app_website");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {

						String url = "http://www.app.example";
				        // ACTION_VIEW with an http URI opens the project's web page in whatever
				        // browser handles it.
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(Uri.parse(url));
				        startActivity(i);
				        
						return true;
					}
				}
				);
		
		pref = findPreference("pref_key_app_version");
		// The version text comes from MainActivity's static field, not from the package manager.
		pref.setSummary("Ver " + MainActivity.appVersion);

		pref = findPreference("pref_key_app_email");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {

						// Builds a plain-text ACTION_SEND to the support address with a fixed
						// subject resource.
						Intent intent = new Intent(Intent.ACTION_SEND);  
			        	intent.addCategory(Intent.CATEGORY_DEFAULT); 
			        	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"); 
			        	intent.setType(type);  
			        	String email = "support@app.example";
			        	intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			        	
			        	String appName = MainActivity.appNameEn;
				            		        	
			        	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.supportemail_subject));
			        	// seven empty lines, then app and device info
			        	String body = "\n\n\n\n\n\n\n" + appName + " V" + MainActivity.appVersion
			        				+ "\n" + android.os.Build.MODEL
			        				+ " " + android.os.Build.VERSION.RELEASE
			        				;
			        	intent.putExtra(Intent.EXTRA_TEXT, body);
			        	
			        	startActivity(intent);

				        return true;
					}
				}
				);
		
		// The summary shows the stored folder. A tap opens the folder browser there; if that path
		// is not a directory, it falls back to the external storage root when storage is mounted
		// writable, otherwise it shows a toast and stops.
		pref = findPreference("pref_key_default_export_folder");
		pref.setSummary(AppSharedPrefs.getDefaultExportFolder(this));
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(
							Preference preference) {
						String defaultFolder = AppSharedPrefs.getDefaultExportFolder(AppPreferencesActivity.this);
						File folderFile = new File(defaultFolder);
						if(!folderFile.isDirectory())
						{
							if(CommonUtil.isExternalStorageAvailable() == true &&
									CommonUtil.isExternalStorageReadOnly() == false)
							{
								defaultFolder = CommonUtil.getExternalStoragePath();
								folderFile = new File(defaultFolder);
							}
							else
							{
								Toast error = Toast.makeText(AppPreferencesActivity.this, getString(R.string.not_found_sd_card), Toast.LENGTH_LONG);
					            error.show();
					            return true;
							}
						}
						selectFolder(folderFile);
						return true;
					}
				}
				);
		
		// The field keeps the row even when it is removed from the screen, so that enterCode can
		// update its title, summary and listener after a successful code.
		mUpgradeToProPref = findPreference("pref_key_upgrade_to_pro");
		pref = mUpgradeToProPref;
		// Cases: if the pro feature is absent, the row is removed at the check below. If the user
		// has upgraded and a key is stored, the row shows that key and has no handler. If the user
		// has upgraded with an empty key, the row is removed. If the user has not upgraded, a tap
		// opens the upgrade options.
		if(CommonUtil.hasUpgradedToProFeature == true &&
				CommonUtil.upgradedToPro == true)
		{
			if(CommonUtil.licenseKey != null &&
					!CommonUtil.licenseKey.equals(""))
			{
				pref.setTitle(getString(R.string.title_licensekey));
				pref.setSummary(CommonUtil.licenseKey);
			}
			else
			{
				PreferenceScreen prefScreen = getPreferenceScreen();
				prefScreen.removePreference(pref);		
			}
		}
		else
		{
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						public boolean onPreferenceClick(
								Preference preference) {
							selectUpgradeToProOptions();

					        return true;
						}
					}
					);
		}
		if(CommonUtil.hasUpgradedToProFeature == false)
		{
			PreferenceScreen prefScreen = getPreferenceScreen();
			prefScreen.removePreference(pref);
		}
		
		// Loaded here and reloaded in onActivityResult; the schedule checkbox click writes this
		// value back before opening the editor.
		mScheduleActivated = AppSharedPrefs.getBackupScheduleActivated(this.getApplicationContext());
		
		mEditBackupSchedulePref = 
				(CheckBoxPreference) findPreference("pref_key_backup_schedule_activated");

		// The box toggles itself on click, but this writes back the value held before the click,
		// leaving the stored flag unchanged. EditScheduleActivity decides the flag, and
		// onActivityResult then reloads it and sets the box to match.
		mEditBackupSchedulePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				AppSharedPrefs.setBackupScheduleActivated(getApplicationContext(), mScheduleActivated);
				
				Intent intent = new Intent().setClass(AppPreferencesActivity.this, EditScheduleActivity.class);
				startActivityForResult(intent, REQUEST_EDIT_SCHEDULE);
				return true;
			}
		});
		
		pref = findPreference("pref_key_view_backup_schedule");
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens the schedule list screen; onResume can also open it through the one-shot
				// CommonUtil.gotoViewSchedule flag.
				Intent intent = new Intent().setClass(AppPreferencesActivity.this, ScheduleActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}
	
	/**
	 * Used by selectFolder to list only folders the user can enter. Hidden names starting with "."
	 * and names starting with "LOST" (for example LOST.DIR) are dropped, as are non-directories
	 * and unreadable entries.
	 */
	FilenameFilter folderFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.startsWith(".") ||
				name.startsWith("LOST"))
				return false;
			
			File aFile;
			
			// Joins the path without doubling the separator: dir "/" with name "sdcard" gives
			// "/sdcard", while dir "/mnt" gives "/mnt/sdcard".
			if(dir.getAbsolutePath().equals("/"))
				aFile = new File(dir.getAbsolutePath() +name);
			else
				aFile = new File(dir.getAbsolutePath() + "/" +name);
			
			if (!aFile.isDirectory())
				return false;
			
			if (!aFile.canRead())
				return false;
			
			return true;
		}
	};
	
	/**
	 * Shows one directory level as a list whose title is the full path. Tapping ".." or a
	 * subfolder closes this dialog and opens a new one for that folder. "Choose folder" saves the
	 * directory shown in the title, not a tapped row, and refreshes the export-folder summary.
	 */
	public void selectFolder(final File directoryFile)
	{
		final AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

		final ListView listView = new ListView(this);
		final List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		
		final File[] files = directoryFile.listFiles(folderFileFilter);
		
		// listFiles returns null when the path is not a directory or cannot be read; no dialog is
		// shown in that case.
		if(files == null)
			return;
    	
    	// Sorted by name ignoring case, so "b" and "B" sort together and "a" comes before "B".
    	Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    	
    	// At a storage root there is no ".." row. Elsewhere ".." sits at index 0 and every folder
    	// row is shifted down by one.
    	if(CommonUtil.isStorageRootPath(directoryFile.getAbsolutePath()) == false)
    	{
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("title", "..");
			map.put("detail", "");
			map.put("size", "");
			map.put("checked", false);
			myData.add(map);
    	}
    	    	
    	for(File file : files)
		{
    		Map<String, Object> map = new HashMap<String, Object>();
			
    		// The last-modified time fills the detail line, formatted by the default locale.
    		Date lastModified = new Date(file.lastModified());
			
			map.put("title", String.format("%s", file.getName()));
			map.put("detail", lastModified.toLocaleString());
			map.put("size", "");
			map.put("checked", false);
			myData.add(map);			
		}

		final SimpleAdapter adapter = new SimpleAdapter(this, myData, R.layout.fileitem,
				new String[] { "title", "detail", "checked", "size" }, new int[] { R.id.filename,
						R.id.filemodified, R.id.filecheckbox, R.id.filesize });

		listView.setAdapter(adapter);

		bDialog.setView(listView);

		bDialog.setTitle(directoryFile.getAbsolutePath());

		bDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		
		bDialog.setPositiveButton(R.string.choose_folder, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				AppSharedPrefs.setDefaultExportFolder(AppPreferencesActivity.this, directoryFile.getAbsolutePath());
				Preference pref = findPreference("pref_key_default_export_folder");
				pref.setSummary(AppSharedPrefs.getDefaultExportFolder(AppPreferencesActivity.this));
			}
		});

		final Dialog aDialog = bDialog.create();
		aDialog.setCancelable(false);
		aDialog.setCanceledOnTouchOutside(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// All checks are cleared first, so at most one row is marked checked at a time.
				for(int n = 0; n < myData.size(); n++)
				{
					Map<String, Object> map = myData.get(n);
					map.put("checked", false);
				}
				
				Map<String, Object> map = myData.get(position);
				// A real folder can never be titled "..", because the filter drops names starting
				// with ".", so this test at index 0 only matches the parent row.
				if(position == 0 && map.get("title").equals(".."))
				{
					File parentFile = directoryFile.getParentFile();
					aDialog.dismiss();
					selectFolder(parentFile);
				}
				else
				{
					// Undoes the ".." offset: with a parent row present, list position 3 maps to
					// files[2].
					if(CommonUtil.isStorageRootPath(directoryFile.getAbsolutePath()) == false)
						position--;
					
					// The filter let only directories into files, so this branch is taken unless
					// the entry stopped being a directory after listing. The else branch only
					// marks the row.
					if(files != null && files[position].isDirectory())
					{
						File parentFile = files[position];
						aDialog.dismiss();
						selectFolder(parentFile);
					}
					else
					{
						map.put("checked", true);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		aDialog.show();		
	}
	
	/**
	 * Pairs with the registration in onResume, so summaries do not update while the screen is not
	 * in front.
	 */
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Refreshes the summary of the changed row. Edit-text rows show their text and list rows show
	 * their entry label. Other row types, and keys with no row on this screen (where
	 * findPreference gives null), are ignored.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		Preference pref = findPreference(key);
		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			pref.setSummary(etp.getText());
		}
		else if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			listPref.setSummary(listPref.getEntry());
		}
	}
	
	/**
	 * Refreshes the Dropbox name each time the window regains focus, for example when the user
	 * returns from that service's sign-in screen. It is skipped when the Dropbox category was
	 * removed, since its row would then be null.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus == false)
			return;
		if(CommonUtil.dontAllowDropbox == false)
		{
    		Preference dropboxAccountPref = findPreference("pref_key_dropbox_account_name");
    		dropboxAccountPref.setSummary(AppSharedPrefs.getDropboxAccountName(this));
		}
	}    
			
	/**
	 * The shared end of every cloud sign-in. It shows a non-cancelable spinner and fetches the
	 * account name on GetCloudAccountThread; the handler dismisses the spinner and updates the
	 * matching row. Callers are the Drive and Box end-auth listener, onResume for Dropbox and
	 * onActivityResult.
	 */
	protected void onEndAuthentication()
	{
		mWaitDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DialogTheme));

		mWaitDialog.setCancelable(false);
		mWaitDialog.setCanceledOnTouchOutside(false);
		mWaitDialog.setMessage(getString(R.string.wait_for));
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
		mWaitDialog.show();
		
		GetCloudAccountThread thread = new GetCloudAccountThread();
		thread.start();	
	}

	/**
	 * Re-reads all three account names, null-checked because removed categories leave no rows, and
	 * then listens for preference edits until onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Preference accountPref = findPreference("pref_key_dropbox_account_name");
		if(accountPref != null)
    		accountPref.setSummary(AppSharedPrefs.getDropboxAccountName(this));
		accountPref = findPreference("pref_key_googledrive_account_name");
		if(accountPref != null)
			accountPref.setSummary(AppSharedPrefs.getGoogleDriveAccountName(this));
		accountPref = findPreference("pref_key_box_account_name");
		if(accountPref != null)
			accountPref.setSummary(AppSharedPrefs.getBoxAccountName(this));
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		//------------- cloud api
		if(mCloudAuthenticating == true){
			mCloudAuthenticating = false;
			if(mCloudHelper.endAuthenticationOnResume() == true)
			{
				onEndAuthentication();
			}
		}
		//----------------------
		//---------------------- edit schedule
		if(CommonUtil.gotoViewSchedule == true)
		{
			CommonUtil.gotoViewSchedule = false;
			Intent intent = new Intent().setClass(this, ScheduleActivity.class);
			startActivity(intent);
		}
		//---------------------
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper; worker threads post results here for all UI work.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_DELETE_CONTACTS_SUCCESS:
				if(mWaitDialog != null)
					mWaitDialog.dismiss();
				wantDeleteContacts = false;
				break;
			case HANDLER_DELETE_GROUPS_SUCCESS:
				if(mWaitDialog != null)
					mWaitDialog.dismiss();
				wantDeleteGroups = false;
				break;
			case HANDLER_GET_CLOUD_ACCOUNT_SUCCESS:
				if(mWaitDialog != null)
					mWaitDialog.dismiss();
				// GetCloudAccountThread has already saved the name, so this only copies the stored
				// value into the row for the cloud that was fetched.
				switch(mCloudHelper.cloudType())
				{
				case CloudStorageHelper.CLOUD_DROPBOX:
		    		Preference dropboxAccountPref = findPreference("pref_key_dropbox_account_name");
		    		dropboxAccountPref.setSummary(AppSharedPrefs.getDropboxAccountName(AppPreferencesActivity.this));
		    		break;
		    	case CloudStorageHelper.CLOUD_GOOGLEDRIVE:
		    		Preference googledriveAccountPref = findPreference("pref_key_googledrive_account_name");
		    		googledriveAccountPref.setSummary(AppSharedPrefs.getGoogleDriveAccountName(AppPreferencesActivity.this));
		    		break;
		    	case CloudStorageHelper.CLOUD_BOX:
		    		Preference boxAccountPref = findPreference("pref_key_box_account_name");
		    		boxAccountPref.setSummary(AppSharedPrefs.getBoxAccountName(AppPreferencesActivity.this));
		    		break;
				default:
					break;
				}
				break;
			case HANDLER_GET_CLOUD_ACCOUNT_FAIL:
				if(mWaitDialog != null)
					mWaitDialog.dismiss();
				// The worker puts the helper's last error text in obj; if it is null, the spinner
				// closes without a toast.
				String errorMsg = (String) msg.obj;
				if(errorMsg != null)
				{
					Toast error = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
					error.show();
				}
				break;
			case HANDLER_GETALLACCOUNTS:
				// The spinner here was created just before GetAllAccountsThread started, so it is
				// never null at this point.
				mWaitDialog.dismiss();
				selectAccount();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads the contact accounts off the main thread, then hands control to selectAccount through
	 * the handler. selectAccount queries the accounts again, so it replaces the value stored here.
	 */
	class GetAllAccountsThread extends Thread {
		public void run() {
			mAccounts = mContactsUtil.getAllAccounts();

			Message msg = new Message();
			msg.what = HANDLER_GETALLACCOUNTS;
			mHandle.sendMessage(msg);	
		}
	}
	
	/**
	 * Deletes through mContactsUtil using the account set on it in selectAccount's Next handler,
	 * then reports success; no failure code is sent.
	 */
	class DeleteContactsThread extends Thread {
		public void run() {
			mContactsUtil.removeAllContacts();

			Message msg = new Message();
			msg.what = HANDLER_DELETE_CONTACTS_SUCCESS;
			mHandle.sendMessage(msg);	
		}
	}
	
	/**
	 * Same as DeleteContactsThread, for groups.
	 */
	class DeleteGroupsThread extends Thread {
		public void run() {
			mContactsUtil.removeAllGroups();

			Message msg = new Message();
			msg.what = HANDLER_DELETE_GROUPS_SUCCESS;
			mHandle.sendMessage(msg);	
		}
	}
	
	/**
	 * Asks the current helper for the account name, then checks the helper's last error code,
	 * where 0 means success. On success the name is saved under the matching cloud before the
	 * success code is posted, so the handler reads the new value from storage.
	 */
	class GetCloudAccountThread extends Thread {
		public void run() {
			String displayName = mCloudHelper.getAccountName(true);
			if(mCloudHelper.getLastErrorCode() == 0)
			{
		    	switch(mCloudHelper.cloudType())
		    	{
		    	case CloudStorageHelper.CLOUD_DROPBOX:
		    		AppSharedPrefs.setDropboxAccountName(AppPreferencesActivity.this, displayName);
		    		break;
		    	case CloudStorageHelper.CLOUD_GOOGLEDRIVE:
		    		AppSharedPrefs.setGoogleDriveAccountName(AppPreferencesActivity.this, displayName);
		    		break;
		    	case CloudStorageHelper.CLOUD_BOX:
		    		AppSharedPrefs.setBoxAccountName(AppPreferencesActivity.this, displayName);
		    		
		    		break;
				default:
					break;
		    	}
				Message msg = new Message();
				msg.what = HANDLER_GET_CLOUD_ACCOUNT_SUCCESS;
				mHandle.sendMessage(msg);	
			}
			else
			{
				Message msg = new Message();
				msg.what = HANDLER_GET_CLOUD_ACCOUNT_FAIL;
				msg.obj = mCloudHelper.getLastError();
				mHandle.sendMessage(msg);	
			}
		}
	}
	
	/**
	 * Only one spinner is tracked; each flow replaces it before showing a new one, and the handler
	 * dismisses whichever is current.
	 */
	ProgressDialog mWaitDialog;
	/**
	 * Distinct message codes that the handler switches on; each worker thread sends exactly one of
	 * them.
	 */
	static final int HANDLER_DELETE_CONTACTS_SUCCESS = 1;
	static final int HANDLER_DELETE_GROUPS_SUCCESS = 2;
	static final int HANDLER_GET_CLOUD_ACCOUNT_SUCCESS = 3;
	static final int HANDLER_GET_CLOUD_ACCOUNT_FAIL = 4;
	static final int HANDLER_GETALLACCOUNTS = 5;
	
	ContactsUtil mContactsUtil;
	/**
	 * Boxed flags that onCreate sets to false and the confirm dialogs set; comparisons unbox them,
	 * so they must not be null when selectAccount runs.
	 */
	Boolean wantDeleteContacts;
	Boolean wantDeleteGroups;

	ContactsAccount[] mAccounts;
	ContactsAccount mAccount;
	
	/**
	 * Lists the accounts for the chosen deletion as single-choice rows. A null account, or one
	 * without a name, is shown as local contacts. Row 0 starts checked and taps keep exactly one
	 * row checked, so Next always finds a selection. With no accounts, a toast replaces the
	 * dialog.
	 */
	public void selectAccount()
	{
		final AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

		final ListView listView = new ListView(this);
		final List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		
		// The group flow asks only for accounts that have groups; every other case asks for all
		// contact accounts.
		if(wantDeleteGroups == true)
			mAccounts = mContactsUtil.getAllAccountsOfGroup();
		else
			mAccounts = mContactsUtil.getAllAccounts();
		
		if(mAccounts == null || mAccounts.length == 0)
		{
			Toast error = Toast.makeText(this, getString(R.string.not_found_any_contacts), Toast.LENGTH_LONG);
			error.show();
			return;
		}

		for(int n = 0; n < mAccounts.length; n++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			
			if(mAccounts[n] == null || mAccounts[n].name == null)
			{
				map.put("title", getString(R.string.localcontacts));
				map.put("detail", getString(R.string.local));
			}
			else
			{
				map.put("title", mAccounts[n].name);
				map.put("detail", mContactsUtil.getAccountTypeLabel(mAccounts[n].type));
			}

			if(n == 0)
				map.put("checked", true);
			else
				map.put("checked", false);
			
			myData.add(map);
		}
		
		final SimpleAdapter adapter = new SimpleAdapter(this, myData, R.layout.propertyitem,
				new String[] { "title", "detail", "checked" }, new int[] { R.id.propertytitle, R.id.propertydetail,
						R.id.propertycheckbox });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				for(int n = 0; n < myData.size(); n++)
				{
					Map<String, Object> map = myData.get(n);
					map.put("checked", false);
				}
				
				// The adapter returns the same map objects held in myData, so changing this map
				// updates the list shown after notifyDataSetChanged.
				HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
				map.put("checked", true);

				adapter.notifyDataSetChanged();
			}
		});

		bDialog.setView(listView);

		bDialog.setTitle(getString(R.string.select_contacts_account));

		bDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		
		// Maps the checked row index straight to mAccounts, since rows were built in array order.
		// The account is limited to that one with setAccountAll(false) before the matching delete
		// thread starts behind a spinner.
		bDialog.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				for(int n = 0; n < myData.size(); n++)
				{
					if((Boolean) myData.get(n).get("checked"))
					{
						mAccount = mAccounts[n];
						break;
					}
				}

				mWaitDialog = new ProgressDialog(new ContextThemeWrapper(AppPreferencesActivity.this, R.style.DialogTheme));

				mWaitDialog.setCancelable(false);
				mWaitDialog.setCanceledOnTouchOutside(false);
				
				if(wantDeleteContacts == true)
					mWaitDialog.setMessage(getString(R.string.wait_for_delete_contacts));
				else
					mWaitDialog.setMessage(getString(R.string.wait_for_delete_groups));
				
				mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
				mWaitDialog.show();
				
				mContactsUtil.setAccount(mAccount);
				mContactsUtil.setAccountAll(false);
				
				if(wantDeleteContacts == true)
				{
					DeleteContactsThread thread = new DeleteContactsThread();
					thread.start();
				}
				else
				{
					DeleteGroupsThread thread = new DeleteGroupsThread();
					thread.start();
				}
			}
		});

		final Dialog aDialog = bDialog.create();
		aDialog.setCancelable(false);
		aDialog.setCanceledOnTouchOutside(false);
		aDialog.show();		
	}
	
	/**
	 * Compares time strings in the fixed-width "yyyy-MM-dd HH:mm" form, which sort as text in the
	 * same order as the times they show; "…09:05" is less than "…10:00". Both window ends are
	 * inclusive. The first check tests the current time against one window, and the second tests
	 * the lite package's first install time against a narrower one.
	 */
	@SuppressLint("NewApi")
	private boolean allowPromoCode() {
		String startDate = "2014-07-06 00:00";
		String endDate = "2014-07-16 00:00";
		
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String stringDate = sdf.format(nowDate);
		// The empty branch means "inside the window, continue"; any time outside it ends the check
		// with false.
		if(stringDate.compareTo(startDate) >= 0 && stringDate.compareTo(endDate) <= 0)
		{
		}
		else
			return false;
		
		startDate = "2014-07-06 00:00";
		endDate = "2014-07-11 00:00";

		PackageManager pm = this.getPackageManager();
		// firstInstallTime exists only from API level 9, so on older systems the install check is
		// skipped and only the current-time window applies.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				PackageInfo info = pm.getPackageInfo(
						"com.quasavo.excelcontacts.excelcontactslite", 0);
				long firstInstallTime = info.firstInstallTime;
				Date installedDate = new Date(firstInstallTime);
				stringDate = sdf.format(installedDate);
				if (stringDate.compareTo(startDate) < 0)
					return false;
				if (stringDate.compareTo(endDate) > 0)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Offers up to three actions, identified by the "action" number: 1 promo code, 2 license key,
	 * 3 open the store listing of the full app. The promo row appears only inside the promo window
	 * and for one exact app version. Any tap runs its action and then cancels this dialog.
	 */
	public void selectUpgradeToProOptions()
	{
		final AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

		final ListView listView = new ListView(this);
		final List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();

		if(allowPromoCode() == true && MainActivity.appVersion.compareTo("2.7.7.1") == 0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.title_promo_code));
			map.put("action", 1);
			
			myData.add(map);
		}
		
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.title_licensekey));
			map.put("action", 2);
			
			myData.add(map);
		}

		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.purchase_pro));
			map.put("action", 3);
			
			myData.add(map);			
		}

		bDialog.setView(listView);

		bDialog.setTitle(getString(R.string.purchase_pro));
		
		// Created before the item listener is attached so that the listener can capture it and
		// close it after a choice.
		final Dialog aDialog = bDialog.create();
		
		final SimpleAdapter adapter = new SimpleAdapter(this, myData, R.layout.single_listitem,
				new String[] { "title" }, new int[] { R.id.title });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
				int action = (Integer) map.get("action");

				if(action == 1)
					enterCode(1);
				else if(action == 2)
					enterCode(2);
				else if(action == 3)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					String appid = "com.quasavo.excelcontacts.excelcontactsfull";
					intent.setData(Uri.parse(String.format("market://details?id=%s", appid)));
					startActivity(intent);
				}
				
				aDialog.cancel();
			}
		});

		aDialog.show();		
	}
	
	/**
	 * Shows a code entry dialog: type 1 is a promo code, any other type a license key with the
	 * device ID shown for reference. The builder's OK listener does nothing. The real check is
	 * attached in onShow through getButton, replacing the default handler, so a wrong code leaves
	 * the dialog open and only a valid code dismisses it.
	 */
	public void enterCode(int codeType)
	{
		AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

		LayoutInflater factory = LayoutInflater.from(this);
		View view;
		if(codeType == 1)
		{
			view = factory.inflate(R.layout.dialog_inputpromocode, null);
		}
		else
		{
			// TelephonyManager.getDeviceId supplies the identifier shown in the license dialog and
			// used again to derive the key.
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        String imeiId = tm.getDeviceId();
	        
			view = factory.inflate(R.layout.dialog_inputlicensekey, null);
			
			TextView textView = (TextView)view.findViewById(R.id.TextIMEI);
			textView.setText("IMEI: " + imeiId);
		}
		final EditText editCode = (EditText) view.findViewById(R.id.CodeValue);

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		};
		
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		};

		bDialog.setView(view);
		bDialog.setNegativeButton(getString(R.string.cancel), cancelButtonListener);
		bDialog.setPositiveButton(getString(R.string.ok), okButtonListener);
		if(codeType == 1)
			bDialog.setTitle(getString(R.string.title_promo_code));
		else
			bDialog.setTitle(getString(R.string.title_licensekey));

		final AlertDialog aDialog = bDialog.create();
		aDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editCode, InputMethodManager.SHOW_IMPLICIT);
				
				// Runs on each OK press, after the dialog is shown, because the positive button
				// exists only from then on.
				View.OnClickListener okButtonClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						String codeValue = editCode.getText().toString().trim();
						if(codeType == 1)
						{
							// The promo word is matched ignoring case. On a match, the device's
							// license key is derived through the native library in the same way as
							// the license path. The key is stored, the app is marked upgraded, and
							// the upgrade row switches to show the key with a no-op click handler.
							// A toast and an email draft follow.
							if(codeValue.compareToIgnoreCase("appoftheday") == 0)
							{
	    						// The native library must be loaded before any XlsFuncJNI method
	    						// is called.
	    						System.loadLibrary("javaXlsFunc");
	
	    						XlsFuncJNI xlsFunc = new XlsFuncJNI();
	    			        	
	    						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			                    String imeiId = tm.getDeviceId();
			                    
								// The input string combines the device ID with a fixed suffix,
								// formatted with Locale.US so the text does not vary with the
								// device language; the result is read back with getDesResult.
								xlsFunc.desEncrypt(String.format(Locale.US, "%s excelcontactslite 2.6.1", imeiId));
							    String desResult = xlsFunc.getDesResult();
							    
								AppSharedPrefs.setLicenseKey(AppPreferencesActivity.this, desResult);
								CommonUtil.licenseKey = desResult;
								CommonUtil.upgradedToPro = true;
								mUpgradeToProPref.setTitle(getString(R.string.title_licensekey));
								mUpgradeToProPref.setSummary(CommonUtil.licenseKey);
								mUpgradeToProPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
											public boolean onPreferenceClick(
													Preference preference) {
												return true;
											}
										}
										);
								aDialog.dismiss();
								
					        	// The redemption message holds the key; it is shown in the toast
					        	// and becomes the start of the email body, followed by the device
					        	// ID, app version and device details.
					        	String message = String.format(getString(R.string.send_licensekey_email_body), desResult);
					        	String toastMessage = String.format("%s\n%s", getString(R.string.promocode_redeemed), message);
					        	
					        	Toast error = Toast.makeText(AppPreferencesActivity.this, toastMessage, Toast.LENGTH_LONG);
					            error.show();
					            
					            Intent intent = new Intent(Intent.ACTION_SEND);  
					        	intent.addCategory(Intent.CATEGORY_DEFAULT); 
					        	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"); 
					        	intent.setType(type);  
					        	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_licensekey_email_subject));
					            
					        	String appName = "ExcelContacts Lite";
					            		        	
					            String body = message;
								
								body += "\n\n\n";
								body += "IMEI:" + imeiId + "\n";
		                        body += appName + " V" + MainActivity.appVersion + "\n"
		                                    + android.os.Build.MODEL
		                                    + " " + android.os.Build.VERSION.RELEASE
		                                    ;
		                        		                    							    		                    								
		                        intent.putExtra(Intent.EXTRA_TEXT, body);
		                
		                        startActivity(intent);            
							}
							else
							{
				            	Toast error = Toast.makeText(AppPreferencesActivity.this, getString(R.string.invalid_promocode), Toast.LENGTH_SHORT);
				                error.show();
							}	
						}
						else
						{
							System.loadLibrary("javaXlsFunc");
							XlsFuncJNI xlsFunc = new XlsFuncJNI();
				        	
							TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		                    String imeiId = tm.getDeviceId();
		                    
							xlsFunc.desEncrypt(String.format(Locale.US, "%s excelcontactslite 2.6.1", imeiId));
						    String desResult = xlsFunc.getDesResult();
						    
						    // Computes the expected key for this device and compares it with the
						    // entry ignoring case. A match unlocks the app the same way as the
						    // promo path, without the email. A mismatch shows a toast and leaves
						    // the dialog open for another try.
						    if(codeValue.compareToIgnoreCase(desResult) == 0)
						    {
						    	AppSharedPrefs.setLicenseKey(AppPreferencesActivity.this, desResult);
								CommonUtil.licenseKey = desResult;
								CommonUtil.upgradedToPro = true;
								mUpgradeToProPref.setTitle(getString(R.string.title_licensekey));
								mUpgradeToProPref.setSummary(CommonUtil.licenseKey);
								mUpgradeToProPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
											public boolean onPreferenceClick(
													Preference preference) {
												return true;
											}
										}
										);
								aDialog.dismiss();
						    }
						    else
						    {
						    	Toast error = Toast.makeText(AppPreferencesActivity.this, getString(R.string.invalid_licensekey), Toast.LENGTH_SHORT);
				                error.show();
						    }
						}
					}
				};

				Button b = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(okButtonClickListener);	
			}
		});

		aDialog.show();
	}
	
    /**
     * Request code for EditScheduleActivity; onActivityResult passes every other code to the cloud
     * helper.
     */
    private static final int REQUEST_EDIT_SCHEDULE = 1;
    private CheckBoxPreference mEditBackupSchedulePref;
    Boolean mScheduleActivated;
    private Preference mUpgradeToProPref;
	
	/**
	 * A schedule result reloads the stored flag and sets the box whatever the result code is. Any
	 * other result goes to the current cloud helper, which returns true when it finished a
	 * sign-in; null means no cloud row has been tapped.
	 */
	@ Override 
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_EDIT_SCHEDULE)
		{
			mScheduleActivated = AppSharedPrefs.getBackupScheduleActivated(this);
			mEditBackupSchedulePref.setChecked(mScheduleActivated);
		}
		//--------------- cloud api
		else if(mCloudHelper != null)
		{
			if(mCloudHelper.endAuthenticationOnActivityResult(requestCode, resultCode, data) == true)
			{
				onEndAuthentication();
			}
		}
		//---------------
    }
}
