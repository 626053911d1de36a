/*
 * Robolectric tests of the contacts layer: each test seeds the address book through TestContacts,
 * then drives ContactsUtil directly or goes through the Settings tab, and checks what TestContacts
 * reads back. Before every test, setUp registers the contacts provider with AppHost and takes the
 * application context. Two static helpers are shared with ImportTest: phonesOf turns the phone
 * numbers into one compact string, and count gives the row count of a content URI.
 * importWithOption runs a single duplicate pass and then empties the contacts, so one test can
 * call it several times in a row.
 */
package com.quasavo.excelcontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The contacts side: reading and writing contacts, sort order and range, duplicates, deleting contacts and groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    Context context;
    /**
     * A named account with a type, so the delete test can tell contacts added under it from those
     * added with a null account.
     */
    static final ContactsAccount GOOGLE = new ContactsAccount("jane@gmail.example", "com.google");

    @Before
    public void setUp() {
        AppHost.registerContacts();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aContactWithEveryFieldKindIsReadBackWhole() {
        ContactObject written = TestContacts.full("Jane", "Doe");
        // A null account adds the contact outside any named account; the Settings test later lists
        // these under "Phone contacts".
        TestContacts.add(context, null, written);
        List<ContactObject> read = TestContacts.all(context);
        assertEquals(1, read.size());
        assertEquals(TestContacts.describe(written), TestContacts.describe(read.get(0)));
        // The expected text shows that fullName joins prefix, first, middle and last name and
        // suffix with single spaces.
        assertEquals("Dr. Jane Q Doe Jr.", read.get(0).fullName);
    }

    @Test
    public void contactsComeInTheChosenSortOrderAndRange() {
        TestContacts.add(context, null, TestContacts.named("Zed", "Adams", null), TestContacts.named("Amy", "Zulu", null),
                TestContacts.named("Bob", "Baker", null));
        ContactsUtil util = TestContacts.util(context);
        util.setSortType("lastname");
        // The range is 1-based and inclusive. By last name the order is Adams, Baker, Zulu, so
        // 2..3 selects Baker and Zulu, and getAContact(0) is the first contact inside the range.
        util.setFromIndex(2);
        util.setToIndex(3);
        assertEquals("Baker", util.getAContact(0).lastName);
        assertEquals("Zulu", util.getAContact(1).lastName);
        // Changing the sort keeps the range: by first name the order is Amy, Bob, Zed, so 2..3
        // gives Bob and Zed, and index 2 falls outside the range and returns null.
        util.setSortType("firstname");
        assertEquals("Bob", util.getAContact(0).firstName);
        assertEquals("Zed", util.getAContact(1).firstName);
        assertEquals(null, util.getAContact(2));
    }

    /**
     * Joins each contact's phone values with commas, ends each contact with a semicolon and drops
     * every space, e.g. a contact with 111 and 222 and then one with 333 give "111,222;333;", in
     * the order the list holds them.
     */
    static String phonesOf(List<ContactObject> contacts) {
        StringBuilder sb = new StringBuilder();
        for (ContactObject c : contacts)
            sb.append(TestContacts.values("", c.phoneNumbers, false).replace("\n", ",")).append(";");
        return sb.toString().replace(" ", "");
    }

    /**
     * Seeds Jane Doe (111) and Ann Other (333), then offers an incoming Jane Doe (222). A false
     * result from updateDuplicateRecord means the incoming contact was not absorbed and is added
     * as its own contact. The method returns the phones read back and removes all contacts, so the
     * next call starts from an empty book.
     */
    String importWithOption(int option) {
        TestContacts.add(context, null, TestContacts.named("Jane", "Doe", "111"), TestContacts.named("Ann", "Other", "333"));
        ContactsUtil util = TestContacts.util(context);
        util.setAccount(new ContactsAccount(null, null));
        util.setAccountAll(false);
        util.initKeyContacts();
        util.setDuplicatesMergeOption(option);
        util.saveContactBegin();
        ContactObject incoming = TestContacts.named("Jane", "Doe", "222");
        if (!util.updateDuplicateRecord(incoming, false))
            util.addAContact(incoming);
        // The phones are read only after saveContactEnd closes the bracket that saveContactBegin
        // opened.
        util.saveContactEnd();
        String phones = phonesOf(TestContacts.all(context));
        TestContacts.util(context).removeAllContacts();
        return phones;
    }

    @Test
    public void eachDuplicatesOptionTreatsAMatchingNameItsWay() {
        // Option 0 merges (111,222), 1 overwrites (222), 2 adds a new contact (111;222) and 3
        // skips (111). ImportTest's string options give the same four results, with "skip" and
        // "new" in the other order.
        assertEquals("333;111,222;", importWithOption(0));
        assertEquals("333;222;", importWithOption(1));
        assertEquals("333;111;222;", importWithOption(2));
        assertEquals("333;111;", importWithOption(3));
    }

    @Test
    public void aContainedContactIsFoundOnlyWhenAllItsValuesAreThere() {
        ContactsUtil util = TestContacts.util(context);
        ContactObject full = TestContacts.full("Jane", "Doe");
        ContactObject part = TestContacts.named("Jane", "Doe", "555-0101");
        // The middle name has to match the full contact's "Q" as well, or the first assertion
        // would fail on it.
        part.middleName = "Q";
        assertTrue(util.contactAContainsB(full, part));
        // Containment runs one way only: the full contact has values that the partial one lacks.
        assertFalse(util.contactAContainsB(part, full));
        part.phoneNumbers[0].value = "999";
        // A single differing value, a phone here or the first name below, is enough to make B no
        // longer contained in A.
        assertFalse(util.contactAContainsB(full, part));
        part.phoneNumbers[0].value = "555-0101";
        part.firstName = "Joan";
        assertFalse(util.contactAContainsB(full, part));
    }

    static int count(Context context, android.net.Uri uri) {
        // Queries every row of the URI and closes the cursor once the count has been taken.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Settings: delete, OK, pick the account of the given row, Next; waits for the work. */
    void deleteThroughSettings(String key, String accountName) throws Exception {
        ExcelContactsActivity host = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        // Tab index 2 is the settings tab.
        host.mTabHost.setCurrentTab(2);
        final AppPreferencesActivity settings = (AppPreferencesActivity) AppHost.startCurrentTab(host);
        SettingsTest.click(settings.findPreference(key));
        SettingsTest.latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the second dialog, the account list with an OK button, is showing.
        AppHost.waitFor(() -> SettingsTest.latest().findViewById(android.R.id.button1) != null
                && shadowOf(SettingsTest.latest()).getView() instanceof ListView);
        ListView accounts = (ListView) shadowOf(SettingsTest.latest()).getView();
        // Clicks every row whose title equals the account name; a name that matches no row clicks
        // nothing.
        for (int n = 0; n < accounts.getAdapter().getCount(); n++)
            if (accountName.equals(((java.util.Map<?, ?>) accounts.getAdapter().getItem(n)).get("title")))
                shadowOf(accounts).performItemClick(n);
        SettingsTest.latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both flags back at false is what marks the background delete as finished.
        AppHost.waitFor(() -> settings.wantDeleteContacts == false && settings.wantDeleteGroups == false);
    }

    @Test
    public void deleteAllContactsAndGroupsOfOneAccountInSettings() throws Exception {
        ContactObject local = TestContacts.named("Lou", "Local", "1");
        local.groupNames = new String[] {"Family"};
        ContactObject google = TestContacts.named("Gil", "Google", "2");
        google.groupNames = new String[] {"Team"};
        TestContacts.add(context, null, local);
        TestContacts.add(context, GOOGLE, google);

        deleteThroughSettings("pref_key_delete_all_contacts", GOOGLE.name);
        List<ContactObject> left = TestContacts.all(context);
        assertEquals(1, left.size());
        assertEquals("Lou", left.get(0).firstName);
        // Deleting Google's contacts leaves both groups, so deleting contacts does not remove
        // groups.
        assertEquals(2, count(context, ContactsContract.Groups.CONTENT_URI));

        // "Phone contacts" is the row title for contacts added with a null account.
        deleteThroughSettings("pref_key_delete_all_groups", "Phone contacts");
        assertEquals(1, count(context, ContactsContract.Groups.CONTENT_URI));
        // Lou survives, but his membership in the deleted group is gone.
        assertEquals(0, TestContacts.all(context).get(0).groupNames.length);
    }
}
