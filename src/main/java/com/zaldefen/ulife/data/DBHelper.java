/*
 * Stores push-registration settings in a local SQLite database with two tables: one logging the
 * fields of each push registration under an autoincrement id, and one holding a per-user push
 * on/off flag. Callers pass registration rows as maps with the keys usr_name, language, os, app,
 * token and timestamp, and read them back in the same shape. The flag table is read by
 * isPushEnabled and written by setPushEnable, both matching rows on usr_name. isPushEnabled also
 * creates the row when it is missing, so the first query for a user leaves a stored 1.
 */
package com.zaldefen.ulife.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaldefen.sdk.debug.dbg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "zaldefen_cfg.db";
	/**
	 * Passed to SQLiteOpenHelper; onUpgrade does nothing, so raising this number creates no new
	 * tables in a database that already exists.
	 */
	public static final int VERSION = 1;
	
	private static final String TABLE_NAME_XGPUSH_LASTREG = "xgpush_lastregistered";
	private static final String TABLE_NAME_XGPUSH_STATE = "xg_push_state";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public void addXgPushInfoLastRegistered(Map info)
	{
		// A null map writes nothing; keys absent from the map become null columns, and any
		// non-String value makes the cast throw.
		if(info == null) return;
		ContentValues values = new ContentValues();
		values.put("usr_name", (String) info.get("usr_name"));
		values.put("language", (String) info.get("language"));
		values.put("os", (String) info.get("os"));
		values.put("app", (String) info.get("app"));
		values.put("token", (String) info.get("token"));
		values.put("timestamp", (String) info.get("timestamp"));
		// insert returns the new row id, or -1 when the insert fails; the value is only logged, so
		// the caller never learns of a failure.
		long ret = this.getWritableDatabase().insert(TABLE_NAME_XGPUSH_LASTREG, null, values);
		dbg.i("xgpush=info added: " + info, "ret=" + ret);
	}
	
	public List getAllXgPushInfoLastRegistered()
	{
		List<Map> allData = new ArrayList<Map>();
		// Reads every row in the order SQLite returns them; an empty table or a null cursor yields
		// an empty list, never null.
		Cursor cursor = this.getReadableDatabase().query(TABLE_NAME_XGPUSH_LASTREG, null, null, null, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			do
			{
				Map dataEntry = new HashMap();
				dataEntry.put("usr_name", cursor.getString(cursor.getColumnIndex("usr_name")));
				dataEntry.put("language", cursor.getString(cursor.getColumnIndex("language")));
				dataEntry.put("os", cursor.getString(cursor.getColumnIndex("os")));
				dataEntry.put("app", cursor.getString(cursor.getColumnIndex("app")));
				dataEntry.put("token", cursor.getString(cursor.getColumnIndex("token")));
				dataEntry.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
				allData.add(dataEntry);
			}while(cursor.moveToNext());
		}
		if(cursor != null) cursor.close();
		return allData;
	}
	
	public boolean isPushEnabled(String usr_name)
	{
		// Enabled is the default: an empty or null name returns true without touching the
		// database.
		boolean ret = true;
		
		if(!TextUtils.isEmpty(usr_name))
		{
			Cursor cursor = this.getReadableDatabase().query(
					TABLE_NAME_XGPUSH_STATE,
					new String[]{"id,usr_name,push_state"}, "usr_name=?",
					new String[]{usr_name}, null, null, null);
			
			boolean found_entry = false;
			try
			{				
				if(cursor != null && cursor.moveToFirst())
				{
					int count = cursor.getCount();
					if(count > 0) found_entry = true;
					
					// If several rows exist for the name, each one overwrites ret, so the last row
					// read decides; a stored 1 means enabled and any other value disabled.
					do
					{
						int push_state = cursor.getInt(cursor.getColumnIndex("push_state"));
						ret =  push_state == 1;
					}while(cursor.moveToNext());
				}
				if(cursor != null) cursor.close();
			}
			catch(Exception ex)
			{
				// On a read failure ret keeps the value reached so far; found_entry may still be
				// false, and in that case a default row is added below.
				dbg.e(ex);
			}
			
			// no entry yet: push is enabled by default
			if(!found_entry)
			{
				ContentValues values = new ContentValues();
				values.put("usr_name", usr_name);
				values.put("push_state", 1);
				this.getWritableDatabase().insert(TABLE_NAME_XGPUSH_STATE, null, values);
			}
		}
		
		return ret;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Exceptions from either statement are caught and dropped; if the first statement fails,
		// the second is not run.
		try {
			StringBuffer sbCmd_xg_push_state = new StringBuffer();
			sbCmd_xg_push_state.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_XGPUSH_STATE).append(" (")
				.append("id integer primary key autoincrement,")
				.append("usr_name").append(" varchar(64),")
				.append("push_state").append(" integer")
				.append(")");


			// Both statements use IF NOT EXISTS, so running them against a database that already
			// has the tables changes nothing.
			db.execSQL(sbCmd_xg_push_state.toString());
			
			StringBuffer sbCmd = new StringBuffer();
			sbCmd.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_XGPUSH_LASTREG).append(" (")
				.append("id integer primary key autoincrement,")
				.append("usr_name").append(" varchar(64),")
				.append("language").append(" varchar(10),")
				.append("os").append(" varchar(10),")
				.append("app").append(" varchar(10),")
				.append("token").append(" text,")
				.append("timestamp").append(" varchar(20)")
				.append(")");

			db.execSQL(sbCmd.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * info must not be null, since its values are read without a check.
	 */
	public void rmXgPushInfoLastRegistered(Map info)
	{
		// Matches on five fields but not timestamp, an absent one on a null column; every matching
		// row is deleted.
		this.getWritableDatabase().delete(TABLE_NAME_XGPUSH_LASTREG, "usr_name is ? and language is ? and os is ? and app is ? and token is ?",
            new String[]{
                (String) info.get("usr_name"),(String)info.get("language"),(String)info.get("os"),(String)info.get("app"),(String)info.get("token")});
		
	}
	
	/**
	 * Updates every row for the user, or inserts one if there is none. 1 means enabled and 0
	 * disabled, matching the push_state == 1 test in isPushEnabled.
	 */
	public void setPushEnable(String usr_name, boolean enable)
	{
		// An empty or null name changes nothing.
		if(!TextUtils.isEmpty(usr_name))
		{
			Cursor cursor = this.getReadableDatabase().query(
					TABLE_NAME_XGPUSH_STATE,
					new String[]{"id,usr_name,push_state"}, "usr_name=?",
					new String[]{usr_name}, null, null, null);
			
			// The cursor only counts the matching rows and is closed before the write; a count
			// above zero leads to an update of every row with that name.
			boolean found_entry = cursor != null && cursor.getCount() > 0;
			if(cursor != null) cursor.close();
			
			ContentValues values = new ContentValues();
			values.put("usr_name", usr_name);
			values.put("push_state", enable ? 1 : 0);
			
			if(found_entry)
			{
				this.getWritableDatabase().update(TABLE_NAME_XGPUSH_STATE, values, "usr_name=?", new String[]{usr_name});
			}
			else
			{
				this.getWritableDatabase().insert(TABLE_NAME_XGPUSH_STATE, null, values);
			}
		}
	}
}
