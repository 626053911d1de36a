/*
 * Stores and reads the app's user settings, cloud account details, licence values and backup
 * schedule as key-value pairs in one private SharedPreferences file named by PREFS_NAME. Every
 * accessor is static, takes any Context, opens that same file on each call, and reads or writes a
 * single fixed key, so the class itself caches nothing. Getters fall back to a default chosen per
 * key when the key was never written. Setters write one key and commit it before returning.
 * Callers share state only through that file, so a value set from one screen or service is what
 * every later getter in the process sees.
 */
package com.quasavo.excelcontacts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no instance state; each method reopens the preferences file by name, and within one
 * process that name yields the same shared SharedPreferences object every time.
 */
public class AppSharedPrefs {
  /**
   * Names the backing file for every key below; changing this string points all accessors at a
   * new, empty file, so every getter would return its default until values are written again.
   */
  public static final String PREFS_NAME = "excelcontacts_prefs";

  /**
   * Each of these holds "/". The stored-folder getters below (getDropboxDefaultFolder,
   * getBoxDefaultFolder, getGoogleDriveDefaultFolder) return an empty string when unset, not these
   * constants, so any caller that needs "/" as a starting folder has to apply the constant itself.
   */
  public static final String DROPBOX_DEFAULT_FOLDER = "/";
  public static final String BOX_DEFAULT_FOLDER = "/";
  public static final String GOOGLE_DRIVE_DEFAULT_FOLDER = "/";
  public static final String SINA_VDISK_DEFAULT_FOLDER = "/";

  /**
   * Serves as the fallback for getScheduledBackupPrefix, so a fresh install reports this prefix
   * until another value is stored.
   */
  public static final String BACKUP_FILENAME_PREFIX = "AutoBackup";
  
  /**
   * The fallback is computed on every call from CommonUtil.getCurrentLanguage(). Until setLanguage
   * runs, the result follows whatever that returns at call time; once a value is stored, the
   * stored value wins even if that language changes later.
   */
  public static String getLanguage(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    final String defaultLanguage = CommonUtil.getCurrentLanguage();
    // SharedPreferences throws ClassCastException if this key was ever stored with a non-string
    // type, so each key string in this class must keep the one type its getter reads.
    return prefs.getString("pref_key_language", defaultLanguage);
  }

  /**
   * Passing null here removes the key, per SharedPreferences.Editor.putString, so the next
   * getLanguage call falls back to the computed current language again.
   */
  public static void setLanguage(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_language", newValue);
    // commit writes to disk synchronously on the calling thread and returns whether it succeeded.
    // This setter, like the others here, discards that boolean, and calling it on the main thread
    // blocks until the write finishes.
    prefsEditor.commit();
  }
  
  /**
   * Returns an empty string when nothing was saved. Storing an empty string and never storing
   * anything therefore look the same to callers.
   */
  public static String getFileNamePrefix(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_filename_prefix", "");
  }

  public static void setFileNamePrefix(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_filename_prefix", newValue);
    prefsEditor.commit();
  }

  /**
   * Defaults to false, while getHasPhotos defaults to true, so a fresh install reports photos
   * enabled but this flag off.
   */
  public static boolean getHasAllProperties(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_has_all_properties", false);
  }
  
  public static void setHasAllProperties(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_has_all_properties", newValue);
    prefsEditor.commit();
  }
  
  /**
   * The key string must match the one in setHasPhotos exactly; a typo in either would make this
   * getter return true forever regardless of what is saved.
   */
  public static boolean getHasPhotos(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_has_photos", true);
  }
  
