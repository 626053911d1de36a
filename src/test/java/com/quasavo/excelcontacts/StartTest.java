/*
 * Robolectric tests for app start: the first launch with its tabs, stored defaults and access
 * request; a shared vCard that must open the Import tab; and the set-up that follows the
 * permission check. Contacts are registered before each test.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        AppHost.registerContacts();
    }

    @Test
    public void firstStartShowsThreeTabsStoresDefaultsAndAsksForAccess() {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // Falls back to an empty string when no dialog was shown, so a failed assertion still
        // reports a readable message.
        String rationale = ShadowAlertDialog.getShownDialogs().isEmpty() ? ""
                : String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getMessage());
        assertTrue(rationale, rationale.contains("Read Contacts"));
        assertEquals(3, host.getTabWidget().getTabCount());
        StringBuilder tabs = new StringBuilder();
        AppHost.texts(host.getTabWidget(), tabs);
        assertEquals("Export\nImport\nSettings\n", tabs.toString());
        // The first launch stores "/" as the default folder for Dropbox, Google Drive and Box.
        assertEquals("/", AppSharedPrefs.getDropboxDefaultFolder(host));
        assertEquals("/", AppSharedPrefs.getGoogleDriveDefaultFolder(host));
        assertEquals("/", AppSharedPrefs.getBoxDefaultFolder(host));
        assertEquals(ExportActivity.class, AppHost.startCurrentTab(host).getClass());
    }

    @Test
    public void sharedFileIsCopiedAndOpensTheImportTab() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getFilesDir(), "friends.vcf");
        FileWriter writer = new FileWriter(shared);
        writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nEND:VCARD\r\n");
        writer.close();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ExcelContactsActivity host = AppHost.launch(intent);

        assertEquals(1, host.mTabHost.getCurrentTab());
        String imported = AppHost.currentTabIntent(host).getStringExtra("importedFilePath");
        assertTrue(imported, imported.endsWith("excelcontacts.tmp/friends.vcf"));
        assertTrue(new File(imported).length() == shared.length());
        Activity tab = AppHost.startCurrentTab(host);
        assertEquals("friends.vcf", ((TextView) tab.findViewById(R.id.import_file)).getText().toString());
    }

    /** A launcher that counts the calls of the set-up that follows the permission check. */
    public static class CountingLauncher extends ExcelContactsActivity {
        /**
         * Counts calls to onPermissionRequestCallBack, which is overridden so the real set-up does
         * not run.
         */
        int callbacks;

        @Override
        public void onPermissionRequestCallBack() {
            callbacks++;
        }
    }

    @Test
    public void theSetUpAfterThePermissionCheckRunsWhenDeclinedOrAlreadyGranted() {
        CountingLauncher declined = Robolectric.buildActivity(CountingLauncher.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(1, declined.callbacks);

        // With the permissions already granted, set-up must run the follow-up once, with no dialog
        // to answer.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.PERMISSIONS);
        assertEquals(1, Robolectric.buildActivity(CountingLauncher.class).setup().get().callbacks);
    }
}
