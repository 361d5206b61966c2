/*
 * Wraps one SQLite database holding a device table keyed by camera UID and an alarm event table
 * that this class only inserts into. Each call opens the database through the helper, which
 * creates both tables on first use. Device rows are found, changed and removed by their uid
 * column.
 */
package com.elnodor.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The N66 cameras saved on this phone and the alarm events they reported.
 */
public class DatabaseManager {
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_ALARM_EVENT = "alarm_event";
	public static final String NICKNAME = "nickname";
	public static final String ALARM_STATE = "alarm_state";
	public static final String PUSH_STATE = "push_state";
	public static final String SERVER_DATA = "server_data";
	public static final String USER = "user";
	public static final String PASSWORD = "password";

	private final DbHelper helper;

	public DatabaseManager(Context context) {
		// The helper holds the application context rather than the one passed in, so it can
		// outlive an activity.
		helper = new DbHelper(context.getApplicationContext());
	}

	public long addAlarmEvent(String uid, int time, int type) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("time", time);
		values.put("type", type);
		// Returns the new row id, or -1 when the insert fails.
		return helper.getWritableDatabase().insert(TABLE_ALARM_EVENT, null, values);
	}

	public int updateAlarmStateByUID(String uid, int state) {
		ContentValues values = new ContentValues();
		values.put(ALARM_STATE, state);
		// Returns the number of rows changed: 0 when no camera with this uid is saved.
		return updateDevice(uid, values);
	}

	/** Inserts the camera, or replaces the row saved under its UID. */
	public void saveDevice(String uid, ContentValues values) {
		// Copied so the caller's values are left without the uid key.
		ContentValues row = new ContentValues(values);
		row.put("uid", uid);
		// uid is the primary key, so a second save of a camera deletes the old row and inserts
		// this one; columns not in values go back to their defaults.
		helper.getWritableDatabase().insertWithOnConflict(TABLE_DEVICE, null, row,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int updateDevice(String uid, ContentValues values) {
		return helper.getWritableDatabase().update(TABLE_DEVICE, values, "uid = ?", new String[] { uid });
	}

	public int deleteDevice(String uid) {
		return helper.getWritableDatabase().delete(TABLE_DEVICE, "uid = ?", new String[] { uid });
	}

	/** The saved row of the camera, or null. */
	public ContentValues getDevice(String uid) {
		Cursor c = helper.getReadableDatabase().query(TABLE_DEVICE, null, "uid = ?", new String[] { uid },
				null, null, null);
		try {
			// No row for the uid gives null rather than an empty set of values.
			if (!c.moveToFirst())
				return null;
			ContentValues values = new ContentValues();
			values.put(NICKNAME, c.getString(c.getColumnIndexOrThrow(NICKNAME)));
			values.put(ALARM_STATE, c.getInt(c.getColumnIndexOrThrow(ALARM_STATE)));
			values.put(PUSH_STATE, c.getInt(c.getColumnIndexOrThrow(PUSH_STATE)));
			values.put(SERVER_DATA, c.getString(c.getColumnIndexOrThrow(SERVER_DATA)));
			values.put(USER, c.getString(c.getColumnIndexOrThrow(USER)));
			values.put(PASSWORD, c.getString(c.getColumnIndexOrThrow(PASSWORD)));
			return values;
		} finally {
			// Closed on every path, including the null return.
			c.close();
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1; onCreate runs only when the database does not exist yet.
			super(context, "elnodor.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// alarm_state and push_state default to 0 for rows saved without them.
			db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (uid TEXT PRIMARY KEY, " + NICKNAME + " TEXT, " + ALARM_STATE + " INTEGER DEFAULT 0, "
					+ PUSH_STATE + " INTEGER DEFAULT 0, " + SERVER_DATA + " TEXT, " + USER + " TEXT, " + PASSWORD + " TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_ALARM_EVENT
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, time INTEGER, type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
