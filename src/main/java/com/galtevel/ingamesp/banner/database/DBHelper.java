/*
 * SQLite helper that creates one table with eight columns, named by the DBItem constants.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DBItem.TABLE_NAME + " (" 
				+ DBItem.PID + " INTEGER, " 
				+ DBItem.RT + " INTEGER, " 
				+ DBItem.ED + " TEXT, " 
				+ DBItem.IN + " TEXT, " 
				+ DBItem.IU + " TEXT, " 
				+ DBItem.PU + " TEXT, " 
				+ DBItem.S + " INTEGER, " 
				+ DBItem.DNS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows and recreates it empty, so stored
		// data does not survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + DBItem.TABLE_NAME);
		onCreate(db);
	}
}