  public static void setHasPhotos(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_has_photos", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns any stored string unchanged, with no check against a known set of values. Callers that
   * switch on the result must handle strings other than the "default" fallback.
   */
  public static String getSortOrder(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_sortorder", "default");
  }

  public static void setSortOrder(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_sortorder", newValue);
    prefsEditor.commit();
  }

  /**
   * Falls back to "merge". It is kept under a different key from getExportMergeDuplicates, so
   * changing one does not affect the other.
   */
  public static String getDuplicatesMergeOption(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_duplicatesmergeoption", "merge");
  }
  
  public static void setDuplicatesMergeOption(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_duplicatesmergeoption", newValue);
    prefsEditor.commit();
  }

  /**
   * Falls back to "separated". Like the other string options, whatever a caller stores is returned
   * verbatim.
   */
  public static String getPropertyStyle(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_propertystyle", "separated");
  }
  
  public static void setPropertyStyle(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_propertystyle", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns the stored value exactly as written, or an empty string when nothing was saved. Pairs
   * with getDropboxAccountName, which is stored under its own key, so setting one does not update
   * the other.
   */
  public static String getDropboxAccessToken(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_dropbox_access_token", "");
  }
  
  /**
   * A null argument removes the key, after which getDropboxAccessToken returns the empty-string
   * fallback.
   */
  public static void setDropboxAccessToken(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_dropbox_access_token", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Stored independently of the access token; a caller that clears one must clear the other to
   * keep the two consistent.
   */
  public static String getDropboxAccountName(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_dropbox_account_name", "");
  }
  
  public static void setDropboxAccountName(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_dropbox_account_name", newValue);
    prefsEditor.commit();
  }


  /**
   * Returns an empty string when unset.
   */
  public static String getLicensedDeviceId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_licensed_deviceid", "");
  }
  
  public static void setLicensedDeviceId(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_licensed_deviceid", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Separate from getDefaultExportFolder: this key has an empty-string fallback, while that one
   * falls back to the external storage path.
   */
  public static String getExportFilePath(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_export_filepath", "");
  }
  
  public static void setExportFilePath(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_export_filepath", newValue);
    prefsEditor.commit();
  }

  /**
   * Defaults to false and is independent of getHasPhotos, so both flags can be read with any
   * combination of values.
   */
  public static boolean getEmbeddingPhotosInExcel(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_embedding_photos_in_excel", false);
  }

  public static void setEmbeddingPhotosInExcel(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_embedding_photos_in_excel", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns an empty string when unset. Its key does not use the "pref_key_" prefix shared by most
   * keys here, so renaming it to match would lose existing stored values.
   */
  public static String getLVLToken(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_LVL_token", "");
  }
  
  public static void setLVLToken(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_LVL_token", newValue);
    prefsEditor.commit();
  }
  
  /**
   * The flag and the password value live under separate keys, and neither setter touches the
   * other. Callers must keep the flag and the stored value in step themselves.
   */
  public static boolean getPasswordProtected(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_password_protected", false);
  }
  
  public static void setPasswordProtected(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_password_protected", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns the stored string exactly as it was passed to setProtectedPasswordValue, or an empty
   * string when unset.
   */
  public static String getProtectedPasswordValue(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_protected_password_value", "");
  }
  
  public static void setProtectedPasswordValue(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_protected_password_value", newValue);
    prefsEditor.commit();
  }


  /**
   * The stored folder is returned when present. Otherwise the result is
   * CommonUtil.getExternalStoragePath(). That fallback is evaluated on every call, even when a
   * value is stored, because Java evaluates the getString argument before the lookup runs.
   */
  public static String getDefaultExportFolder(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    String externalStorage = "";
    if (CommonUtil.isExternalStorageAvailable() && !CommonUtil.isExternalStorageReadOnly())
      externalStorage = CommonUtil.getExternalStoragePath();
    return prefs.getString("pref_default_export_folder", CommonUtil.getExternalStoragePath());
  }
  
  public static void setDefaultExportFolder(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_default_export_folder", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns an empty string when unset. Like getLVLToken, this key lacks the common "pref_key_"
   * prefix.
   */
  public static String getLicenseKey(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_LicenseKey", "");
  }
  
  public static void setLicenseKey(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_LicenseKey", newValue);
    prefsEditor.commit();
  }
  
  /**
   * The account name and the default folder for this service are stored under separate keys and
   * are updated separately.
   */
  public static String getGoogleDriveAccountName(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_googledrive_account_name", "");
  }
  
  public static void setGoogleDriveAccountName(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_googledrive_account_name", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to an empty string, not GOOGLE_DRIVE_DEFAULT_FOLDER.
   */
  public static String getGoogleDriveDefaultFolder(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_googledrive_default_folder", "");
  }
  
  public static void setGoogleDriveDefaultFolder(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_googledrive_default_folder", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Stored alongside getBoxAuthData and getBoxDefaultFolder, but each is written on its own, so
   * callers must update or clear all three together.
   */
  public static String getBoxAccountName(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_box_account_name", "");
  }
  
  public static void setBoxAccountName(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_box_account_name", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to an empty string, not BOX_DEFAULT_FOLDER.
   */
  public static String getBoxDefaultFolder(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_box_default_folder", "");
  }
  
  public static void setBoxDefaultFolder(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_box_default_folder", newValue);
    prefsEditor.commit();
  }

  /**
   * Holds one opaque string. This class neither parses nor validates it, so whatever format the
   * caller writes is what comes back.
   */
  public static String getBoxAuthData(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_box_auth_data", "");
  }
  
  public static void setBoxAuthData(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_box_auth_data", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to an empty string, not DROPBOX_DEFAULT_FOLDER.
   */
  public static String getDropboxDefaultFolder(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_dropbox_default_folder", "");
  }
  
  public static void setDropboxDefaultFolder(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_dropbox_default_folder", newValue);
    prefsEditor.commit();
  }

  /**
   * Defaults to false, so on a fresh install the schedule reads as off until
   * setBackupScheduleActivated(true) is called.
   */
  public static boolean getBackupScheduleActivated(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_schedule_activated", false);
  }
  
  public static void setBackupScheduleActivated(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_schedule_activated", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Of the four backup destinations, only this one defaults to true. A fresh install therefore
   * reports saving to SD enabled and the Dropbox, Google Drive and Box destinations disabled.
   */
  public static boolean getBackupSaveToSD(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_save_to_sd", true);
  }
  
  public static void setBackupSaveToSD(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_save_to_sd", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Each destination flag is an independent boolean, so any combination of the four can be on at
   * once, including none.
   */
  public static boolean getBackupSaveToDropbox(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_save_to_dropbox", false);
  }
  
  public static void setBackupSaveToDropbox(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_save_to_dropbox", newValue);
    prefsEditor.commit();
  }
  
  public static boolean getBackupSaveToGoogleDrive(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_save_to_googledrive", false);
  }
  
  public static void setBackupSaveToGoogleDrive(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_save_to_googledrive", newValue);
    prefsEditor.commit();
  }
  
  public static boolean getBackupSaveToBox(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_save_to_box", false);
  }
  
  public static void setBackupSaveToBox(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_save_to_box", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Defaults to true.
   */
  public static boolean getBackupUploadOnWiFi(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_backup_upload_on_wifi", true);
  }
  
  public static void setBackupUploadOnWiFi(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_backup_upload_on_wifi", newValue);
    prefsEditor.commit();
  }

  /**
   * Returns the stored int, or 900 when unset. No range check is done here or in the setter, so
   * any int a caller stores comes back unchanged.
   */
  public static int getBackupStartAt(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getInt("pref_key_backup_startat", 900);
  }
  
  /**
   * putInt fixes this key's type as int; reading it later through getString or getLong would throw
   * ClassCastException.
   */
  public static void setBackupStartAt(Context context, int newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putInt("pref_key_backup_startat", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to 1 when unset; the value is returned unvalidated.
   */
  public static int getBackupInterval(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getInt("pref_key_backup_interval", 1);
  }
  
  public static void setBackupInterval(Context context, int newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putInt("pref_key_backup_interval", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to 0. Stored as an int, so it must be written and read with the int accessors only.
   */
  public static int getBackupFrequency(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getInt("pref_key_backup_frequency", 0);
  }
  
  public static void setBackupFrequency(Context context, int newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putInt("pref_key_backup_frequency", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to 0 when unset.
   */
  public static int getBackupKeepOldBackups(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getInt("pref_key_backup_keep_old_backups", 0);
  }
  
  public static void setBackupKeepOldBackups(Context context, int newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putInt("pref_key_backup_keep_old_backups", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Falls back to BACKUP_FILENAME_PREFIX only when the key is absent. Storing an empty string
   * returns an empty string; only passing null to the setter removes the key and restores the
   * fallback.
   */
  public static String getScheduledBackupPrefix(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_scheduled_backup_prefix", BACKUP_FILENAME_PREFIX);
  }
  
  public static void setScheduledBackupPrefix(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_scheduled_backup_prefix", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Returns an empty string when unset.
   */
  public static String getScheduledBackupFileFormat(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_scheduled_backup_fileformat", "");
  }
  
  public static void setScheduledBackupFileFormat(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_scheduled_backup_fileformat", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Two independent slots, SSID1 and SSID2, each with an empty-string fallback. Setting one leaves
   * the other untouched.
   */
  public static String getConnectToWiFiSSID1(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_connect_to_wifi_ssid1", "");
  }
  
  public static void setConnectToWiFiSSID1(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_connect_to_wifi_ssid1", newValue);
    prefsEditor.commit();
  }
  
  public static String getConnectToWiFiSSID2(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString("pref_key_connect_to_wifi_ssid2", "");
  }
  
  public static void setConnectToWiFiSSID2(Context context, String newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString("pref_key_connect_to_wifi_ssid2", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Stored as a long and defaults to 0 when unset. Because putLong fixes the key's type, reading
   * it with getInt would throw ClassCastException.
   */
  public static long getPreviousTrialAlertTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getLong("pref_key_previous_trial_alert_time", 0);
  }
  
  /**
   * Overwrites any earlier value; no history of earlier values is kept.
   */
  public static void setPreviousTrialAlertTime(Context context, long newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putLong("pref_key_previous_trial_alert_time", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Defaults to false. This is a separate key from getDuplicatesMergeOption's string value.
   */
  public static boolean getExportMergeDuplicates(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_export_merge_duplicates", false);
  }
  
  public static void setExportMergeDuplicates(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_export_merge_duplicates", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Defaults to false. It is an independent key from getExportModified, so both can be true at the
   * same time.
   */
  public static boolean getExportCreated(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_export_created", false);
  }
  
  public static void setExportCreated(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_export_created", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Defaults to false.
   */
  public static boolean getExportModified(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_export_modified", false);
  }
  
  public static void setExportModified(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_export_modified", newValue);
    prefsEditor.commit();
  }
  
  /**
   * One of the few flags that default to true, so a fresh install reports bulk insert enabled
   * until it is set to false.
   */
  public static boolean getEnableBulkInsert(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_enable_bulkinsert", true);
  }
  
  public static void setEnableBulkInsert(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_enable_bulkinsert", newValue);
    prefsEditor.commit();
  }
  
  /**
   * Defaults to false when the key has never been written.
   */
  public static boolean getAppturboUnlocked(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getBoolean("pref_key_appturbo_unlocked", false);
  }
  
  /**
   * Commits synchronously like every setter here, so a getAppturboUnlocked call made right after
   * this returns sees the new value.
   */
  public static void setAppturboUnlocked(Context context, boolean newValue) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean("pref_key_appturbo_unlocked", newValue);
    prefsEditor.commit();
  }
}
