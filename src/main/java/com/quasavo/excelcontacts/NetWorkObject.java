/*
 * Stores an SSID, stripping one pair of surrounding double quotes, so "\"Home\"" becomes Home;
 * toString prints null as empty.
 */
package com.quasavo.excelcontacts;

public class NetWorkObject
{
	private String mSSID;

	void setSSID(String ssid) {
		if (ssid == null) {
			mSSID = null;
		}
		else if (ssid.startsWith("\"") && ssid.endsWith("\"")){
			mSSID = ssid.substring(1, ssid.length()-1);
		}
		else {
			mSSID = ssid;
		}
	}
	
	String getSSID() {
		return mSSID;
	}
	
	@Override
	public String toString() {
		return (mSSID == null) ? "" : mSSID;
	}
	
}
