/*
 * Robolectric tests that launch the main activity and drive the Export tab to write a file in each
 * style. Each file is then opened with jxl, zip4j or plain UTF-8 reading to check its name,
 * headers and cells. setUp takes the export folder from AppHost.prepare, and the name assertions
 * expect files there named after the style and today's date, optionally with a prefix. Preferences
 * set through AppSharedPrefs before an export (language, file prefix, merging duplicates,
 * password) change the headers, the number of records and the packaging. export, phones and sheet
 * are static so that ImportTest can build the files it reads back.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jConstants;

/** The Export tab and the five writers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    Context context;
    File exportFolder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        exportFolder = AppHost.prepare(context);
    }

    /**
     * Two of the three numbers share the Home label, so the Separated export has to tell repeated
     * labels apart (HomePhone, HomePhone2).
     */
    static ContactObject phones(String first, String last) {
        ContactObject c = TestContacts.named(first, last, null);
        c.phoneNumbers = new LabelValueObject[] {TestContacts.lv("Home", "555-0101"), TestContacts.lv("Home", "555-0102"),
                TestContacts.lv("Boat", "555-0104")};
        return c;
    }

    /** Export tab: picks the style, taps Export and waits for the file; returns its path. */
    static String export(String style) throws Exception {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        final ExportActivity tab = (ExportActivity) AppHost.startCurrentTab(host);
        ((Spinner) tab.findViewById(R.id.export_style)).setSelection(Arrays.asList(ExportActivity.STYLES).indexOf(style));
        tab.findViewById(R.id.export_button).performClick();
        // Non-empty status text is the only completion signal; both success and failure messages
        // end the wait.
        AppHost.waitFor(() -> ((TextView) tab.findViewById(R.id.export_status)).getText().length() > 0);
        return tab.mExportedFilePath;
    }

    static Sheet sheet(String path) throws Exception {
        return Workbook.getWorkbook(new File(path)).getSheet(0);
    }

    /**
     * Scans header row 0 and fails with the missing header's name, so a renamed column shows up in
     * the test report instead of as a wrong cell index.
     */
    static int column(Sheet sheet, String header) {
        for (int col = 0; col < sheet.getColumns(); col++)
            if (sheet.getCell(col, 0).getContents().equals(header))
                return col;
        throw new AssertionError("no column " + header);
    }

    /**
     * A two-digit year, month and day with no separators, matching the date part of exported file
     * names.
     */
    static String today() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    @Test
    public void mixedPutsEachLabelledValueOnALineOfOneCell() throws Exception {
        TestContacts.add(context, null, phones("Jane", "Doe"));
        String path = export("Mixed");
        assertEquals(new File(exportFolder, "Mixed_" + today() + ".xls").getPath(), path);
        Sheet sheet = sheet(path);
        // One header row plus one row for the single contact.
        assertEquals(2, sheet.getRows());
        assertEquals("Jane", sheet.getCell(column(sheet, "Firstname"), 1).getContents());
        // Mixed style writes "Label: value" pairs separated by newlines inside a single cell, in
        // the order the numbers were given.
        assertEquals("Home: 555-0101\nHome: 555-0102\nBoat: 555-0104", sheet.getCell(column(sheet, "Phonenumbers"), 1).getContents());
    }

    @Test
    public void separatedGivesEachLabelledValueItsOwnColumn() throws Exception {
        TestContacts.add(context, null, phones("Jane", "Doe"));
        Sheet sheet = sheet(export("Separated"));
        assertEquals("555-0101", sheet.getCell(column(sheet, "HomePhone"), 1).getContents());
        assertEquals("555-0102", sheet.getCell(column(sheet, "HomePhone2"), 1).getContents());
        assertEquals("555-0104", sheet.getCell(column(sheet, "BoatPhone"), 1).getContents());
    }

    @Test
    public void headersFollowTheAppLanguage() throws Exception {
        TestContacts.add(context, null, phones("Jane", "Doe"));
        AppSharedPrefs.setLanguage(context, "fr");
        Sheet sheet = sheet(export("Separated"));
        assertEquals("Jane", sheet.getCell(column(sheet, "Prénom"), 1).getContents());
        NativePropertyObject names = new NativePropertyObject();
        // The second header is fetched with the same NativePropertyObject call the app uses,
        // instead of hard-coding the French text. The column it names has to hold 555-0102, the
        // second Home number.
        names.propertyNameID2Native(24, "fr", null, 2);
        assertEquals("555-0102", sheet.getCell(column(sheet, names.getNativePropertyName()), 1).getContents());
    }

    @Test
    public void backupZipsTheSheetWithThePhotos() throws Exception {
        // The prefix is joined to the name with an underscore, giving "mine_Backup_<date>.zip".
        AppSharedPrefs.setFileNamePrefix(context, "mine");
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"));
        String path = export("Backup");
        assertEquals(new File(exportFolder, "mine_Backup_" + today() + ".zip").getPath(), path);
        File out = new File(context.getCacheDir(), "unzipped");
        // The Backup archive holds contacts.xls plus an images folder; the Image cell names the
        // photo file relative to that folder.
        new ZipFile(path).extractAll(out.getPath());
        assertTrue(new File(out, "images/photo1.jpg").isFile());
        Sheet sheet = sheet(new File(out, "contacts.xls").getPath());
        assertEquals("photo1.jpg", sheet.getCell(column(sheet, "Image"), 1).getContents());
        // Address parts are written as "Part: value" pairs separated by semicolons after the
        // label.
        assertTrue(sheet.getCell(column(sheet, "Addresses"), 1).getContents().startsWith("Home: Street: 1 Main St; City: Springfield"));
    }

    @Test
    public void outlookSheetHasTheFiftyOutlookColumns() throws Exception {
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"));
        Sheet sheet = sheet(export("Outlook"));
        // The Outlook sheet has a fixed layout: exactly the headers in
        // OutlookPropertyObject.outlookProperties, in that order, so its column constants can be
        // used as cell indexes.
        assertEquals(50, sheet.getColumns());
        assertEquals(Arrays.asList(new OutlookPropertyObject().outlookProperties).toString(),
                Arrays.toString(Arrays.stream(sheet.getRow(0)).map(jxl.Cell::getContents).toArray()));
        assertEquals("555-0101", sheet.getCell(OutlookPropertyObject.OUTLOOK_HOMEPHONE, 1).getContents());
        assertEquals("Springfield", sheet.getCell(OutlookPropertyObject.OUTLOOK_HOMECITY, 1).getContents());
    }

    @Test
    public void outlookHeadersNameTheirOwnFieldInEachLanguage() throws Exception {
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"));
        AppSharedPrefs.setLanguage(context, "ru");
        Sheet sheet = sheet(export("Outlook"));
        // The two Russian headers must differ, so each street column keeps its own line number in
        // the header.
        assertEquals("Улица 2 домадрес", sheet.getCell(OutlookPropertyObject.OUTLOOK_HOMESTREET2, 0).getContents());
        assertEquals("Улица 3 домадрес", sheet.getCell(OutlookPropertyObject.OUTLOOK_HOMESTREET3, 0).getContents());
        AppSharedPrefs.setLanguage(context, "pt");
        sheet = sheet(export("Outlook"));
        assertEquals("Categorias", sheet.getCell(OutlookPropertyObject.OUTLOOK_CATEGORIES, 0).getContents());
        assertEquals("Telefone principal", sheet.getCell(OutlookPropertyObject.OUTLOOK_PRIMARYPHONE, 0).getContents());
        assertEquals("Data de nascimento", sheet.getCell(OutlookPropertyObject.OUTLOOK_BIRTHDAY, 0).getContents());
    }

    @Test
    public void gmailCsvHasTheNumberedGroupsTheContactsNeed() throws Exception {
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"));
        String path = export("Gmail");
        assertTrue(path.endsWith("Gmail_" + today() + ".csv"));
        List<String[]> rows = ContactsUtil.parseCsv(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        List<String> header = Arrays.asList(rows.get(0));
        // The numbered Phone groups stop at the most phones any contact needs: the full contact
        // fills five, so there is no sixth group.
        assertTrue(header.contains("Phone 5 - Value"));
        assertFalse(header.contains("Phone 6 - Value"));
        assertEquals("Jane", rows.get(1)[header.indexOf("Given Name")]);
        // The fourth phone of the full contact carries the Boat label, and its type is written as
        // plain text.
        assertEquals("Boat", rows.get(1)[header.indexOf("Phone 4 - Type")]);
    }

    @Test
    public void outlookComCsvHasItsFiftySixColumnsInOrder() throws Exception {
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"));
        List<String[]> rows = ContactsUtil.parseCsv(new String(Files.readAllBytes(new File(export("Outlook.com")).toPath()), StandardCharsets.UTF_8));
        // Outlook.com CSV has a fixed header of 56 columns, indexed by the OUTLOOKCSV_ constants.
        assertEquals(56, rows.get(0).length);
        assertEquals("Title", rows.get(0)[OutlookPropertyObject.OUTLOOKCSV_TITLE]);
        assertEquals("Web Page", rows.get(0)[OutlookPropertyObject.OUTLOOKCSV_WEBPAGE]);
        // "John Doe" is expected in the Spouse column of the full contact's row.
        assertEquals("John Doe", rows.get(1)[OutlookPropertyObject.OUTLOOKCSV_SPOUSE]);
    }

    @Test
    public void vcfHoldsOneCardPerContact() throws Exception {
        TestContacts.add(context, null, TestContacts.full("Jane", "Doe"), phones("Bob", "Roe"));
        String text = new String(Files.readAllBytes(new File(export("VCF")).toPath()), StandardCharsets.UTF_8);
        // Split yields one more piece than there are markers, because the file starts with one,
        // e.g. two cards give ["", card1, card2], so length minus one is the card count.
        assertEquals(2, text.split("BEGIN:VCARD").length - 1);
        assertTrue(text.contains("VERSION:3.0\r\n"));
        // Lines end in CRLF, and a label outside the vCard types is written with an X- prefix.
        assertTrue(text.contains("TEL;TYPE=X-Boat:555-0104\r\n"));
    }

    @Test
    public void mergeDuplicatesWritesAContainedContactOnceAndAPasswordZips() throws Exception {
        AppSharedPrefs.setExportMergeDuplicates(context, true);
        AppSharedPrefs.setPasswordProtected(context, true);
        AppSharedPrefs.setProtectedPasswordValue(context, "pw");
        // The second Jane Doe has only 555-0101, which the first already holds, so merging drops
        // it and three contacts become two cards.
        TestContacts.add(context, null, phones("Jane", "Doe"), TestContacts.named("Jane", "Doe", "555-0101"), phones("Bob", "Roe"));
        String path = export("VCF");
        // With a password set, the VCF is wrapped in a zip instead of being written bare.
        assertTrue(path.endsWith(".zip"));
        ZipFile zip = new ZipFile(path);
        assertTrue(zip.isEncrypted());
        // Every entry must use AES, not just the archive as a whole.
        for (Object header : zip.getFileHeaders())
            assertEquals(Zip4jConstants.ENC_METHOD_AES, ((FileHeader) header).getEncryptionMethod());
        zip.setPassword("pw");
        File out = new File(context.getCacheDir(), "unzipped");
        zip.extractAll(out.getPath());
        String text = new String(Files.readAllBytes(new File(out, "contacts.vcf").toPath()), StandardCharsets.UTF_8);
        assertEquals(2, text.split("BEGIN:VCARD").length - 1);
    }

    @Test
    public void cancelLeavesNoFileAndNoContactsGiveAMessage() throws Exception {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        ExportActivity tab = (ExportActivity) AppHost.startCurrentTab(host);
        tab.findViewById(R.id.export_button).performClick();
        // With no contacts, the message appears straight after the tap, without any wait.
        assertEquals(context.getString(R.string.not_found_any_contacts), ((TextView) tab.findViewById(R.id.export_status)).getText().toString());

        // Three hundred contacts make a long export for the cancel tap to interrupt.
        ContactObject[] many = new ContactObject[300];
        for (int n = 0; n < many.length; n++)
            many[n] = phones("Name" + n, "Doe");
        TestContacts.add(context, null, many);
        host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        final ExportActivity tab2 = (ExportActivity) AppHost.startCurrentTab(host);
        tab2.findViewById(R.id.export_button).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> tab2.mTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The task can finish before its status text is posted, so the main looper is run before
        // the text is read.
        AppHost.idle();
        assertEquals(context.getString(R.string.export_cancelled), ((TextView) tab2.findViewById(R.id.export_status)).getText().toString());
        // A cancelled export must leave no file in the folder, neither complete nor partial.
        assertEquals(0, exportFolder.list().length);
    }
}
