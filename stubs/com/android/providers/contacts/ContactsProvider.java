/*
 * The first path segment of the URI picks the table. Queries on raw contacts and data read from
 * views that add contact_id and account columns, and a trailing id in the URI becomes an _id
 * clause.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: raw contacts, their data rows and groups in SQLite, with the contacts view the app reads.
 * One raw contact makes one contact (contact_id is the raw contact's _id); deleting a raw contact
 * removes its data; a structured name row sets the raw contact's display name. It is not in the
 * app's manifest: the start runner and the tests register it.
 */
public class ContactsProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
                        + " contact_last_updated_timestamp INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                        + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                        + " data14 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, title TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, contact_last_updated_timestamp,"
                        + " _id AS name_raw_contact_id FROM raw_contacts WHERE deleted = 0");
                db.execSQL("CREATE VIEW raw_contacts_view AS SELECT *, _id AS contact_id FROM raw_contacts");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, data.raw_contact_id AS contact_id,"
                        + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (first.equals("raw_contacts") || first.equals("data") || first.equals("groups") || first.equals("contacts")) {
            return first;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Adds "_id = <id>" for a URI that ends in an id. */
    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String idClause = "_id = " + ContentUris.parseId(uri);
        return selection == null ? idClause : "(" + selection + ") AND " + idClause;
    }

    private void touch(SQLiteDatabase db, long rawContactId) {
        db.execSQL("UPDATE raw_contacts SET contact_last_updated_timestamp = ? WHERE _id = ?",
                new Object[] {System.currentTimeMillis(), rawContactId});
    }

    private void nameChanged(SQLiteDatabase db, ContentValues values, long rawContactId) {
        // Only data1 sets the name here, unlike the device's provider, which also builds a display
        // name from the given and family name parts.
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                    new Object[] {values.getAsString("data1"), rawContactId});
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String source = table.equals("raw_contacts") ? "raw_contacts_view" : table.equals("data") ? "data_view" : table;
        return mHelper.getReadableDatabase().query(source, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (table.equals("raw_contacts")) {
            values.put("contact_last_updated_timestamp", System.currentTimeMillis());
        }
        long id = db.insertOrThrow(table, null, values);
        if (table.equals("data")) {
            long rawContactId = values.getAsLong("raw_contact_id");
            nameChanged(db, values, rawContactId);
            touch(db, rawContactId);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Unlike the device's provider, an update here changes only the rows: a new structured
        // name does not reach display_name, and no last-updated time is set.
        return db.update(table, values, withId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String where = withId(uri, selection);
        // Rows are removed outright along with their data, whereas the device's provider only
        // marks a raw contact deleted unless the caller is a sync adapter.
        if (table.equals("raw_contacts") || table.equals("contacts")) {
            Cursor cursor = db.query("raw_contacts", new String[] {"_id"}, where, selectionArgs, null, null, null);
            int count = 0;
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                db.delete("data", "raw_contact_id = ?", new String[] {id});
                count += db.delete("raw_contacts", "_id = ?", new String[] {id});
            }
            cursor.close();
            return count;
        }
        if (table.equals("groups")) {
            Cursor cursor = db.query("groups", new String[] {"_id"}, where, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                db.delete("data", "mimetype = ? AND data1 = ?", new String[] {
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, cursor.getString(0)});
            }
            cursor.close();
        }
        if (table.equals("data")) {
            Cursor cursor = db.query("data", new String[] {"raw_contact_id"}, where, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                touch(db, cursor.getLong(0));
            }
            cursor.close();
        }
        return db.delete(table, where, selectionArgs);
    }

    /** A batch is applied whole or not at all, as the device's provider does. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, unlike the device's provider, which gives a MIME type for each
        // contacts URI.
        return null;
    }
}
