/*
 * Holds one contact's fields as package-private data and converts between Android ContactsContract
 * type codes and English text labels for phone numbers, emails, websites, events, relations,
 * postal addresses, IM types and IM protocols. Each xxxType2Label method turns a type code, plus
 * the row's own label for custom types, into a word, and the matching xxxLabel2Type method turns
 * text back into a code by comparing whole strings with case ignored. The words are spelled so
 * that the reverse method recognises them. Several codes share one word, so a round trip can
 * change the code. The converters are static and keep no state.
 */
package com.quasavo.excelcontacts;

import java.util.Date;

/**
 * There is no constructor or accessor: code in the same package sets and reads the fields
 * directly, and a field never set stays null or 0.
 */
public class ContactObject {
	long contactId;
	long rowContactId;
	long modifiedTimeStamp;
	String firstName;
	String lastName;
	String firstNamePhonetic;
	String lastNamePhonetic;
	String middleName;
	String middleNamePhonetic;
	String prefix;
	String nickName;
	String suffix;
	String fullName;
	String department;
	String jobTitle;
	String company;
	String cellValue;
	String note;
	String[] groupNames;

	Date birthday;
	Date modified;

	// phone number
	LabelValueObject[] phoneNumbers;

	// email
	LabelValueObject[] emailAddresses;

	// website
	LabelValueObject[] websiteURLs;

	// associated date
	LabelValueObject[] associatedDates;

	// relation
	LabelValueObject[] relatedNames;

	// address
	LabelValueObject[] addresses;

	// IM
	LabelValueObject[] IMIDs;

	// social profile
	LabelValueObject[] socialProfiles;

	// image data
	byte[] imageData;

