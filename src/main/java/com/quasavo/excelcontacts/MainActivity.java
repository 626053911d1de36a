/*
 * Builds a three-tab screen (export, import, settings) and sends a file opened or shared from
 * another app to the import tab. It first copies that file into a cache folder and puts its path
 * on the import tab's intent as "importedFilePath". It also fills in missing preference defaults
 * and locks large screens to portrait. On API 23 and above it asks for storage and contacts
 * permissions before calling the abstract onPermissionRequestCallBack, which subclasses implement;
 * below 23 it calls that callback at once. onResume rechecks Google Play services and can switch
 * tabs from a "tabname" extra.
 */
package com.quasavo.excelcontacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel Contacts main tabs 
 */
public abstract class MainActivity extends TabActivity
{
	public static final String TAG = "MainActivity";
	
	/**
	 * Mutable shared name, switched to the lite name in both onCreate and onResume whenever
	 * isLite() holds.
	 */
	public static String appNameEn = "ExcelContacts";
	public static String appVersion = "2.8.10";

    /**
     * Tabs are indexed in the order onCreate adds them: 0 export, 1 import, 2 settings;
     * setCurrentTab calls below rely on this order.
     */
    TabHost mTabHost;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Runs before setContentView, so any locale change it makes is in place when the layout is
        // inflated.
        if (CommonUtil.forcedLanguage != null) {
        	CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
        }
        
        setContentView(R.layout.main);
        if (isLite()) {
        	appNameEn = "ExcelContactsLite";
        }
        // Screens whose diagonal isTablet measures at 6 inches or more are held to sensor
        // portrait.
        if (isTablet(this)) {
        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        
        String language = AppSharedPrefs.getLanguage(this);
        Log.d("ExcelContacts", "language=" + language);
        // A null or empty stored language is replaced by the current one, so later reads always
        // find a value.
        if (language == null || language.length() == 0) {
        	AppSharedPrefs.setLanguage(this, CommonUtil.getCurrentLanguage());
        }

        // Each cloud folder preference falls back to the root "/" when unset or empty.
        String googleDriveDefaultFolder = AppSharedPrefs.getGoogleDriveDefaultFolder(this);
        if (googleDriveDefaultFolder == null || googleDriveDefaultFolder.length() == 0) {
        	AppSharedPrefs.setGoogleDriveDefaultFolder(this, "/");
        }
        String dropboxDriveDefaultFolder = AppSharedPrefs.getDropboxDefaultFolder(this);
        if (dropboxDriveDefaultFolder == null || dropboxDriveDefaultFolder.length() == 0) {
        	AppSharedPrefs.setDropboxDefaultFolder(this, "/");
        }
        String boxDefaultFolder = AppSharedPrefs.getBoxDefaultFolder(this);
        if (boxDefaultFolder == null || boxDefaultFolder.length() == 0) {
        	AppSharedPrefs.setBoxDefaultFolder(this, "/");
        }
        
        // The TabHost must use the id android.R.id.tabhost, and setup() must run before any addTab
        // call.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);  // The activity TabHost
        mTabHost.setup();
        
        // export tab
        Intent intent = new Intent().setClass(this, ExportActivity.class);
        this.addTab("export", getString(R.string.tab_export), R.drawable.tab_export, intent);
        
        // import tab
        intent = new Intent().setClass(this, ImportActivity.class);
        this.addTab("import", getString(R.string.tab_import), R.drawable.tab_import, intent);
        
        Uri uri = null;
        
        // Handle a file opened or shared from another app
        final String action = getIntent().getAction();
        // For VIEW, a provider display name triggers a copy into the cache; with no name, the URI
        // path itself is passed as the file path and nothing is copied.
        if (Intent.ACTION_VIEW.equals(action) && getIntent().getType() != null) {
        	uri = getIntent().getData();
        	if (uri != null) {
        		String fileName = getContentName(getContentResolver(), uri);
        		if (fileName == null) {
        			File importedFile = new File(uri.getPath());
        			intent.putExtra("importedFilePath", importedFile.getAbsolutePath());
        		}
        		else {
	        		String filePath = getAttachment(uri, fileName);
	            	if (filePath != null) {
	            		intent.putExtra("importedFilePath", filePath);
	        		}
        		}
        	}
        }
        else if (Intent.ACTION_SEND.equals(action) && getIntent().getType() != null) {
        	// For SEND, the name comes from the provider for content URIs or from the last path
        	// segment for file URIs; any other scheme leaves it null and adds no extra.
        	uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        	if (uri != null) {
        		Log.d("MainActivity", "uri=" + uri.toString());
        		String fileName = null;
        		if (uri.getScheme().compareTo("content")==0) {
        			fileName = getContentName(getContentResolver(), uri);
        		}
        		else if (uri.getScheme().compareTo("file")==0) {
        			fileName = uri.getLastPathSegment();
        		}
        		
        		if (fileName != null) {
        			Log.d("MainActivity", "fileName=" + fileName);
        			String filePath = getAttachment(uri, fileName);
        			if (filePath != null) {
        				Log.d("MainActivity", "filePath=" + filePath);
                		intent.putExtra("importedFilePath", filePath);
        			}
        		}
        	}
        }
        
        // setting tab
        intent = new Intent(this, AppPreferencesActivity.class);
        this.addTab("tab_setting", getString(R.string.tab_setting), R.drawable.tab_setting, intent);
        
        // A non-null uri means another app started this screen with a file, so the import tab
        // (index 1) opens first.
        if (uri != null) {
        	// intent-filter started
        	mTabHost.setCurrentTab(1);
        }
        else {
        	mTabHost.setCurrentTab(0);
        }

        // Runtime permissions exist from API 23 on; older devices were granted them at install.
        if (Build.VERSION.SDK_INT >= 23) {
        	onCreateWrapper();
        }
        else {
        	onPermissionRequestCallBack();
        }
    }

