/*
 * Robolectric tests for the cloud drives: linking and unlinking in Settings, uploading an export,
 * downloading into the Import tab, and helper return codes and open files. setUp points the cloud
 * helpers at a fresh temporary root and an account name through system properties. The assertions
 * then look for each drive's files under cloudRoot in a folder named for the drive. link marks a
 * drive as linked without the Settings screens. Helper calls are expected to return 0 on success
 * and non-zero on failure.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Uploads, downloads and linked accounts on the cloud drives (stand-ins keeping each drive as a folder tree). */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    Context context;
    File cloudRoot;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHost.prepare(context);
        cloudRoot = Files.createTempDirectory("cloud").toFile();
        System.setProperty("excelcontacts.cloud.root", cloudRoot.getPath());
        System.setProperty("excelcontacts.cloud.account", "jane@mail.example");
    }

    /**
     * Tab 2 of the host is the settings tab, hence the cast.
     */
    AppPreferencesActivity settings() {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        host.mTabHost.setCurrentTab(2);
        return (AppPreferencesActivity) AppHost.startCurrentTab(host);
    }

    static String summary(Activity settings, String key) {
        return String.valueOf(((AppPreferencesActivity) settings).findPreference(key).getSummary());
    }

    /** Taps the account entry; a linked account asks first, and Yes unlinks it. */
    void tapAndUnlink(AppPreferencesActivity settings, String key) {
        // Tapping a linked account opens a confirmation, and its positive button unlinks; the
        // summary must then be empty.
        SettingsTest.click(settings.findPreference(key));
        SettingsTest.latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("", summary(settings, key));
    }

    @Test
    public void eachCloudAccountLinksAndUnlinksInSettings() throws Exception {
        final AppPreferencesActivity settings = settings();
        SettingsTest.click(settings.findPreference("pref_key_dropbox_account_name"));
        // Pausing and resuming the tab lets the settings screen pick up the Dropbox sign-in before
        // the summary is checked.
        AppHost.lastTab.pause().resume();
        AppHost.waitFor(() -> summary(settings, "pref_key_dropbox_account_name").equals("jane@mail.example"));

        SettingsTest.click(settings.findPreference("pref_key_googledrive_account_name"));
        // Google Drive links through an account chooser started for result; the test answers it
        // with an account name.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jane@gmail.example");
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, chosen);
        AppHost.waitFor(() -> summary(settings, "pref_key_googledrive_account_name").equals("jane@gmail.example"));

        // Box links on the tap alone.
        SettingsTest.click(settings.findPreference("pref_key_box_account_name"));
        AppHost.waitFor(() -> summary(settings, "pref_key_box_account_name").equals("jane@mail.example"));

        tapAndUnlink(settings, "pref_key_dropbox_account_name");
        tapAndUnlink(settings, "pref_key_googledrive_account_name");
        tapAndUnlink(settings, "pref_key_box_account_name");
        // After unlinking, fresh helpers for all three drives must report not linked.
        for (int cloud : new int[] {1, 2, 4}) {
            CloudStorageHelper helper = CloudStorageHelper.getCloudStorageHelper(cloud, settings);
            helper.initSession();
            assertFalse(helper.cloudName(), helper.isLinked());
        }
    }

    @Test
    public void aFailedAccountFetchShowsItsMessage() throws Exception {
        AppPreferencesActivity settings = settings();
        SettingsTest.click(settings.findPreference("pref_key_dropbox_account_name"));
        // Deleting the token file after the tap makes the sign-in fail on resume. The test expects
        // the unlinked toast and an empty summary.
        new File(cloudRoot, "dropbox-tokens").delete();
        AppHost.lastTab.pause().resume();
        String refused = String.format(context.getString(R.string.fail_cloud_unlink), "Dropbox");
        AppHost.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", summary(settings, "pref_key_dropbox_account_name"));
    }

    /** Links the cloud as Settings does, without the screens. */
    void link(int cloud) {
        // 1 stores a Dropbox token, 2 stores a Google Drive account name, and any other value
        // authenticates a Box session with an empty callback.
        if (cloud == 1) {
            com.dropbox.core.android.Auth.startOAuth2Authentication(context, "key");
            AppSharedPrefs.setDropboxAccessToken(context, com.dropbox.core.android.Auth.getOAuth2Token());
        } else if (cloud == 2) {
            AppSharedPrefs.setGoogleDriveAccountName(context, "jane@gmail.example");
        } else {
            new com.box.androidsdk.content.models.BoxSession(context).authenticate(context, response -> { });
        }
    }

    /** Exports Mixed, then picks the cloud in the upload list; returns the exported file. */
    File exportAndUpload(String cloudName) throws Exception {
        // Adds one contact, exports from the first tab, and picks the named drive in the upload
        // choices. It waits for either the Uploaded status or a not-signed-in toast, so the
        // unlinked test ends too.
        TestContacts.add(context, null, ExportTest.phones("Jane", "Doe"));
        final ExportActivity tab = (ExportActivity) AppHost.startCurrentTab(AppHost.launch(new Intent(Intent.ACTION_MAIN)));
        tab.findViewById(R.id.export_button).performClick();
        AppHost.waitFor(() -> tab.mExportedFilePath != null);
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = choices.getListView();
        for (int n = 0; n < list.getAdapter().getCount(); n++)
            if (cloudName.equals(list.getAdapter().getItem(n)))
                shadowOf(choices).clickOnItem(n);
        AppHost.waitFor(() -> ((TextView) tab.findViewById(R.id.export_status)).getText().toString().startsWith("Uploaded")
                || ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("not signed in"));
        return new File(tab.mExportedFilePath);
    }

    @Test
    public void anExportIsUploadedIntoEachCloudsDefaultFolder() throws Exception {
        link(1);
        File exported = exportAndUpload("Dropbox");
        // With no default folder set, Dropbox uploads land in its root.
        assertArrayEquals(Files.readAllBytes(exported.toPath()), Files.readAllBytes(new File(cloudRoot, "dropbox/" + exported.getName()).toPath()));

        link(2);
        // A default folder path maps to nested folders under the drive's root.
        AppSharedPrefs.setGoogleDriveDefaultFolder(context, "/Backups/Contacts");
        exported = exportAndUpload("Google Drive");
        assertArrayEquals(Files.readAllBytes(exported.toPath()),
                Files.readAllBytes(new File(cloudRoot, "googledrive/Backups/Contacts/" + exported.getName()).toPath()));

        link(4);
        // Earlier exports are cleared from the local folder before the Box upload.
        for (File file : exported.getParentFile().listFiles())
            file.delete();
        // A one-byte file already sits under the name the export will take, Seped_ plus today's
        // date. The assertion expects the upload to replace its contents.
        File old = new File(cloudRoot, "box/Seped_" + ExportTest.today() + ".xls");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1});
        exported = exportAndUpload("Box");
        assertArrayEquals(Files.readAllBytes(exported.toPath()), Files.readAllBytes(old.toPath()));
    }

    @Test
    public void boxReportsUploadProgressInPercent() throws Exception {
        link(4);
        CloudStorageHelper box = CloudStorageHelper.getCloudStorageHelper(4, context);
        box.initSession();
        // A one-element array lets the lambda record the last progress value.
        final float[] progress = {0};
        box.setUploadProgressListener(percent -> progress[0] = percent);
        File file = new File(context.getCacheDir(), "a.vcf");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // The upload must return 0 and report 100 percent at the end.
        assertEquals(0, box.uploadFile(file, "a.vcf", "0"));
        assertEquals(100f, progress[0], 0.01f);
    }

    @Test
    public void anUnlinkedCloudSaysSo() throws Exception {
        // Nothing is linked here, so the export ends with the unlinked toast for Box.
        exportAndUpload("Box");
        assertEquals(String.format(context.getString(R.string.fail_cloud_unlink), "Box"), ShadowToast.getTextOfLatestToast());
    }

    static void clickRow(AlertDialog dialog, String title) {
        // Rows are matched on the "title" key fileRow writes, so a folder must be named with its
        // trailing "/".
        ListView files = (ListView) shadowOf(dialog).getView();
        for (int n = 0; n < files.getAdapter().getCount(); n++)
            if (title.equals(((Map<?, ?>) files.getAdapter().getItem(n)).get("title")))
                shadowOf(files).performItemClick(n);
    }

    @Test
    public void aFileInACloudFolderIsDownloadedAndImported() throws Exception {
        // These arrays are parallel: each cloud pairs with its import button and its folder under
        // cloudRoot.
        int[] clouds = {1, 2, 4};
        int[] buttons = {R.id.import_dropbox, R.id.import_googledrive, R.id.import_box};
        String[] folders = {"dropbox", "googledrive", "box"};
        for (int n = 0; n < clouds.length; n++) {
            link(clouds[n]);
            File folder = new File(cloudRoot, folders[n] + "/Shared");
            folder.mkdirs();
            ImportTest.vcf(folder, "team.vcf", "N:Roe;Bob;;;\r\nTEL:2\r\n");
            final ImportActivity tab = ImportTest.importTab(new Intent(Intent.ACTION_MAIN));
            tab.findViewById(buttons[n]).performClick();
            // The second wait checks that mListDialog has changed to a new showing dialog, the
            // subfolder's listing, because opening a row replaces the list.
            AppHost.waitFor(() -> tab.mListDialog != null && tab.mListDialog.isShowing());
            AlertDialog root = tab.mListDialog;
            clickRow(root, "Shared/");
            AppHost.waitFor(() -> tab.mListDialog != root && tab.mListDialog.isShowing());
            clickRow(tab.mListDialog, "team.vcf");
            // mFilePath is set once the download has delivered the file to the tab.
            AppHost.waitFor(() -> tab.mFilePath != null);
            assertTrue(ImportTest.runImport(tab, null).startsWith("1 contacts"));
            assertEquals("Roe", TestContacts.all(context).get(0).lastName);
            // Contacts are cleared so that the next round's first contact is the newly imported
            // one.
            TestContacts.util(context).removeAllContacts();
        }
    }

    @Test
    public void anUploadExtendsTheDefaultFolderPartsThatExist() throws Exception {
        link(2);
        link(4);
        AppSharedPrefs.setGoogleDriveDefaultFolder(context, "/Backups/Contacts");
        AppSharedPrefs.setBoxDefaultFolder(context, "/Backups/Contacts");
        new File(cloudRoot, "googledrive/Backups").mkdirs();
        new File(cloudRoot, "box/Backups").mkdirs();
        File exported = exportAndUpload("Google Drive");
        assertTrue(new File(cloudRoot, "googledrive/Backups/Contacts/" + exported.getName()).isFile());
        exported = exportAndUpload("Box");
        assertTrue(new File(cloudRoot, "box/Backups/Contacts/" + exported.getName()).isFile());
    }

    /**
     * Lists the drive's root to get a file entry with its id, which downloadFile needs.
     */
    static CloudStorageFile listed(CloudStorageHelper helper, String name) {
        for (CloudStorageFile file : helper.getFilesInFolder("/"))
            if (file.fileName.equals(name))
                return file;
        throw new AssertionError("not listed: " + name);
    }

    @Test
    public void aSuccessAfterAFailureReportsSuccess() throws Exception {
        link(2);
        link(4);
        File local = new File(context.getCacheDir(), "got.vcf");
        // A file id that does not exist must fail, and the next valid download must still return
        // 0, so one failure does not stick.
        CloudStorageFile missing = new CloudStorageFile();
        missing.fileId = "missing.vcf";
        CloudStorageHelper box = CloudStorageHelper.getCloudStorageHelper(4, context);
        box.initSession();
        new File(cloudRoot, "box").mkdirs();
        Files.write(new File(cloudRoot, "box/a.vcf").toPath(), new byte[] {1});
        CloudStorageFile present = listed(box, "a.vcf");
        assertTrue(box.downloadFile(missing, local.getPath()) != 0);
        assertEquals(0, box.downloadFile(present, local.getPath()));

        CloudStorageHelper drive = CloudStorageHelper.getCloudStorageHelper(2, context);
        drive.initSession();
        drive.link();
        new File(cloudRoot, "googledrive").mkdirs();
        Files.write(new File(cloudRoot, "googledrive/a.vcf").toPath(), new byte[] {1});
        present = listed(drive, "a.vcf");
        // Google Drive deletes follow the same pattern: a missing id fails, and then a present one
        // succeeds.
        assertTrue(drive.deleteFile("missing.vcf") != 0);
        assertEquals(0, drive.deleteFile(present.fileId));
    }

    @Test
    public void transfersCloseTheirLocalFiles() throws Exception {
        File file = new File(context.getCacheDir(), "a.vcf");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        int[] clouds = {1, 2, 4};
        String[] roots = {"/", "root", "0"};
        int before = 0;
        for (int round = 0; round < 6; round++) {
            if (round == 1)
                before = new File("/proc/self/fd").list().length;
            for (int n = 0; n < clouds.length; n++) {
                link(clouds[n]);
                CloudStorageHelper helper = CloudStorageHelper.getCloudStorageHelper(clouds[n], context);
                helper.initSession();
                helper.link();
                assertEquals(0, helper.uploadFile(file, "a.vcf", roots[n]));
                assertEquals(0, helper.downloadFile(listed(helper, "a.vcf"), new File(context.getCacheDir(), "b.vcf").getPath()));
            }
        }
        int leaked = new File("/proc/self/fd").list().length - before;
        assertTrue("open files grew by " + leaked, leaked < 5);
    }
}
