/*
 * Lists every backup task stored by AppDBHelper, colouring each row's status and message text, and
 * shows a task's description as a log dialog when its row is tapped. The options menu deletes
 * tasks that are not ready and started more than one day or 31 days ago. mMyData is the list the
 * adapter draws from, and refreshList rebuilds it in place, so each refresh is followed by
 * notifyDataSetChanged. The list is reloaded in onResume and whenever a broadcast with the status
 * action arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quasavo.excelcontacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends BaseActivity {

	private ListView mListView;
	private SimpleAdapter mAdapter;
	private BroadcastReceiver mBroadcast;
	/**
	 * Row maps built by refreshList and read directly by the adapter, so this list must stay the
	 * same instance.
	 */
	private List<Map<String, Object>> mMyData;
	private List<ScheduleObject> mList;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_schedule_list, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Stays true for the two history items this method handles itself, and takes the
    	// superclass result otherwise.
    	boolean ret = true;
    	
    	// get all tasks
    	AppDBHelper dbHelper = AppDBHelper.Shared(this);
    	// All tasks are read before the item id is checked, so this query runs for every menu
    	// selection.
    	List<ScheduleObject> list = dbHelper.fetchAllTasks();
    	Date curDate = new Date();
    	
    	int id = item.getItemId();
    	
    	if (id == R.id.delete_schedule_history_all)
    	{
    		// delete all tasks that are no longer ready
    		for (int n=0; n<list.size(); n++)
    		{
    			ScheduleObject obj = list.get(n);
    			// Age is measured from mStartDate alone, with mStartTime not added; 1000*60*60*24
    			// is 86,400,000 ms, so a finished task that started 30 hours ago is deleted.
    			if (obj.mStatus != ScheduleObject.StatusReady && 
    					obj.mStartDate.getTime()+1000L*60*60*24 < curDate.getTime())	// > 1 days ago
    			{
    				dbHelper.deleteTask(obj.mTaskId);
    			}
    		}
    		
    		refreshList();
    		mAdapter.notifyDataSetChanged();
    	}
    	else if (id == R.id.delete_schedule_history_1monthago)
    	{
    		// delete all tasks that are no longer ready
    		for (int n=0; n<list.size(); n++)
    		{
    			ScheduleObject obj = list.get(n);
    			// The L suffix keeps the product in long arithmetic, because 31 days is
    			// 2,678,400,000 ms, which is more than an int can hold.
    			if (obj.mStatus != ScheduleObject.StatusReady && 
    					obj.mStartDate.getTime()+1000L*60*60*24*31 < curDate.getTime())
    			{
    				dbHelper.deleteTask(obj.mTaskId);
    			}
    		}
    		
    		// Rebuilding mMyData alone does not redraw the ListView; the notify call makes the
    		// adapter re-read it.
    		refreshList();
    		mAdapter.notifyDataSetChanged();
    	}
    	else
    		ret = super.onOptionsItemSelected(item);
    	
    	return ret;
    }    

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
           
        // language changed?
        if (CommonUtil.forcedLanguage != null)
        	CommonUtil.changeLanguage(this, CommonUtil.forcedLanguage);
		
		setTitle(getString(R.string.pref_title_view_backup_schedule));
		setContentView(R.layout.activity_schedulelist);
		
		mMyData = new ArrayList<Map<String, Object>>();
		// Only startat, status and message are bound to views; the statusvalue, success and taskid
		// keys are extra data for getView and the click handler.
		mAdapter = new SimpleAdapter(this, mMyData,
				R.layout.schedule_listitem, new String[] { "startat", "status", "message"}, 
				new int[] { R.id.startat, R.id.status, R.id.message}) 
		{		
			// set color to different rows
		    @Override 
		    public View getView(int position, View convertView, ViewGroup parent) {         
		        View view = super.getView(position,convertView,parent);
		        
		        TextView status = (TextView) view.findViewById(R.id.status);
		        Map<String, Object> obj = mMyData.get(position);
		        // Unboxing relies on refreshList putting both statusvalue and success into every
		        // map.
		        int statusValue = (Integer)obj.get("statusvalue");
		        Boolean success = (Boolean)obj.get("success");

		        // set status color
		        if (statusValue == ScheduleObject.StatusBackuping)
		        {
		        	// A running backup shows red, a ready task shows blue, and any other status
		        	// shows white.
		        	status.setTextColor(Color.RED);
		        }
		        else if (statusValue == ScheduleObject.StatusReady) {
		        	status.setTextColor(Color.BLUE);
				}
		        else {
		        	status.setTextColor(Color.WHITE);
				}
		        
		        // set message color
		        TextView message = (TextView) view.findViewById(R.id.message);
		        // success is false only when the task has a non-empty error message, and that
		        // message is then shown in red.
		        if (success) {
		        	message.setTextColor(Color.DKGRAY);
				}
		        else {
		        	message.setTextColor(Color.RED);
				}
		        
		        return view;    
		    }
		};   
		
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		
		// set item click event
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast holds because refreshList stores HashMap instances.
				HashMap<String,Object> obj = (HashMap<String,Object>)parent.getAdapter().getItem(position);
				// mTaskId is a long, so it was boxed as a Long when it went into the map.
				Long taskid = (Long)obj.get("taskid");
				AppDBHelper dbHelper = AppDBHelper.Shared(ScheduleActivity.this);
				ScheduleObject task = dbHelper.fetchTask(taskid);
				String backupLog = null;
				if (task != null) 
					backupLog = task.mDescription;
				
				// Nothing opens when the task is gone or has an empty description.
				if (backupLog == null || backupLog.length() == 0)
					return;
				
				// show backup log
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					// The positive button closes the dialog by itself, so this handler needs no
					// body.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss dialog
					}};
	            AlertDialog.Builder bDialog = new AlertDialog.Builder(new ContextThemeWrapper(ScheduleActivity.this,R.style.DialogTheme));  
	            bDialog.setTitle(getString(R.string.backup_log));  
	            bDialog.setMessage(backupLog);  
	            bDialog.setPositiveButton(getString(R.string.ok), okButtonListener);  
	            AlertDialog aDialog = bDialog.create();  
	            aDialog.show();
			}
		});
    	
    	mBroadcast = new BroadcastReceiver() {

    		@Override
    	    public void onReceive(Context context, Intent intent) {
    			refreshList();
    			mAdapter.notifyDataSetChanged();
    		}
    	};  
    	
        // Any broadcast with this action reloads the list while the activity exists.
        String BROADCAST_ACTION = "ExcelContactsBackupTask_Status";
        registerReceiver(mBroadcast, new IntentFilter(BROADCAST_ACTION));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcast);
	}	
	
	public void refreshList()
	{
		// Clearing first keeps repeated refreshes from adding duplicate rows.
		mMyData.clear();
		
		AppDBHelper dbHelper = AppDBHelper.Shared(this);
		mList = dbHelper.fetchAllTasks();

		// A null result from the database leaves the list empty.
		for (int n=0; mList != null && n<mList.size(); n++)
		{
			final Map<String, Object> map = new HashMap<String, Object>();
			ScheduleObject obj = mList.get(n);
			map.put("statusvalue", obj.mStatus);
			map.put("description", obj.mDescription);
			map.put("taskid", obj.mTaskId);
			map.put("status", obj.getLocalizedStatus(this));
			map.put("startat", obj.getLocalizedStartDate(this)+" "+obj.getLocalizedStartTime(this));
			// Example: a StatusDone task with no error gets success true and the backup_success
			// text, while any non-empty mErrorMessage replaces the message whatever the status is.
			if (obj.mErrorMessage == null || obj.mErrorMessage.length() == 0) {
				map.put("success", true);
				if (obj.mStatus == ScheduleObject.StatusDone)
					map.put("message", getString(R.string.backup_success));
				else if (obj.mStatus == ScheduleObject.StatusBackuping)
					map.put("message", getString(R.string.backup_isrunning));
				else
					map.put("message", getString(R.string.backup_ready));
			}
			else {
				map.put("success", false);
				map.put("message", obj.mErrorMessage);
			}
			
			mMyData.add(map);
		}
	}
	
	@Override
	protected void onResume() {
		
		// Reloads on each return to the screen so that tasks changed while it was hidden are
		// shown.
		refreshList();
		mAdapter.notifyDataSetChanged();
		
		super.onResume();
	}
}
