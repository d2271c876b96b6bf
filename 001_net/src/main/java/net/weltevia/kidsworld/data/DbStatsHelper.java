/*
 * Keeps usage records in a local SQLite database with two tables: apps_time holds one row per
 * package session with start and end times, and use_time holds rows with only start and end. Each
 * write or read method opens the database through the helper, runs one insert or query, and closes
 * it again, so callers need no open or close order. getAppLog, getMinMaxTime and the apps_time
 * branch of appListDebug read from apps_time. importDatabase overwrites the database file with a
 * copy from another path and reopens it so the version check runs.
 */
package net.weltevia.kidsworld.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.weltevia.kidsworld.app.Main;
import net.weltevia.kidsworld.utils.FileUtils;

public class DbStatsHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "kidsworld_stats.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on files with a lower stored version;
	 * onUpgrade creates use_time when the target is 2.
	 */
	private static final int DB_VERSION = 2;
	private static final String C_ID = "_id";
	private static final String C_TIME_START = "time_start";
	private static final String C_TIME_END = "time_end";
	private static final String C_PACKAGE = "package_name";

	public static final String TABLE_APPS = "apps_time";
	public static final String TABLE_TIME = "use_time";

	public static final String TAG = "DbStatsHelper";

	public DbStatsHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAppsTable(db);
		createTimeTable(db);
	}

	/**
	 * Inserts one apps_time row without _id, so SQLite assigns it. An insert failure is logged and
	 * dropped, and the database is closed in finally either way.
	 */
	public void writeAppLog(String packageName, long timeStart, long timeEnd) {
		SQLiteDatabase db = getWritableDatabase();
		assert db != null;

		ContentValues vals = new ContentValues();
		vals.put(C_TIME_START, timeStart);
		vals.put(C_TIME_END, timeEnd);
		vals.put(C_PACKAGE, packageName);

		try {
			db.insertOrThrow(TABLE_APPS, null, vals);
		} catch (Exception e) {
			// Concatenation turns a null message into the text null before it reaches Log.e.
			Log.e(TAG, "" + e.getMessage());
			//ignore
		} finally{
			db.close();
		}
	}
	
	/**
	 * Same insert, log and close pattern as writeAppLog, but into use_time and with no package
	 * column.
	 */
	public void writeTimeLog(long timeStart, long timeEnd) {
		SQLiteDatabase db = getWritableDatabase();
		assert db != null;

		ContentValues vals = new ContentValues();
		vals.put(C_TIME_START, timeStart);
		vals.put(C_TIME_END, timeEnd);

		try {
			db.insertOrThrow(TABLE_TIME, null, vals);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			//ignore
		} finally{
			db.close();
		}
	}
	
	/**
	 * Returns {min, max} of time_start over apps_time, defaulting both to the current time when
	 * the query fails or the table is empty.
	 */
	public long[] getMinMaxTime(){
		long result[] = {System.currentTimeMillis(), System.currentTimeMillis()};
		String query = "select min(" + C_TIME_START + ") as min_time, max(" + C_TIME_START + ") as max_time from " + TABLE_APPS;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(query,
							null);
		}catch(Exception e){
			//ignore
		}
		// On an empty table SQLite still returns one row with NULL aggregates; those keep the
		// defaults.
		if(cursor != null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex("min_time");
				if(idx > -1 && !cursor.isNull(idx)){
					result[0] = cursor.getLong(idx);
				}
			
				idx = cursor.getColumnIndex("max_time");
				if(idx > -1 && !cursor.isNull(idx)){
					result[1] = cursor.getLong(idx);
				}				
			}
			cursor.close();
		}
		db.close();
		return result;
	}
	
	/**
	 * Logs each row as id, duration and, for apps_time only, the package, newest time_start first;
	 * nothing is returned.
	 */
	public void appListDebug(String table){
		List<AppLogRowData> result = new ArrayList<AppLogRowData>();
		
		SQLiteDatabase db = getReadableDatabase();
		assert db != null;

		String[] tableDesc = null;
		if(table.equals(TABLE_APPS)){
			tableDesc = new String[] {C_ID, C_TIME_START, C_TIME_END, C_PACKAGE };
		} else if(table.equals(TABLE_TIME)){			
			tableDesc = new String[] {C_ID, C_TIME_START, C_TIME_END };		
		}
		Cursor cursor = db.query(table, 
				tableDesc,
				null, null,
				null, null, C_TIME_START + " desc");

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String debug = "";
				// Indices follow tableDesc order (0 id, 1 start, 2 end), so start 1000 and end
				// 61000 give 60000.
				long period = cursor.getLong(2) - cursor.getLong(1);
				debug += " " + cursor.getInt(0) + " " + period +  " " + (table.equals(TABLE_APPS) ? cursor.getString(3) : "");
				
				Log.d(TAG, debug);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Returns apps_time rows whose time_start lies in the range; SQL between includes both ends. A
	 * session that starts before dateFrom is left out even if it ends inside the range. No matches
	 * give an empty list.
	 */
	public List<AppLogRowData> getAppLog(long dateFrom, long dateTo) {
		List<AppLogRowData> result = new ArrayList<AppLogRowData>();
		
		SQLiteDatabase db = getReadableDatabase();
		
		String[] tableDesc = {C_ID, C_TIME_START, C_TIME_END, C_PACKAGE };
			
			Cursor cursor = db.query(TABLE_APPS, 
				tableDesc,
				C_TIME_START + " between " + dateFrom + " and " + dateTo,
				null,
				null, null, C_TIME_START + " desc");
		
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					AppLogRowData appRow = new AppLogRowData();
					// Column positions match the order of tableDesc, not the table definition.
					appRow._id = cursor.getInt(0);
					appRow.time_start = cursor.getLong(1);
					appRow.time_end = cursor.getLong(2);
					appRow.package_name = cursor.getString(3);
					result.add(appRow);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		
		return result;
	}
	
	/**
	 * An integer primary key aliases the SQLite rowid, which is why inserts may omit _id; SQLite
	 * does not enforce the VARCHAR length.
	 */
	private void createAppsTable(SQLiteDatabase db) {
		String q = "create table " + TABLE_APPS + " ("
				+ C_ID + " integer primary key, "
				+ C_TIME_START + " integer, "
				+ C_TIME_END + " integer, "
				+ C_PACKAGE + " VARCHAR(128))";
		db.execSQL(q);
	}
	
	private void createTimeTable(SQLiteDatabase db) {
		String q = "create table " + TABLE_TIME + " ("
				+ C_ID + " integer primary key, "
				+ C_TIME_START + " integer, "
				+ C_TIME_END + " integer)";
		db.execSQL(q);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Only use_time is created here; apps_time and its rows are left as they are.
		if(newVersion == 2){
			createTimeTable(db);
		}

	}

	/**
	 * Closes the helper first so no open handle keeps using the file while it is overwritten.
	 */
	public boolean importDatabase(String fromPath) throws IOException {

		// close db
		this.close();

		File newDb = new File(fromPath);
		// The copy replaces the file this helper opens.
		File oldDb = Main.getInstance().getDatabasePath(DB_NAME);

		boolean result = false;

		// If the source file is missing, nothing is copied and false is returned; the helper
		// reopens the existing file on its next use.
		if (newDb.exists()) {
			FileUtils.copyFile(new FileInputStream(newDb),
					new FileOutputStream(oldDb)); // copy to old db
			// Opening once makes SQLiteOpenHelper compare the copied file's version with
			// DB_VERSION and run onUpgrade on an older file. A newer file reaches the default
			// onDowngrade, which throws.
			getWritableDatabase().close();
			result = true;
		}

		return result;
	}

}
