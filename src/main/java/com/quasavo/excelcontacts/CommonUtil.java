/*
 * Static helpers used across the app: null and empty string checks, JPEG encoding and scaled
 * bitmap decoding, storage size text, file copying and collision-free naming, external storage and
 * folder checks, language detection and switching, and a check for a pending backup alarm. The
 * class also holds mutable flags and settings in static fields, set once per process to these
 * initial values and readable or changeable from any class. The methods keep no state between
 * calls. The two changeLanguage overloads repeat one parsing routine, one for an Activity and one
 * for a Service.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class CommonUtil {
	public static boolean hasUpgradedToProFeature = false;
	public static boolean upgradedToPro = false;
	public static String licenseKey = null;
	public static boolean dontAllowDropbox = false;
	public static boolean dontAllowGoogleDrive = false;
	public static boolean dontAllowBox = false;
	public static AdPresentHelper adPresentHelper = null;
	public static String forcedLanguage = null;

	public static int appIcon = R.mipmap.icon;
	public static Boolean gotoViewSchedule = false;

	/**
	 * Encodes as JPEG at quality 100; JPEG keeps no alpha channel, so transparent areas are not
	 * preserved, and the bitmap must not be null.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Lets callers display or concatenate a possibly null string without their own null check.
	 */
	public static String emptyIfNull(String string) {
		if (string == null)
			return "";
		else
			return string;
	}
	
	/**
	 * Only null and zero length count as empty; a string of spaces counts as not empty.
	 */
	public static Boolean isEmpty(String string) {
		if (string == null)
			return true;
		else if (string.length() == 0)
			return true;
		else
			return false;
	}
	
	public static Boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}
	
	/**
	 * Decode the image file to avoid OutOfMemoryException.
	 * 
	 * @param f
	 *            The image file
	 * @param requiredSize
	 *            Expected size of the decoded image
	 * @return The decoded bitmap object
	 */
	public static Bitmap decodeFile(File f, int requiredSize) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream reads only the header to fill outWidth and
			// outHeight and returns no pixels, so this pass never loads the full image.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			// An image no larger than requiredSize on both sides keeps scale 1 and decodes at full
			// size.
			if (o.outHeight > requiredSize || o.outWidth > requiredSize) {
				// Picks the power of two nearest to longest side / requiredSize by rounding its
				// base-2 log; e.g. a 1000x800 image with requiredSize 200 gives log(0.2)/log(0.5)
				// = 2.32, rounded to 2, so scale 4 and a 250x200 bitmap. Because it rounds to
				// nearest, the result can still exceed requiredSize.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(requiredSize
						/ (double) Math.max(o.outHeight, o.outWidth))
						/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The stream is opened again because the first pass has already read it; the second
			// decode must start from the beginning of the file.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// Stays null when the file can't be opened or read, or when BitmapFactory can't decode it.
		return b;
	}

	/**
	 * The input is read as kilobytes: below 1024 it prints as whole KB, e.g. 512 gives "512 KB";
	 * 1536 gives "1.50 MB"; 3145728 gives "3.00 GB", with the default locale's decimal separator.
	 */
	public static String storage2String(long storage) {
		String displayStorage;
		if (storage < 1024) {
			displayStorage = String.format("%d KB", storage);
		} else if (storage < 1024 * 1024) {
			displayStorage = String.format("%.2f MB", storage / 1024.0);
		} else
			displayStorage = String.format("%.2f GB", storage / (1024 * 1024.0));
		return displayStorage;
	}

	/**
	 * Copies in 1 KB chunks; try-with-resources closes both streams on every path, and any open or
	 * I/O error is printed and reported as false.
	 */
	public static Boolean copyFile(String source, String dest) {
		File file = new File(source);
		try (InputStream in = new BufferedInputStream(
					new FileInputStream(file));
				OutputStream out = new FileOutputStream(dest)) {

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount returns false here and true from
	 * isExternalStorageReadOnly.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public static boolean isExternalStorageReadOnly() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return true;
		else
			return false;
	}

	@SuppressWarnings("deprecation")
	public static final String getCurrentLanguage() {
		// Only Chinese is turned into a script tag: a default locale whose toString is zh_CN, case
		// ignored, gives zh-Hans, and any other Chinese locale, such as zh_TW or plain zh, gives
		// zh-Hant. Every other language returns its bare code, such as "en".
		String language = Locale.getDefault().getLanguage();
		if (language.equalsIgnoreCase("zh")) {
			if (Locale.getDefault().toString().equalsIgnoreCase("zh_CN"))
				language = "zh-Hans";
			else
				language = "zh-Hant";
		}
		return language;
	}

	public static final String getExternalStoragePath() {
		File path = Environment.getExternalStorageDirectory();
		String filePath = path.getPath();
		// The trailing slash lets callers append a file name directly.
		if (!filePath.endsWith("/"))
			filePath += "/";
		return filePath;
	}

	/**
	 * Returns fileName unchanged if no such file exists, or else the first free "name (n).ext"
	 * with n counting up from 2; e.g. with report.xls and report (2).xls present it returns report
	 * (3).xls. The loop ends only when it finds a free name.
	 */
	public static final String unusedFileNameInPath(File path, String fileName) {
		File file = new File(path, fileName);
		if (file.exists() == false)
			return fileName;

		// Get current file extension
		String[] components = fileName.split("[.]");
		String name = "";
		String ext = "";
		String dot = "";
		if (components.length <= 1) {
			// No file extension name
			name = fileName;
		} else {
			ext = components[components.length - 1];
			dot = ".";
			name = fileName.substring(0, (fileName.length() - ext.length() - 1));
		}

		String newFileName = "";
		int n = 2;
		while (true) {
			newFileName = name + " (" + n + ")" + dot + ext;

			file = new File(path, newFileName);
			if (file.exists() == false)
				return newFileName;
			n++;
		}
	}

	/**
	 * Scans only the folder's direct entries, not subfolders, and returns true at the first
	 * regular file whose name ends with any of the suffixes, case-sensitive. Entries starting with
	 * "." or "LOST" are skipped, and a path for which listFiles returns null gives false.
	 */
	public static final Boolean existFilesInStorage(File path, String[] fileExtensions) {
		File[] files = null;
		String fileName = null;
		Boolean hasFiles = false;
		if ((files = path.listFiles()) != null) {
			for (File afile : files) {
				fileName = afile.getName();
				if (fileName.startsWith(".")
						|| fileName.startsWith("LOST"))
					continue;
				if (afile.isDirectory() == false) {
					for (String suffix : fileExtensions) {
						if (fileName.endsWith(suffix)) {
							hasFiles = true;
							break;
						}
					}
				}
				if (hasFiles == true)
					break;
			}
		}
		return hasFiles;
	}

	/**
	 * Matches only these three exact strings, ignoring case; a form with a trailing slash such as
	 * /mnt/ is not treated as a root.
	 */
	public static boolean isStorageRootPath(String path) {
		if (path.equalsIgnoreCase("/")
				|| path.equalsIgnoreCase("/storage")
				|| path.equalsIgnoreCase("/mnt"))
			return true;
		else
			return false;
	}

	/**
	 * Decides the edition from the package name alone: any package ending in "lite", in any case,
	 * counts as lite.
	 */
	public static boolean isLite(Context context) {
		String pkgName = context.getPackageName().toLowerCase();
		if (pkgName.endsWith("lite"))
			return true;
		else
			return false;
	}

	/**
	 * FLAG_NO_CREATE makes getService return null, and create nothing, when no matching
	 * PendingIntent exists, so this call only queries. A match needs the same request code (the
	 * task id narrowed to int) and an equal Intent for BackupScheduleService.
	 */
	public static boolean backupScheduleIsPending(Context context, long taskId) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent newIntent = new Intent(context, BackupScheduleService.class);
		PendingIntent sender = PendingIntent.getService(context, (int) taskId,
				newIntent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null)
			return true;
		else
			return false;
	}

	/**
	 * lang must not be null. Two-letter codes become a language-only locale, e.g. "fr". Longer
	 * codes must split into exactly two parts on "_" or, failing that, on "-": "pt_BR" and "pt-BR"
	 * both give language pt and country BR. Anything else, such as "eng" or "a_b_c", returns
	 * without changing anything.
	 */
	public static void changeLanguage(Activity activity, String lang) {
		if (lang.equalsIgnoreCase(""))
			return;
		if (lang.length() < 2)
			return;
		Locale myLocale;
		if (lang.length() == 2)
			myLocale = new Locale(lang);
		else {
			String[] langAndCountry = lang.split("_");
			if (langAndCountry.length == 1)
				langAndCountry = lang.split("-");
			if (langAndCountry.length != 2)
				return;
			myLocale = new Locale(langAndCountry[0], langAndCountry[1]);
		}
		// Sets the JVM-wide default locale, then applies a new Configuration carrying only this
		// locale to the activity's resources, so later string lookups use it.
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Same parsing and rules as the Activity overload, applied to the service's resources.
	 */
	public static void changeLanguage(Service service, String lang) {
		if (lang.equalsIgnoreCase(""))
			return;
		if (lang.length() < 2)
			return;
		Locale myLocale;
		if (lang.length() == 2)
			myLocale = new Locale(lang);
		else {
			String[] langAndCountry = lang.split("_");
			if (langAndCountry.length == 1)
				langAndCountry = lang.split("-");
			if (langAndCountry.length != 2)
				return;
			myLocale = new Locale(langAndCountry[0], langAndCountry[1]);
		}
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		service.getResources().updateConfiguration(config, service.getResources().getDisplayMetrics());
	}
}
