/*
 * Stores scheduled tasks in a private on-device SQLite database with a single Task table, turning
 * ScheduleObject fields into rows and back. Callers usually reach it through Shared, which keeps
 * one instance and its open connection until close clears it. The constructor opens the database
 * and creates the table if needed, and every other method then reads or writes through that one
 * connection. Dates and times are stored as strings made by ScheduleObject's own converters, and
 * the modified stamp is stored as epoch milliseconds.
 */
package com.quasavo.excelcontacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDBHelper
{

    private static final String TASK_TABLE = "Task";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ExcelContactsDB";

    private static AppDBHelper shared;

    /**
     * Lazily builds the single instance; once it exists, the context passed to later calls is
     * ignored until close resets it.
     */
    public static AppDBHelper Shared(Context _context)
    {
        if (shared == null)
            shared = new AppDBHelper(_context);
        return shared;
    }

    private Context context;
    private SQLiteDatabase db;
    private ArrayList<ContentValues> _multiContentValues;

    public AppDBHelper(Context context)
    {
        this.context = context;
        _multiContentValues = new ArrayList<ContentValues>();

        try
        {
            // MODE_PRIVATE keeps the database file in the app's private storage.
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        catch (SQLiteException ex)
        {
            db = null;
        }
        try
        {
            // "create table if not exists" makes this safe to run on every construction, so an
            // existing table and its rows are kept.
            db.execSQL(CREATE_TASK_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing shared means the next Shared call opens a fresh connection instead of returning
     * this closed one.
     */
    public void close() {
        db.close();
        shared = null;
    }

    /**************************************************************
     *Task
     **************************************************************
     */
    private static final String CREATE_TASK_TABLE = "create table if not exists Task("
             + "_id integer primary key autoincrement, "
                + "taskname varchar(255) not null,"
                + "status integer,"
                + "modified long,"
                + "description text,"
                + "errormessage text,"
                + "startdate varchar(8),"
                + "starttime varchar(6)"
            + ");";

    /**
     * Stamps mModified on the caller's object before writing, so the caller sees the same time
     * that is stored.
     */
    public long createTask(ScheduleObject aTask) {
        aTask.mModified = new Date();
        ContentValues initialValues = new ContentValues();
        initialValues.put("taskname", aTask.mTaskName);
        initialValues.put("status", aTask.mStatus);
        initialValues.put("modified", aTask.mModified.getTime());
        initialValues.put("startdate", aTask.dateToString(aTask.mStartDate));
        initialValues.put("starttime", aTask.timeToString(aTask.mStartTime));
        initialValues.put("description", aTask.mDescription);
        initialValues.put("errormessage", aTask.mErrorMessage);

        // insert returns -1 on failure; on success the new id is read back from sqlite_sequence
        // rather than taken from insert's result.
        if(db.insert(TASK_TABLE, null, initialValues) >=0) {
            return getLastInsertId(TASK_TABLE);
        } else {
            return -1;
        }

    }

    public void deleteTask(long task_id) {
        db.delete(TASK_TABLE, "_id=" + task_id, null);

    }

    /**
     * A task_id of -1 returns every task; any other id returns zero or one rows, since _id is the
     * primary key. Errors leave the list empty or partial.
     */
    public List<ScheduleObject> fetchTasks(long task_id){
        List<ScheduleObject> ret = new ArrayList<ScheduleObject>();
        Cursor cursor = null;
        try {
            // The getLong/getString indexes below depend on this exact column order.
            String[] columns = new String[] { "_id", "taskname","status", "startdate", "starttime", "description", "errormessage", "modified"};
            if(task_id == -1) {
                // Sorting compares the stored strings as text, so rows come out newest-first only
                // as far as the strings from dateToString and timeToString sort in time order.
                cursor = db.query(TASK_TABLE, columns, null, null, null, null, "startdate desc, starttime desc");
            } else {
                cursor = db.query(TASK_TABLE, columns, "_id=" + task_id, null, null, null, "startdate desc, starttime desc");
            }

            if(cursor != null && cursor.moveToFirst()){
                do{
                    ScheduleObject aTask = new ScheduleObject();
                    aTask.mTaskId = cursor.getLong(0);
                    aTask.mTaskName = cursor.getString(1);
                    aTask.mStatus = cursor.getInt(2);
                    aTask.mStartDate = aTask.dateFromString(cursor.getString(3));
                    aTask.mStartTime = aTask.timeFromString(cursor.getString(4));
                    aTask.mDescription = cursor.getString(5);
                    aTask.mErrorMessage = cursor.getString(6);
                    // modified was stored with Date.getTime, so it is rebuilt from the same
                    // milliseconds.
                    aTask.mModified = new Date(cursor.getLong(7));

                    ret.add(aTask);
                }while(cursor.moveToNext());
            }
        } catch (SQLException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public List<ScheduleObject> fetchAllTasks(){
        return fetchTasks(-1);
    }

    public ScheduleObject fetchTask(long task_id){
        List<ScheduleObject> ret = fetchTasks(task_id);
        // Returns null when no row matches the id.
        if(ret !=null && ret.size()==1) return ret.get(0);
        return null;
    }

    // returns -2 if the task is not found
    public int getTaskStatus(long task_id)
    {
        // Stays -2 when no row has this id, which lets callers tell a missing task from any real
        // status.
        int status=-2;
        Cursor cursor = null;
        try {
            String[] columns = new String[] { "_id", "status"};

            cursor = db.query(TASK_TABLE, columns, "_id=" + task_id, null, null, null, null);

            if(cursor != null && cursor.moveToFirst()){
                // Column 1 is status in the two-column projection above.
                status = cursor.getInt(1);
            }
        } catch (SQLException e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    public long getLastInsertId(String table)
    {
        long index = -1;
        // SQLite keeps sqlite_sequence for AUTOINCREMENT tables, holding the largest id handed out
        // per table; -1 is returned if the table has no entry yet.
        Cursor c = db.query("sqlite_sequence",
                                new String[] { "seq" },
                                "name = ?",
                                new String[] { table },
                                null, null, null, null);
        if (c.moveToFirst()) index = c.getLong(c.getColumnIndex("seq"));
        c.close();
        return index;
    }

    /**
     * Rewrites every column except _id for the row matching mTaskId, and refreshes mModified
     * first.
     */
    public void updateTask(ScheduleObject aTask) {
        aTask.mModified = new Date();
        ContentValues args = new ContentValues();
        args.put("taskname", aTask.mTaskName);
        args.put("status", aTask.mStatus);
        args.put("modified", aTask.mModified.getTime());
        args.put("description", aTask.mDescription);
        args.put("errormessage", aTask.mErrorMessage);
        args.put("startdate", aTask.dateToString(aTask.mStartDate));
        args.put("starttime", aTask.timeToString(aTask.mStartTime));
        db.update(TASK_TABLE, args, "_id=" + aTask.mTaskId, null);
    }

    /**
     * Writes only status, modified, description and errormessage, leaving name and schedule as
     * stored.
     */
    public void updateTaskStatus(ScheduleObject aTask) {
        aTask.mModified = new Date();
        ContentValues args = new ContentValues();
        args.put("status", aTask.mStatus);
        args.put("modified", aTask.mModified.getTime());
        args.put("description", aTask.mDescription);
        args.put("errormessage", aTask.mErrorMessage);
        db.update(TASK_TABLE, args, "_id=" + aTask.mTaskId, null);
    }


}
