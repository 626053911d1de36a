/*
 * When the backup schedule setting is on, takes the first task whose status is ready and sets a
 * one-shot RTC_WAKEUP alarm that starts BackupScheduleService with that task's id. The alarm time
 * is the task's start date combined with its start time, but never less than one second from now.
 */
package com.quasavo.excelcontacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class ServiceStarter extends BroadcastReceiver{  
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// only when the backup schedule is activated
		if (AppSharedPrefs.getBackupScheduleActivated(context) == false)
			return;

		// fetch all backup tasks
		AppDBHelper dbHelper = AppDBHelper.Shared(context);
		List<ScheduleObject> allTasks = dbHelper.fetchAllTasks();
		
		// find the first ready task
		ScheduleObject aTask = null;
		// If no task is ready, aTask is left holding the last task, which is why the status is
		// checked again below.
		for (int n=0; allTasks != null && n<allTasks.size(); n++) {
			aTask = allTasks.get(n);
			if (aTask.mStatus == ScheduleObject.StatusReady)
				break;
		}
		
		if (aTask == null || aTask.mStatus != ScheduleObject.StatusReady)
			return;
		
		// get alarm manager
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// make a intent
		Intent service = new Intent(context, BackupScheduleService.class);
		service.putExtra("taskid", aTask.mTaskId);
		Log.d("DEBUG", "Found backup schedule, taskid = "+aTask.mTaskId);
		// The task id, cast to int, is the request code, so different tasks get separate
		// PendingIntents.
		PendingIntent pintent = PendingIntent.getService(context, (int)aTask.mTaskId, service, 0);
		
		// ensure delay > 1000ms
		Calendar calNow = Calendar.getInstance();
		Calendar calSet = Calendar.getInstance();
		// Date.getYear counts from 1900 and its months start at 0 as Calendar's do; seconds are
		// set to 0, but the current milliseconds are kept.
		calSet.set(aTask.mStartDate.getYear()+1900, 
				aTask.mStartDate.getMonth(), 
				aTask.mStartDate.getDate(), 
				aTask.mStartTime.getHours(), 
				aTask.mStartTime.getMinutes(), 0);
		long delayMs = calSet.getTimeInMillis() - calNow.getTimeInMillis();
		// Example: a start time ten minutes in the past gives a negative delay, which becomes
		// 1000, so the alarm fires one second from now.
		if (delayMs < 1000)
			delayMs = 1000;
		// calNow is reused as the trigger time.
		calNow.setTimeInMillis(calNow.getTimeInMillis() + delayMs);
		
		// add the alarm
		Log.d("DEBUG", "Backup schedule will start at "+calNow.getTime());
		am.set(AlarmManager.RTC_WAKEUP, calNow.getTimeInMillis(), pintent);
	}
}
