/*
 * Holds one backup task record with its status code, its start date and time as separate Date
 * values, and a description. It converts those dates to and from fixed digit strings
 * (yyyyMMddHHmmss, yyyyMMdd, HHmmss), with null or unparsable input giving an empty string or
 * null, and formats the date, time and status for display.
 */
package com.quasavo.excelcontacts;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleObject {
	/**
	 * Status codes stored in mStatus; the list screen and the alarm starter compare against these
	 * values.
	 */
	public final static int StatusReady = 0;
	public final static int StatusBackuping = 1;
	public final static int StatusDone = 2;
	
	long mTaskId;
	String mTaskName;
	int mStatus;
	String mErrorMessage;
	/**
	 * Only the year, month and day of mStartDate are used when scheduling; the hour and minute
	 * come from mStartTime.
	 */
	Date mStartDate;
	Date mStartTime;
	Date mModified;
	String mDescription;
	
	/**
	 * Get start date in the default locale's medium date format
	 */
	public String getLocalizedStartDate(Context ctx) 
	{
		String ret = "";
		if (mStartDate == null) 
		{
			return ret;
		}
		
		// Uses the JVM default locale rather than anything from ctx.
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
		ret = fmt.format(mStartDate);
		
		return ret;
	}
	
	/**
	 * Get start time (HH:mm)
	 */
	public String getLocalizedStartTime(Context ctx) 
	{
		String ret = "";
		if (mStartTime == null) 
		{
			return ret;
		}
		
		// HH gives a 24-hour clock, so a quarter to three in the afternoon prints as 14:45.
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");	
		ret = fmt.format(mStartTime);

		return ret;
	}	
	
	/**
	 * Modified date to string, set to now if missing
	 */
	public String modifiedToString()
	{
        // convert date
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        
        // Reading the value also writes it: a missing date is set to now, so later calls return
        // the same stamp.
        if (mModified == null)
        	mModified = new Date();
        
        return format.format(mModified);
	}
	
	/**
	 * String to modified date
	 */
	public void modifiedFromString(String date)
	{
		if (date == null) 
		{
			mModified = null;
			return;
		}
		
        // convert date
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
			// Text that does not match the pattern clears mModified instead of throwing.
			mModified = format.parse(date);
		} catch (Exception e) {
			mModified = null;
		}
	}	
	
	public String dateToString(Date date) {
		// convert date
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// A null date gives an empty string, which dateFromString cannot parse back.
		return (date == null ? "" : format.format(date));
	}
	
	public Date dateFromString(String date) {
		
		if (date == null) 
		{
			return null;
		}		
		
        // convert date
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
			// Unparsable text returns null, the same result as null input.
			return format.parse(date);
		} catch (Exception e) {
			return null;
		}
	}
	
	public String timeToString(Date time) {
		// convert date
		SimpleDateFormat format = new SimpleDateFormat("HHmmss");
		return (time == null ? "" : format.format(time));
	}
	
	public Date timeFromString(String time) {
		
		if (time == null) 
		{
			return null;
		}		
		
        // convert date
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        try {
			return format.parse(time);
		} catch (Exception e) {
			return null;
		}
	}					
	
	public String getLocalizedStatus(Context ctx) {
		if (mStatus == StatusReady) 
		{
			return ctx.getString(R.string.schedule_status_ready);
		}
		else if (mStatus == StatusBackuping) 
		{
			return ctx.getString(R.string.schedule_status_backuping);
		}
		else if (mStatus == StatusDone) 
		{
			return ctx.getString(R.string.schedule_status_done);
		}
		
		// Any code other than the three constants gives an empty label.
		return "";
	}
}
