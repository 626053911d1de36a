/*
 * Builds sample contacts, saves them through ContactsUtil and reads them back, then turns each
 * contact into text so tests can compare what went in with what came out. add wraps its adds in
 * saveContactBegin and saveContactEnd. all runs genSortedContacts before it reads contacts by
 * index. describe prints blank and missing values the same way and sorts multi-valued fields, so
 * two contacts match whatever order their values were stored in.
 */
package com.quasavo.excelcontacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Contacts for the tests, and a canonical text of a contact to compare them by. */
public class TestContacts {
    static LabelValueObject lv(String label, String value) {
        return new LabelValueObject(label, value);
    }

    static ContactObject named(String first, String last, String phone) {
        ContactObject c = new ContactObject();
        c.firstName = first;
        c.lastName = last;
        // A null phone leaves phoneNumbers null rather than an empty array; a given phone becomes
        // one entry labelled Mobile.
        c.phoneNumbers = phone == null ? null : new LabelValueObject[] {lv("Mobile", phone)};
        return c;
    }

    /** A contact with every field kind, labels standard and custom. */
    static ContactObject full(String first, String last) {
        ContactObject c = named(first, last, null);
        c.middleName = "Q";
        c.prefix = "Dr.";
        c.suffix = "Jr.";
        c.firstNamePhonetic = "Jayn";
        c.middleNamePhonetic = "Kyu";
        c.lastNamePhonetic = "Doh";
        c.nickName = "JD";
        c.company = "Acme";
        c.department = "R&D";
        c.jobTitle = "Engineer";
        c.note = "Met at the fair, 2019";
        c.groupNames = new String[] {"Friends", "Work"};
        c.birthday = ContactsUtil.parseDate("1980-04-02", ContactsUtil.DATE_FORMAT);
        // Two numbers share the Home label, so a label appears more than once in the list.
        c.phoneNumbers = new LabelValueObject[] {lv("Home", "555-0101"), lv("Home", "555-0102"), lv("Mobile", "555-0103"),
                lv("Boat", "555-0104"), lv("Workfax", "555-0105")};
        c.emailAddresses = new LabelValueObject[] {lv("Work", "jane@acme.example"), lv("Home", "jane@home.example")};
        c.websiteURLs = new LabelValueObject[] {lv("Blog", "https://jane.example/blog")};
        c.associatedDates = new LabelValueObject[] {lv("Anniversary", "2005-06-07")};
        c.relatedNames = new LabelValueObject[] {lv("Spouse", "John Doe")};
        // An address keeps its parts in the street to country fields and has a null value;
        // values() spots it by its street or city.
        LabelValueObject home = lv("Home", null);
        home.street = "1 Main St";
        home.city = "Springfield";
        home.state = "IL";
        home.zip = "62701";
        home.country = "USA";
        c.addresses = new LabelValueObject[] {home};
        LabelValueObject im = lv("Work", "jane.doe");
        im.service = "Skype";
        c.IMIDs = new LabelValueObject[] {im};
        c.socialProfiles = new LabelValueObject[] {lv("Twitter", "@janedoe")};
        // describe prints these bytes with Arrays.toString, so a photo matches only if it comes
        // back byte for byte.
        c.imageData = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        return c;
    }

    static String text(String value) {
        // Null, empty and blank all give "", so a field saved blank that comes back null still
        // compares equal; "  Acme " gives "Acme".
        return value == null || value.trim().isEmpty() ? "" : value.trim();
    }

    /**
     * Each item becomes one line of kind, label, service and value, such as "phone Home 555-0101".
     * The lines are sorted and joined with newlines, so the stored order does not matter, and a
     * null array gives "".
     */
    static String values(String kind, LabelValueObject[] values, boolean withLabels) {
        List<String> lines = new ArrayList<String>();
        for (LabelValueObject v : values == null ? new LabelValueObject[0] : values) {
            // An item with a street or city counts as an address and prints its five parts joined
            // by slashes, such as "1 Main St/Springfield/IL/62701/USA"; any other item prints its
            // value.
            String value = v.street != null || v.city != null ? text(v.street) + "/" + text(v.city) + "/" + text(v.state) + "/"
                    + text(v.zip) + "/" + text(v.country) : text(v.value);
            // A service, when set, goes between the label and the value, as in "im Work Skype
            // jane.doe".
            lines.add(kind + " " + (withLabels ? text(v.label) + " " : "") + (v.service == null ? "" : v.service + " ") + value);
        }
        Collections.sort(lines);
        return String.join("\n", lines);
    }

    /** The contact as text: names, single fields, sorted values with labels, groups, photo. */
    static String describe(ContactObject c) {
        // The array is cloned before sorting, so the contact's own groupNames keeps its order.
        String[] groups = c.groupNames == null ? new String[0] : c.groupNames.clone();
        Arrays.sort(groups);
        // Every field gets its own line even when it is empty, so a value that is missing on one
        // side shows up as a differing line.
        return String.join("\n", "name " + text(c.prefix) + "|" + text(c.firstName) + "|" + text(c.middleName) + "|" + text(c.lastName)
                        + "|" + text(c.suffix),
                "phonetic " + text(c.firstNamePhonetic) + "|" + text(c.middleNamePhonetic) + "|" + text(c.lastNamePhonetic),
                "nick " + text(c.nickName), "org " + text(c.company) + "|" + text(c.department) + "|" + text(c.jobTitle),
                "note " + text(c.note), "birthday " + ContactsUtil.formatDate(c.birthday, ContactsUtil.DATE_FORMAT),
                "groups " + String.join(",", groups), values("phone", c.phoneNumbers, true), values("email", c.emailAddresses, true),
                values("web", c.websiteURLs, true), values("date", c.associatedDates, true), values("relation", c.relatedNames, true),
                values("address", c.addresses, true), values("im", c.IMIDs, true), values("social", c.socialProfiles, true),
                "photo " + (c.imageData == null ? "" : Arrays.toString(c.imageData)));
    }

    static ContactsUtil util(Context context) {
        ContactsUtil util = new ContactsUtil();
        util.setContext(context);
        return util;
    }

    static void add(Context context, ContactsAccount account, ContactObject... contacts) {
        ContactsUtil util = util(context);
        // When an account is given it is set and setAccountAll(false) is called before saving; a
        // null account leaves both settings as they are.
        if (account != null) {
            util.setAccount(account);
            util.setAccountAll(false);
        }
        // Any nonzero result from addAContact throws at once with the util's error message, and
        // saveContactEnd is then never reached.
        util.saveContactBegin();
        for (ContactObject c : contacts)
            if (util.addAContact(c) != 0)
                throw new AssertionError(util.getErrorMessage());
        util.saveContactEnd();
    }

    /** Every contact of the device, in display-name order. */
    static List<ContactObject> all(Context context) {
        ContactsUtil util = util(context);
        // This must run first, because getContactsCount and getAContact(i) below read the contacts
        // by index.
        util.genSortedContacts();
        List<ContactObject> contacts = new ArrayList<ContactObject>();
        for (int i = 0; i < util.getContactsCount(); i++)
            contacts.add(util.getAContact(i));
        return contacts;
    }
}
