/*
 * Keeps the app configuration in a single-row SQLite table. When the database is created, one
 * default row is inserted. getConfiguration copies that row's values into a SystemConfiguration,
 * and updateConfiguration writes the object's values back to the row with the same id. Each read
 * or write opens the database and closes it when done.
 */
package com.obvolia.ringtonemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SysCfgDbOperator extends SQLiteOpenHelper {
	private static final String TAG = SysCfgDbOperator.class.getSimpleName();
	
	private static final String DB_NAME = "configuration.db";
	private static final String TABLE_NAME = "configuration";
	/**
	 * A single row holds every setting. is_first is stored as 0 or 1 because SQLite has no boolean
	 * type.
	 */
	private static final String SQL_CREATE = "create table if not exists " +
			TABLE_NAME + "(" +
			"_id integer primary key," +
			"is_first integer," +
			"width integer," +
			"height integer," +
			"phone varchar" + 
			")";
			
	private static final int VERSION = 1;
	
	/**
	 * The shared instance, built on the first getInstance call with MyApplication.getInstance() as
	 * its context.
	 */
	private static SysCfgDbOperator INSTANCE = null;
	
	private SysCfgDbOperator(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public static SysCfgDbOperator getInstance() {
		if (INSTANCE == null) {
			synchronized (SysCfgDbOperator.class) {
				INSTANCE = new SysCfgDbOperator(MyApplication.getInstance(), DB_NAME, null, VERSION);
			}
		}
		
		Log.d(TAG, "INSTANCE = " + INSTANCE);
		
		return INSTANCE;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		
		// Runs when the database file is first created. The default row stores width and height as
		// 0, which MainActivity reads as a screen that still needs measuring.
		db.execSQL(SQL_CREATE);
		
		ContentValues values = new ContentValues();
		values.put("is_first", 1);  
		values.put("width", 0);       //默认是0，应该获取
		values.put("height", 0);
		values.put("phone", "");
		// No _id value is given, so SQLite assigns one because the column is an integer primary
		// key.
		db.insert(TABLE_NAME, "_id", values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade - oldVersion = " + oldVersion + ", newVersion = " + newVersion);
	}

	public void getConfiguration(SystemConfiguration sysCfg) {
		Log.d(TAG, "getConfiguration");
		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null); 
		// Reads every row; if several exist, the last one's values win. If the table is empty, the
		// object keeps its own default values.
		while (cursor.moveToNext()) {
			sysCfg.setId(cursor.getInt(cursor.getColumnIndex("_id")));  
			// Any nonzero value counts as the first launch.
			sysCfg.setFirstTime(cursor.getInt(cursor.getColumnIndex("is_first")) != 0);
			
			int width = cursor.getInt(cursor.getColumnIndex("width"));
			int height = cursor.getInt(cursor.getColumnIndex("height"));
			sysCfg.setScreenSize(width, height);
			
			sysCfg.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
		}
		cursor.close();
		
		db.close();
	}
	
	public void updateConfiguration(SystemConfiguration sysCfg) {
		Log.d(TAG, "updateConfiguration");
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("is_first", sysCfg.getIsFirstTime() ? 1 : 0);   //根据mIsFirstTime得到values["is_first"]
		values.put("width", sysCfg.getWidth());                    //用来存放当前界面的尺寸大小
		values.put("height", sysCfg.getHeight());
		values.put("phone", sysCfg.getPhoneNumber());
		// The row is matched by the id read in getConfiguration. ret is the number of rows
		// changed, which is 0 if no row has that id.
		int ret = db.update(TABLE_NAME, values, "_id=?", new String[] {String.valueOf(sysCfg.getId())});
		
		Log.d(TAG, "updateConfiguration: db.update returned - " + ret);
		
		db.close();
	}
}
