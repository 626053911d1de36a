package com.quasavo.excelcontacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The app's core: reads and writes the device's contacts through ContactsContract, and turns them
 * into and out of the export formats (Excel Mixed/Separated/Backup, Outlook Excel, Gmail CSV,
 * Outlook.com CSV and vCard). Contacts are addressed by their position in the sorted list, from
 * fromIndex to toIndex (1-based, inclusive).
 */
public class ContactsUtil {
	/** Mime type of the social profile rows, which ContactsContract has no kind for. */
	static final String SOCIAL_PROFILE_TYPE = "vnd.android.cursor.item/vnd.com.quasavo.socialprofile";
	static final String DATE_FORMAT = "yyyy-MM-dd";
	static final String MODIFIED_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** A batch of insert operations is applied once it grows past this size. */
	static final int BATCH_SIZE = 300;

	private Context mContext;
	private ContentResolver mResolver;
	private ContactsAccount mAccount;
	private Boolean mAccountAll = true;
	private int mFromIndex = 1;
	private int mToIndex = Integer.MAX_VALUE;
	private String mSortType = "default";
	private Callable<Boolean> mIsCancelledCallable;
	private Callable<Boolean> mProgressCallable;
	private int mRowNo;
	private int mRowNum;
	private String mErrorMessage;
	private String mLanguage;
	private Boolean mEmbeddingPhotosInExcel = false;
	private int mDuplicatesMergeOption = 0;
	private int mAddedCount;

	ArrayList<BriefContactObject> briefContacts;
	private HashMap<Long, String> mGroupTitles;
	private HashMap<String, Long> mGroupIds;
	private HashMap<String, Long> mKeyContacts;
	private ArrayList<ContentProviderOperation> mPendingOps;
	private HashMap<String, Integer> mPendingKeys;
	private boolean mBulkInsert;

	public void setContext(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
		mLanguage = AppSharedPrefs.getLanguage(context);
	}

	public void setAccount(ContactsAccount account) {
		mAccount = account;
		briefContacts = null;
	}

	public void setAccountAll(Boolean all) {
		mAccountAll = all;
		briefContacts = null;
	}

	public void setFromIndex(int index) {
		mFromIndex = index;
	}

	public int getFromIndex() {
		return mFromIndex;
	}

	public void setToIndex(int index) {
		mToIndex = index;
	}

	public int getToIndex() {
		return mToIndex;
	}

	public void setSortType(String sortType) {
		if (sortType != null && !sortType.equals(mSortType)) {
			briefContacts = null;
		}
		mSortType = sortType == null ? "default" : sortType;
	}

	public void setIsCancelledCallable(Callable<Boolean> callable) {
		mIsCancelledCallable = callable;
	}

	public void setGetPropertiesProgressCallable(Callable<Boolean> callable) {
		mProgressCallable = callable;
	}

	public int getRowNo() {
		return mRowNo;
	}

	public int getRowNum() {
		return mRowNum;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/** How many contacts addAContact has added since saveContactBegin. */
	public int getAddedCount() {
		return mAddedCount;
	}

	public void setEmbeddingPhotosInExcel(Boolean embedding) {
		mEmbeddingPhotosInExcel = embedding;
	}

	/** 0 merge, 1 overwrite, 2 add as new, 3 skip. */
	public void setDuplicatesMergeOption(int option) {
		mDuplicatesMergeOption = option;
	}

	private boolean isCancelled() {
		try {
			return mIsCancelledCallable != null && mIsCancelledCallable.call();
		} catch (Exception e) {
			return false;
		}
	}

	private void reportProgress(int rowNo) {
		mRowNo = rowNo;
		try {
			if (mProgressCallable != null)
				mProgressCallable.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------------------------
	// Accounts

	private String accountSelection() {
		if (mAccountAll || mAccount == null)
			return RawContacts.DELETED + " = 0";
		if (mAccount.name == null)
			return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " IS NULL";
		return RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?";
	}

	private String[] accountArgs() {
		if (mAccountAll || mAccount == null || mAccount.name == null)
			return null;
		return new String[] {mAccount.name, mAccount.type};
	}

	private ContactsAccount[] accountsOf(Uri uri, String deletedColumn) {
		LinkedHashMap<String, ContactsAccount> accounts = new LinkedHashMap<String, ContactsAccount>();
		Cursor cursor = mResolver.query(uri, new String[] {RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE},
				deletedColumn + " = 0", null, null);
		if (cursor == null)
			return new ContactsAccount[0];
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			String type = cursor.getString(1);
			String key = name + "\n" + type;
			ContactsAccount account = accounts.get(key);
			if (account == null) {
				account = new ContactsAccount(name, type);
				accounts.put(key, account);
			}
			account.count++;
		}
		cursor.close();
		return accounts.values().toArray(new ContactsAccount[0]);
	}

	/** The accounts that hold contacts, with their counts; a null name is the phone itself. */
	public ContactsAccount[] getAllAccounts() {
		return accountsOf(RawContacts.CONTENT_URI, RawContacts.DELETED);
	}

	/** The accounts that hold groups, with their group counts. */
	public ContactsAccount[] getAllAccountsOfGroup() {
		return accountsOf(Groups.CONTENT_URI, Groups.DELETED);
	}

	public String getAccountTypeLabel(String type) {
		if (type == null)
			return mContext.getString(R.string.local);
		if (type.equals("com.google"))
			return "Google";
		if (type.startsWith("com.android.exchange") || type.equals("com.google.android.exchange"))
			return "Exchange";
		return type;
	}

	public int getContactsCount() {
		Cursor cursor = mResolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, accountSelection(), accountArgs(), null);
		if (cursor == null)
			return 0;
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public void removeAllContacts() {
		Uri uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		mResolver.delete(uri, accountSelection(), accountArgs());
		briefContacts = null;
	}

	public void removeAllGroups() {
		Uri uri = Groups.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		mResolver.delete(uri, accountSelection().replace(RawContacts.DELETED, Groups.DELETED), accountArgs());
		mGroupIds = null;
		mGroupTitles = null;
	}

	//----------------------------------------------------------------------------------------
	// Reading

	public void beginAccess() {
		loadGroups();
	}

	public void endAccess() {
		mGroupTitles = null;
	}

	private void loadGroups() {
		mGroupTitles = new HashMap<Long, String>();
		Cursor cursor = mResolver.query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE}, Groups.DELETED + " = 0", null, null);
		if (cursor == null)
			return;
		while (cursor.moveToNext())
			mGroupTitles.put(cursor.getLong(0), cursor.getString(1));
		cursor.close();
	}

