/*
 * Robolectric tests for the Settings tab, which is opened as tab 2 of the main activity after
 * contacts are registered. Preferences are clicked by calling their click listener directly, and
 * dialogs are then driven through their buttons. Each test checks both the value stored in
 * AppSharedPrefs and what the screen shows afterwards.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppPreferencesActivity settings;

    @Before
    public void setUp() {
        AppHost.registerContacts();
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        host.mTabHost.setCurrentTab(2);
        settings = (AppPreferencesActivity) AppHost.startCurrentTab(host);
    }

    static void click(Preference pref) {
        // Calls the listener directly instead of performing a view click, so pref must have a
        // click listener set or this throws a NullPointerException.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        AppHost.idle();
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void languageAppliesAtTheNextStart() {
        ((ListPreference) settings.findPreference("pref_key_language")).setValue("fr");
        assertEquals("fr", AppSharedPrefs.getLanguage(settings));
        assertEquals("Français", settings.findPreference("pref_key_language").getSummary().toString());
        AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // The choice takes effect only on the next launch, which copies it into
        // CommonUtil.forcedLanguage.
        assertEquals("fr", CommonUtil.forcedLanguage);
    }

    @Test
    public void passwordProtectionRefusesAnEmptyPasswordAndSendsAGivenOne() {
        Preference pref = settings.findPreference("pref_key_password_protected");
        click(pref);
        // Confirming with an empty password field must leave protection off.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(AppSharedPrefs.getPasswordProtected(settings));

        click(pref);
        ((EditText) latest().findViewById(R.id.PasswordValue)).setText("s3cret");
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(AppSharedPrefs.getPasswordProtected(settings));
        assertEquals("s3cret", AppSharedPrefs.getProtectedPasswordValue(settings));
        // A fresh Settings screen must show the box ticked and open a dialog whose positive button
        // sends the stored password as ACTION_SEND text.
        PreferenceActivity reopened = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) reopened.findPreference("pref_key_password_protected")).isChecked());
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("s3cret"));

        // With protection on, clicking again turns it off at once, with no dialog step.
        click(pref);
        assertFalse(AppSharedPrefs.getPasswordProtected(settings));
    }

    @Test
    public void defaultExportFolderIsChosenByBrowsing() {
        File root = new File(CommonUtil.getExternalStoragePath());
        new File(root, "Backups").mkdirs();
        // Pointing the default at the root makes the browser start there, so the new Backups
        // folder is one of its rows.
        AppSharedPrefs.setDefaultExportFolder(settings, root.getPath());
        click(settings.findPreference("pref_key_default_export_folder"));
        ListView folders = (ListView) shadowOf(latest()).getView();
        int row = -1;
        // The row is found by its "title" entry and row stays -1 if no row matches.
        for (int n = 0; n < folders.getAdapter().getCount(); n++)
            if (String.valueOf(((java.util.Map<?, ?>) folders.getAdapter().getItem(n)).get("title")).equals("Backups"))
                row = n;
        shadowOf(folders).performItemClick(row);
        AppHost.idle();
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming must store the absolute path and mirror it in the preference summary.
        assertEquals(new File(root, "Backups").getAbsolutePath(), AppSharedPrefs.getDefaultExportFolder(settings));
        assertEquals(AppSharedPrefs.getDefaultExportFolder(settings), settings.findPreference("pref_key_default_export_folder").getSummary());
    }

    @Test
    public void aboutEntriesOpenTheWebsiteAndMailAndShowTheVersion() {
        // No upgrade entry is shown, and the version entry reads "Ver " followed by
        // MainActivity.appVersion.
        assertNull(settings.findPreference("pref_key_upgrade_to_pro"));
        assertEquals("Ver " + MainActivity.appVersion, settings.findPreference("pref_key_app_version").getSummary());
        click(settings.findPreference("pref_key_app_website"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        click(settings.findPreference("pref_key_app_email"));
        assertEquals(Intent.ACTION_SEND, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
