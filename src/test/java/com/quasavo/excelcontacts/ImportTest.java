/*
 * Robolectric tests that bring files into the address book through the Import tab. Files come
 * either from ExportTest.export or are written here with jxl or a FileWriter; each is chosen in
 * the device browser and imported by tapping Import, and a non-empty status line signals the end.
 * roundTrip exports, empties the book, imports again and compares TestContacts.describe output, so
 * a style passes only if every field it carries comes back unchanged. Other tests cover header
 * languages, the duplicates preference, a wrong zip password, an unrecognised CSV, a provider that
 * refuses a row, and a file handed in through an ACTION_VIEW intent.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** The Import tab, duplicates, import errors and an opened file: the five readers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    Context context;
    File exportFolder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        exportFolder = AppHost.prepare(context);
    }

    static ImportActivity importTab(Intent intent) {
        ExcelContactsActivity host = AppHost.launch(intent);
        // Tab index 1 is the import tab.
        host.mTabHost.setCurrentTab(1);
        return (ImportActivity) AppHost.startCurrentTab(host);
    }

    /** Picks the file in the device browser, which opens at the default export folder. */
    static void pick(ImportActivity tab, String name) {
        tab.findViewById(R.id.import_device).performClick();
        ListView files = (ListView) shadowOf(tab.mListDialog).getView();
        // Clicks every row whose title equals the name; a name that is not in the folder leaves
        // the selection unchanged.
        for (int n = 0; n < files.getAdapter().getCount(); n++)
            if (name.equals(((Map<?, ?>) files.getAdapter().getItem(n)).get("title")))
                shadowOf(files).performItemClick(n);
    }

    static String status(ImportActivity tab) {
        return ((TextView) tab.findViewById(R.id.import_status)).getText().toString();
    }

    /** Taps Import (giving the password when asked) and waits for the outcome. */
    static String runImport(final ImportActivity tab, String password) throws Exception {
        tab.findViewById(R.id.import_button).performClick();
        // Only when a password is given is the latest dialog treated as the password prompt; with
        // null, the import is expected to run without one.
        if (password != null) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.PasswordValue)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        AppHost.waitFor(() -> status(tab).length() > 0);
        return status(tab);
    }

    /** Exports the contacts in a style, empties the address book and imports the file back. */
    String roundTrip(String style, ContactObject... contacts) throws Exception {
        TestContacts.add(context, null, contacts);
        String path = ExportTest.export(style);
        TestContacts.util(context).removeAllContacts();
        ImportActivity tab = importTab(new Intent(Intent.ACTION_MAIN));
        pick(tab, new File(path).getName());
        // The status must report exactly as many imported contacts as were passed in, so an import
        // that drops a contact fails here before any field is compared.
        assertEquals(String.format(context.getString(R.string.import_done), contacts.length), runImport(tab, null));
        StringBuilder sb = new StringBuilder();
        for (ContactObject c : TestContacts.all(context))
            sb.append(TestContacts.describe(c)).append("\n\n");
        return sb.toString();
    }

    /**
     * Builds the expected side in the same form roundTrip returns, one description plus a blank
     * line per contact.
     */
    static String describe(ContactObject... contacts) {
        StringBuilder sb = new StringBuilder();
        for (ContactObject c : contacts)
            sb.append(TestContacts.describe(c)).append("\n\n");
        return sb.toString();
    }

    @Test
    public void excelStylesReadBackWhatTheyWrote() throws Exception {
        ContactObject jane = TestContacts.full("Jane", "Doe");
        ContactObject bob = ExportTest.phones("Bob", "Roe");
        // Bob is expected before Jane although Jane was added first, because the comparison
        // follows the order TestContacts.all gives after the import.
        assertEquals(describe(bob, jane), roundTrip("Backup", jane, bob));
        TestContacts.util(context).removeAllContacts();
        // The Separated comparison expects no photo, so the image is cleared from the expected
        // contact; the Backup run above keeps it because the zip carries it.
        jane.imageData = null;
        assertEquals(describe(bob, jane), roundTrip("Separated", jane, bob));
    }

    @Test
    public void eachLanguagesHeadersReadBackToTheirOwnFields() throws Exception {
        ContactObject jane = TestContacts.named("Jane", "Doe", null);
        jane.middleName = "Q";
        jane.middleNamePhonetic = "Kyu";
        LabelValueObject home = TestContacts.lv("Home", null);
        home.city = "Taipei";
        home.zip = "11111";
        LabelValueObject other = TestContacts.lv("Other", null);
        other.city = "Tainan";
        other.zip = "22222";
        // Two addresses with different labels test that each language's address headers come back
        // to the right label and field.
        jane.addresses = new LabelValueObject[] {home, other};
        for (String language : new String[] {"zh-Hant", "it"}) {
            AppSharedPrefs.setLanguage(context, language);
            // The language is the assertion message, so a failure names the language that broke.
            assertEquals(language, describe(jane), roundTrip("Separated", jane));
            TestContacts.util(context).removeAllContacts();
        }
    }

    @Test
    public void vcardReadsBackWhatItWrote() throws Exception {
        ContactObject jane = TestContacts.full("Jane", "Doe");
        assertEquals(describe(jane), roundTrip("VCF", jane));
    }

    @Test
    public void gmailCsvReadsBackAllItHolds() throws Exception {
        ContactObject jane = TestContacts.full("Jane", "Doe");
        String imported = roundTrip("Gmail", jane);
        // The fields are cleared only after the round trip has exported them, so the expected side
        // lacks what Gmail CSV does not read back.
        jane.socialProfiles = null;
        jane.imageData = null;
        assertEquals(describe(jane), imported);
    }

    /** What the Outlook layouts keep of the full contact. */
    static ContactObject outlookPart(boolean csv) {
        ContactObject full = TestContacts.full("Jane", "Doe");
        ContactObject c = TestContacts.named("Jane", "Doe", null);
        c.middleName = full.middleName;
        c.prefix = full.prefix;
        c.suffix = full.suffix;
        c.company = full.company;
        c.department = full.department;
        c.jobTitle = full.jobTitle;
        c.note = full.note;
        c.birthday = full.birthday;
        c.addresses = full.addresses;
        c.associatedDates = full.associatedDates;
        // Only phones 0, 1, 2 and 4 of the full contact come back; index 3 is not kept by these
        // layouts.
        c.phoneNumbers = new LabelValueObject[] {full.phoneNumbers[0], full.phoneNumbers[1], full.phoneNumbers[2], full.phoneNumbers[4]};
        // E-mails and the website come back labelled Other, whatever labels they were exported
        // with.
        c.emailAddresses = new LabelValueObject[] {TestContacts.lv("Other", "jane@acme.example"), TestContacts.lv("Other", "jane@home.example")};
        c.websiteURLs = new LabelValueObject[] {TestContacts.lv("Other", "https://jane.example/blog")};
        // The CSV layout keeps phonetic and related names, while the sheet layout keeps group
        // names instead.
        if (csv) {
            c.firstNamePhonetic = full.firstNamePhonetic;
            c.lastNamePhonetic = full.lastNamePhonetic;
            c.relatedNames = full.relatedNames;
        } else {
            c.groupNames = full.groupNames;
        }
        return c;
    }

    @Test
    public void outlookLayoutsReadBackTheirColumns() throws Exception {
        assertEquals(describe(outlookPart(false)), roundTrip("Outlook", TestContacts.full("Jane", "Doe")));
        TestContacts.util(context).removeAllContacts();
        assertEquals(describe(outlookPart(true)), roundTrip("Outlook.com", TestContacts.full("Jane", "Doe")));
    }

    @Test
    public void aFrenchHeadedSheetIsRead() throws Exception {
        NativePropertyObject names = new NativePropertyObject();
        File file = new File(exportFolder, "carnet.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Contacts", 0);
        // The header of each column comes from NativePropertyObject in French, so the file matches
        // what a French user's sheet would carry.
        int[] ids = {1, 3, 13, 24};
        for (int col = 0; col < ids.length; col++) {
            names.propertyNameID2Native(ids[col], "fr", null, 0);
            sheet.addCell(new Label(col, 0, names.getNativePropertyName()));
        }
        names.englishLabel2Native("Home", "fr");
        String home = names.getNativeLabelName();
        sheet.addCell(new Label(0, 1, "Marie"));
        sheet.addCell(new Label(1, 1, "Curie"));
        // One cell holds two labelled numbers separated by a newline, the same form Mixed export
        // writes.
        sheet.addCell(new Label(2, 1, home + ": 01 23 45\n" + names.getNativeLabelName() + ": 06 78"));
        sheet.addCell(new Label(3, 1, "09 99"));
        // The workbook must be written and closed before the browser lists the file and the import
        // reads it.
        workbook.write();
        workbook.close();

        ImportActivity tab = importTab(new Intent(Intent.ACTION_MAIN));
        pick(tab, "carnet.xls");
        runImport(tab, null);
        List<ContactObject> contacts = TestContacts.all(context);
        assertEquals(1, contacts.size());
        assertEquals("Curie", contacts.get(0).lastName);
        // All three numbers come back as Home phones, including the unlabelled "09 99" from the
        // last column.
        assertEquals("phone Home 01 23 45\nphone Home 06 78\nphone Home 09 99", TestContacts.values("phone", contacts.get(0).phoneNumbers, true));
    }

    /**
     * Wraps each card in BEGIN, VERSION 3.0 and END lines with CRLF endings; each card string must
     * already end in CRLF.
     */
    static File vcf(File folder, String name, String... cards) throws Exception {
        File file = new File(folder, name);
        FileWriter writer = new FileWriter(file);
        for (String card : cards)
            writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\n" + card + "END:VCARD\r\n");
        writer.close();
        return file;
    }

    @Test
    public void eachDuplicatesOptionAppliesToAnImport() throws Exception {
        File file = vcf(exportFolder, "jane.vcf", "N:Doe;Jane;;;\r\nTEL;TYPE=CELL:222\r\n");
        String[] options = {"merge", "overwrite", "skip", "new"};
        // Preference strings pair with the results of ContactsTest's numbered options: merge,
        // overwrite, skip, then new.
        String[] expected = {"111,222;", "222;", "111;", "111;222;"};
        for (int n = 0; n < options.length; n++) {
            // Each pass seeds Jane 111 again and removes everything at the end, so the passes do
            // not affect one another.
            TestContacts.add(context, null, TestContacts.named("Jane", "Doe", "111"));
            AppSharedPrefs.setDuplicatesMergeOption(context, options[n]);
            ImportActivity tab = importTab(new Intent(Intent.ACTION_MAIN));
            pick(tab, file.getName());
            runImport(tab, null);
            assertEquals(options[n], expected[n], ContactsTest.phonesOf(TestContacts.all(context)));
            TestContacts.util(context).removeAllContacts();
        }
    }

    @Test
    public void aWrongZipPasswordAndAFileWithoutContactsAddNothing() throws Exception {
        AppSharedPrefs.setPasswordProtected(context, true);
        AppSharedPrefs.setProtectedPasswordValue(context, "right");
        TestContacts.add(context, null, TestContacts.named("Jane", "Doe", "1"));
        // With password protection on, the exported VCF comes out as a zip locked with "right".
        String path = ExportTest.export("VCF");
        TestContacts.util(context).removeAllContacts();

        ImportActivity tab = importTab(new Intent(Intent.ACTION_MAIN));
        pick(tab, new File(path).getName());
        assertTrue(runImport(tab, "wrong").contains(context.getString(R.string.wrong_password)));
        assertEquals(0, TestContacts.all(context).size());

        File notes = new File(exportFolder, "notes.csv");
        FileWriter writer = new FileWriter(notes);
        // A CSV whose headers match no known layout must be rejected rather than imported as empty
        // contacts.
        writer.write("Day,Text\r\nMonday,Call Jane\r\n");
        writer.close();
        tab = importTab(new Intent(Intent.ACTION_MAIN));
        pick(tab, "notes.csv");
        assertTrue(runImport(tab, null).contains(context.getString(R.string.unknown_file_format)));
        assertEquals(0, TestContacts.all(context).size());

        tab = importTab(new Intent(Intent.ACTION_MAIN));
        pick(tab, new File(path).getName());
        // The same zip imports once the right password is given, which shows the earlier failure
        // was the password alone.
        runImport(tab, "right");
        assertEquals(1, TestContacts.all(context).size());
    }

    /** A provider that refuses a phone number "FAIL", as a device may refuse a row. */
    public static class RefusingProvider extends ContactsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only a row whose data1 value is "FAIL" is refused; every other row goes to the real
            // provider.
            if ("FAIL".equals(values.getAsString("data1")))
                throw new IllegalArgumentException("refused");
            return super.insert(uri, values);
        }
    }

    @Test
    public void aFailedAddAsksToContinueAndAnOpenedFileIsImported() throws Exception {
        // Replaces the provider under the contacts authority for this test only.
        Robolectric.setupContentProvider(RefusingProvider.class, "com.android.contacts");
        // With bulk insert off, Jane's refused phone row is expected to raise the continue dialog
        // while Bob still gets added.
        AppSharedPrefs.setEnableBulkInsert(context, false);
        File file = vcf(context.getFilesDir(), "opened.vcf", "N:Doe;Jane;;;\r\nTEL:FAIL\r\n", "N:Roe;Bob;;;\r\nTEL:2\r\n");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file arrives as an ACTION_VIEW intent, and the tab shows its name without using the
        // browser.
        intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
        final ImportActivity tab = importTab(intent);
        assertEquals("opened.vcf", ((TextView) tab.findViewById(R.id.import_file)).getText().toString());
        tab.findViewById(R.id.import_button).performClick();
        // Waits for the dialog whose message carries the provider's exception text.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("refused"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> status(tab).length() > 0);
        List<ContactObject> contacts = TestContacts.all(context);
        // Only Bob remains; Jane, whose row was refused, is not added.
        assertEquals(1, contacts.size());
        assertEquals("Roe", contacts.get(0).lastName);
    }
}
