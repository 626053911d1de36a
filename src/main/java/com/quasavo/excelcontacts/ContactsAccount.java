/*
 * Holds an account's name and type, with a count starting at zero.
 */
package com.quasavo.excelcontacts;

public class ContactsAccount {
	String name;
	String type;
	long count;

	public ContactsAccount(String _name, String _type) {
		name = _name;
		type = _type;
		count = 0;
	}
}