	/**
	 * Known codes get fixed labels. TYPE_MAIN and TYPE_COMPANY_MAIN both give "Main", and
	 * TYPE_OTHER and TYPE_OTHER_FAX both give "Other", so phoneNumberLabel2Type maps them back to
	 * TYPE_MAIN and TYPE_OTHER. Any code not listed here, such as TYPE_ASSISTANT or TYPE_RADIO,
	 * also gives "Other" and drops the row's label.
	 */
	public static final String phoneNumberType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
			label = "Mobile";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
			label = "Work";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) {
			label = "Main";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
			label = "Main";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
			label = "Home";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
			label = "Workfax";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
			label = "Homefax";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) {
			label = "Pager";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CAR) {
			label = "Car";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
				|| iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
			// For TYPE_CUSTOM the row's label is kept as given, except that one equal to iPhone
			// after trimming, in any case, becomes "iPhone", and a null label gives "Other". E.g.
			// " IPHONE " gives "iPhone", while "Boat" stays "Boat".
			if (strLabel != null) {
				if (strLabel.trim().equalsIgnoreCase("iPhone"))
					label = "iPhone";
			} else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Null gives TYPE_OTHER. The text is compared whole, with case ignored but surrounding spaces
	 * kept, so "MOBILE" gives TYPE_MOBILE while " mobile" or any unknown word gives TYPE_CUSTOM.
	 * "iPhone" has no code of its own and also gives TYPE_CUSTOM.
	 */
	public static final int phoneNumberLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
			if (strLabel.compareToIgnoreCase("mobile") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			} else if (strLabel.compareToIgnoreCase("work") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
			} else if (strLabel.compareToIgnoreCase("main") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;

			} else if (strLabel.compareToIgnoreCase("home") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
			} else if (strLabel.compareToIgnoreCase("workfax") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
			} else if (strLabel.compareToIgnoreCase("homefax") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
			} else if (strLabel.compareToIgnoreCase("pager") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
			} else if (strLabel.compareToIgnoreCase("car") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CAR;
			} else if (strLabel.compareToIgnoreCase("iPhone") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
			} else {
				iType = android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
	}

	/**
	 * Unlike the phone version, a non-null custom label comes back exactly as given, with no
	 * trimming or normalising; a null custom label and any code not listed give "Other".
	 */
	public static final String emailType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME) {
			label = "Home";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
			label = "Work";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Email.TYPE_MOBILE) {
			label = "Mobile";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Null gives TYPE_OTHER, the four listed words give their codes in any case, and any other
	 * text, including an empty string, gives TYPE_CUSTOM.
	 */
	public static final int emailLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
			if (strLabel.compareToIgnoreCase("home") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME;
			} else if (strLabel.compareToIgnoreCase("work") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
			} else if (strLabel.compareToIgnoreCase("mobile") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
			} else {
				iType = android.provider.ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
	}

	/**
	 * Seven codes get fixed words; e.g. TYPE_FTP gives "Ftp", which websiteLabel2Type reads back
	 * as TYPE_FTP because matching ignores case. Custom and unlisted codes follow the same rules
	 * as emailType2Label.
	 */
	public static final String websiteType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOME) {
			label = "Home";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_WORK) {
			label = "Work";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_BLOG) {
			label = "Blog";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_FTP) {
			label = "Ftp";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE) {
			label = "Homepage";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_PROFILE) {
			label = "Profile";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Follows the email scheme: null gives TYPE_OTHER, the seven listed words give their codes,
	 * and any other text gives TYPE_CUSTOM.
	 */
	public static final int websiteLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
			if (strLabel.compareToIgnoreCase("home") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOME;
			} else if (strLabel.compareToIgnoreCase("work") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_WORK;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
			} else if (strLabel.compareToIgnoreCase("blog") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_BLOG;
			} else if (strLabel.compareToIgnoreCase("ftp") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_FTP;
			} else if (strLabel.compareToIgnoreCase("homepage") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE;
			} else if (strLabel.compareToIgnoreCase("profile") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_PROFILE;
			} else {
				iType = android.provider.ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
	}

	/**
	 * Works on Event codes: anniversary, birthday and other get fixed words, a custom code keeps
	 * the row's label, and a null custom label or any code not listed gives "Other".
	 */
	public static final String dateType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {
			label = "Anniversary";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
			label = "Birthday";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * "Birthday" in any case gives TYPE_BIRTHDAY; other text that matches no listed word gives
	 * TYPE_CUSTOM, and null gives TYPE_OTHER.
	 */
	public static final int dateLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
			if (strLabel.compareToIgnoreCase("anniversary") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;
			} else if (strLabel.compareToIgnoreCase("birthday") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
			} else {
				iType = android.provider.ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Event.TYPE_OTHER;
	}

	/**
	 * Codes not listed here, such as TYPE_RELATIVE or TYPE_DOMESTIC_PARTNER, give "Other", as does
	 * a custom code with a null label; a custom code with a label keeps it.
	 */
	public static final String relationType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT) {
			label = "Assistant";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER) {
			label = "Brother";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CHILD) {
			label = "Child";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FATHER) {
			label = "Father";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND) {
			label = "Friend";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER) {
			label = "Manager";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER) {
			label = "Mother";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARENT) {
			label = "Parent";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER) {
			label = "Partner";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SISTER) {
			label = "Sister";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE) {
			label = "Spouse";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Starts from TYPE_CUSTOM rather than an other code, so null, unmatched text and the word
	 * "Other" all give TYPE_CUSTOM. E.g. relationType2Label for TYPE_RELATIVE gives "Other", which
	 * maps back here to TYPE_CUSTOM, not TYPE_RELATIVE.
	 */
	public static final int relationLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM;
			if (strLabel.compareToIgnoreCase("assistant") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT;
			} else if (strLabel.compareToIgnoreCase("brother") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER;
			} else if (strLabel.compareToIgnoreCase("child") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CHILD;
			} else if (strLabel.compareToIgnoreCase("father") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FATHER;
			} else if (strLabel.compareToIgnoreCase("friend") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND;
			} else if (strLabel.compareToIgnoreCase("manager") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER;
			} else if (strLabel.compareToIgnoreCase("mother") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER;
			} else if (strLabel.compareToIgnoreCase("parent") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARENT;
			} else if (strLabel.compareToIgnoreCase("partner") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER;
			} else if (strLabel.compareToIgnoreCase("sister") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SISTER;
			} else if (strLabel.compareToIgnoreCase("spouse") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Relation.TYPE_CUSTOM;
	}

	/**
	 * Same scheme as emailType2Label over the StructuredPostal home, work, other and custom codes.
	 */
	public static final String addressType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) {
			label = "Home";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {
			label = "Work";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Null gives TYPE_OTHER; any text other than home, work or other, in any case, gives
	 * TYPE_CUSTOM.
	 */
	public static final int addressLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
			if (strLabel.compareToIgnoreCase("home") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
			} else if (strLabel.compareToIgnoreCase("work") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
			} else {
				iType = android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
	}

	/**
	 * Labels the IM entry's type (home, work, other, custom); the IM service is a separate code,
	 * handled by imProtocol2ServiceLabel.
	 */
	public static final String imType2Label(int iType, String strLabel) {
		String label = strLabel;
		if (iType == android.provider.ContactsContract.CommonDataKinds.Im.TYPE_HOME) {
			label = "Home";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Im.TYPE_WORK) {
			label = "Work";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Im.TYPE_OTHER) {
			label = "Other";
		} else if (iType == android.provider.ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM) {
			if (strLabel != null)
				label = strLabel;
			else
				label = "Other";
		} else {
			label = "Other";
		}
		return label;
	}

	/**
	 * Unmatched text keeps the initial TYPE_CUSTOM, while null gives TYPE_OTHER instead, so the
	 * two fallbacks differ.
	 */
	public static final int imLabel2Type(String strLabel) {
		if (strLabel != null) {
			int iType = android.provider.ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM;
			if (strLabel.compareToIgnoreCase("home") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Im.TYPE_HOME;
			} else if (strLabel.compareToIgnoreCase("work") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Im.TYPE_WORK;
			} else if (strLabel.compareToIgnoreCase("other") == 0) {
				iType = android.provider.ContactsContract.CommonDataKinds.Im.TYPE_OTHER;
			}
			return iType;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Im.TYPE_OTHER;
	}

	/**
	 * Maps a protocol code to a service name; e.g. PROTOCOL_SKYPE gives "Skype". PROTOCOL_CUSTOM
	 * returns the row's label unchanged, or "" when it is null, and any protocol not listed also
	 * gives "" rather than "Other".
	 */
	public static final String imProtocol2ServiceLabel(int iProtocol, String strLabel) {
		String service = strLabel;
		if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM) {
			service = "AIM";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK) {
			service = "GoogleTalk";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ) {
			service = "ICQ";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER) {
			service = "Jabber";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN) {
			service = "Msn";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING) {
			service = "Netmeeting";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ) {
			service = "QQ";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE) {
			service = "Skype";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO) {
			service = "Yahoo";
		} else if (iProtocol == android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM) {
			if (strLabel == null)
				service = "";
		} else {
			service = "";
		}
		return service;
	}

	/**
	 * Null, empty and unmatched text all give PROTOCOL_CUSTOM. Names match whole with case
	 * ignored, so "GoogleTalk" from imProtocol2ServiceLabel maps back to PROTOCOL_GOOGLE_TALK, but
	 * "Google Talk" with a space does not.
	 */
	public static final int imServiceLabel2Protocol(String strLabel) {
		if (strLabel != null) {
			int iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
			if (strLabel.compareToIgnoreCase("aim") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM;
			} else if (strLabel.compareToIgnoreCase("googletalk") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK;
			} else if (strLabel.compareToIgnoreCase("icq") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ;
			} else if (strLabel.compareToIgnoreCase("jabber") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER;
			} else if (strLabel.compareToIgnoreCase("msn") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN;
			} else if (strLabel.compareToIgnoreCase("netmeeting") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING;
			} else if (strLabel.compareToIgnoreCase("qq") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ;
			} else if (strLabel.compareToIgnoreCase("skype") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE;
			} else if (strLabel.compareToIgnoreCase("yahoo") == 0) {
				iProtocol = android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO;
			}
			return iProtocol;
		} else
			return android.provider.ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM;
	}
}
