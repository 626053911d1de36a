/*
 * Edits the scheduled contact backup. onCreate loads stored settings from AppSharedPrefs into
 * fields and widgets, checkbox listeners keep the Boolean fields in step with the user, and the
 * Save button writes everything back. Saving then removes pending tasks through AppDBHelper. When
 * the schedule is active it also creates one new task and sets an AlarmManager alarm that starts
 * BackupScheduleService with that task id. Cloud targets that CommonUtil disallows are hidden and
 * forced off, and the Wi-Fi choices appear only while at least one target is allowed. onCreate and
 * the save handler must agree on how spinner positions map to stored values.
 */
package com.quasavo.excelcontacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditScheduleActivity extends BaseActivity {
    /**
     * Widgets bound in onCreate. refreshControls enables or disables all eight together, and their
     * positions and text are read only when Save is pressed.
     */
    EditText mFileNamePrefixEditText;
    Spinner mStartatSpinner;
    Spinner mIntervalSpinner;
    Spinner mFrequencySpinner;
    Spinner mKeepOldBackupsSpinner;
    Spinner mWiFiSiteSpinner1;
    Spinner mWiFiSiteSpinner2;
    Spinner mFileFormatsSpinner;
    /**
     * Positions of each format in mFileFormatsSpinner, reassigned in onCreate to match the list
     * actually built. Mixed and Separated stay -1 when the list leaves them out.
     */
    private int mFileFormatBackup = 0;
    private int mFileFormatMixed = -1;
    private int mFileFormatSeparated = -1;
    private int mFileFormatVCF = 3;


    /**
     * Working copies of the checkbox states. They are loaded from AppSharedPrefs in onCreate,
     * changed by the listeners and written back only on Save, so Cancel discards them.
     * mActiveSchedule also decides whether refreshControls enables the schedule widgets.
     */
    Boolean mSaveToSD;
    Boolean mUploadToDropbox;
    Boolean mUploadToGoogleDrive;
    Boolean mUploadToBox;
    Boolean mUploadOnWiFi;
    Boolean mActiveSchedule;
    String mFileNamePrefix;

    /**
     * True unless all three cloud targets are disallowed. When false, the Wi-Fi rows are hidden,
     * the Wi-Fi spinners get no adapter and Save leaves the stored SSIDs as they were.
     */
    private Boolean mNeedWifi;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_schedule, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the schedule list without saving any edits made here.
        if (id == R.id.view_schedule_list) {
            Intent intent = new Intent().setClass(this, ScheduleActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs at the end of onCreate and on every toggle of the active checkbox. An inactive schedule
     * greys out the timing, prefix, Wi-Fi and format widgets, but the destination checkboxes stay
     * usable.
     */
    private void refreshControls() {
        if (mActiveSchedule) {
            mStartatSpinner.setEnabled(true);
            mIntervalSpinner.setEnabled(true);
            mFrequencySpinner.setEnabled(true);
            mKeepOldBackupsSpinner.setEnabled(true);
            mFileNamePrefixEditText.setEnabled(true);
            mWiFiSiteSpinner1.setEnabled(true);
            mWiFiSiteSpinner2.setEnabled(true);
            mFileFormatsSpinner.setEnabled(true);
        } else {
            mStartatSpinner.setEnabled(false);
            mIntervalSpinner.setEnabled(false);
            mFrequencySpinner.setEnabled(false);
            mKeepOldBackupsSpinner.setEnabled(false);
            mFileNamePrefixEditText.setEnabled(false);
            mWiFiSiteSpinner1.setEnabled(false);
            mWiFiSiteSpinner2.setEnabled(false);
            mFileFormatsSpinner.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale change it makes is in place when the layout
        // and strings below are loaded.
        if (CommonUtil.forcedLanguage != null)
            CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
        setContentView(R.layout.activity_editschedule);
        setTitle(getString(R.string.pref_title_backup_schedule));

        // Preferences are read before the widgets are bound, because each checkbox below is
        // initialised from these fields.
        mSaveToSD = AppSharedPrefs.getBackupSaveToSD(this);
        mUploadToDropbox = AppSharedPrefs.getBackupSaveToDropbox(this);
        mUploadToGoogleDrive = AppSharedPrefs.getBackupSaveToGoogleDrive(this);
        mUploadToBox = AppSharedPrefs.getBackupSaveToBox(this);
        mUploadOnWiFi = AppSharedPrefs.getBackupUploadOnWiFi(this);
        mActiveSchedule = AppSharedPrefs.getBackupScheduleActivated(this);

        mStartatSpinner = (Spinner)findViewById(R.id.spinner_start_at);
        mIntervalSpinner = (Spinner)findViewById(R.id.spinner_repeat_interval);
        mFrequencySpinner = (Spinner)findViewById(R.id.spinner_repeat_frequency);
        mKeepOldBackupsSpinner= (Spinner)findViewById(R.id.spinner_keep_old_backups);
        mFileNamePrefixEditText = (EditText)findViewById(R.id.edittext_filenameprefix);
        mFileNamePrefixEditText.setText(AppSharedPrefs.getScheduledBackupPrefix(getApplicationContext()));
        mWiFiSiteSpinner1 = (Spinner)findViewById(R.id.spinner_only_upload_wifi_site1);
        mWiFiSiteSpinner2 = (Spinner)findViewById(R.id.spinner_only_upload_wifi_site2);
        mFileFormatsSpinner = (Spinner)findViewById(R.id.spinner_file_formats);

        final CheckBox activeCheckBox = (CheckBox)findViewById(R.id.checkbox_activie_schedule);
        // setChecked comes before the listener is attached, so the initial state does not fire
        // onCheckedChanged.
        activeCheckBox.setChecked(mActiveSchedule);
        activeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mActiveSchedule = isChecked;
                // Re-enables or disables the schedule widgets as soon as the user toggles the
                // schedule.
                refreshControls();
            }
        });

        final CheckBox saveToSDCheckBox = (CheckBox)findViewById(R.id.checkbox_save_to_sd_card);
        saveToSDCheckBox.setChecked(mSaveToSD);
        saveToSDCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSaveToSD = isChecked;
            }
        });

        TextView titleTextView = (TextView)findViewById(R.id.upload_to_dropbox);
        // The shared title and summary strings take the service name as their format argument, so
        // each cloud row reuses the same text.
        titleTextView.setText(String.format(getString(R.string.title_upload_to_cloud),"Dropbox"));
        TextView summaryTextView = (TextView)findViewById(R.id.summary_upload_to_dropbox);
        summaryTextView.setText(String.format(getString(R.string.summary_upload_to_cloud),"Dropbox"));
        final CheckBox uploadToDropboxCheckBox = (CheckBox)findViewById(R.id.checkbox_upload_to_dropbox);
        uploadToDropboxCheckBox.setChecked(mUploadToDropbox);
        uploadToDropboxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUploadToDropbox = isChecked;
            }
        });

        RelativeLayout relLayout1 = (RelativeLayout)findViewById(R.id.dropbox_relativelayout_1);
        RelativeLayout relLayout2 = (RelativeLayout)findViewById(R.id.dropbox_relativelayout_2);
        // A disallowed target has its two rows hidden and its field forced false. Save then stores
        // false even if the checkbox was checked from the stored preference.
        if(CommonUtil.dontAllowDropbox) {
            relLayout1.setVisibility(View.GONE);
            relLayout2.setVisibility(View.GONE);
            mUploadToDropbox = false;
        }

        titleTextView = (TextView)findViewById(R.id.upload_to_googledrive);
        titleTextView.setText(String.format(getString(R.string.title_upload_to_cloud),"Google Drive"));
        summaryTextView = (TextView)findViewById(R.id.summary_upload_to_googledrive);
        summaryTextView.setText(String.format(getString(R.string.summary_upload_to_cloud),"Google Drive"));
        final CheckBox uploadToGoogleDriveCheckBox = (CheckBox)findViewById(R.id.checkbox_upload_to_googledrive);
        uploadToGoogleDriveCheckBox.setChecked(mUploadToGoogleDrive);
        uploadToGoogleDriveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUploadToGoogleDrive = isChecked;
            }
        });

        relLayout1 = (RelativeLayout)findViewById(R.id.googledrive_relativelayout_1);
        relLayout2 = (RelativeLayout)findViewById(R.id.googledrive_relativelayout_2);
        if(CommonUtil.dontAllowGoogleDrive) {
            relLayout1.setVisibility(View.GONE);
            relLayout2.setVisibility(View.GONE);
            mUploadToGoogleDrive = false;
        }

        titleTextView = (TextView)findViewById(R.id.upload_to_box);
        titleTextView.setText(String.format(getString(R.string.title_upload_to_cloud),getString(R.string.box)));
        summaryTextView = (TextView)findViewById(R.id.summary_upload_to_box);
        summaryTextView.setText(String.format(getString(R.string.summary_upload_to_cloud),getString(R.string.box)));
        final CheckBox uploadToBoxCheckBox = (CheckBox)findViewById(R.id.checkbox_upload_to_box);
        uploadToBoxCheckBox.setChecked(mUploadToBox);
        uploadToBoxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUploadToBox = isChecked;
            }
        });

        relLayout1 = (RelativeLayout)findViewById(R.id.box_relativelayout_1);
        relLayout2 = (RelativeLayout)findViewById(R.id.box_relativelayout_2);
        if(CommonUtil.dontAllowBox) {
            relLayout1.setVisibility(View.GONE);
            relLayout2.setVisibility(View.GONE);
            mUploadToBox = false;
        }

        mNeedWifi = true;
        // The Wi-Fi restriction only matters for uploads, so with no cloud target allowed, all
        // four Wi-Fi rows are hidden.
        if(CommonUtil.dontAllowBox && CommonUtil.dontAllowDropbox && CommonUtil.dontAllowGoogleDrive) {
            mNeedWifi = false;
            RelativeLayout relLayout = (RelativeLayout)findViewById(R.id.wifi_relativelayout_1);
            relLayout.setVisibility(View.GONE);
            relLayout = (RelativeLayout)findViewById(R.id.wifi_relativelayout_2);
            relLayout.setVisibility(View.GONE);
            relLayout = (RelativeLayout)findViewById(R.id.wifi_relativelayout_3);
            relLayout.setVisibility(View.GONE);
            relLayout = (RelativeLayout)findViewById(R.id.wifi_relativelayout_4);
            relLayout.setVisibility(View.GONE);
        }
        final CheckBox uploadOnWiFiCheckBox = (CheckBox)findViewById(R.id.checkbox_only_upload_on_wifi);
        uploadOnWiFiCheckBox.setChecked(mUploadOnWiFi);
        uploadOnWiFiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUploadOnWiFi = isChecked;
            }
        });

        final ArrayAdapter<CharSequence> startatAdapter = ArrayAdapter.createFromResource(this, R.array.startat, android.R.layout.simple_spinner_item);
        startatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStartatSpinner.setAdapter(startatAdapter);
        // The stored start time is hour times 100, so 1400 gives hour 14. Integer division drops
        // any minutes part.
        int startat = AppSharedPrefs.getBackupStartAt(this)/100;
        // With the schedule off, the stored hour is ignored and the current hour is offered as the
        // starting suggestion.
        if(mActiveSchedule == false) {
            Calendar cal = Calendar.getInstance();
            startat = cal.get(Calendar.HOUR_OF_DAY);
        }
        // spinner entries start at hour 1, so shift by one and wrap hour 0 to the last entry
        -- startat;
        // Worked examples: stored 1400 gives 14, then position 13; hour 0 gives -1, then position
        // 23.
        if(startat < 0)
            startat = 23;
        mStartatSpinner.setSelection(startat);
        // The selection listeners here and on the other spinners do nothing. Values are read from
        // the spinners only when Save is pressed.
        mStartatSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> intervalAdapter = ArrayAdapter.createFromResource(this, R.array.repeat_interval, android.R.layout.simple_spinner_item);
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIntervalSpinner.setAdapter(intervalAdapter);
        // The stored interval is a position in R.array.repeat_interval, so reordering that array
        // changes what saved schedules mean. Frequency and keep-old-backups below work the same
        // way.
        mIntervalSpinner.setSelection(AppSharedPrefs.getBackupInterval(this));
        mIntervalSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(this, R.array.repeat_frequency, android.R.layout.simple_spinner_item);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFrequencySpinner.setAdapter(frequencyAdapter);
        mFrequencySpinner.setSelection(AppSharedPrefs.getBackupFrequency(this));
        mFrequencySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> keepOldBackupsAdapter = ArrayAdapter.createFromResource(this, R.array.keep_old_backups, android.R.layout.simple_spinner_item);
        keepOldBackupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKeepOldBackupsSpinner.setAdapter(keepOldBackupsAdapter);
        mKeepOldBackupsSpinner.setSelection(AppSharedPrefs.getBackupKeepOldBackups(this));
        mKeepOldBackupsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Builds the format list and records where each format landed. selectedFormat stays 0
        // (Backup) unless the stored name matches a later entry.
        ArrayList<String> listformat = new ArrayList<String>();
        int selectedFormat = 0;
        int iIdx = 0;
        String sCurrentFormat = AppSharedPrefs.getScheduledBackupFileFormat(this);
        listformat.add(getString(R.string.property_backup));
        iIdx++;
        mFileFormatBackup = 0;
        // Mixed and Separated are offered only outside the lite build or after an upgrade to pro.
        // In the full list, Backup is 0, Mixed 1, Separated 2 and VCF 3; in the lite list, Backup
        // is 0 and VCF 1.
        if(!CommonUtil.isLite(this) || CommonUtil.upgradedToPro) {
            mFileFormatMixed = iIdx;
            listformat.add(getString(R.string.property_mixed));
            // The match ignores case, so a stored "mixed" still selects Mixed. In the lite list a
            // stored Mixed or Separated finds no entry and falls back to Backup.
            if(sCurrentFormat.compareToIgnoreCase("Mixed") == 0)
                selectedFormat = mFileFormatMixed;
            mFileFormatSeparated = ++iIdx;
            listformat.add(getString(R.string.property_separated));
            if(sCurrentFormat.compareToIgnoreCase("Separated") == 0)
                selectedFormat = mFileFormatSeparated;
            iIdx++;
        }
        // iIdx has been advanced past every entry added so far, so VCF always comes last: 3 in the
        // full list, 1 in the lite list.
        mFileFormatVCF = iIdx;
        listformat.add(getString(R.string.property_vcf));
        if(sCurrentFormat.compareToIgnoreCase("VCF") == 0)
            selectedFormat = mFileFormatVCF;

        ArrayAdapter<String> fileFormatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listformat);
        fileFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFileFormatsSpinner.setAdapter(fileFormatAdapter);
        mFileFormatsSpinner.setSelection(selectedFormat);

        if(mNeedWifi) {
            List<WifiConfiguration> netWorks;
            WifiManager wifiMgr=(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If this returns null, the loop is skipped and the spinners offer only the
            // any-network entry.
            netWorks=wifiMgr.getConfiguredNetworks();

            ArrayList<NetWorkObject> listNetWorks = new ArrayList<NetWorkObject>();
            // Position 0 holds the any-network placeholder. Save treats it as no restriction and
            // stores an empty SSID.
            NetWorkObject defWifi = new NetWorkObject();
            defWifi.setSSID(getString(R.string.any_wifi_network));
            listNetWorks.add(defWifi);
            int idx1 = 0;
            int idx2 = 0;
            String toWiFiSSID1 = AppSharedPrefs.getConnectToWiFiSSID1(this);
            String toWiFiSSID2 = AppSharedPrefs.getConnectToWiFiSSID2(this);
            if(netWorks != null) {
                for (int i = 0; i < netWorks.size(); i ++) {
                    WifiConfiguration wifi = netWorks.get(i);
                    NetWorkObject netObject = new NetWorkObject();
                    netObject.setSSID(wifi.SSID);
                    listNetWorks.add(netObject);
                    // Configured networks sit one position after their list index because of the
                    // placeholder. A stored SSID that is not found leaves position 0. If two
                    // entries match, the later one wins.
                    if(netObject.getSSID().compareTo(toWiFiSSID1) == 0)
                        idx1 = i + 1;
                    if(netObject.getSSID().compareTo(toWiFiSSID2) == 0)
                        idx2 = i + 1;
                }
            }
            ArrayAdapter<NetWorkObject> netWorksAdapter = new NetWorkListAdapter(this, android.R.layout.simple_spinner_item, listNetWorks);
            netWorksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mWiFiSiteSpinner1.setAdapter(netWorksAdapter);
            mWiFiSiteSpinner1.setSelection(idx1);
            // Both spinners share one adapter, so they show the same list with independent
            // selections.
            mWiFiSiteSpinner2.setAdapter(netWorksAdapter);
            mWiFiSiteSpinner2.setSelection(idx2);
        }
        Button cancel = (Button)findViewById(R.id.cancel);
        View.OnClickListener cancelButtonClickListener =
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closes without writing anything, which discards every change made on
                        // this screen.
                        finish();
                    }
                };
        cancel.setOnClickListener(cancelButtonClickListener);

        Button save = (Button)findViewById(R.id.save);
        View.OnClickListener saveButtonClickListener =
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Reverses the onCreate mapping: position 13 gives 14, and position 23
                        // gives 24, which wraps to 0.
                        int startat = mStartatSpinner.getSelectedItemPosition();
                        ++ startat;
                        if(startat >= 24)
                            startat = 0;
                        String prefix = mFileNamePrefixEditText.getText().toString();
                        prefix = prefix.trim();
                        // The trimmed prefix must be non-empty and must not equal one of these
                        // reserved names; the comparison is case-sensitive. A rejected prefix
                        // shows a toast and returns before anything is saved.
                        if(prefix.length() == 0 || prefix.compareTo("Mixed") == 0
                                || prefix.compareTo("Seped") == 0 || prefix.compareTo("Outlook") == 0
                                || prefix.compareTo("Gmail") == 0 || prefix.compareTo("VCF") == 0 || prefix.compareTo("Backup") == 0) {
                            Toast error = Toast.makeText(EditScheduleActivity.this, getString(R.string.invalid_backup_file_prefix), Toast.LENGTH_LONG);
                            error.show();
                            return;
                        }
                        // Settings are stored before any task work, so they stay saved even if
                        // task creation fails further down.
                        AppSharedPrefs.setScheduledBackupPrefix(EditScheduleActivity.this, prefix);
                        AppSharedPrefs.setBackupScheduleActivated(EditScheduleActivity.this, mActiveSchedule);
                        AppSharedPrefs.setBackupSaveToSD(EditScheduleActivity.this, mSaveToSD);
                        AppSharedPrefs.setBackupSaveToDropbox(EditScheduleActivity.this, mUploadToDropbox);
                        AppSharedPrefs.setBackupSaveToGoogleDrive(EditScheduleActivity.this, mUploadToGoogleDrive);
                        AppSharedPrefs.setBackupSaveToBox(EditScheduleActivity.this, mUploadToBox);
                        AppSharedPrefs.setBackupUploadOnWiFi(EditScheduleActivity.this, mUploadOnWiFi);
                        // Stored as hour times 100 to match the division in onCreate, so 14
                        // becomes 1400.
                        AppSharedPrefs.setBackupStartAt(EditScheduleActivity.this, startat * 100);
                        AppSharedPrefs.setBackupInterval(EditScheduleActivity.this, mIntervalSpinner.getSelectedItemPosition());
                        AppSharedPrefs.setBackupFrequency(EditScheduleActivity.this, mFrequencySpinner.getSelectedItemPosition());
                        AppSharedPrefs.setBackupKeepOldBackups(EditScheduleActivity.this, mKeepOldBackupsSpinner.getSelectedItemPosition());

                        // The -1 positions of formats left out of the list never equal a real
                        // position, so a lite build can only map to Backup or VCF. Any unmatched
                        // position also falls back to "Backup".
                        int iSelectedFormat = mFileFormatsSpinner.getSelectedItemPosition();
                        String sFormat = "Backup";
                        if(iSelectedFormat == mFileFormatMixed)
                            sFormat = "Mixed";
                        else if(iSelectedFormat == mFileFormatSeparated)
                            sFormat = "Separated";
                        else if(iSelectedFormat == mFileFormatVCF)
                            sFormat = "VCF";

                        AppSharedPrefs.setScheduledBackupFileFormat(EditScheduleActivity.this, sFormat);
                        // Skipped when the Wi-Fi rows are hidden, because the spinners then have
                        // no adapter and the stored SSIDs must not be overwritten.
                        if(mNeedWifi) {
                            if (mWiFiSiteSpinner1.getSelectedItemPosition() == 0)
                                AppSharedPrefs.setConnectToWiFiSSID1(EditScheduleActivity.this, "");
                            else {
                                NetWorkObject wifi = (NetWorkObject) mWiFiSiteSpinner1.getItemAtPosition(mWiFiSiteSpinner1.getSelectedItemPosition());
                                AppSharedPrefs.setConnectToWiFiSSID1(EditScheduleActivity.this, wifi.getSSID());
                            }
                            if (mWiFiSiteSpinner2.getSelectedItemPosition() == 0)
                                AppSharedPrefs.setConnectToWiFiSSID2(EditScheduleActivity.this, "");
                            else {
                                NetWorkObject wifi = (NetWorkObject) mWiFiSiteSpinner2.getItemAtPosition(mWiFiSiteSpinner2.getSelectedItemPosition());
                                AppSharedPrefs.setConnectToWiFiSSID2(EditScheduleActivity.this, wifi.getSSID());
                            }
                        }
                        // Old tasks are removed before the active check, so saving with the
                        // schedule off also clears them. Only ready and backing-up tasks are
                        // deleted; done tasks are kept.
                        AppDBHelper appDBHelper = AppDBHelper.Shared(EditScheduleActivity.this);
                        List<ScheduleObject> listSchedule = appDBHelper.fetchAllTasks();
                        for(int i = 0; i < listSchedule.size(); i ++) {
                            ScheduleObject scheduleObject = listSchedule.get(i);
                            if(scheduleObject.mStatus == ScheduleObject.StatusReady)
                                appDBHelper.deleteTask(scheduleObject.mTaskId);
                            if(scheduleObject.mStatus == ScheduleObject.StatusBackuping)
                                appDBHelper.deleteTask(scheduleObject.mTaskId);
                        }
                        // A disabled schedule stops here, after the pending tasks are removed, so
                        // no new task or alarm is created.
                        if (mActiveSchedule == false) {
                            Toast error = Toast.makeText(EditScheduleActivity.this, getString(R.string.backup_is_disabled), Toast.LENGTH_LONG);
                            error.show();
                            finish();
                            return;
                        }
                        // New tasks start ready, which the deletion pass above removes on
                        // the next save.
                        ScheduleObject so = new ScheduleObject();
                        // New tasks have empty names and descriptions; only the status, times and
                        // id matter to the scheduling code below.
                        so.mDescription = "";
                        so.mTaskName = "";
                        so.mStatus = ScheduleObject.StatusReady;
                        Calendar calendar = Calendar.getInstance();
                        // Only the hour and minute of this value are used, when the alarm time is
                        // built below; the date part is ignored.
                        calendar.set(1970, 1, 1, startat, 0, 0);
                        so.mStartTime = calendar.getTime();
                        so.mStartDate = new Date();
                        so.mModified = new Date();
                        Calendar curCal = Calendar.getInstance();
                        curCal.setTime(so.mStartDate);
                        Log.d("DEBUG", "Start at " + so.mStartTime.getHours() + ":" + so.mStartTime.getMinutes());
                        // The start date moves to tomorrow unless the current hour equals startat
                        // or startat - 1. With startat 14: at 13 or 14 it stays today; at 10 or at
                        // 15 it moves to tomorrow. With startat 0, it stays today only during hour
                        // 0.
                        if(curCal.get(Calendar.HOUR_OF_DAY) > startat || curCal.get(Calendar.HOUR_OF_DAY) < startat - 1) {
                            curCal.add(Calendar.HOUR, 24);
                            so.mStartDate = curCal.getTime();
                        }

                        // A negative id means the insert failed. The user is told, the screen
                        // closes and no alarm is set, though the settings are already stored.
                        so.mTaskId = appDBHelper.createTask(so);
                        if(so.mTaskId < 0) {
                            Toast error = Toast.makeText(EditScheduleActivity.this, getString(R.string.fail_create_task), Toast.LENGTH_LONG);
                            error.show();
                            finish();
                            return;
                        }
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(EditScheduleActivity.this, BackupScheduleService.class);
                        // The service reads the task from the database by this id.
                        intent.putExtra( "taskid", so.mTaskId);
                        Log.d("DEBUG", "Created backup schedule, taskid = " + so.mTaskId);

                        // The task id serves as the request code, so each task gets its own
                        // PendingIntent rather than reusing one with the same intent.
                        PendingIntent sender = PendingIntent.getService(EditScheduleActivity.this,(int)so.mTaskId, intent,0);
                        Calendar currentCal = Calendar.getInstance();
                        Calendar calTimer = Calendar.getInstance();
                        // Date.getYear counts from 1900, hence the +1900. The month, day, hour and
                        // minute come straight from the deprecated Date getters.
                        calTimer.set(so.mStartDate.getYear()+1900, so.mStartDate.getMonth(), so.mStartDate.getDate(), so.mStartTime.getHours(), so.mStartTime.getMinutes(), 0);

                        // Example: now 13:30, start date today and hour 14 give 1,800,000 ms. At
                        // 14:20 with hour 14 the difference is negative, so it is raised to 1000
                        // ms.
                        long timeTillSchedule = calTimer.getTimeInMillis() - currentCal.getTimeInMillis();
                        if(timeTillSchedule < 1000)
                            timeTillSchedule = 1000;
                        // Adds 10 seconds, so in the 13:30 example the alarm fires at 14:00:10. In
                        // the negative case it fires 11 seconds after saving.
                        timeTillSchedule += 10000;
                        // The delay is at most about one day plus a few seconds, roughly
                        // 86,400,000 ms, which fits in an int.
                        currentCal.add(Calendar.MILLISECOND, (int)timeTillSchedule);
                        Log.d("DEBUG", "Backup schedule will start at " + currentCal.getTime());

                        // A one-shot alarm that wakes the device at the computed wall-clock time.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, currentCal.getTimeInMillis(), sender);
                        Toast info = Toast.makeText(EditScheduleActivity.this, getString(R.string.backup_is_enabled), Toast.LENGTH_LONG);
                        info.show();

                        finish();
                    }
                };
        save.setOnClickListener(saveButtonClickListener);

        refreshControls();
    }

    /**
     * Adds no rendering of its own, so ArrayAdapter's default display, each item's toString in the
     * spinner text view, shows the networks.
     */
    public class NetWorkListAdapter extends ArrayAdapter<NetWorkObject>  {
        private int resourceId;
        private Context mContext;

        public NetWorkListAdapter(Context context, int textViewResourceId, List<NetWorkObject> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            mContext = context;
        }
    }

}
