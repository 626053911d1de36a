/*
 * Runs one scheduled contacts backup for each start request. onStartCommand loads the task named
 * by the intent's id, marks it as backing up, books the next run with AlarmManager and starts an
 * export task that reports back through mHandler. Message 3 carries the exported file's path and
 * starts SaveThread, which copies the file to device storage, uploads it to each enabled cloud,
 * prunes old backups and then posts HANDLER_SAVE_END. That message, or message 2 with an error
 * text, leads to backupEnd, which stores the errors and log in the task row, marks it done and
 * stops the service. The main thread and SaveThread share mTaskId, mTask, mFileNamePrefix,
 * mErrorMessage and mLogs, and a wake lock is held from the start of a run until backupEnd or
 * onDestroy.
 */
package com.quasavo.excelcontacts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackupScheduleService extends Service {
    /**
     * What SaveThread posts once every destination is handled; the value is kept apart from 2 and
     * 3, the export task's codes that mHandler also handles.
     */
    public static final int HANDLER_SAVE_END = 101;
    public static final String TAG = "BackupScheduleService";
    /**
     * Task row loaded in onStartCommand; SaveThread writes local-save errors through this object,
     * and backupEnd replaces it with a fresh copy from the database.
     */
    private ScheduleObject mTask;
    /**
     * Read from preferences in saveExportFile before saveToSD and uploadToCloud run, since both
     * use it to name new files and to pick which old files to prune.
     */
    private String mFileNamePrefix;
    /**
     * Id from the start intent, or -1 if the extra is missing; every later database read looks the
     * task up by this id.
     */
    private long mTaskId;
    private Context mContext;
    /**
     * These three are set only by handler case 3, from the path the export task reports.
     */
    private String mExportFileName;
    private String mExportFilePath;
    private long mExportFileLength;
    /**
     * Errors from all destinations, joined with newlines; backupEnd counts null or empty as
     * success.
     */
    private String mErrorMessage;
    /**
     * Timestamped progress lines, created lazily by addLog and reset to null at the start of each
     * run, so one run's log never carries over to the next.
     */
    private ArrayList<String> mLogs;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so there is no binder to return.
        return null;
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    public void toastOnStatusBar(String content, String text) {
        final int NOTIFICATION_ID = 0x01;

        Context context = getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Opens the app's launcher activity on the schedule tab
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        String packagename = context.getPackageName();
        // The launcher intent is used only to learn the launcher activity's class, so a tap opens
        // that activity with the extra tabname set to schedule.
        Intent aIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
        String classname = aIntent.getComponent().getClassName();
        Log.d(TAG, "packagename=" + packagename);
        Log.d(TAG, "classname=" + classname);
        ComponentName cn = new ComponentName(packagename, classname);
        notificationIntent.setComponent(cn);
        // Reuses the activity if it is already on top and clears any activities above it, so a tap
        // does not pile up copies.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("tabname", "schedule");
        // FLAG_CANCEL_CURRENT with request code 0 drops the previous pending intent, so the newest
        // intent and its extras are the ones delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // API 16 and later build with the platform builder; older releases fall back to the
        // support-library builder and its getNotification.
        if (Build.VERSION.SDK_INT > 15) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false).setContentIntent(contentIntent)
                .setContentText(text)
                .setContentTitle(content).setOngoing(false)
                .setSmallIcon(CommonUtil.appIcon)
                .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // The auto-cancel flag is set on the built notification after setAutoCancel(false), so
            // a tap still dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            Log.d(TAG, "API 15 and earlier");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(false).setContentIntent(contentIntent)
                    .setContentText(text)
                    .setContentTitle(content).setOngoing(false)
                    .setSmallIcon(CommonUtil.appIcon)
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The wake lock is held from start until backupEnd or onDestroy, so the device does not
        // sleep while the backup runs. A start that runs no task releases it at once.
        WakeLocker.acquire(this);
        // Applied before any getString call, so notification and error texts use the language
        // forced in the app.
        if (CommonUtil.forcedLanguage != null) {
            CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
        }
        Log.e(TAG, "start onStart~~~");
        long taskid = intent.getLongExtra("taskid", -1);
        Log.e(TAG, "taskid=" + taskid);
        mTaskId = taskid;
        AppDBHelper dbHelper = AppDBHelper.Shared(this);
        // The task is read fresh from the database, so its status reflects any earlier run of the
        // same id.
        mTask = dbHelper.fetchTask(mTaskId);
        // Only a ready task is run. It moves to backing up here and to done in backupEnd. A
        // redelivered intent for a task that has already started is ignored, and the service stops.
        if (mTask != null && mTask.mStatus == ScheduleObject.StatusReady) {
            // mContext is used later by uploadToCloud to load its Wi-Fi error text.
            mContext = this;
            mTask.mStatus = ScheduleObject.StatusBackuping;
            dbHelper.updateTaskStatus(mTask);
            sendRefreshBroadcast();

            // The next run is booked before the export starts, so the schedule continues whatever
            // happens to this backup.
            startNextSchedule();
            // Cleared for every run because the same service instance can handle several starts.
            mErrorMessage = null;
            mLogs = null;
            // Only starts the asynchronous export; the rest of the run continues when the export
            // task messages mHandler.
            backupContacts();
        } else {
            WakeLocker.release();
            stopSelf(startId);
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent. The status check above keeps that from running a task twice.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "start onDestroy~~~");
        // Releases the lock if the service is stopped before backupEnd runs; backupEnd also
        // releases it.
        WakeLocker.release();
        super.onDestroy();
    }

    public boolean isLite() {
        return CommonUtil.isLite(this);
    }

    public void sendRefreshBroadcast() {
        // Any receiver registered for this action is told that a task's status has changed. The
        // ordered send sets no permission and no result receiver.
        String action_name = "ExcelContactsBackupTask_Status";
        Intent intent = new Intent();
        intent.setAction(action_name);
        sendOrderedBroadcast(intent, null, null, null, -1, null, null);
    }

    public void backupEnd() {
        // Called on the main thread, either after SaveThread posts HANDLER_SAVE_END or directly
        // when the export reports an error.
        AppDBHelper dbHelper = AppDBHelper.Shared(this);
        if (mErrorMessage != null) {
            Log.d(TAG, "backupSMS " + mErrorMessage);
        }
        // Reloads the row so the update builds on what is stored now. If the task was deleted
        // meanwhile, nothing is written and no notification is shown, but the lock is still
        // released and the service stopped.
        mTask = dbHelper.fetchTask(mTaskId);
        if (mTask != null) {
            mTask.mErrorMessage = mErrorMessage;
            mTask.mDescription = logToString();
            mTask.mStatus = ScheduleObject.StatusDone;
            dbHelper.updateTaskStatus(mTask);
            Log.d(TAG, "backup done.");
            sendRefreshBroadcast();
            // Only a run with no error gets the success notification; failures were already shown
            // one by one while they happened.
            if (mErrorMessage == null || mErrorMessage.length() == 0) {
                toastOnStatusBar(getString(R.string.succeed_save_backups), getString(R.string.backup_success));
            }
        }
        WakeLocker.release();
        stopSelf();
    }

    /**
     * Creates the next ready task and sets an alarm that restarts this service with its id. The
     * next date is one period from now; the time of day comes from preferences.
     */
    public void startNextSchedule() {
        AppDBHelper dbHelper = AppDBHelper.Shared(this);
        ScheduleObject nextTask = new ScheduleObject();
        nextTask.mTaskName = mTask.mTaskName;
        nextTask.mStatus = ScheduleObject.StatusReady;
        nextTask.mErrorMessage = null;
        nextTask.mDescription = null;
        nextTask.mModified = new Date();
        int repeat_interval = AppSharedPrefs.getBackupInterval(this);
        int repeat_hours = 0;
        // Frequency 0 gives a period of interval+1 days; any other frequency gives (interval+1)*7
        // days. The variable holds days and is multiplied by 24 below. Example: frequency 1 with
        // interval 1 gives 14 days, so 336 hours are added.
        if (AppSharedPrefs.getBackupFrequency(this) == 0) {
            repeat_hours = (repeat_interval + 1);
        } else {
            repeat_hours = (repeat_interval + 1) * 7;
        }
        // Integer division by 100 drops the last two digits, so a stored 2130 gives hour 21;
        // minutes are then set to zero.
        int startat = AppSharedPrefs.getBackupStartAt(this) / 100;
        Calendar startDateTime = Calendar.getInstance();
        // Only the time-of-day part of mStartTime is read later, by getHours and getMinutes; the
        // fixed date part is not used by this class.
        startDateTime.set(1970, 1, 1, startat, 0, 0);
        nextTask.mStartTime = startDateTime.getTime();
        Date curDate = new Date();
        Calendar nextStartCalendar = Calendar.getInstance();
        // The loop starts from now, so with a positive period it runs once, because now plus one
        // period is already in the future.
        do {
            nextStartCalendar.add(Calendar.HOUR, repeat_hours * 24);
        } while (nextStartCalendar.getTime().getTime() < curDate.getTime());
        nextTask.mStartDate = nextStartCalendar.getTime();
        nextTask.mTaskId = dbHelper.createTask(nextTask);
        // A negative id means no row was created, so no alarm is set.
        if (nextTask.mTaskId >= 0) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, BackupScheduleService.class);
            i.putExtra("taskid", nextTask.mTaskId);
            Log.d(TAG, "Created backup schedule, taskid = " + nextTask.mTaskId);
            // The task id is used as the request code, so each scheduled task gets its own
            // PendingIntent and does not replace another task's.
            PendingIntent pi = PendingIntent.getService(this, (int) nextTask.mTaskId, i, 0);

            Calendar currentDateTime = Calendar.getInstance();
            Calendar pickerDateTime = Calendar.getInstance();
            // Combines the date of mStartDate with the hour and minute of mStartTime; the
            // deprecated Date getters count years from 1900, hence the offset. Example: 14 days
            // ahead at 21:00.
            pickerDateTime.set(nextTask.mStartDate.getYear() + 1900, nextTask.mStartDate.getMonth(), nextTask.mStartDate.getDate(),
                    nextTask.mStartTime.getHours(), nextTask.mStartTime.getMinutes(), 0);
            long diff = pickerDateTime.getTimeInMillis() - currentDateTime.getTimeInMillis();
            // A target in the past or less than a second away fires one second from now instead.
            if (diff < 1000) {
                diff = 1000;
            }
            currentDateTime.setTimeInMillis(currentDateTime.getTimeInMillis() + diff);
            Log.d(TAG, "Backup schedule will start at " + currentDateTime.getTime());
            // RTC_WAKEUP wakes the device at that wall-clock time so the service can start.
            am.set(AlarmManager.RTC_WAKEUP, currentDateTime.getTimeInMillis(), pi);
            sendRefreshBroadcast();
        }
    }


    /**
     * Exports every contact from all accounts, from index 1 to the current count, with mHandler
     * receiving the result. With zero contacts the range is 1 to 0 and the size passed is 0. The
     * return value is always true and only means the export was started.
     */
    public Boolean backupContacts()
    {
            ContactsUtil contactsUtil = new ContactsUtil();
            contactsUtil.setContext(this);
            contactsUtil.setAccountAll(true);
            int count = contactsUtil.getContactsCount();
            int from = 1;
            int to = count;
            contactsUtil.setFromIndex(from);
            contactsUtil.setToIndex(to);
            String fileFormat = AppSharedPrefs.getScheduledBackupFileFormat(this);
            ExportContactsTask exportContactsTask = new ExportContactsTask(this, fileFormat, contactsUtil, to-from+1, false, mHandler);
            exportContactsTask.execute();
        return true;
    }

    /**
     * Runs saving and uploads off the main thread, because uploads, Wi-Fi waits and the
     * five-minute retry pauses block.
     */
    class SaveThread extends Thread {
        public SaveThread() {
        }

        public void run() {
            saveExportFile();
        }

        public void saveExportFile() {
            AppDBHelper dbHelper = AppDBHelper.Shared(BackupScheduleService.this);
            // If the task was deleted before the export finished, nothing is saved and no end
            // message is posted.
            ScheduleObject tmpTask = dbHelper.fetchTask(mTaskId);
            if (tmpTask != null) {
                mFileNamePrefix = AppSharedPrefs.getScheduledBackupPrefix(BackupScheduleService.this);
                int keepupBackups = AppSharedPrefs.getBackupKeepOldBackups(BackupScheduleService.this);
                Boolean savetoSD = AppSharedPrefs.getBackupSaveToSD(BackupScheduleService.this);
                int repeat_interval = AppSharedPrefs.getBackupInterval(BackupScheduleService.this);
                int repeat_frequency = AppSharedPrefs.getBackupFrequency(BackupScheduleService.this);
                Calendar keepupFromCalendar = Calendar.getInstance();
                String fileSuffix = "";
                // Zero means keep everything. Otherwise the cutoff is keepupBackups periods plus
                // one extra day before now. Example: daily with interval 0 and 3 kept gives 4
                // days, so backups dated earlier than four days ago are removed.
                if (keepupBackups != 0) {
                    int repeat_hours = 0;
                    if (repeat_frequency == 0) {
                        repeat_hours = (repeat_interval + 1) * keepupBackups;
                    } else {
                        repeat_hours = (repeat_interval + 1) * 7 * keepupBackups;
                    }
                    repeat_hours += 1;
                    keepupFromCalendar.add(Calendar.HOUR, (-1) * repeat_hours * 24);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    fileSuffix = sdf.format(keepupFromCalendar.getTime());
                    Log.d(TAG, "Have to delete old backups, suffix = " + fileSuffix);
                }
                // Starts empty rather than null so errors can be appended; backupEnd still treats
                // an empty text as success.
                mErrorMessage = "";
                ArrayList<File> sourceFiles = new ArrayList<File>();
                // Only one source file is passed, so the "(i of n)" naming in saveToSD and
                // uploadToCloud does not apply here.
                sourceFiles.add(new File(mExportFilePath));
                String errorMsg;
                if (savetoSD) {
                    errorMsg = saveToSD(sourceFiles, keepupBackups, keepupFromCalendar.getTime());
                    if (errorMsg != null) {
                        toastOnStatusBar(getString(R.string.error_save_backups), errorMsg);
                        addLog(errorMsg);
                        if (mErrorMessage == null) {
                            mErrorMessage = "";
                        }
                        if (mErrorMessage.length() > 0) {
                            mErrorMessage += "\n";
                        }
                        mErrorMessage += errorMsg;
                        // Stores the error through mTask at once and broadcasts, so the failure is
                        // visible before the uploads finish.
                        mTask.mErrorMessage = mErrorMessage;
                        AppDBHelper.Shared(BackupScheduleService.this).updateTaskStatus(mTask);
                        sendRefreshBroadcast();
                    }
                }
                Boolean uploadToDropbox = AppSharedPrefs.getBackupSaveToDropbox(BackupScheduleService.this);
                // At most two attempts, five minutes apart. Each attempt first saves the log so
                // far as the task description, so progress shows while the thread works, and stops
                // if the task row is gone.
                if (uploadToDropbox) {
                    int retry = 0;
                    errorMsg = null;
                    while (true) {
                        tmpTask = dbHelper.fetchTask(mTaskId);
                        if (tmpTask == null) {
                            break;
                        }
                        tmpTask.mDescription = logToString();
                        dbHelper.updateTaskStatus(tmpTask);
                        Log.d(TAG, "upload to Dropbox ");
                        String default_dropbox_path = AppSharedPrefs.getDropboxDefaultFolder(BackupScheduleService.this);
                        errorMsg = uploadToCloud(CloudStorageHelper.CLOUD_DROPBOX, sourceFiles, default_dropbox_path, keepupBackups, keepupFromCalendar.getTime());
                        if (errorMsg != null) {
                            toastOnStatusBar(getString(R.string.error_save_backups), errorMsg);
                            addLog(errorMsg);
                            Log.d(TAG, "upload to Dropbox fails. " + errorMsg);
                            retry += 1;
                            if (retry < 2) {
                                pause(5 * 60 * 1000);
                                continue;
                            }
                        }
                        break;
                    }
                    // Every failed attempt is logged and notified, but only the last attempt's
                    // error is added to mErrorMessage, so a success on the retry leaves no error.
                    if (errorMsg != null) {
                        if (mErrorMessage == null) {
                            mErrorMessage = "";
                        }
                        if (mErrorMessage.length() > 0) {
                            mErrorMessage += "\n";
                        }
                        mErrorMessage += errorMsg;
                    }
                }

                Boolean uploadToGoogleDrive = AppSharedPrefs.getBackupSaveToGoogleDrive(BackupScheduleService.this);
                // Same two-attempt pattern as the upload above, for the Google Drive folder.
                if (uploadToGoogleDrive) {
                    int retry = 0;
                    errorMsg = null;
                    while (true) {
                        tmpTask = dbHelper.fetchTask(mTaskId);
                        if (tmpTask == null) {
                            break;
                        }
                        tmpTask.mDescription = logToString();
                        dbHelper.updateTaskStatus(tmpTask);
                        Log.d(TAG, "upload to Google Drive");
                        String default_google_drive_path = AppSharedPrefs.getGoogleDriveDefaultFolder(BackupScheduleService.this);
                        errorMsg = uploadToCloud(CloudStorageHelper.CLOUD_GOOGLEDRIVE, sourceFiles, default_google_drive_path, keepupBackups, keepupFromCalendar.getTime());
                        if (errorMsg != null) {
                            toastOnStatusBar(getString(R.string.error_save_backups), errorMsg);
                            addLog(errorMsg);
                            Log.d(TAG, "upload to Google Drive fails. " + errorMsg);
                            retry += 1;
                            if (retry < 2) {
                                pause(5 * 60 * 1000);
                                continue;
                            }
                        }
                        break;
                    }
                    if (errorMsg != null) {
                        if (mErrorMessage == null) {
                            mErrorMessage = "";
                        }
                        if (mErrorMessage.length() > 0) {
                            mErrorMessage += "\n";
                        }
                        mErrorMessage += errorMsg;
                    }
                }

                Boolean uploadToBox = AppSharedPrefs.getBackupSaveToBox(BackupScheduleService.this);
                // Same two-attempt pattern again, for the Box folder.
                if (uploadToBox) {
                    int retry = 0;
                    errorMsg = null;
                    while (true) {
                        tmpTask = dbHelper.fetchTask(mTaskId);
                        if (tmpTask == null) {
                            break;
                        }
                        tmpTask.mDescription = logToString();
                        dbHelper.updateTaskStatus(tmpTask);
                        Log.d(TAG, "upload to Box");
                        String default_cloud_path = AppSharedPrefs.getBoxDefaultFolder(BackupScheduleService.this);
                        errorMsg = uploadToCloud(CloudStorageHelper.CLOUD_BOX, sourceFiles, default_cloud_path, keepupBackups, keepupFromCalendar.getTime());
                        if (errorMsg != null) {
                            toastOnStatusBar(getString(R.string.error_save_backups), errorMsg);
                            addLog(errorMsg);
                            Log.d(TAG, "upload to Box fails. " + errorMsg);
                            retry += 1;
                            if (retry < 2) {
                                pause(5 * 60 * 1000);
                                continue;
                            }
                        }
                        break;
                    }
                    if (errorMsg != null) {
                        if (mErrorMessage == null) {
                            mErrorMessage = "";
                        }
                        if (mErrorMessage.length() > 0) {
                            mErrorMessage += "\n";
                        }
                        mErrorMessage += errorMsg;
                    }
                }

                // Sending to mHandler moves completion back to the main thread, where backupEnd
                // runs after every destination has been tried.
                Message msg = new Message();
                msg.what = HANDLER_SAVE_END;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Sleeps the SaveThread; an interrupt is only printed, so it cuts the wait short without
         * stopping the thread. Always returns 0.
         */
        private int pause(int milliseconds) {
            try {
                Thread.sleep(milliseconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Copies each source file into the export folder, first deleting old backups dated before
         * keepupFromDate when pruning is on.
         */
        private String saveToSD(ArrayList<File> sourceFiles, int keepupBackups, Date keepupFromDate)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String fileSuffix = sdf.format(keepupFromDate);
            int fileNum = sourceFiles.size();
            String external_dir = AppSharedPrefs.getDefaultExportFolder(BackupScheduleService.this);
            File folder = new File(external_dir);
            // Falls back to the external storage root when the configured folder is not a
            // directory.
            if (!folder.isDirectory()) {
                folder = new File(CommonUtil.getExternalStoragePath());
            }
            if (keepupBackups != 0) {
                for (File file : folder.listFiles()) {
                    String filename = file.getName();
                    // Only plain, visible files that start with the prefix, are long enough for
                    // the prefix plus an 8-character date plus a 4-character extension, and end in
                    // .xls or .zip are candidates; names starting with LOST are skipped.
                    if (!filename.startsWith(".") && !filename.startsWith("LOST") && !file.isDirectory() && filename.startsWith(mFileNamePrefix) &&
                            filename.length() >= mFileNamePrefix.length() + 8 + 4 &&
                            (filename.endsWith(".xls") || filename.endsWith(".zip"))) {
                        // Takes the eight characters before the extension. In yyyyMMdd form,
                        // comparing the strings gives the same order as comparing the dates, so
                        // files dated on the cutoff day itself are kept.
                        String tmp_date = filename.substring(filename.length() - 8 - 4, filename.length() - 4);
                        if (tmp_date.compareTo(fileSuffix) < 0) {
                            Log.d(TAG, "Delete old backup " + file.getAbsolutePath());
                            file.delete();
                        }
                    }
                }
            }
            String[] destFiles = new String[fileNum];
            for (int fileNo = 0; fileNo < fileNum; fileNo++) {
                File srcFile = sourceFiles.get(fileNo);
                String sourceName = srcFile.getName();
                // The name is the prefix, an optional "(i of n)", an underscore, today's date as
                // yyyyMMdd and the last four characters of the source name, i.e. its extension.
                String destName = mFileNamePrefix;
                if (fileNum != 1) {
                    destName += String.format(Locale.US, "(%d of %d)", fileNo + 1, fileNum);
                }
                Date curDate = new Date();
                destName += "_";
                destName += sdf.format(curDate);
                destName += sourceName.substring(sourceName.length() - 4);
                File destFile = new File(folder, destName);
                // A second backup on the same day gets the same name, so the older file is deleted
                // first and replaced by the copy.
                destFile.delete();
                CommonUtil.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                destFiles[fileNo] = destFile.getAbsolutePath();
                // Recorded in the run's log, which ends up in the task description.
                addLog(String.format("Save backup to %s on your device.", destFile.getAbsolutePath()));
                Log.d(TAG, "Save backup to SD " + destFile.getAbsolutePath());
            }
            return null;
        }

        /**
         * Returns null when every file is uploaded, or an error text from the Wi-Fi check, session
         * setup, linking or the first failed upload. Old backups are pruned only after the session
         * and link succeed.
         */
        private String uploadToCloud(int cloudType, ArrayList<File> sourceFiles, String default_cloud_path, int keepupBackups, Date keepupFromDate)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String fileSuffix = sdf.format(keepupFromDate);
            int fileNum = sourceFiles.size();
            Boolean checkWifiSsid = AppSharedPrefs.getBackupUploadOnWiFi(BackupScheduleService.this);
            // With the Wi-Fi-only setting on, at most two checks are made, one minute apart, while
            // Wi-Fi is down. Once Wi-Fi is connected there is no retry: it passes if no SSID is
            // configured or the current SSID equals either configured one.
            if (checkWifiSsid) {
                String wifi_ssid_1 = "";
                String wifi_ssid_2 = "";
                wifi_ssid_1 = AppSharedPrefs.getConnectToWiFiSSID1(BackupScheduleService.this);
                wifi_ssid_2 = AppSharedPrefs.getConnectToWiFiSSID2(BackupScheduleService.this);
                int retry = 0;
                String current_ssid = null;
                Boolean check_success_ssid = false;
                do {
                    ConnectivityManager connManager = (ConnectivityManager) BackupScheduleService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI && mWifi.isConnected()) {
                        current_ssid = null;
                        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInf = wifiMan.getConnectionInfo();
                        if (wifiInf != null) {
                            current_ssid = wifiInf.getSSID();
                        }
                        // Two empty SSID settings mean any Wi-Fi network is accepted.
                        if (wifi_ssid_1.length() == 0 && wifi_ssid_2.length() == 0) {
                            check_success_ssid = true;
                            Log.d(TAG, "WiFi connected");
                        } else if (current_ssid != null && current_ssid.length() > 0) {
                            Log.d(TAG, "WiFi ssid " + current_ssid);
                            if (current_ssid.compareTo(wifi_ssid_1) == 0 || current_ssid.compareTo(wifi_ssid_2) == 0) {
                                check_success_ssid = true;
                                Log.d(TAG, "WiFi connected to " + current_ssid);
                            }
                        }
                    } else {
                        retry += 1;
                        if (retry < 2) {
                            Log.d(TAG, "WiFi disconnected, retry " + retry);
                            pause(60 * 1000);
                            continue;
                        }
                    }
                    break;
                } while (true);
                // Returns the localized error without touching the cloud; the caller's loop may
                // try again after five minutes.
                if (!check_success_ssid) {
                    return mContext.getString(R.string.backup_fail_wifi_disconnect);
                }
            }
            CloudStorageHelper cloudHelper = CloudStorageHelper.getCloudStorageHelper(cloudType, BackupScheduleService.this);
            // Any nonzero result from initSession or link ends the upload with the helper's last
            // error.
            int ret = cloudHelper.initSession();
            if (ret != 0) {
                return cloudHelper.mLastError;
            }
            ret = cloudHelper.link();
            if (ret != 0) {
                return cloudHelper.mLastError;
            }
            // The returned folder id is the upload target, while listing for pruning goes by the
            // path.
            String defaultFolderId = cloudHelper.createFolder(default_cloud_path);
            if (keepupBackups != 0) {
                ArrayList<CloudStorageFile> fileNames = cloudHelper.getFilesInFolder(default_cloud_path);
                for (CloudStorageFile tmpFileInfo : fileNames) {
                    if (!tmpFileInfo.isDir) {
                        String filename = tmpFileInfo.fileName;
                        // Same name and date rule as saveToSD, minus the hidden-file checks;
                        // matching files dated before the cutoff are deleted by id and logged.
                        if (filename.startsWith(mFileNamePrefix) &&
                                filename.length() >= mFileNamePrefix.length() + 8 + 4 &&
                                (filename.endsWith(".xls") || filename.endsWith(".zip"))) {
                            String tmp_date = filename.substring(filename.length() - 8 - 4, filename.length() - 4);
                            if (tmp_date.compareTo(fileSuffix) < 0) {
                                Log.d(TAG, "delete old file " + tmpFileInfo.fileName + " from " + cloudHelper.cloudName());
                                cloudHelper.deleteFile(tmpFileInfo.fileId);
                                addLog(String.format("Delete %s on %s.", tmpFileInfo.fileName, cloudHelper.cloudName()));
                            }
                        }
                    }
                }
            }
            for (int fileNo = 0; fileNo < fileNum; fileNo++) {
                File srcFile = sourceFiles.get(fileNo);
                String sourceName = srcFile.getName();
                String destName = mFileNamePrefix;
                // Builds the same name as saveToSD, so the local copy and every cloud copy share
                // one name.
                if (fileNum != 1) {
                    destName += String.format(Locale.US, "(%d of %d)", fileNo + 1, fileNum);
                }
                Date curDate = new Date();
                destName += "_";
                destName += sdf.format(curDate);
                destName += sourceName.substring(sourceName.length() - 4);
                ret = cloudHelper.uploadFile(srcFile, destName, defaultFolderId);
                // The first failed upload returns at once, so any remaining files are not
                // uploaded.
                if (ret != 0) {
                    return cloudHelper.getLastError();
                }
                Log.d(TAG, "Upload backup to " + cloudHelper.cloudName() + " " + default_cloud_path + "/" + destName);
                // The logged path is the folder path as the helper resolves it, followed by the
                // file name.
                addLog(String.format("Upload backup to %s on %s.", cloudHelper.realFolderPath(default_cloud_path) + destName, cloudHelper.cloudName()));
            }
            return null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so every case below and backupEnd run there.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    // Code 2 carries an error text in obj and ends the run without saving
                    // anything.
                    mErrorMessage = (String)msg.obj;
                    backupEnd();
                    break;
                case 3:
                    // Code 3 carries the exported file's path, which is also stored in
                    // preferences; the name is the last segment after '/'.
                    mExportFilePath = (String) msg.obj;
                    AppSharedPrefs.setExportFilePath(BackupScheduleService.this, mExportFilePath);
                    String[] fileNames = mExportFilePath.split("[/]");
                    mExportFileName = fileNames[fileNames.length-1];
                    File file = new File(mExportFilePath);
                    mExportFileLength = file.length();
                    // Cleared before SaveThread starts, which takes over mErrorMessage from here
                    // on.
                    mErrorMessage = null;
                    new SaveThread().start();
                    break;

                case HANDLER_SAVE_END:
                    backupEnd();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Prefixes each line with the current time in the default locale's short date format. A null
     * log adds nothing, though the list is still created.
     */
    public void addLog(String log) {
        if (mLogs == null) {
            mLogs = new ArrayList<String>();
        }
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat();
        String stringDate = sdf.format(curDate);
        if (log != null) {
            mLogs.add(stringDate + " " + log);
        }
    }

    /**
     * Joins the log lines with newlines and returns an empty string when nothing was logged, which
     * is what backupEnd and the upload loops store as the task description.
     */
    public String logToString() {
        String logString = "";
        if (mLogs == null) {
            return logString;
        }
        for (String log : mLogs) {
            if (logString.length() > 0) {
                logString += "\n";
            }
            logString += log;
        }
        return logString;
    }
}
