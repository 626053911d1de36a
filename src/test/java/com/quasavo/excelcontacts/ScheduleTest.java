/*
 * Robolectric tests that drive the backup schedule from the screen to the background run. The
 * editor is reached through the Settings tab, and saving it writes preferences, stores a ready
 * task and arms an alarm for BackupScheduleService. Running that service with the alarm's own
 * intent performs the export, the Dropbox copy, the pruning of old files and the chaining of the
 * next task. Other tests cover the task list with its history menu and re-arming at boot. Each
 * test gets a prepared export folder and a temporary cloud root, and the shared database helper is
 * closed afterwards.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The backup schedule. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    Context context;
    File exportFolder;
    File cloudRoot;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Holds the folder that AppHost.prepare returns; the backup test seeds old AutoBackup
        // files here and expects the new backup here too.
        exportFolder = AppHost.prepare(context);
        cloudRoot = Files.createTempDirectory("cloud").toFile();
        // The backup test later looks for the Dropbox copy under this directory, at
        // cloudRoot/dropbox/<name>, so the property must be set before any service run.
        System.setProperty("excelcontacts.cloud.root", cloudRoot.getPath());
    }

    @After
    public void tearDown() {
        // Closes the shared helper after each test so its connection does not carry over into the
        // next test's fresh application.
        AppDBHelper.Shared(context).close();
    }

    static ShadowAlarmManager alarms(Context context) {
        // The shadow records every alarm set through the real AlarmManager, which lets tests read
        // each alarm's trigger time and the intent saved in its PendingIntent.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Settings: taps the backup schedule entry and starts the editor it asks for. */
    EditScheduleActivity openEditor() {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // Tab index 2 is Settings; StartTest checks that the tab order is Export, Import,
        // Settings.
        host.mTabHost.setCurrentTab(2);
        AppPreferencesActivity settings = (AppPreferencesActivity) AppHost.startCurrentTab(host);
        SettingsTest.click(settings.findPreference("pref_key_backup_schedule_activated"));
        // The preference starts the editor for a result, so the editor is built from that exact
        // intent and keeps whatever extras Settings put on it.
        Intent editor = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditScheduleActivity.class, editor).setup().get();
    }

    static List<ScheduleObject> tasks(Context context) {
        // Returns every stored task, whatever its status, so counts below include finished ones.
        return AppDBHelper.Shared(context).fetchAllTasks();
    }

    @Test
    public void savingTheEditorStoresThePrefsAndArmsOneReadyTask() {
        EditScheduleActivity editor = openEditor();
        ((CheckBox) editor.findViewById(R.id.checkbox_activie_schedule)).setChecked(true);
        ((Spinner) editor.findViewById(R.id.spinner_start_at)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.spinner_repeat_interval)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spinner_repeat_frequency)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spinner_keep_old_backups)).setSelection(3);
        ((Spinner) editor.findViewById(R.id.spinner_file_formats)).setSelection(3);
        ((CheckBox) editor.findViewById(R.id.checkbox_upload_to_box)).setChecked(true);
        EditText prefix = (EditText) editor.findViewById(R.id.edittext_filenameprefix);
        // Each of the three prefixes must be refused with the same toast, and the schedule must
        // stay off after every attempt.
        for (String refused : new String[] {"", "Mixed", "Backup"}) {
            prefix.setText(refused);
            editor.findViewById(R.id.save).performClick();
            assertEquals(context.getString(R.string.invalid_backup_file_prefix), ShadowToast.getTextOfLatestToast());
            assertFalse(AppSharedPrefs.getBackupScheduleActivated(context));
        }
        // A plain prefix is accepted, and this single save stores every choice made above.
        prefix.setText("Nightly");
        editor.findViewById(R.id.save).performClick();

        assertTrue(AppSharedPrefs.getBackupScheduleActivated(context));
        assertEquals("Nightly", AppSharedPrefs.getScheduledBackupPrefix(context));
        // Spinner index 2 is stored as 300, while the interval and frequency indices are stored
        // unchanged as 1.
        assertEquals(300, AppSharedPrefs.getBackupStartAt(context));
        assertEquals(1, AppSharedPrefs.getBackupInterval(context));
        assertEquals(1, AppSharedPrefs.getBackupFrequency(context));
        assertEquals(3, AppSharedPrefs.getBackupKeepOldBackups(context));
        // Format index 3 is stored as "VCF".
        assertEquals("VCF", AppSharedPrefs.getScheduledBackupFileFormat(context));
        assertTrue(AppSharedPrefs.getBackupSaveToBox(context));
        List<ScheduleObject> tasks = tasks(context);
        assertEquals(1, tasks.size());
        assertEquals(ScheduleObject.StatusReady, tasks.get(0).mStatus);
        // The alarm's PendingIntent must target the service and carry the new task's id as the
        // "taskid" extra, which is how the service later finds its task.
        Intent alarm = shadowOf(alarms(context).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BackupScheduleService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(tasks.get(0).mTaskId, alarm.getLongExtra("taskid", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void cancelKeepsEverythingAndSwitchingOffClearsReadyTasks() {
        EditScheduleActivity editor = openEditor();
        ((CheckBox) editor.findViewById(R.id.checkbox_activie_schedule)).setChecked(true);
        ((EditText) editor.findViewById(R.id.edittext_filenameprefix)).setText("Nightly");
        // Cancel discards the checkbox and prefix changes, so the schedule stays off and no task
        // is created.
        editor.findViewById(R.id.cancel).performClick();
        assertFalse(AppSharedPrefs.getBackupScheduleActivated(context));
        assertEquals(0, tasks(context).size());

        editor = openEditor();
        ((CheckBox) editor.findViewById(R.id.checkbox_activie_schedule)).setChecked(true);
        editor.findViewById(R.id.save).performClick();
        // The number of alarms after switching on is recorded so that switching off can be
        // compared against it.
        int armed = alarms(context).getScheduledAlarms().size();
        editor = openEditor();
        ((CheckBox) editor.findViewById(R.id.checkbox_activie_schedule)).setChecked(false);
        editor.findViewById(R.id.save).performClick();
        assertFalse(AppSharedPrefs.getBackupScheduleActivated(context));
        // Switching off removes the ready task from the database, while the shadow's alarm count
        // stays where it was.
        assertEquals(0, tasks(context).size());
        assertEquals(armed, alarms(context).getScheduledAlarms().size());
    }

    static String daysAgo(int days) {
        // Calendar.add rolls over month and year boundaries, so the result is a valid date in the
        // yyyyMMdd form used in AutoBackup file names.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    @Test
    public void theAlarmsServiceRunBacksUpUploadsCleansAndChains() throws Exception {
        TestContacts.add(context, null, ExportTest.phones("Jane", "Doe"));
        com.dropbox.core.android.Auth.startOAuth2Authentication(context, "key");
        AppSharedPrefs.setDropboxAccessToken(context, com.dropbox.core.android.Auth.getOAuth2Token());
        AppSharedPrefs.setBackupSaveToDropbox(context, true);
        AppSharedPrefs.setBackupKeepOldBackups(context, 1);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The run below uploads, so the shadow connectivity manager is set to report a connected
        // Wi-Fi network first.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two earlier backups, 40 days and 1 day old; with keep-old set to 1 and the run below,
        // only the 40-day file is expected to be removed.
        File older = new File(exportFolder, "AutoBackup_" + daysAgo(40) + ".xls");
        File newer = new File(exportFolder, "AutoBackup_" + daysAgo(1) + ".xls");
        older.createNewFile();
        newer.createNewFile();

        EditScheduleActivity editor = openEditor();
        ((CheckBox) editor.findViewById(R.id.checkbox_activie_schedule)).setChecked(true);
        ((Spinner) editor.findViewById(R.id.spinner_file_formats)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spinner_repeat_interval)).setSelection(3);
        ((Spinner) editor.findViewById(R.id.spinner_repeat_frequency)).setSelection(1);
        editor.findViewById(R.id.save).performClick();
        final long taskId = tasks(context).get(0).mTaskId;
        Intent alarm = shadowOf(alarms(context).getNextScheduledAlarm().operation).getSavedIntent();
        // The service is started with the same intent the alarm would deliver, using start id 1.
        // The work finishes later, so the test polls until the task is Done.
        Robolectric.buildService(BackupScheduleService.class, alarm).create().startCommand(0, 1);
        AppHost.waitFor(() -> AppDBHelper.Shared(context).fetchTask(taskId).mStatus == ScheduleObject.StatusDone);

        String name = "AutoBackup_" + daysAgo(0) + ".xls";
        File saved = new File(exportFolder, name);
        assertTrue(saved.isFile());
        // The local backup and its copy under cloudRoot/dropbox must match byte for byte.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(cloudRoot, "dropbox/" + name).toPath()));
        assertFalse(older.exists());
        assertTrue(newer.exists());
        ScheduleObject done = AppDBHelper.Shared(context).fetchTask(taskId);
        assertTrue(done.mDescription, done.mDescription.contains("Upload backup to /Apps/ExcelContacts/" + name + " on Dropbox."));
        List<ScheduleObject> tasks = tasks(context);
        assertEquals(2, tasks.size());
        // After one run there are two tasks, the finished one and a new one; the new one is
        // whichever id differs from taskId.
        ScheduleObject next = tasks.get(0).mTaskId == taskId ? tasks.get(1) : tasks.get(0);
        assertEquals(ScheduleObject.StatusReady, next.mStatus);
        ScheduledAlarm nextAlarm = alarms(context).getNextScheduledAlarm();
        assertEquals(next.mTaskId, shadowOf(nextAlarm.operation).getSavedIntent().getLongExtra("taskid", -1));
        // 27 days is 27 × 86,400,000 = 2,332,800,000 ms, so the chained alarm must fall well
        // beyond today.
        assertTrue(nextAlarm.triggerAtTime > System.currentTimeMillis() + 27L * 24 * 3600 * 1000);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(context.getString(R.string.succeed_save_backups),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // Delivering the same alarm again, with start id 2, for a task already Done must release
        // the wake lock and have the service stop itself.
        BackupScheduleService redelivered = Robolectric.buildService(BackupScheduleService.class, alarm).create().startCommand(0, 2).get();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(redelivered).isStoppedBySelf());
    }

    @Test
    public void theListShowsTasksAndLogsAndItsMenuDeletesHistory() {
        AppSharedPrefs.setBackupScheduleActivated(context, true);
        long day = 24L * 3600 * 1000;
        // Tasks aged 40, 5 and 0 days with statuses Done, Done and Ready, so each menu entry below
        // removes a known set.
        long[] ages = {40, 5, 0};
        int[] statuses = {ScheduleObject.StatusDone, ScheduleObject.StatusDone, ScheduleObject.StatusReady};
        for (int n = 0; n < ages.length; n++) {
            ScheduleObject task = new ScheduleObject();
            task.mTaskName = "";
            task.mStatus = statuses[n];
            task.mDescription = "log " + n;
            task.mStartDate = new Date(System.currentTimeMillis() - ages[n] * day);
            task.mStartTime = task.mStartDate;
            task.mModified = task.mStartDate;
            AppDBHelper.Shared(context).createTask(task);
        }
        // The "tabname" extra set to "schedule" must open on tab 2, and Settings then starts the
        // task list straight away.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("tabname", "schedule");
        ExcelContactsActivity host = AppHost.launch(intent);
        assertEquals(2, host.mTabHost.getCurrentTab());
        AppPreferencesActivity settings = (AppPreferencesActivity) AppHost.startCurrentTab(host);
        Intent list = shadowOf(settings).getNextStartedActivity();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, list).setup().get();
        ListView rows = (ListView) schedule.findViewById(R.id.listview);
        assertEquals(3, rows.getAdapter().getCount());
        StringBuilder texts = new StringBuilder();
        for (int n = 0; n < 3; n++)
            AppHost.texts(rows.getAdapter().getView(n, null, rows), texts);
        assertTrue(texts.toString(), texts.toString().contains(context.getString(R.string.schedule_status_ready)));
        assertTrue(texts.toString(), texts.toString().contains(context.getString(R.string.backup_success)));
        shadowOf(rows).performItemClick(0);
        // Tapping a row shows a dialog whose message is that row's "description" entry.
        assertEquals(((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("description"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Deleting history older than a month removes only the 40-day task: 3 rows become 2.
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.delete_schedule_history_1monthago));
        assertEquals(2, rows.getAdapter().getCount());
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.delete_schedule_history_all));
        // Deleting all history keeps the ready task, so one row remains and it is still Ready.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(ScheduleObject.StatusReady, tasks(context).get(0).mStatus);
    }

    @Test
    public void bootReArmsTheFirstReadyTaskOnly() {
        AppSharedPrefs.setBackupScheduleActivated(context, true);
        long day = 24L * 3600 * 1000;
        ScheduleObject task = new ScheduleObject();
        task.mTaskName = "";
        task.mStatus = ScheduleObject.StatusDone;
        task.mStartDate = new Date(System.currentTimeMillis() - day);
        task.mStartTime = task.mStartDate;
        task.mModified = new Date();
        AppDBHelper.Shared(context).createTask(task);
        // With only a finished task stored, the boot broadcast must arm no alarm.
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, alarms(context).peekNextScheduledAlarm());

        task.mStatus = ScheduleObject.StatusReady;
        task.mStartDate = new Date(System.currentTimeMillis() + 30 * day);
        task.mStartTime = task.mStartDate;
        // The same object is stored again as a new ready task 30 days ahead; createTask returns
        // the id that the alarm must carry.
        long taskId = AppDBHelper.Shared(context).createTask(task);
        new ServiceStarter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm alarm = alarms(context).getNextScheduledAlarm();
        assertEquals(taskId, shadowOf(alarm.operation).getSavedIntent().getLongExtra("taskid", -1));
        // The alarm must fire within 60,000 ms of the task's start date.
        assertTrue(new Date(alarm.triggerAtTime).toString(), Math.abs(alarm.triggerAtTime - task.mStartDate.getTime()) < 60000);
    }
}