	/** Fills briefContacts with the chosen account's contacts in the chosen sort order. */
	public void genSortedContacts() {
		if (mGroupTitles == null)
			loadGroups();
		LinkedHashMap<Long, BriefContactObject> contacts = new LinkedHashMap<Long, BriefContactObject>();
		Cursor cursor = mResolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY},
				accountSelection(), accountArgs(), RawContacts._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BriefContactObject brief = new BriefContactObject();
				brief.contactId = cursor.getLong(0);
				brief.fullName = cursor.getString(1);
				contacts.put(brief.contactId, brief);
			}
			cursor.close();
		}
		cursor = mResolver.query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA5},
				Data.MIMETYPE + " IN (?, ?)", new String[] {StructuredName.CONTENT_ITEM_TYPE, GroupMembership.CONTENT_ITEM_TYPE}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BriefContactObject brief = contacts.get(cursor.getLong(0));
				if (brief == null)
					continue;
				if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
					brief.firstName = cursor.getString(3);
					brief.lastName = cursor.getString(4);
					brief.middleName = cursor.getString(5);
				} else if (brief.groupName == null) {
					brief.groupName = mGroupTitles.get(cursor.getLong(2));
				}
			}
			cursor.close();
		}
		briefContacts = new ArrayList<BriefContactObject>(contacts.values());
		for (BriefContactObject brief : briefContacts)
			brief.genInitialLetter();
		final Collator collator = Collator.getInstance();
		Collections.sort(briefContacts, new Comparator<BriefContactObject>() {
			@Override
			public int compare(BriefContactObject a, BriefContactObject b) {
				String[] keyA = sortKeys(a);
				String[] keyB = sortKeys(b);
				for (int n = 0; n < keyA.length; n++) {
					int result = collator.compare(keyA[n], keyB[n]);
					if (result != 0)
						return result;
				}
				return Long.compare(a.contactId, b.contactId);
			}
		});
	}

	private String[] sortKeys(BriefContactObject b) {
		String first = CommonUtil.emptyIfNull(b.firstName);
		String last = CommonUtil.emptyIfNull(b.lastName);
		String full = CommonUtil.emptyIfNull(b.fullName);
		if ("firstname".equalsIgnoreCase(mSortType))
			return new String[] {b.firstNameInitLetter, first, last};
		if ("lastname".equalsIgnoreCase(mSortType))
			return new String[] {b.lastNameInitLetter, last, first};
		if ("groupname".equalsIgnoreCase(mSortType))
			return new String[] {b.groupNameInitLetter, CommonUtil.emptyIfNull(b.groupName), full};
		return new String[] {full};
	}

	/** The i-th contact of the chosen range (0 is the one at fromIndex), or null past its end. */
	public ContactObject getAContact(int i) {
		if (briefContacts == null)
			genSortedContacts();
		int index = mFromIndex - 1 + i;
		if (index < 0 || index >= briefContacts.size())
			return null;
		return loadContact(briefContacts.get(index).contactId);
	}

	private static String typeLabel(int type, String label, String mimeType) {
		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.phoneNumberType2Label(type, label);
		if (Email.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.emailType2Label(type, label);
		if (Website.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.websiteType2Label(type, label);
		if (Event.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.dateType2Label(type, label);
		if (Relation.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.relationType2Label(type, label);
		if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.addressType2Label(type, label);
		if (Im.CONTENT_ITEM_TYPE.equals(mimeType))
			return ContactObject.imType2Label(type, label);
		return label == null ? "Other" : label;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	static Date parseDate(String value, String format) {
		if (value == null || value.trim().length() == 0)
			return null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setLenient(false);
			return sdf.parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	static String formatDate(Date date, String format) {
		return date == null ? "" : new SimpleDateFormat(format, Locale.US).format(date);
	}

	/** Reads one raw contact whole, or null when it is gone. */
	ContactObject loadContact(long rawContactId) {
		if (mGroupTitles == null)
			loadGroups();
		ContactObject c = new ContactObject();
		c.contactId = rawContactId;
		c.rowContactId = rawContactId;
		Cursor cursor = mResolver.query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId),
				new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP}, null, null, null);
		if (cursor == null)
			return null;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		c.fullName = cursor.getString(0);
		c.modifiedTimeStamp = cursor.getLong(1);
		c.modified = c.modifiedTimeStamp == 0 ? null : new Date(c.modifiedTimeStamp);
		cursor.close();

		ArrayList<LabelValueObject> phones = new ArrayList<LabelValueObject>(), emails = new ArrayList<LabelValueObject>(),
				websites = new ArrayList<LabelValueObject>(), dates = new ArrayList<LabelValueObject>(),
				relations = new ArrayList<LabelValueObject>(), addresses = new ArrayList<LabelValueObject>(),
				ims = new ArrayList<LabelValueObject>(), socials = new ArrayList<LabelValueObject>();
		ArrayList<String> groups = new ArrayList<String>();
		cursor = mResolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + " = ?", new String[] {String.valueOf(rawContactId)}, Data._ID);
		while (cursor != null && cursor.moveToNext()) {
			String mime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
			String[] d = new String[15];
			for (int n = 1; n <= 14; n++)
				d[n] = cursor.getString(cursor.getColumnIndex("data" + n));
			String label = typeLabel(parseInt(d[2]), d[3], mime);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
				c.fullName = d[1];
				c.firstName = d[2];
				c.lastName = d[3];
				c.prefix = d[4];
				c.middleName = d[5];
				c.suffix = d[6];
				c.firstNamePhonetic = d[7];
				c.middleNamePhonetic = d[8];
				c.lastNamePhonetic = d[9];
			} else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
				c.nickName = d[1];
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
				c.company = d[1];
				c.jobTitle = d[4];
				c.department = d[5];
			} else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
				c.note = d[1];
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
				String title = mGroupTitles.get((long) parseInt(d[1]));
				if (title != null)
					groups.add(title);
			} else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
				c.imageData = cursor.getBlob(cursor.getColumnIndex(Data.DATA15));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
				phones.add(new LabelValueObject(label, d[1]));
			} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
				emails.add(new LabelValueObject(label, d[1]));
			} else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
				websites.add(new LabelValueObject(label, d[1]));
			} else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
				if (parseInt(d[2]) == Event.TYPE_BIRTHDAY && c.birthday == null)
					c.birthday = parseDate(d[1], DATE_FORMAT);
				else
					dates.add(new LabelValueObject(label, d[1]));
			} else if (Relation.CONTENT_ITEM_TYPE.equals(mime)) {
				relations.add(new LabelValueObject(label, d[1]));
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
				LabelValueObject address = new LabelValueObject(label, d[1]);
				address.street = d[4];
				address.city = d[7];
				address.state = d[8];
				address.zip = d[9];
				address.country = d[10];
				addresses.add(address);
			} else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
				LabelValueObject im = new LabelValueObject(label, d[1]);
				im.service = ContactObject.imProtocol2ServiceLabel(parseInt(d[5]), d[6]);
				ims.add(im);
			} else if (SOCIAL_PROFILE_TYPE.equals(mime)) {
				socials.add(new LabelValueObject(d[3] == null ? "Other" : d[3], d[1]));
			}
		}
		if (cursor != null)
			cursor.close();
		c.phoneNumbers = phones.toArray(new LabelValueObject[0]);
		c.emailAddresses = emails.toArray(new LabelValueObject[0]);
		c.websiteURLs = websites.toArray(new LabelValueObject[0]);
		c.associatedDates = dates.toArray(new LabelValueObject[0]);
		c.relatedNames = relations.toArray(new LabelValueObject[0]);
		c.addresses = addresses.toArray(new LabelValueObject[0]);
		c.IMIDs = ims.toArray(new LabelValueObject[0]);
		c.socialProfiles = socials.toArray(new LabelValueObject[0]);
		c.groupNames = groups.toArray(new String[0]);
		return c;
	}

	//----------------------------------------------------------------------------------------
	// Writing

	private static boolean has(String value) {
		return value != null && value.trim().length() > 0;
	}

	private static LabelValueObject[] nonNull(LabelValueObject[] values) {
		return values == null ? new LabelValueObject[0] : values;
	}

	private static ContentValues row(String mime, Object... pairs) {
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, mime);
		for (int n = 0; n + 1 < pairs.length; n += 2) {
			Object value = pairs[n + 1];
			if (value instanceof byte[])
				values.put((String) pairs[n], (byte[]) value);
			else if (value != null)
				values.put((String) pairs[n], value.toString());
		}
		return values;
	}

	private static ContentValues labelled(String mime, int type, String label, String value) {
		return row(mime, Data.DATA1, value, Data.DATA2, type, Data.DATA3, type == 0 ? label : null);
	}

	/** The data rows that store a contact, groups of the target account made as needed. */
	private ArrayList<ContentValues> dataRows(ContactObject c) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		if (has(c.firstName) || has(c.lastName) || has(c.middleName) || has(c.prefix) || has(c.suffix) || has(c.fullName)
				|| has(c.firstNamePhonetic) || has(c.lastNamePhonetic) || has(c.middleNamePhonetic)) {
			String display = c.fullName;
			if (!has(display))
				display = joinNonEmpty(" ", c.prefix, c.firstName, c.middleName, c.lastName, c.suffix);
			rows.add(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, display,
					StructuredName.GIVEN_NAME, c.firstName, StructuredName.FAMILY_NAME, c.lastName,
					StructuredName.PREFIX, c.prefix, StructuredName.MIDDLE_NAME, c.middleName, StructuredName.SUFFIX, c.suffix,
					StructuredName.PHONETIC_GIVEN_NAME, c.firstNamePhonetic, StructuredName.PHONETIC_MIDDLE_NAME, c.middleNamePhonetic,
					StructuredName.PHONETIC_FAMILY_NAME, c.lastNamePhonetic));
		}
		if (has(c.nickName))
			rows.add(row(Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, c.nickName));
		if (has(c.company) || has(c.jobTitle) || has(c.department))
			rows.add(row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, c.company, Organization.TITLE, c.jobTitle,
					Organization.DEPARTMENT, c.department));
		if (has(c.note))
			rows.add(row(Note.CONTENT_ITEM_TYPE, Note.NOTE, c.note));
		if (c.birthday != null)
			rows.add(row(Event.CONTENT_ITEM_TYPE, Event.START_DATE, formatDate(c.birthday, DATE_FORMAT), Event.TYPE, Event.TYPE_BIRTHDAY));
		for (LabelValueObject v : nonNull(c.phoneNumbers))
			if (has(v.value)) {
				int type = ContactObject.phoneNumberLabel2Type(v.label);
				rows.add(labelled(Phone.CONTENT_ITEM_TYPE, type, v.label, v.value));
			}
		for (LabelValueObject v : nonNull(c.emailAddresses))
			if (has(v.value))
				rows.add(labelled(Email.CONTENT_ITEM_TYPE, ContactObject.emailLabel2Type(v.label), v.label, v.value));
		for (LabelValueObject v : nonNull(c.websiteURLs))
			if (has(v.value))
				rows.add(labelled(Website.CONTENT_ITEM_TYPE, ContactObject.websiteLabel2Type(v.label), v.label, v.value));
		for (LabelValueObject v : nonNull(c.associatedDates))
			if (has(v.value))
				rows.add(labelled(Event.CONTENT_ITEM_TYPE, ContactObject.dateLabel2Type(v.label), v.label, v.value));
		for (LabelValueObject v : nonNull(c.relatedNames))
			if (has(v.value))
				rows.add(labelled(Relation.CONTENT_ITEM_TYPE, ContactObject.relationLabel2Type(v.label), v.label, v.value));
		for (LabelValueObject v : nonNull(c.addresses)) {
			String formatted = has(v.value) ? v.value : joinNonEmpty("\n", v.street, joinNonEmpty(" ", v.city, v.state, v.zip), v.country);
			if (!has(formatted))
				continue;
			ContentValues values = labelled(StructuredPostal.CONTENT_ITEM_TYPE, ContactObject.addressLabel2Type(v.label), v.label, formatted);
			putIfHas(values, StructuredPostal.STREET, v.street);
			putIfHas(values, StructuredPostal.CITY, v.city);
			putIfHas(values, StructuredPostal.REGION, v.state);
			putIfHas(values, StructuredPostal.POSTCODE, v.zip);
			putIfHas(values, StructuredPostal.COUNTRY, v.country);
			rows.add(values);
		}
		for (LabelValueObject v : nonNull(c.IMIDs))
			if (has(v.value)) {
				ContentValues values = labelled(Im.CONTENT_ITEM_TYPE, ContactObject.imLabel2Type(v.label), v.label, v.value);
				int protocol = ContactObject.imServiceLabel2Protocol(v.service);
				values.put(Im.PROTOCOL, String.valueOf(protocol));
				if (protocol == Im.PROTOCOL_CUSTOM)
					putIfHas(values, Im.CUSTOM_PROTOCOL, v.service);
				rows.add(values);
			}
		for (LabelValueObject v : nonNull(c.socialProfiles))
			if (has(v.value))
				rows.add(labelled(SOCIAL_PROFILE_TYPE, 0, v.label, v.value));
		if (c.imageData != null && c.imageData.length > 0)
			rows.add(row(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, c.imageData));
		if (c.groupNames != null)
			for (String group : c.groupNames)
				if (has(group))
					rows.add(row(GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, groupId(group.trim())));
		return rows;
	}

	private static void putIfHas(ContentValues values, String key, String value) {
		if (has(value))
			values.put(key, value);
	}

	static String joinNonEmpty(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!has(part))
				continue;
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part.trim());
		}
		return sb.toString();
	}

	private String targetAccountName() {
		return (mAccountAll || mAccount == null) ? null : mAccount.name;
	}

	private String targetAccountType() {
		return (mAccountAll || mAccount == null) ? null : mAccount.type;
	}

	/** The id of the target account's group of this title, made when missing. */
	private long groupId(String title) {
		if (mGroupIds == null) {
			mGroupIds = new HashMap<String, Long>();
			String name = targetAccountName();
			Cursor cursor = mResolver.query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE},
					Groups.DELETED + " = 0 AND " + (name == null ? Groups.ACCOUNT_NAME + " IS NULL" : Groups.ACCOUNT_NAME + " = ? AND " + Groups.ACCOUNT_TYPE + " = ?"),
					name == null ? null : new String[] {name, targetAccountType()}, null);
			while (cursor != null && cursor.moveToNext())
				mGroupIds.put(cursor.getString(1), cursor.getLong(0));
			if (cursor != null)
				cursor.close();
		}
		Long id = mGroupIds.get(title);
		if (id == null) {
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, title);
			values.put(Groups.ACCOUNT_NAME, targetAccountName());
			values.put(Groups.ACCOUNT_TYPE, targetAccountType());
			id = ContentUris.parseId(mResolver.insert(Groups.CONTENT_URI, values));
			mGroupIds.put(title, id);
			if (mGroupTitles != null)
				mGroupTitles.put(id, title);
		}
		return id;
	}

	/** The name that finds a duplicate: first, middle and last name, else the display name. */
	static String nameKey(ContactObject c) {
		String key = joinNonEmpty(" ", c.firstName, c.middleName, c.lastName);
		if (key.length() == 0)
			key = CommonUtil.emptyIfNull(c.fullName).trim();
		return key.length() == 0 ? null : key.toLowerCase(Locale.ROOT);
	}

	public void saveContactBegin() {
		mBulkInsert = mContext != null && AppSharedPrefs.getEnableBulkInsert(mContext);
		mPendingOps = new ArrayList<ContentProviderOperation>();
		mPendingKeys = new HashMap<String, Integer>();
		mAddedCount = 0;
	}

	public void saveContactEnd() {
		flush();
		briefContacts = null;
	}

	/** Applies the pending operations; returns 0, or -1 with the error message. */
	private int flush() {
		if (mPendingOps == null || mPendingOps.isEmpty())
			return 0;
		try {
			ContentProviderResult[] results = mResolver.applyBatch(ContactsContract.AUTHORITY, mPendingOps);
			if (mKeyContacts != null)
				for (Map.Entry<String, Integer> e : mPendingKeys.entrySet())
					mKeyContacts.put(e.getKey(), ContentUris.parseId(results[e.getValue()].uri));
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			mErrorMessage = e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage();
			return -1;
		} finally {
			mPendingOps.clear();
			mPendingKeys.clear();
		}
	}

	/** Adds the contact to the target account; 0 on success, else the error message is set. */
	public int addAContact(ContactObject c) {
		mErrorMessage = null;
		if (mPendingOps == null)
			saveContactBegin();
		int rawIndex = mPendingOps.size();
		try {
			mPendingOps.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_NAME, targetAccountName())
					.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType()).build());
			for (ContentValues values : dataRows(c))
				mPendingOps.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values)
						.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex).build());
		} catch (Exception e) {
			mErrorMessage = e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage();
			return -1;
		}
		String key = nameKey(c);
		if (key != null)
			mPendingKeys.put(key, rawIndex);
		mAddedCount++;
		if (!mBulkInsert || mPendingOps.size() >= BATCH_SIZE)
			return flush();
		return 0;
	}

	/** Loads the names of the target account's contacts so that duplicates can be found. */
	public void initKeyContacts() {
		mKeyContacts = new HashMap<String, Long>();
		String name = targetAccountName();
		String selection = Data.MIMETYPE + " = ? AND " + (name == null ? (mAccountAll || mAccount == null ? "1" : RawContacts.ACCOUNT_NAME + " IS NULL")
				: RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?");
		String[] args = name == null ? new String[] {StructuredName.CONTENT_ITEM_TYPE} : new String[] {StructuredName.CONTENT_ITEM_TYPE, name, targetAccountType()};
		Cursor cursor = mResolver.query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID, StructuredName.DISPLAY_NAME,
				StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME}, selection, args, null);
		while (cursor != null && cursor.moveToNext()) {
			ContactObject c = new ContactObject();
			c.fullName = cursor.getString(1);
			c.firstName = cursor.getString(2);
			c.middleName = cursor.getString(3);
			c.lastName = cursor.getString(4);
			String key = nameKey(c);
			if (key != null && !mKeyContacts.containsKey(key))
				mKeyContacts.put(key, cursor.getLong(0));
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Handles a contact whose name matches an existing one as the duplicates option says: merge
	 * (0) adds what is new to it, overwrite (1) replaces it, skip (3) leaves it. Returns true when
	 * the contact was handled here, false when it is to be added (no match, or option 2).
	 * checkOnly reports a match without changing anything.
	 */
	public boolean updateDuplicateRecord(ContactObject c, Boolean checkOnly) {
		if (mDuplicatesMergeOption == 2 || mKeyContacts == null)
			return false;
		String key = nameKey(c);
		if (key == null)
			return false;
		if (mPendingKeys != null && mPendingKeys.containsKey(key))
			flush();
		Long rawId = mKeyContacts.get(key);
		if (rawId == null)
			return false;
		if (checkOnly || mDuplicatesMergeOption == 3)
			return true;
		ContactObject target = c;
		if (mDuplicatesMergeOption == 0) {
			ContactObject existing = loadContact(rawId);
			if (existing == null)
				return false;
			target = merge(existing, c);
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + " = ?", new String[] {String.valueOf(rawId)}).build());
		for (ContentValues values : dataRows(target)) {
			values.put(Data.RAW_CONTACT_ID, rawId);
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values).build());
		}
		try {
			mResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
			mErrorMessage = e.getLocalizedMessage();
		}
		return true;
	}

	private static String pick(String a, String b) {
		return has(a) ? a : b;
	}

	private static LabelValueObject[] mergeValues(LabelValueObject[] a, LabelValueObject[] b) {
		ArrayList<LabelValueObject> merged = new ArrayList<LabelValueObject>(Arrays.asList(nonNull(a)));
		for (LabelValueObject v : nonNull(b))
			if (!containsValue(merged.toArray(new LabelValueObject[0]), v))
				merged.add(v);
		return merged.toArray(new LabelValueObject[0]);
	}

	/** A contact with a's values, completed by those of b that a lacks. */
	static ContactObject merge(ContactObject a, ContactObject b) {
		ContactObject m = new ContactObject();
		m.fullName = pick(a.fullName, b.fullName);
		m.firstName = pick(a.firstName, b.firstName);
		m.middleName = pick(a.middleName, b.middleName);
		m.lastName = pick(a.lastName, b.lastName);
		m.prefix = pick(a.prefix, b.prefix);
		m.suffix = pick(a.suffix, b.suffix);
		m.firstNamePhonetic = pick(a.firstNamePhonetic, b.firstNamePhonetic);
		m.middleNamePhonetic = pick(a.middleNamePhonetic, b.middleNamePhonetic);
		m.lastNamePhonetic = pick(a.lastNamePhonetic, b.lastNamePhonetic);
		m.nickName = pick(a.nickName, b.nickName);
		m.company = pick(a.company, b.company);
		m.jobTitle = pick(a.jobTitle, b.jobTitle);
		m.department = pick(a.department, b.department);
		m.note = pick(a.note, b.note);
		m.birthday = a.birthday != null ? a.birthday : b.birthday;
		m.imageData = a.imageData != null ? a.imageData : b.imageData;
		m.phoneNumbers = mergeValues(a.phoneNumbers, b.phoneNumbers);
		m.emailAddresses = mergeValues(a.emailAddresses, b.emailAddresses);
		m.websiteURLs = mergeValues(a.websiteURLs, b.websiteURLs);
		m.associatedDates = mergeValues(a.associatedDates, b.associatedDates);
		m.relatedNames = mergeValues(a.relatedNames, b.relatedNames);
		m.addresses = mergeValues(a.addresses, b.addresses);
		m.IMIDs = mergeValues(a.IMIDs, b.IMIDs);
		m.socialProfiles = mergeValues(a.socialProfiles, b.socialProfiles);
		ArrayList<String> groups = new ArrayList<String>();
		for (String[] names : new String[][] {a.groupNames, b.groupNames})
			if (names != null)
				for (String g : names)
					if (!groups.contains(g))
						groups.add(g);
		m.groupNames = groups.toArray(new String[0]);
		return m;
	}

	private static String normalized(String value) {
		if (value == null)
			return "";
		return value.replaceAll("[\\s\\-().]", "").toLowerCase(Locale.ROOT);
	}

	private static boolean containsValue(LabelValueObject[] values, LabelValueObject v) {
		String wanted = normalized(v.value);
		for (LabelValueObject a : nonNull(values))
			if (normalized(a.value).equals(wanted))
				return true;
		return false;
	}

	private static boolean covers(String a, String b) {
		return !has(b) || (has(a) && a.trim().equals(b.trim()));
	}

	/** True when a has b's name and every value that b holds. */
	public boolean contactAContainsB(ContactObject a, ContactObject b) {
		if (a == null || b == null)
			return false;
		String keyA = nameKey(a), keyB = nameKey(b);
		if (keyA == null || !keyA.equals(keyB))
			return false;
		String[][] singles = {{a.prefix, b.prefix}, {a.suffix, b.suffix}, {a.nickName, b.nickName}, {a.company, b.company},
				{a.jobTitle, b.jobTitle}, {a.department, b.department}, {a.note, b.note},
				{a.firstNamePhonetic, b.firstNamePhonetic}, {a.lastNamePhonetic, b.lastNamePhonetic}};
		for (String[] pair : singles)
			if (!covers(pair[0], pair[1]))
				return false;
		if (b.birthday != null && !b.birthday.equals(a.birthday))
			return false;
		if (b.imageData != null && a.imageData == null)
			return false;
		LabelValueObject[][][] lists = {{a.phoneNumbers, b.phoneNumbers}, {a.emailAddresses, b.emailAddresses},
				{a.websiteURLs, b.websiteURLs}, {a.associatedDates, b.associatedDates}, {a.relatedNames, b.relatedNames},
				{a.addresses, b.addresses}, {a.IMIDs, b.IMIDs}, {a.socialProfiles, b.socialProfiles}};
		for (LabelValueObject[][] pair : lists)
			for (LabelValueObject v : nonNull(pair[1]))
				if (!containsValue(pair[0], v))
					return false;
		if (b.groupNames != null)
			for (String g : b.groupNames)
				if (a.groupNames == null || !Arrays.asList(a.groupNames).contains(g))
					return false;
		return true;
	}

	//----------------------------------------------------------------------------------------
	// Excel columns. A column is a NativePropertyObject id, a custom phone label for id 29, and a
	// sequence number (2 for the second HomePhone...).

	static final int ID_GROUP = 0, ID_FIRST = 1, ID_MIDDLE = 2, ID_LAST = 3, ID_FIRST_PHONETIC = 4, ID_MIDDLE_PHONETIC = 5,
			ID_LAST_PHONETIC = 6, ID_NICK = 7, ID_PREFIX = 8, ID_SUFFIX = 9, ID_COMPANY = 10, ID_DEPARTMENT = 11,
			ID_JOBTITLE = 12, ID_PHONES = 13, ID_EMAILS = 14, ID_ADDRESSES = 15, ID_IMS = 16, ID_URLS = 17,
			ID_DATES = 18, ID_RELATIONS = 19, ID_SOCIALS = 20, ID_CUSTOM_PHONE = 29, ID_IM = 51, ID_URL = 52,
			ID_DATE = 53, ID_SOCIAL = 54, ID_RELATION = 55, ID_BIRTHDAY = 56, ID_NOTE = 57, ID_IMAGE = 58, ID_MODIFIED = 59;
	static final int[] BASE_IDS = {ID_GROUP, ID_FIRST, ID_MIDDLE, ID_LAST, ID_FIRST_PHONETIC, ID_LAST_PHONETIC,
			ID_MIDDLE_PHONETIC, ID_NICK, ID_PREFIX, ID_SUFFIX, ID_JOBTITLE, ID_DEPARTMENT, ID_COMPANY, ID_BIRTHDAY, ID_NOTE};
	static final int[] MIXED_IDS = {ID_EMAILS, ID_ADDRESSES, ID_PHONES, ID_IMS, ID_URLS, ID_RELATIONS, ID_DATES, ID_SOCIALS};
	/** Separated phone columns and their labels; other labels go to custom columns (id 29). */
	static final int[] PHONE_IDS = {21, 22, 23, 24, 25, 26, 27, 28};
	static final String[] PHONE_LABELS = {"Mobile", "iPhone", "Work", "Home", "Workfax", "Homefax", "Other", "Pager"};
	static final int[] EMAIL_IDS = {30, 31, 32};
	static final String[] EMAIL_LABELS = {"Work", "Home", "Other"};
	/** Street, city, state, ZIP and country columns of home, work and other addresses. */
	static final int[][] ADDRESS_IDS = {{41, 42, 43, 44, 45}, {36, 37, 38, 39, 40}, {46, 47, 48, 49, 50}};
	static final String[] ADDRESS_LABELS = {"Home", "Work", "Other"};
	static final String[] ADDRESS_PARTS = {"Street", "City", "State", "ZIP", "Country"};
	static final int[] SEPARATED_OTHER_IDS = {ID_URL, ID_IM, ID_DATE, ID_SOCIAL, ID_RELATION};
	static final int[] TAIL_IDS = {ID_IMAGE, ID_MODIFIED};

	private int mExcelStyleID = 1;
	private Boolean mExcelHasPhotos = false;
	private Boolean mExcelModified = false;
	private WritableWorkbook mWritableWorkbook;
	private WritableSheet mWritableSheet;
	private HashMap<String, Integer> mColumns;
	private String mImageRootPath;
	private int mExcelRow;
	private NativePropertyObject mNative = new NativePropertyObject();

	static String columnKey(int id, String custom, int seq) {
		return id + "|" + CommonUtil.emptyIfNull(custom) + "|" + (seq <= 1 ? 1 : seq);
	}

	private static int columnRank(int id) {
		int rank = 0;
		for (int[] ids : new int[][] {BASE_IDS, MIXED_IDS, PHONE_IDS, {ID_CUSTOM_PHONE}, EMAIL_IDS, ADDRESS_IDS[0], ADDRESS_IDS[1],
				ADDRESS_IDS[2], SEPARATED_OTHER_IDS, TAIL_IDS}) {
			for (int candidate : ids) {
				if (candidate == id)
					return rank;
				rank++;
			}
		}
		return rank;
	}

	private String nativeLabel(String englishLabel) {
		mNative.englishLabel2Native(CommonUtil.emptyIfNull(englishLabel), mLanguage);
		return mNative.getNativeLabelName();
	}

	private String labelledLine(LabelValueObject v) {
		String label = nativeLabel(v.label);
		if (v.street != null || v.city != null || v.state != null || v.zip != null || v.country != null) {
			String[] parts = {v.street, v.city, v.state, v.zip, v.country};
			StringBuilder sb = new StringBuilder();
			for (int n = 0; n < parts.length; n++)
				if (has(parts[n]))
					sb.append(sb.length() > 0 ? "; " : "").append(nativeLabel(ADDRESS_PARTS[n])).append(": ").append(parts[n].replace("\n", " / "));
			return label + ": " + sb;
		}
		if (has(v.service))
			return label + ": " + v.service + ": " + v.value;
		return label + ": " + v.value;
	}

	private String labelledLines(LabelValueObject[] values) {
		StringBuilder sb = new StringBuilder();
		for (LabelValueObject v : nonNull(values))
			sb.append(sb.length() > 0 ? "\n" : "").append(labelledLine(v));
		return sb.toString();
	}

	private static int indexOfIgnoreCase(String[] labels, String label) {
		for (int n = 0; n < labels.length; n++)
			if (labels[n].equalsIgnoreCase(CommonUtil.emptyIfNull(label)))
				return n;
		return -1;
	}

	/** The Excel cells of a contact by column key; the image cell holds "" until it is written. */
	private LinkedHashMap<String, String> excelCells(ContactObject c, int styleID, boolean hasPhotos, boolean modified) {
		LinkedHashMap<String, String> cells = new LinkedHashMap<String, String>();
		String[] singles = {c.groupNames == null ? null : joinNonEmpty("\n", c.groupNames), c.firstName, c.middleName, c.lastName,
				c.firstNamePhonetic, c.middleNamePhonetic, c.lastNamePhonetic, c.nickName, c.prefix, c.suffix, c.company,
				c.department, c.jobTitle};
		for (int id = 0; id < singles.length; id++)
			if (has(singles[id]))
				cells.put(columnKey(id, null, 1), singles[id]);
		if (c.birthday != null)
			cells.put(columnKey(ID_BIRTHDAY, null, 1), formatDate(c.birthday, DATE_FORMAT));
		if (has(c.note))
			cells.put(columnKey(ID_NOTE, null, 1), c.note);
		LabelValueObject[][] lists = {c.phoneNumbers, c.emailAddresses, c.addresses, c.IMIDs, c.websiteURLs, c.associatedDates,
				c.relatedNames, c.socialProfiles};
		int[] mixedIds = {ID_PHONES, ID_EMAILS, ID_ADDRESSES, ID_IMS, ID_URLS, ID_DATES, ID_RELATIONS, ID_SOCIALS};
		if (styleID != 2) {
			for (int n = 0; n < lists.length; n++)
				if (nonNull(lists[n]).length > 0)
					cells.put(columnKey(mixedIds[n], null, 1), labelledLines(lists[n]));
		} else {
			HashMap<String, Integer> seqs = new HashMap<String, Integer>();
			for (LabelValueObject v : nonNull(c.phoneNumbers)) {
				int n = indexOfIgnoreCase(PHONE_LABELS, v.label);
				int id = n < 0 ? ID_CUSTOM_PHONE : PHONE_IDS[n];
				String custom = n < 0 ? v.label : null;
				cells.put(nextKey(seqs, id, custom), v.value);
			}
			for (LabelValueObject v : nonNull(c.emailAddresses)) {
				int n = indexOfIgnoreCase(EMAIL_LABELS, v.label);
				cells.put(nextKey(seqs, EMAIL_IDS[n < 0 ? 2 : n], null), v.value);
			}
			for (LabelValueObject v : nonNull(c.addresses)) {
				int n = indexOfIgnoreCase(ADDRESS_LABELS, v.label);
				int[] ids = ADDRESS_IDS[n < 0 ? 2 : n];
				String key = nextKey(seqs, ids[0], null);
				int seq = Integer.parseInt(key.substring(key.lastIndexOf('|') + 1));
				String[] parts = {v.street, v.city, v.state, v.zip, v.country};
				if (parts[0] == null && parts[1] == null && parts[2] == null && parts[3] == null && parts[4] == null)
					parts[0] = v.value;
				for (int p = 0; p < 5; p++)
					if (has(parts[p]))
						cells.put(columnKey(ids[p], null, seq), parts[p]);
			}
			LabelValueObject[][] others = {c.websiteURLs, c.IMIDs, c.associatedDates, c.socialProfiles, c.relatedNames};
			for (int n = 0; n < others.length; n++)
				for (LabelValueObject v : nonNull(others[n]))
					cells.put(nextKey(seqs, SEPARATED_OTHER_IDS[n], null), labelledLine(v));
		}
		if (hasPhotos && c.imageData != null && c.imageData.length > 0)
			cells.put(columnKey(ID_IMAGE, null, 1), "");
		if (modified && c.modified != null)
			cells.put(columnKey(ID_MODIFIED, null, 1), formatDate(c.modified, MODIFIED_FORMAT));
		return cells;
	}

	private static String nextKey(HashMap<String, Integer> seqs, int id, String custom) {
		String base = id + "|" + CommonUtil.emptyIfNull(custom);
		Integer seq = seqs.get(base);
		seq = seq == null ? 1 : seq + 1;
		seqs.put(base, seq);
		return columnKey(id, custom, seq);
	}

	private int rangeCount() {
		int count = Math.min(mToIndex, getContactsCount());
		return count - mFromIndex + 1;
	}

	/**
	 * The Excel columns for the chosen contacts (style 1 Mixed, 2 Separated), headed in the app's
	 * language; null with the error message when there is nothing to export.
	 */
	public PropertyObject[] getProperties(int styleID, Boolean hasAllProperties, Boolean hasPhotos, Boolean created, Boolean modified) {
		mExcelStyleID = styleID;
		mExcelHasPhotos = hasPhotos;
		mExcelModified = modified;
		int count = rangeCount();
		if (count <= 0) {
			mErrorMessage = mContext.getString(R.string.not_found_any_contacts);
			return null;
		}
		java.util.LinkedHashSet<String> keys = new java.util.LinkedHashSet<String>();
		if (hasAllProperties) {
			for (int id : BASE_IDS)
				keys.add(columnKey(id, null, 1));
			int[][] groups = styleID == 2 ? new int[][] {PHONE_IDS, EMAIL_IDS, ADDRESS_IDS[0], ADDRESS_IDS[1], ADDRESS_IDS[2], SEPARATED_OTHER_IDS}
					: new int[][] {MIXED_IDS};
			for (int[] ids : groups)
				for (int id : ids)
					keys.add(columnKey(id, null, 1));
			if (hasPhotos)
				keys.add(columnKey(ID_IMAGE, null, 1));
			if (modified)
				keys.add(columnKey(ID_MODIFIED, null, 1));
		}
		mRowNum = count;
		reportProgress(0);
		for (int i = 0; i < count && !isCancelled(); i++) {
			ContactObject c = getAContact(i);
			if (c != null)
				keys.addAll(excelCells(c, styleID, hasPhotos, modified).keySet());
			reportProgress(i + 1);
		}
		ArrayList<String> sorted = new ArrayList<String>(keys);
		Collections.sort(sorted, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				String[] pa = a.split("\\|", -1), pb = b.split("\\|", -1);
				int result = Integer.compare(columnRank(Integer.parseInt(pa[0])), columnRank(Integer.parseInt(pb[0])));
				if (result == 0)
					result = pa[1].compareToIgnoreCase(pb[1]);
				if (result == 0)
					result = Integer.compare(Integer.parseInt(pa[2]), Integer.parseInt(pb[2]));
				return result;
			}
		});
		PropertyObject[] properties = new PropertyObject[sorted.size()];
		for (int n = 0; n < properties.length; n++) {
			String[] parts = sorted.get(n).split("\\|", -1);
			int id = Integer.parseInt(parts[0]);
			int seq = Integer.parseInt(parts[2]);
			String custom = parts[1].length() == 0 ? null : parts[1];
			mNative.propertyNameID2Native(id, mLanguage, custom, seq);
			properties[n] = new PropertyObject(id, mNative.getNativePropertyName(), seq);
			properties[n].customLabel = custom;
		}
		return properties;
	}

	private void addCell(int col, int row, String text) throws Exception {
		mWritableSheet.addCell(new Label(col, row, text));
	}

	/** Opens a new sheet with the given header row. */
	private int beginSheet(String filePath, int rowNum, String[] headers) {
		mRowNum = rowNum;
		mExcelRow = 1;
		try {
			mWritableWorkbook = Workbook.createWorkbook(new File(filePath));
			mWritableSheet = mWritableWorkbook.createSheet("Contacts", 0);
			for (int col = 0; col < headers.length; col++)
				addCell(col, 0, headers[col]);
		} catch (Exception e) {
			return fail(e);
		}
		reportProgress(0);
		return 0;
	}

	private int fail(Exception e) {
		e.printStackTrace();
		mErrorMessage = e.getLocalizedMessage();
		return -1;
	}

	public int exportExcelBegin(String filePath, String imageRootPath, PropertyObject[] properties, int rowNum) {
		mImageRootPath = imageRootPath;
		mColumns = new HashMap<String, Integer>();
		String[] headers = new String[properties.length];
		for (int col = 0; col < properties.length; col++) {
			mColumns.put(columnKey(properties[col].propertyNameID, properties[col].customLabel, properties[col].propertySeq), col);
			headers[col] = properties[col].propertyName;
		}
		return beginSheet(filePath, rowNum, headers);
	}

	public int exportAContact(int i) {
		return exportAContact(getAContact(i));
	}

	public int exportAContact(ContactObject c) {
		if (c == null || mWritableSheet == null)
			return -1;
		int row = mExcelRow++;
		try {
			for (Map.Entry<String, String> cell : excelCells(c, mExcelStyleID, mExcelHasPhotos, mExcelModified).entrySet()) {
				Integer col = mColumns.get(cell.getKey());
				if (col == null)
					continue;
				String text = cell.getValue();
				if (cell.getKey().equals(columnKey(ID_IMAGE, null, 1))) {
					text = String.format(Locale.US, "photo%d.jpg", row);
					FileOutputStream out = new FileOutputStream(new File(mImageRootPath, text));
					out.write(c.imageData);
					out.close();
					if (mEmbeddingPhotosInExcel) {
						byte[] png = pngOf(c.imageData);
						if (png != null)
							mWritableSheet.addImage(new WritableImage(col, row, 1, 1, png));
					}
				}
				addCell(col, row, text);
			}
		} catch (Exception e) {
			return fail(e);
		}
		reportProgress(row);
		return 0;
	}

	/** The photo as PNG, which is all that Excel sheets embed; null when it can't be decoded. */
	private static byte[] pngOf(byte[] image) {
		if (image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G')
			return image;
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public int exportExcelEnd() {
		try {
			if (mWritableWorkbook != null) {
				mWritableWorkbook.write();
				mWritableWorkbook.close();
			}
		} catch (Exception e) {
			return fail(e);
		} finally {
			mWritableWorkbook = null;
			mWritableSheet = null;
		}
		return 0;
	}

	//----------------------------------------------------------------------------------------
	// Outlook columns (OutlookPropertyObject.OUTLOOK_ indices)

	private static String valueOf(LabelValueObject[] values, String label, int nth) {
		int found = 0;
		for (LabelValueObject v : nonNull(values))
			if (label == null || label.equalsIgnoreCase(v.label))
				if (found++ == nth)
					return v.value;
		return null;
	}

	private static LabelValueObject addressOf(LabelValueObject[] values, String label) {
		for (LabelValueObject v : nonNull(values))
			if (label.equalsIgnoreCase(v.label) || (label.equals("Other") && indexOfIgnoreCase(ADDRESS_LABELS, v.label) < 0))
				return v;
		return null;
	}

	/** Outlook's phone columns and the labels they hold. */
	static final int[] OUTLOOK_PHONES = {OutlookPropertyObject.OUTLOOK_BUSINESSFAX, OutlookPropertyObject.OUTLOOK_BUSINESSPHONE,
			OutlookPropertyObject.OUTLOOK_BUSINESSPHONE2, OutlookPropertyObject.OUTLOOK_CARPHONE, OutlookPropertyObject.OUTLOOK_COMPANYMAINPHONE,
			OutlookPropertyObject.OUTLOOK_HOMEFAX, OutlookPropertyObject.OUTLOOK_HOMEPHONE, OutlookPropertyObject.OUTLOOK_HOMEPHONE2,
			OutlookPropertyObject.OUTLOOK_MOBILEPHONE, OutlookPropertyObject.OUTLOOK_OTHERPHONE, OutlookPropertyObject.OUTLOOK_PAGER};
	static final String[] OUTLOOK_PHONE_LABELS = {"Workfax", "Work", "Work", "Car", "Main", "Homefax", "Home", "Home", "Mobile", "Other", "Pager"};
	static final int[] OUTLOOK_PHONE_NTH = {0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0};
	/** Street, city, state, postal code and country of business, home and other addresses. */
	static final int[][] OUTLOOK_ADDRESSES = {
			{OutlookPropertyObject.OUTLOOK_BUSINESSSTREET, OutlookPropertyObject.OUTLOOK_BUSINESSCITY, OutlookPropertyObject.OUTLOOK_BUSINESSSTATE,
					OutlookPropertyObject.OUTLOOK_BUSINESSPOSTALCODE, OutlookPropertyObject.OUTLOOK_BUSINESSCOUNTRYREGION},
			{OutlookPropertyObject.OUTLOOK_HOMESTREET, OutlookPropertyObject.OUTLOOK_HOMECITY, OutlookPropertyObject.OUTLOOK_HOMESTATE,
					OutlookPropertyObject.OUTLOOK_HOMEPOSTALCODE, OutlookPropertyObject.OUTLOOK_HOMECOUNTRYREGION},
			{OutlookPropertyObject.OUTLOOK_OTHERSTREET, OutlookPropertyObject.OUTLOOK_OTHERCITY, OutlookPropertyObject.OUTLOOK_OTHERSTATE,
					OutlookPropertyObject.OUTLOOK_OTHERPOSTALCODE, OutlookPropertyObject.OUTLOOK_OTHERCOUNTRYREGION}};
	static final String[] OUTLOOK_ADDRESS_LABELS = {"Work", "Home", "Other"};

	static String[] outlookValues(ContactObject c) {
		String[] v = new String[50];
		v[OutlookPropertyObject.OUTLOOK_CATEGORIES] = c.groupNames == null ? null : joinNonEmpty(";", c.groupNames);
		v[OutlookPropertyObject.OUTLOOK_TITLE] = c.prefix;
		v[OutlookPropertyObject.OUTLOOK_FIRSTNAME] = c.firstName;
		v[OutlookPropertyObject.OUTLOOK_MIDDLENAME] = c.middleName;
		v[OutlookPropertyObject.OUTLOOK_LASTNAME] = c.lastName;
		v[OutlookPropertyObject.OUTLOOK_SUFFIX] = c.suffix;
		v[OutlookPropertyObject.OUTLOOK_COMPANY] = c.company;
		v[OutlookPropertyObject.OUTLOOK_DEPARTMENT] = c.department;
		v[OutlookPropertyObject.OUTLOOK_JOBTITLE] = c.jobTitle;
		for (int n = 0; n < 3; n++) {
			LabelValueObject a = addressOf(c.addresses, OUTLOOK_ADDRESS_LABELS[n]);
			if (a == null)
				continue;
			String[] parts = {has(a.street) || !has(a.value) ? a.street : a.value, a.city, a.state, a.zip, a.country};
			for (int p = 0; p < 5; p++)
				v[OUTLOOK_ADDRESSES[n][p]] = parts[p];
		}
		for (int n = 0; n < OUTLOOK_PHONES.length; n++)
			v[OUTLOOK_PHONES[n]] = valueOf(c.phoneNumbers, OUTLOOK_PHONE_LABELS[n], OUTLOOK_PHONE_NTH[n]);
		v[OutlookPropertyObject.OUTLOOK_ANNIVERSARY] = valueOf(c.associatedDates, "Anniversary", 0);
		v[OutlookPropertyObject.OUTLOOK_BIRTHDAY] = c.birthday == null ? null : formatDate(c.birthday, DATE_FORMAT);
		v[OutlookPropertyObject.OUTLOOK_EMAILADDRESS] = valueOf(c.emailAddresses, null, 0);
		v[OutlookPropertyObject.OUTLOOK_EMAIL2ADDRESS] = valueOf(c.emailAddresses, null, 1);
		v[OutlookPropertyObject.OUTLOOK_EMAIL3ADDRESS] = valueOf(c.emailAddresses, null, 2);
		v[OutlookPropertyObject.OUTLOOK_NOTES] = c.note;
		v[OutlookPropertyObject.OUTLOOK_WEBPAGE] = valueOf(c.websiteURLs, null, 0);
		return v;
	}

	static ContactObject contactOfOutlook(String[] v) {
		ContactObject c = new ContactObject();
		if (has(v[OutlookPropertyObject.OUTLOOK_CATEGORIES]))
			c.groupNames = v[OutlookPropertyObject.OUTLOOK_CATEGORIES].split("\\s*;\\s*");
		c.prefix = v[OutlookPropertyObject.OUTLOOK_TITLE];
		c.firstName = v[OutlookPropertyObject.OUTLOOK_FIRSTNAME];
		c.middleName = v[OutlookPropertyObject.OUTLOOK_MIDDLENAME];
		c.lastName = v[OutlookPropertyObject.OUTLOOK_LASTNAME];
		c.suffix = v[OutlookPropertyObject.OUTLOOK_SUFFIX];
		c.company = v[OutlookPropertyObject.OUTLOOK_COMPANY];
		c.department = v[OutlookPropertyObject.OUTLOOK_DEPARTMENT];
		c.jobTitle = v[OutlookPropertyObject.OUTLOOK_JOBTITLE];
		ArrayList<LabelValueObject> addresses = new ArrayList<LabelValueObject>();
		for (int n = 0; n < 3; n++) {
			String street = joinNonEmpty("\n", v[OUTLOOK_ADDRESSES[n][0]], v[OUTLOOK_ADDRESSES[n][0] + 1], v[OUTLOOK_ADDRESSES[n][0] + 2]);
			LabelValueObject a = new LabelValueObject(OUTLOOK_ADDRESS_LABELS[n], null);
			a.street = has(street) ? street : null;
			a.city = v[OUTLOOK_ADDRESSES[n][1]];
			a.state = v[OUTLOOK_ADDRESSES[n][2]];
			a.zip = v[OUTLOOK_ADDRESSES[n][3]];
			a.country = v[OUTLOOK_ADDRESSES[n][4]];
			if (has(a.street) || has(a.city) || has(a.state) || has(a.zip) || has(a.country))
				addresses.add(a);
		}
		c.addresses = addresses.toArray(new LabelValueObject[0]);
		ArrayList<LabelValueObject> phones = new ArrayList<LabelValueObject>();
		for (int n = 0; n < OUTLOOK_PHONES.length; n++)
			if (has(v[OUTLOOK_PHONES[n]]))
				phones.add(new LabelValueObject(OUTLOOK_PHONE_LABELS[n], v[OUTLOOK_PHONES[n]]));
		if (has(v[OutlookPropertyObject.OUTLOOK_OTHERFAX]))
			phones.add(new LabelValueObject("Other", v[OutlookPropertyObject.OUTLOOK_OTHERFAX]));
		if (has(v[OutlookPropertyObject.OUTLOOK_PRIMARYPHONE]))
			phones.add(new LabelValueObject("Main", v[OutlookPropertyObject.OUTLOOK_PRIMARYPHONE]));
		c.phoneNumbers = phones.toArray(new LabelValueObject[0]);
		if (has(v[OutlookPropertyObject.OUTLOOK_ANNIVERSARY]))
			c.associatedDates = new LabelValueObject[] {new LabelValueObject("Anniversary", v[OutlookPropertyObject.OUTLOOK_ANNIVERSARY])};
		c.birthday = parseDate(v[OutlookPropertyObject.OUTLOOK_BIRTHDAY], DATE_FORMAT);
		ArrayList<LabelValueObject> emails = new ArrayList<LabelValueObject>();
		for (int n = OutlookPropertyObject.OUTLOOK_EMAILADDRESS; n <= OutlookPropertyObject.OUTLOOK_EMAIL3ADDRESS; n++)
			if (has(v[n]))
				emails.add(new LabelValueObject("Other", v[n]));
		c.emailAddresses = emails.toArray(new LabelValueObject[0]);
		c.note = v[OutlookPropertyObject.OUTLOOK_NOTES];
		if (has(v[OutlookPropertyObject.OUTLOOK_WEBPAGE]))
			c.websiteURLs = new LabelValueObject[] {new LabelValueObject("Other", v[OutlookPropertyObject.OUTLOOK_WEBPAGE])};
		return c;
	}

	private String[] outlookHeaders() {
		OutlookPropertyObject outlook = new OutlookPropertyObject();
		String[] headers = (String[]) outlook.nativeOutlookProperties.get(mLanguage);
		return headers == null ? outlook.outlookProperties : headers;
	}

	public int exportOutlookExcelBegin(String filePath, int rowNum) {
		return beginSheet(filePath, rowNum, outlookHeaders());
	}

	public int exportOutlookExcelAContact(int i) {
		return exportOutlookExcelAContact(getAContact(i));
	}

	public int exportOutlookExcelAContact(ContactObject c) {
		if (c == null || mWritableSheet == null)
			return -1;
		int row = mExcelRow++;
		try {
			String[] values = outlookValues(c);
			for (int col = 0; col < values.length; col++)
				if (has(values[col]))
					addCell(col, row, values[col]);
		} catch (Exception e) {
			return fail(e);
		}
		reportProgress(row);
		return 0;
	}

	public int exportOutlookExcelEnd() {
		return exportExcelEnd();
	}

	//----------------------------------------------------------------------------------------
	// CSV

	private Writer mWriter;
	private String[] mGmailPrefixes;
	private String[] mCsvHeaders;

	static String csvField(String value) {
		return "\"" + CommonUtil.emptyIfNull(value).replace("\"", "\"\"") + "\"";
	}

	private void writeCsvRow(String[] values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < values.length; n++)
			sb.append(n > 0 ? "," : "").append(csvField(values[n]));
		mWriter.write(sb.append("\r\n").toString());
	}

	private int openWriter(String filePath, int rowNum) {
		mRowNum = rowNum;
		mRowNo = 0;
		try {
			mWriter = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return fail(e);
		}
		reportProgress(0);
		return 0;
	}

	private int closeWriter() {
		try {
			if (mWriter != null)
				mWriter.close();
		} catch (IOException e) {
			return fail(e);
		} finally {
			mWriter = null;
		}
		return 0;
	}

	static final String[] GMAIL_NAME_COLUMNS = {"Name", "Given Name", "Additional Name", "Family Name", "Yomi Name", "Given Name Yomi",
			"Additional Name Yomi", "Family Name Yomi", "Name Prefix", "Name Suffix", "Initials", "Nickname", "Short Name", "Maiden Name",
			"Birthday", "Gender", "Location", "Billing Information", "Directory Server", "Mileage", "Occupation", "Hobby", "Sensitivity",
			"Priority", "Subject", "Notes", "Language", "Photo", "Group Membership"};
	/** Each numbered group of the Google layout and its columns after "<kind> N - ". */
	static final String[] GMAIL_KINDS = {"E-mail", "IM", "Phone", "Address", "Organization", "Relation", "Website", "Event"};
	static final String[][] GMAIL_KIND_COLUMNS = {{"Type", "Value"}, {"Type", "Service", "Value"}, {"Type", "Value"},
			{"Type", "Formatted", "Street", "City", "PO Box", "Region", "Postal Code", "Country", "Extended Address"},
			{"Type", "Name", "Yomi Name", "Title", "Department", "Symbol", "Location", "Job Description"},
			{"Type", "Value"}, {"Type", "Value"}, {"Type", "Value"}};
	static final String GMAIL_SEPARATOR = " ::: ";

	private static LabelValueObject[] gmailValues(ContactObject c, int kind) {
		switch (kind) {
		case 0: return nonNull(c.emailAddresses);
		case 1: return nonNull(c.IMIDs);
		case 2: return nonNull(c.phoneNumbers);
		case 3: return nonNull(c.addresses);
		case 4: return has(c.company) || has(c.jobTitle) || has(c.department) ? new LabelValueObject[] {new LabelValueObject("Work", c.company)} : new LabelValueObject[0];
		case 5: return nonNull(c.relatedNames);
		case 6: return nonNull(c.websiteURLs);
		default: return nonNull(c.associatedDates);
		}
	}

	/** The numbered groups ("Phone 1", "Phone 2", "E-mail 1"...) that the chosen contacts need. */
	public String[] getGmailProperties() {
		int[] max = new int[GMAIL_KINDS.length];
		int count = rangeCount();
		mRowNum = Math.max(count, 0);
		reportProgress(0);
		for (int i = 0; i < count && !isCancelled(); i++) {
			ContactObject c = getAContact(i);
			if (c != null)
				for (int k = 0; k < max.length; k++)
					max[k] = Math.max(max[k], gmailValues(c, k).length);
			reportProgress(i + 1);
		}
		ArrayList<String> prefixes = new ArrayList<String>();
		for (int k = 0; k < max.length; k++)
			for (int n = 1; n <= max[k]; n++)
				prefixes.add(GMAIL_KINDS[k] + " " + n);
		return prefixes.toArray(new String[0]);
	}

	public int exportGmailCSVBegin(String filePath, int rowNum, String[] gmailPrefixes) {
		mGmailPrefixes = gmailPrefixes == null ? new String[0] : gmailPrefixes;
		if (openWriter(filePath, rowNum) != 0)
			return -1;
		ArrayList<String> headers = new ArrayList<String>(Arrays.asList(GMAIL_NAME_COLUMNS));
		for (String prefix : mGmailPrefixes) {
			int kind = Arrays.asList(GMAIL_KINDS).indexOf(prefix.substring(0, prefix.lastIndexOf(' ')));
			for (String column : GMAIL_KIND_COLUMNS[kind])
				headers.add(prefix + " - " + column);
		}
		try {
			writeCsvRow(headers.toArray(new String[0]));
		} catch (IOException e) {
			return fail(e);
		}
		return 0;
	}

	public int exportGmailCSVAContact(int i) {
		return exportGmailCSVAContact(getAContact(i));
	}

	public int exportGmailCSVAContact(ContactObject c) {
		if (c == null || mWriter == null)
			return -1;
		ArrayList<String> row = new ArrayList<String>();
		String[] names = new String[GMAIL_NAME_COLUMNS.length];
		names[0] = c.fullName;
		names[1] = c.firstName;
		names[2] = c.middleName;
		names[3] = c.lastName;
		names[5] = c.firstNamePhonetic;
		names[6] = c.middleNamePhonetic;
		names[7] = c.lastNamePhonetic;
		names[8] = c.prefix;
		names[9] = c.suffix;
		names[11] = c.nickName;
		names[14] = c.birthday == null ? null : formatDate(c.birthday, DATE_FORMAT);
		names[25] = c.note;
		names[28] = c.groupNames == null ? null : joinNonEmpty(GMAIL_SEPARATOR, c.groupNames);
		row.addAll(Arrays.asList(names));
		for (String prefix : mGmailPrefixes) {
			int kind = Arrays.asList(GMAIL_KINDS).indexOf(prefix.substring(0, prefix.lastIndexOf(' ')));
			int nth = Integer.parseInt(prefix.substring(prefix.lastIndexOf(' ') + 1)) - 1;
			LabelValueObject[] values = gmailValues(c, kind);
			String[] cells = new String[GMAIL_KIND_COLUMNS[kind].length];
			if (nth < values.length) {
				LabelValueObject v = values[nth];
				cells[0] = v.label;
				if (kind == 1) {
					cells[1] = v.service;
					cells[2] = v.value;
				} else if (kind == 3) {
					cells[1] = v.value;
					cells[2] = v.street;
					cells[3] = v.city;
					cells[5] = v.state;
					cells[6] = v.zip;
					cells[7] = v.country;
				} else if (kind == 4) {
					cells[1] = c.company;
					cells[3] = c.jobTitle;
					cells[4] = c.department;
				} else {
					cells[1] = v.value;
				}
			}
			row.addAll(Arrays.asList(cells));
		}
		try {
			writeCsvRow(row.toArray(new String[0]));
		} catch (IOException e) {
			return fail(e);
		}
		reportProgress(++mRowNo);
		return 0;
	}

	public int exportGmailCSVEnd() {
		return closeWriter();
	}

	/** The Outlook.com columns, in OutlookPropertyObject.OUTLOOKCSV_ order. */
	static final String[] OUTLOOK_CSV_HEADERS = {"Title", "First Name", "Middle Name", "Last Name", "Suffix", "Given Name Yomi",
			"Family Name Yomi", "Home Street", "Home City", "Home State", "Home Postal Code", "Home Country/Region", "Company",
			"Department", "Job Title", "Office Location", "Business Street", "Business City", "Business State", "Business Postal Code",
			"Business Country/Region", "Other Street", "Other City", "Other State", "Other Postal Code", "Other Country/Region",
			"Assistant's Phone", "Business Fax", "Business Phone", "Business Phone 2", "Callback", "Car Phone", "Company Main Phone",
			"Home Fax", "Home Phone", "Home Phone 2", "ISDN", "Mobile Phone", "Other Fax", "Other Phone", "Pager", "Primary Phone",
			"Radio Phone", "TTY/TDD Phone", "Telex", "Anniversary", "Birthday", "E-mail Address", "E-mail Type", "E-mail 2 Address",
			"E-mail 2 Type", "E-mail 3 Address", "E-mail 3 Type", "Notes", "Spouse", "Web Page"};
	/** For each OUTLOOKCSV_ column, the OUTLOOK_ column it shares, or -1. */
	static final int[] OUTLOOK_CSV_TO_OUTLOOK = {1, 2, 3, 4, 5, -1, -1, 16, 19, 20, 21, 22, 6, 7, 8, -1, 9, 12, 13, 14, 15, 23, 26,
			27, 28, 29, -1, 30, 31, 32, -1, 33, 34, 35, 36, 37, -1, 38, 39, 40, 42, 41, -1, -1, -1, 43, 44, 45, -1, 46, -1, 47, -1,
			48, -1, 49};

	static String[] outlookCsvValues(ContactObject c) {
		String[] outlook = outlookValues(c);
		String[] v = new String[OUTLOOK_CSV_HEADERS.length];
		for (int n = 0; n < v.length; n++)
			if (OUTLOOK_CSV_TO_OUTLOOK[n] >= 0)
				v[n] = outlook[OUTLOOK_CSV_TO_OUTLOOK[n]];
		v[OutlookPropertyObject.OUTLOOKCSV_GIVEN_NAME_YOMI] = c.firstNamePhonetic;
		v[OutlookPropertyObject.OUTLOOKCSV_FAMILY_NAME_YOMI] = c.lastNamePhonetic;
		v[OutlookPropertyObject.OUTLOOKCSV_SPOUSE] = valueOf(c.relatedNames, "Spouse", 0);
		for (int n : new int[] {OutlookPropertyObject.OUTLOOKCSV_EMAILTYPE, OutlookPropertyObject.OUTLOOKCSV_EMAIL2TYPE, OutlookPropertyObject.OUTLOOKCSV_EMAIL3TYPE})
			if (has(v[n - 1]))
				v[n] = "SMTP";
		return v;
	}

	public int exportOutlookCSVBegin(String filePath, int rowNum, String[] headers) {
		mCsvHeaders = headers == null ? OUTLOOK_CSV_HEADERS : headers;
		if (openWriter(filePath, rowNum) != 0)
			return -1;
		try {
			writeCsvRow(mCsvHeaders);
		} catch (IOException e) {
			return fail(e);
		}
		return 0;
	}

	public int exportOutlookCSVAContact(int i) {
		return exportOutlookCSVAContact(getAContact(i));
	}

	public int exportOutlookCSVAContact(ContactObject c) {
		if (c == null || mWriter == null)
			return -1;
		try {
			writeCsvRow(outlookCsvValues(c));
		} catch (IOException e) {
			return fail(e);
		}
		reportProgress(++mRowNo);
		return 0;
	}

	public int exportOutlookCSVEnd() {
		return closeWriter();
	}

	//----------------------------------------------------------------------------------------
	// vCard 3.0

	static String vcfEscape(String value) {
		return CommonUtil.emptyIfNull(value).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}

	/** vCard TYPE parameters of a phone label; a label vCard has no word for goes as X-<label>. */
	static String vcfPhoneType(String label) {
		String[] labels = {"Mobile", "Work", "Home", "Workfax", "Homefax", "Pager", "Car", "Main", "Other"};
		String[] types = {"CELL", "WORK,VOICE", "HOME,VOICE", "WORK,FAX", "HOME,FAX", "PAGER", "CAR", "MAIN", "OTHER"};
		int n = indexOfIgnoreCase(labels, label);
		return n >= 0 ? types[n] : "X-" + vcfEscape(label);
	}

	static String vcfType(String label) {
		String[] labels = {"Work", "Home", "Other"};
		int n = indexOfIgnoreCase(labels, label);
		return n >= 0 ? labels[n].toUpperCase(Locale.ROOT) : "X-" + vcfEscape(label);
	}

	private void vcfLine(StringBuilder sb, String line) {
		while (line.length() > 75) {
			sb.append(line, 0, 75).append("\r\n ");
			line = line.substring(75);
		}
		sb.append(line).append("\r\n");
	}

	public int exportVCFBegin(String filePath, int rowNum) {
		return openWriter(filePath, rowNum);
	}

	public int exportVCFAContact(int i) {
		return exportVCFAContact(getAContact(i));
	}

	public int exportVCFAContact(ContactObject c) {
		if (c == null || mWriter == null)
			return -1;
		StringBuilder sb = new StringBuilder();
		vcfLine(sb, "BEGIN:VCARD");
		vcfLine(sb, "VERSION:3.0");
		vcfLine(sb, "N:" + vcfEscape(c.lastName) + ";" + vcfEscape(c.firstName) + ";" + vcfEscape(c.middleName) + ";"
				+ vcfEscape(c.prefix) + ";" + vcfEscape(c.suffix));
		String fullName = has(c.fullName) ? c.fullName : joinNonEmpty(" ", c.prefix, c.firstName, c.middleName, c.lastName, c.suffix);
		vcfLine(sb, "FN:" + vcfEscape(fullName));
		String[][] singles = {{"NICKNAME", c.nickName}, {"TITLE", c.jobTitle}, {"NOTE", c.note},
				{"X-PHONETIC-FIRST-NAME", c.firstNamePhonetic}, {"X-PHONETIC-MIDDLE-NAME", c.middleNamePhonetic},
				{"X-PHONETIC-LAST-NAME", c.lastNamePhonetic}};
		for (String[] single : singles)
			if (has(single[1]))
				vcfLine(sb, single[0] + ":" + vcfEscape(single[1]));
		if (has(c.company) || has(c.department))
			vcfLine(sb, "ORG:" + vcfEscape(c.company) + ";" + vcfEscape(c.department));
		if (c.birthday != null)
			vcfLine(sb, "BDAY:" + formatDate(c.birthday, DATE_FORMAT));
		if (c.groupNames != null && c.groupNames.length > 0) {
			StringBuilder categories = new StringBuilder();
			for (String g : c.groupNames)
				categories.append(categories.length() > 0 ? "," : "").append(vcfEscape(g));
			vcfLine(sb, "CATEGORIES:" + categories);
		}
		for (LabelValueObject v : nonNull(c.phoneNumbers))
			vcfLine(sb, "TEL;TYPE=" + vcfPhoneType(v.label) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.emailAddresses))
			vcfLine(sb, "EMAIL;TYPE=INTERNET," + vcfType(v.label) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.addresses)) {
			String street = has(v.street) || !has(v.value) ? v.street : v.value;
			vcfLine(sb, "ADR;TYPE=" + vcfType(v.label) + ":;;" + vcfEscape(street) + ";" + vcfEscape(v.city) + ";"
					+ vcfEscape(v.state) + ";" + vcfEscape(v.zip) + ";" + vcfEscape(v.country));
		}
		for (LabelValueObject v : nonNull(c.websiteURLs))
			vcfLine(sb, "URL;TYPE=" + vcfType(v.label) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.IMIDs))
			vcfLine(sb, "X-IM;TYPE=" + vcfType(v.label) + ";X-SERVICE=" + vcfEscape(v.service) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.associatedDates))
			vcfLine(sb, "X-DATE;TYPE=" + vcfEscape(v.label) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.relatedNames))
			vcfLine(sb, "X-RELATION;TYPE=" + vcfEscape(v.label) + ":" + vcfEscape(v.value));
		for (LabelValueObject v : nonNull(c.socialProfiles))
			vcfLine(sb, "X-SOCIALPROFILE;TYPE=" + vcfEscape(v.label) + ":" + vcfEscape(v.value));
		if (c.imageData != null && c.imageData.length > 0)
			vcfLine(sb, "PHOTO;ENCODING=b;TYPE=JPEG:" + Base64.encodeToString(c.imageData, Base64.NO_WRAP));
		vcfLine(sb, "END:VCARD");
		try {
			mWriter.write(sb.toString());
		} catch (IOException e) {
			return fail(e);
		}
		reportProgress(++mRowNo);
		return 0;
	}

	public int exportVCFEnd() {
		return closeWriter();
	}

	//----------------------------------------------------------------------------------------
	// Readers. Each Begin returns 0, or non-zero with the error message; each AContact returns
	// the next contact, null for a row without one, and null at the end (rowNo reaches rowNum).

	static final String[] LANGUAGES = {"en", "fr", "de", "it", "es", "pt", "ru", "ja", "zh-Hans", "zh-Hant"};

	private Workbook mReadWorkbook;
	private Sheet mReadSheet;
	private int[] mColIds;
	private String[] mColCustom;
	private int[] mColSeq;
	private String mSheetLanguage;
	private List<String[]> mCsvRows;
	private HashMap<String, Integer> mCsvColumns;
	private List<List<String>> mCards;

	private int failBegin(int messageId) {
		mErrorMessage = mContext.getString(messageId);
		return -1;
	}

	private int openSheet(String path) {
		mRowNo = 0;
		mRowNum = 0;
		try {
			mReadWorkbook = Workbook.getWorkbook(new File(path));
			mReadSheet = mReadWorkbook.getSheet(0);
		} catch (Exception e) {
			e.printStackTrace();
			return failBegin(R.string.unknown_file_format);
		}
		if (mReadSheet.getRows() < 1)
			return failBegin(R.string.unknown_file_format);
		return 0;
	}

	private String cellText(int col, int row) {
		if (col >= mReadSheet.getColumns() || row >= mReadSheet.getRows())
			return null;
		Cell cell = mReadSheet.getCell(col, row);
		if (cell instanceof jxl.DateCell)
			return formatDate(((jxl.DateCell) cell).getDate(), DATE_FORMAT);
		String text = cell.getContents();
		return has(text) ? text.trim() : null;
	}

	/** Opens a sheet of the app's Excel styles, its headers in any of the ten languages. */
	public int importExcelBegin(String path, String imageRootPath) {
		mImageRootPath = imageRootPath;
		if (openSheet(path) != 0)
			return -1;
		int columns = mReadSheet.getColumns();
		int best = 0;
		ArrayList<String> languages = new ArrayList<String>();
		languages.add(mLanguage);
		languages.addAll(Arrays.asList(LANGUAGES));
		for (String language : languages) {
			int[] ids = new int[columns];
			String[] customs = new String[columns];
			int[] seqs = new int[columns];
			int matched = 0;
			for (int col = 0; col < columns; col++) {
				String header = cellText(col, 0);
				ids[col] = -1;
				if (header == null)
					continue;
				// Listed names are compared without spaces and punctuation; a custom phone label
				// keeps them, so it is read from the header as written.
				boolean found = mNative.nativeProperty2NameID(header.replaceAll("[ _/():.]", ""), language) == 0;
				if ((!found || mNative.getPropertyNameID() == ID_CUSTOM_PHONE) && mNative.nativeProperty2NameID(header, language) == 0)
					found = true;
				if (found) {
					ids[col] = mNative.getPropertyNameID();
					customs[col] = ids[col] == ID_CUSTOM_PHONE ? mNative.getCustomValue() : null;
					seqs[col] = Math.max(mNative.getSeqNo(), 1);
					matched++;
				}
			}
			if (matched > best) {
				best = matched;
				mColIds = ids;
				mColCustom = customs;
				mColSeq = seqs;
				mSheetLanguage = language;
			}
		}
		if (best == 0)
			return failBegin(R.string.unknown_file_format);
		mRowNum = mReadSheet.getRows() - 1;
		reportProgress(0);
		return 0;
	}

	private String englishLabel(String nativeLabel) {
		mNative.nativeLabel2English(nativeLabel.trim(), mSheetLanguage);
		return mNative.getEnglishLabelName();
	}

	/** A "Label: value" line of a Mixed cell, address parts and IM services read back. */
	private LabelValueObject parseLabelledLine(String line, boolean address, boolean im) {
		int colon = line.indexOf(": ");
		String label = colon < 0 ? "Other" : englishLabel(line.substring(0, colon));
		String rest = colon < 0 ? line.trim() : line.substring(colon + 2).trim();
		LabelValueObject v = new LabelValueObject(label, rest);
		if (address) {
			v.value = null;
			for (String part : rest.split("; ")) {
				int partColon = part.indexOf(": ");
				int n = partColon < 0 ? 0 : indexOfIgnoreCase(ADDRESS_PARTS, englishLabel(part.substring(0, partColon)));
				String value = (partColon < 0 ? part : part.substring(partColon + 2)).replace(" / ", "\n");
				if (n == 0) v.street = value;
				else if (n == 1) v.city = value;
				else if (n == 2) v.state = value;
				else if (n == 3) v.zip = value;
				else if (n == 4) v.country = value;
			}
		} else if (im) {
			int serviceColon = rest.indexOf(": ");
			if (serviceColon >= 0) {
				v.service = rest.substring(0, serviceColon);
				v.value = rest.substring(serviceColon + 2);
			}
		}
		return v;
	}

	private static boolean isEmpty(ContactObject c) {
		return nameKey(c) == null && !has(c.company) && !has(c.note) && !has(c.nickName) && nonNull(c.phoneNumbers).length == 0
				&& nonNull(c.emailAddresses).length == 0 && nonNull(c.addresses).length == 0;
	}

	public ContactObject importExcelAContact() {
		mErrorMessage = null;
		if (mReadSheet == null || mRowNo >= mRowNum)
			return null;
		int row = ++mRowNo;
		ContactObject c = new ContactObject();
		HashMap<Integer, ArrayList<LabelValueObject>> lists = new HashMap<Integer, ArrayList<LabelValueObject>>();
		for (int id : MIXED_IDS)
			lists.put(id, new ArrayList<LabelValueObject>());
		LinkedHashMap<String, LabelValueObject> addresses = new LinkedHashMap<String, LabelValueObject>();
		for (int col = 0; col < mColIds.length; col++) {
			int id = mColIds[col];
			String text = cellText(col, row);
			if (id < 0 || text == null)
				continue;
			switch (id) {
			case ID_GROUP: c.groupNames = text.split("\\s*\n\\s*"); break;
			case ID_FIRST: c.firstName = text; break;
			case ID_MIDDLE: c.middleName = text; break;
			case ID_LAST: c.lastName = text; break;
			case ID_FIRST_PHONETIC: c.firstNamePhonetic = text; break;
			case ID_MIDDLE_PHONETIC: c.middleNamePhonetic = text; break;
			case ID_LAST_PHONETIC: c.lastNamePhonetic = text; break;
			case ID_NICK: c.nickName = text; break;
			case ID_PREFIX: c.prefix = text; break;
			case ID_SUFFIX: c.suffix = text; break;
			case ID_COMPANY: c.company = text; break;
			case ID_DEPARTMENT: c.department = text; break;
			case ID_JOBTITLE: c.jobTitle = text; break;
			case ID_BIRTHDAY: c.birthday = parseDate(text, DATE_FORMAT); break;
			case ID_NOTE: c.note = text; break;
			case ID_MODIFIED: break;
			case ID_IMAGE:
				File image = new File(CommonUtil.emptyIfNull(mImageRootPath), text);
				try {
					if (image.isFile())
						c.imageData = Files.readAllBytes(image.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ID_CUSTOM_PHONE:
				lists.get(ID_PHONES).add(new LabelValueObject(mColCustom[col], text));
				break;
			default:
				if (id >= ID_PHONES && id <= ID_SOCIALS) {
					for (String line : text.split("\n"))
						if (has(line))
							lists.get(id).add(parseLabelledLine(line, id == ID_ADDRESSES, id == ID_IMS));
				} else if (id >= 21 && id <= 28) {
					lists.get(ID_PHONES).add(new LabelValueObject(PHONE_LABELS[id - 21], text));
				} else if (id >= 30 && id <= 32) {
					lists.get(ID_EMAILS).add(new LabelValueObject(EMAIL_LABELS[id - 30], text));
				} else if (id >= 36 && id <= 50) {
					int kind = id >= 46 ? 2 : id >= 41 ? 0 : 1;
					int part = id - ADDRESS_IDS[kind][0];
					String key = kind + "|" + mColSeq[col];
					LabelValueObject a = addresses.get(key);
					if (a == null) {
						a = new LabelValueObject(ADDRESS_LABELS[kind], null);
						addresses.put(key, a);
					}
					if (part == 0) a.street = text;
					else if (part == 1) a.city = text;
					else if (part == 2) a.state = text;
					else if (part == 3) a.zip = text;
					else a.country = text;
				} else if (id >= ID_IM && id <= ID_RELATION) {
					int[] listIds = {ID_IMS, ID_URLS, ID_DATES, ID_SOCIALS, ID_RELATIONS};
					lists.get(listIds[id - ID_IM]).add(parseLabelledLine(text, false, id == ID_IM));
				}
			}
		}
		lists.get(ID_ADDRESSES).addAll(addresses.values());
		c.phoneNumbers = lists.get(ID_PHONES).toArray(new LabelValueObject[0]);
		c.emailAddresses = lists.get(ID_EMAILS).toArray(new LabelValueObject[0]);
		c.addresses = lists.get(ID_ADDRESSES).toArray(new LabelValueObject[0]);
		c.IMIDs = lists.get(ID_IMS).toArray(new LabelValueObject[0]);
		c.websiteURLs = lists.get(ID_URLS).toArray(new LabelValueObject[0]);
		c.associatedDates = lists.get(ID_DATES).toArray(new LabelValueObject[0]);
		c.relatedNames = lists.get(ID_RELATIONS).toArray(new LabelValueObject[0]);
		c.socialProfiles = lists.get(ID_SOCIALS).toArray(new LabelValueObject[0]);
		return isEmpty(c) ? null : c;
	}

	public void importExcelEnd() {
		if (mReadWorkbook != null)
			mReadWorkbook.close();
		mReadWorkbook = null;
		mReadSheet = null;
	}

	private int[] mOutlookColumns;

	/** Opens an Outlook sheet, its headers in any language table of OutlookPropertyObject. */
	public int importOutlookExcelBegin(String path) {
		if (openSheet(path) != 0)
			return -1;
		OutlookPropertyObject outlook = new OutlookPropertyObject();
		ArrayList<String[]> tables = new ArrayList<String[]>();
		tables.add(outlook.outlookProperties);
		for (Object table : outlook.nativeOutlookProperties.values())
			tables.add((String[]) table);
		int columns = mReadSheet.getColumns();
		int best = 0;
		for (String[] table : tables) {
			int[] map = new int[columns];
			int matched = 0;
			for (int col = 0; col < columns; col++) {
				map[col] = -1;
				String header = cellText(col, 0);
				for (int n = 0; header != null && n < table.length; n++)
					if (header.equalsIgnoreCase(table[n].trim())) {
						map[col] = n;
						matched++;
						break;
					}
			}
			if (matched > best) {
				best = matched;
				mOutlookColumns = map;
			}
		}
		if (best == 0)
			return failBegin(R.string.unknown_file_format);
		mRowNum = mReadSheet.getRows() - 1;
		reportProgress(0);
		return 0;
	}

	public ContactObject importOutlookExcelAContact() {
		mErrorMessage = null;
		if (mReadSheet == null || mRowNo >= mRowNum)
			return null;
		int row = ++mRowNo;
		String[] values = new String[50];
		for (int col = 0; col < mOutlookColumns.length; col++)
			if (mOutlookColumns[col] >= 0)
				values[mOutlookColumns[col]] = cellText(col, row);
		ContactObject c = contactOfOutlook(values);
		return isEmpty(c) ? null : c;
	}

	public void importOutlookExcelEnd() {
		importExcelEnd();
	}

	/** RFC 4180 rows: quoted fields may hold commas, quotes and line breaks. */
	static List<String[]> parseCsv(String text) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		for (int n = 0; n < text.length(); n++) {
			char ch = text.charAt(n);
			if (quoted) {
				if (ch == '"' && n + 1 < text.length() && text.charAt(n + 1) == '"') {
					field.append('"');
					n++;
				} else if (ch == '"') {
					quoted = false;
				} else {
					field.append(ch);
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				fields.add(field.toString());
				field.setLength(0);
			} else if (ch == '\n' || ch == '\r') {
				if (ch == '\r' && n + 1 < text.length() && text.charAt(n + 1) == '\n')
					n++;
				fields.add(field.toString());
				field.setLength(0);
				rows.add(fields.toArray(new String[0]));
				fields.clear();
			} else {
				field.append(ch);
			}
		}
		if (field.length() > 0 || !fields.isEmpty()) {
			fields.add(field.toString());
			rows.add(fields.toArray(new String[0]));
		}
		return rows;
	}

	private int openCsv(String path, String... requiredAnyOf) {
		mRowNo = 0;
		mRowNum = 0;
		try {
			mCsvRows = parseCsv(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return fail(e);
		}
		mCsvColumns = new HashMap<String, Integer>();
		if (!mCsvRows.isEmpty())
			for (int col = 0; col < mCsvRows.get(0).length; col++)
				mCsvColumns.put(mCsvRows.get(0)[col].trim().toLowerCase(Locale.ROOT), col);
		boolean found = false;
		for (String required : requiredAnyOf)
			found |= mCsvColumns.containsKey(required.toLowerCase(Locale.ROOT));
		if (!found)
			return failBegin(R.string.unknown_file_format);
		mRowNum = mCsvRows.size() - 1;
		reportProgress(0);
		return 0;
	}

	private String csvValue(String[] row, String header) {
		Integer col = mCsvColumns.get(header.toLowerCase(Locale.ROOT));
		if (col == null || col >= row.length || !has(row[col]))
			return null;
		return row[col].trim();
	}

	public int importGmailCSVBegin(String path) {
		return openCsv(path, "Given Name", "Family Name", "Name");
	}

	public ContactObject importGmailCSVAContact() {
		mErrorMessage = null;
		if (mCsvRows == null || mRowNo >= mRowNum)
			return null;
		String[] row = mCsvRows.get(++mRowNo);
		ContactObject c = new ContactObject();
		c.fullName = csvValue(row, "Name");
		c.firstName = csvValue(row, "Given Name");
		c.middleName = csvValue(row, "Additional Name");
		c.lastName = csvValue(row, "Family Name");
		c.firstNamePhonetic = csvValue(row, "Given Name Yomi");
		c.middleNamePhonetic = csvValue(row, "Additional Name Yomi");
		c.lastNamePhonetic = csvValue(row, "Family Name Yomi");
		c.prefix = csvValue(row, "Name Prefix");
		c.suffix = csvValue(row, "Name Suffix");
		c.nickName = csvValue(row, "Nickname");
		c.birthday = parseDate(csvValue(row, "Birthday"), DATE_FORMAT);
		c.note = csvValue(row, "Notes");
		String groups = csvValue(row, "Group Membership");
		if (groups != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (String g : groups.split(GMAIL_SEPARATOR.trim()))
				if (has(g) && !g.trim().startsWith("*"))
					names.add(g.trim());
			c.groupNames = names.toArray(new String[0]);
		}
		ArrayList<ArrayList<LabelValueObject>> kinds = new ArrayList<ArrayList<LabelValueObject>>();
		for (int k = 0; k < GMAIL_KINDS.length; k++) {
			ArrayList<LabelValueObject> values = new ArrayList<LabelValueObject>();
			for (int n = 1; mCsvColumns.containsKey((GMAIL_KINDS[k] + " " + n + " - Type").toLowerCase(Locale.ROOT)); n++) {
				String prefix = GMAIL_KINDS[k] + " " + n + " - ";
				String type = csvValue(row, prefix + "Type");
				String label = type == null ? "Other" : type.replace("* ", "");
				if (k == 3) {
					LabelValueObject a = new LabelValueObject(label, csvValue(row, prefix + "Formatted"));
					a.street = csvValue(row, prefix + "Street");
					a.city = csvValue(row, prefix + "City");
					a.state = csvValue(row, prefix + "Region");
					a.zip = csvValue(row, prefix + "Postal Code");
					a.country = csvValue(row, prefix + "Country");
					if (has(a.value) || has(a.street) || has(a.city) || has(a.country))
						values.add(a);
				} else if (k == 4) {
					c.company = csvValue(row, prefix + "Name");
					c.jobTitle = csvValue(row, prefix + "Title");
					c.department = csvValue(row, prefix + "Department");
				} else {
					String cell = csvValue(row, prefix + "Value");
					String service = k == 1 ? csvValue(row, prefix + "Service") : null;
					if (cell != null)
						for (String value : cell.split(GMAIL_SEPARATOR.trim())) {
							LabelValueObject v = new LabelValueObject(label, value.trim());
							v.service = service;
							values.add(v);
						}
				}
			}
			kinds.add(values);
		}
		c.emailAddresses = kinds.get(0).toArray(new LabelValueObject[0]);
		c.IMIDs = kinds.get(1).toArray(new LabelValueObject[0]);
		c.phoneNumbers = kinds.get(2).toArray(new LabelValueObject[0]);
		c.addresses = kinds.get(3).toArray(new LabelValueObject[0]);
		c.relatedNames = kinds.get(5).toArray(new LabelValueObject[0]);
		c.websiteURLs = kinds.get(6).toArray(new LabelValueObject[0]);
		c.associatedDates = kinds.get(7).toArray(new LabelValueObject[0]);
		return isEmpty(c) ? null : c;
	}

	public void importGmailCSVEnd() {
		mCsvRows = null;
	}

	public int importOutlookCSVBegin(String path) {
		return openCsv(path, "First Name", "Last Name", "E-mail Address");
	}

	public ContactObject importOutlookCSVAContact() {
		mErrorMessage = null;
		if (mCsvRows == null || mRowNo >= mRowNum)
			return null;
		String[] row = mCsvRows.get(++mRowNo);
		String[] values = new String[50];
		for (int n = 0; n < OUTLOOK_CSV_HEADERS.length; n++)
			if (OUTLOOK_CSV_TO_OUTLOOK[n] >= 0)
				values[OUTLOOK_CSV_TO_OUTLOOK[n]] = csvValue(row, OUTLOOK_CSV_HEADERS[n]);
		ContactObject c = contactOfOutlook(values);
		c.firstNamePhonetic = csvValue(row, "Given Name Yomi");
		c.lastNamePhonetic = csvValue(row, "Family Name Yomi");
		String spouse = csvValue(row, "Spouse");
		if (spouse != null)
			c.relatedNames = new LabelValueObject[] {new LabelValueObject("Spouse", spouse)};
		return isEmpty(c) ? null : c;
	}

	public void importOutlookCSVEnd() {
		mCsvRows = null;
	}

	public int importVCFBegin(String path) {
		mRowNo = 0;
		mRowNum = 0;
		mCards = new ArrayList<List<String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			List<String> card = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("\uFEFF"))
					line = line.substring(1);
				if ((line.startsWith(" ") || line.startsWith("\t")) && card != null && !card.isEmpty()) {
					card.set(card.size() - 1, card.get(card.size() - 1) + line.substring(1));
				} else if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
					card = new ArrayList<String>();
				} else if (line.trim().equalsIgnoreCase("END:VCARD")) {
					if (card != null)
						mCards.add(card);
					card = null;
				} else if (card != null && line.length() > 0) {
					card.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			return fail(e);
		}
		if (mCards.isEmpty())
			return failBegin(R.string.unknown_file_format);
		mRowNum = mCards.size();
		reportProgress(0);
		return 0;
	}

	/** Splits at separators that no backslash escapes, and unescapes the parts. */
	static String[] splitEscaped(String value, char separator) {
		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < value.length(); n++) {
			char ch = value.charAt(n);
			if (ch == '\\' && n + 1 < value.length()) {
				char next = value.charAt(++n);
				sb.append(next == 'n' || next == 'N' ? '\n' : next);
			} else if (ch == separator) {
				parts.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(ch);
			}
		}
		parts.add(sb.toString());
		return parts.toArray(new String[0]);
	}

	private static String part(String[] parts, int n) {
		return n < parts.length && has(parts[n]) ? parts[n] : null;
	}

	/** The label of vCard TYPE values: X-<label> as written, else the standard words. */
	static String vcfLabel(List<String> types, boolean phone) {
		for (String type : types)
			if (type.toUpperCase(Locale.ROOT).startsWith("X-"))
				return type.substring(2);
		boolean fax = types.contains("FAX");
		if (fax && types.contains("WORK")) return "Workfax";
		if (fax && types.contains("HOME")) return "Homefax";
		String[] words = {"CELL", "PAGER", "CAR", "MAIN", "WORK", "HOME"};
		String[] labels = {"Mobile", "Pager", "Car", "Main", "Work", "Home"};
		for (int n = 0; n < words.length; n++)
			if (types.contains(words[n]) && (phone || n >= 4 || n == 0))
				return labels[n];
		return "Other";
	}

	public ContactObject importVCFAContact() {
		mErrorMessage = null;
		if (mCards == null || mRowNo >= mRowNum)
			return null;
		List<String> card = mCards.get(mRowNo++);
		ContactObject c = new ContactObject();
		ArrayList<LabelValueObject> phones = new ArrayList<LabelValueObject>(), emails = new ArrayList<LabelValueObject>(),
				addresses = new ArrayList<LabelValueObject>(), urls = new ArrayList<LabelValueObject>(), ims = new ArrayList<LabelValueObject>(),
				dates = new ArrayList<LabelValueObject>(), relations = new ArrayList<LabelValueObject>(), socials = new ArrayList<LabelValueObject>();
		for (String line : card) {
			int colon = -1;
			boolean inQuotes = false;
			for (int n = 0; n < line.length() && colon < 0; n++) {
				if (line.charAt(n) == '"')
					inQuotes = !inQuotes;
				else if (line.charAt(n) == ':' && !inQuotes)
					colon = n;
			}
			if (colon < 0)
				continue;
			String[] nameAndParams = line.substring(0, colon).split(";");
			String name = nameAndParams[0].toUpperCase(Locale.ROOT);
			if (name.contains("."))
				name = name.substring(name.indexOf('.') + 1);
			String value = line.substring(colon + 1);
			ArrayList<String> types = new ArrayList<String>();
			String rawType = null, service = null;
			for (int n = 1; n < nameAndParams.length; n++) {
				String param = nameAndParams[n];
				String upper = param.toUpperCase(Locale.ROOT);
				if (upper.startsWith("TYPE=")) {
					rawType = splitEscaped(param.substring(5), '\u0000')[0];
					for (String t : splitEscaped(param.substring(5), ','))
						types.add(t.toUpperCase(Locale.ROOT).startsWith("X-") ? t : t.toUpperCase(Locale.ROOT));
				} else if (upper.startsWith("X-SERVICE=")) {
					service = splitEscaped(param.substring(10), '\u0000')[0];
				} else if (!param.contains("=")) {
					types.add(upper);
				}
			}
			String text = splitEscaped(value, '\u0000')[0];
			if (name.equals("N")) {
				String[] parts = splitEscaped(value, ';');
				c.lastName = part(parts, 0);
				c.firstName = part(parts, 1);
				c.middleName = part(parts, 2);
				c.prefix = part(parts, 3);
				c.suffix = part(parts, 4);
			} else if (name.equals("FN")) {
				c.fullName = has(text) ? text : null;
			} else if (name.equals("NICKNAME")) {
				c.nickName = text;
			} else if (name.equals("TITLE")) {
				c.jobTitle = text;
			} else if (name.equals("NOTE")) {
				c.note = text;
			} else if (name.equals("X-PHONETIC-FIRST-NAME")) {
				c.firstNamePhonetic = text;
			} else if (name.equals("X-PHONETIC-MIDDLE-NAME")) {
				c.middleNamePhonetic = text;
			} else if (name.equals("X-PHONETIC-LAST-NAME")) {
				c.lastNamePhonetic = text;
			} else if (name.equals("ORG")) {
				String[] parts = splitEscaped(value, ';');
				c.company = part(parts, 0);
				c.department = part(parts, 1);
			} else if (name.equals("BDAY")) {
				c.birthday = parseDate(text.length() == 8 ? text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6) : text, DATE_FORMAT);
			} else if (name.equals("CATEGORIES")) {
				c.groupNames = splitEscaped(value, ',');
			} else if (name.equals("TEL")) {
				phones.add(new LabelValueObject(vcfLabel(types, true), text));
			} else if (name.equals("EMAIL")) {
				emails.add(new LabelValueObject(vcfLabel(types, false), text));
			} else if (name.equals("ADR")) {
				String[] parts = splitEscaped(value, ';');
				LabelValueObject a = new LabelValueObject(vcfLabel(types, false), null);
				a.street = part(parts, 2);
				a.city = part(parts, 3);
				a.state = part(parts, 4);
				a.zip = part(parts, 5);
				a.country = part(parts, 6);
				addresses.add(a);
			} else if (name.equals("URL")) {
				urls.add(new LabelValueObject(vcfLabel(types, false), text));
			} else if (name.equals("X-IM")) {
				LabelValueObject im = new LabelValueObject(vcfLabel(types, false), text);
				im.service = has(service) ? service : null;
				ims.add(im);
			} else if (name.equals("X-DATE")) {
				dates.add(new LabelValueObject(rawType == null ? "Other" : rawType, text));
			} else if (name.equals("X-RELATION")) {
				relations.add(new LabelValueObject(rawType == null ? "Other" : rawType, text));
			} else if (name.equals("X-SOCIALPROFILE")) {
				socials.add(new LabelValueObject(rawType == null ? "Other" : rawType, text));
			} else if (name.equals("PHOTO")) {
				try {
					c.imageData = Base64.decode(value, Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		c.phoneNumbers = phones.toArray(new LabelValueObject[0]);
		c.emailAddresses = emails.toArray(new LabelValueObject[0]);
		c.addresses = addresses.toArray(new LabelValueObject[0]);
		c.websiteURLs = urls.toArray(new LabelValueObject[0]);
		c.IMIDs = ims.toArray(new LabelValueObject[0]);
		c.associatedDates = dates.toArray(new LabelValueObject[0]);
		c.relatedNames = relations.toArray(new LabelValueObject[0]);
		c.socialProfiles = socials.toArray(new LabelValueObject[0]);
		reportProgress(mRowNo);
		return isEmpty(c) ? null : c;
	}

	public void importVCFEnd() {
		mCards = null;
	}
}
