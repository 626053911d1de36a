package com.quasavo.excelcontacts;

/**
 * One labelled value of a multi-valued contact field, e.g. ("Home", "555-1234"). Addresses keep
 * their parts in the address fields; IMs keep their service in service.
 */
public class LabelValueObject {
	String label;
	String value;
	String service;
	String street;
	String city;
	String state;
	String zip;
	String country;

	public LabelValueObject(String label, String value) {
		this.label = label;
		this.value = value;
	}
}