    private void addTab(String id, String label, int drawableId, Intent intent)
    {
    	TabHost.TabSpec spec = mTabHost.newTabSpec(id);
    	
    	// The tab widget is passed as parent only for layout parameters; attachToRoot is false
    	// because mTabHost.addTab attaches the view.
    	View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
    	TextView title = (TextView) tabIndicator.findViewById(R.id.tabtitle);
    	title.setText(label);
    	ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tabicon);
    	icon.setImageResource(drawableId);
    	
    	spec.setIndicator(tabIndicator);
    	spec.setContent(intent);
    	mTabHost.addTab(spec);
    }

    @Override
    protected void onResume()
    {
    	 super.onResume();
    	 if (isLite()) {
    		 appNameEn = "ExcelContactsLite";
    	 }
    	 // Once Play services are found missing, the flag stays true; this block never clears it.
    	 if (!CommonUtil.dontAllowGoogleDrive) {
	    	 try {
	    		 int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
	    		 if (result != ConnectionResult.SUCCESS) {
	    			 CommonUtil.dontAllowGoogleDrive = true;
	    		 }
	    	 }
	    	 catch(Exception e) {
	    		 e.printStackTrace();
	    	 }
    	 }
    	 
    	 // The extra is removed after reading so a later onResume does not switch tabs again.
    	 Bundle bundle = getIntent().getExtras();
         String initTabName = null;
         if (bundle != null) {
	         initTabName = bundle.getString("tabname");
	         getIntent().removeExtra("tabname");
         }
         if (initTabName != null) {
	         if (initTabName.equalsIgnoreCase("import")) {
	        	 mTabHost.setCurrentTab(1);
	         }
	         else if (initTabName.equalsIgnoreCase("schedule")) {
	        	 // The "schedule" request sets a shared flag for the settings screen and opens tab
	        	 // 2.
	        	 CommonUtil.gotoViewSchedule = true;
	        	 mTabHost.setCurrentTab(2);
	         }
         }
         
    }

    public boolean isLite() {
    	return CommonUtil.isLite(this);
    }
    
	/**
	 * Returns the DISPLAY_NAME of the first row. It returns null when there is no cursor, the
	 * cursor is empty, the column is missing or the query throws; the finally block closes the
	 * cursor on every path.
	 */
	public static String getContentName(ContentResolver resolver, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor == null) return null;
			if (cursor.getCount() == 0) return null;
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			
			if (nameIndex >= 0) {
				return cursor.getString(nameIndex);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Copies the URI's content into a temp folder and returns the copy's absolute path, or null
	 * when opening, writing or reading fails.
	 */
	public String getAttachment(Uri uri, String fileName) {
        InputStream attachment = null;
        FileOutputStream f = null;
		try {
			attachment = getContentResolver().openInputStream(uri);
            File cacheDir;

        	// External cache is used only when external storage is mounted writable; otherwise the
        	// app's internal cache is used.
        	if (CommonUtil.isExternalStorageAvailable() && !CommonUtil.isExternalStorageReadOnly()) {
    			cacheDir = getExternalCacheDir();
    		}
    		else {
    			cacheDir = getCacheDir();
    		}
            File tempFolder = new File(cacheDir, "excelcontacts.tmp/");
        	tempFolder.mkdirs();

        	// delete old files
        	if (tempFolder.listFiles() != null) {
        	    // Clears earlier copies first, so the folder holds only the file from the latest
        	    // import.
        	    for(File old : tempFolder.listFiles()) old.delete();
        	}
        	
        	// keep only the last path segment so the file stays inside the temp folder
        	File importFile = new File(tempFolder, new File(fileName).getName());
        	f = new FileOutputStream(importFile);
        	// Copies in 1 KB chunks until read reports end of stream (-1).
        	byte[] buffer = new byte[1024];
        	int len = 0;
        	
        	while ((len = attachment.read(buffer)) > 0) {
        	    f.write(buffer, 0, len);
        	 }
        	f.close();
        	return importFile.getAbsolutePath();
        	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (attachment != null)
					attachment.close();
				if (f != null)
					f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public boolean isTablet(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Width and height in pixels divided by dpi give inches, and Pythagoras gives the
			// diagonal. For example, 1080x1920 at 420 dpi gives 2.57 and 4.57 inches, so the
			// diagonal is about 5.25 and the result is false.
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			return size >= 6;
		} catch(Throwable t) {
			return false;
		}
	}
	
	/**
	 * Echoed back by the system so onRequestPermissionsResult can recognise this request.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	@SuppressLint("NewApi")
	private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    /**
     * OK runs the caller's listener; Cancel skips the request and calls
     * onPermissionRequestCallBack directly.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionRequestCallBack();
                    }
                })
                .create()
                .show();
    }

    @TargetApi(23)
    private void onCreateWrapper() {
    	
    	// permissionsNeeded collects readable names for the dialog, while permissionsList collects
    	// the permission strings actually requested.
    	List<String> permissionsNeeded = new ArrayList<String>();
        
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read External Storage");
        // READ_PHONE_STATE is asked for only in the lite build.
        if (isLite()) {
	        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
	            permissionsNeeded.add("Read Phone State");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contacts");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contacts");

        if (permissionsList.size() > 0) {
            // Collected names are joined by newlines into the grant_access text; the request is
            // made only on OK, so Cancel requests nothing and goes straight to the callback.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + "\n" + permissionsNeeded.get(i);
                
                message = String.format(getString(R.string.grant_access), message);                     
                showMessageOKCancel(message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    });
                
                
                return;
            }
            // Every missing permission has a rationale here, so the request goes out without the
            // dialog.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        // Nothing is missing, so setup continues straight away.
        onPermissionRequestCallBack();
    }

    /**
     * Subclasses continue their own setup here; it runs after permissions are settled, declined
     * through Cancel, or not needed.
     */
    public abstract void onPermissionRequestCallBack();

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // The map starts with every expected permission marked granted, so permissions
                // left out of this request (because they were already granted) count as granted;
                // the loop then overwrites those the system reported on.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED); 
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED); 
                if (isLite()) {
                	perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                }
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // The lite build also requires READ_PHONE_STATE; any single denial shows one short
                // toast.
                if (isLite()) {
	                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	                    // Permission Denied
	                    Toast.makeText(getApplicationContext(),
	                            getString(R.string.some_permission_denied), Toast.LENGTH_SHORT)
	                            .show();
	                }
                }
                else {
	                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
	                        || perms.get(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	                    // Permission Denied
	                    Toast.makeText(getApplicationContext(),
	                            getString(R.string.some_permission_denied), Toast.LENGTH_SHORT)
	                            .show();
	                }
                }

                // Called whether or not everything was granted; the toast is the only sign of a
                // denial.
                onPermissionRequestCallBack();
            }
            break;
            default:
                // Request codes other than 124 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    
}
