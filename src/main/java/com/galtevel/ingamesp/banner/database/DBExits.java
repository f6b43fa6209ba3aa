/*
 * Reports whether the galtevel_item table holds any row whose PromotionID matches the given id,
 * holding the shared "dblock" monitor and closing the helper after the query.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;

public class DBExits {

	private DBHelper dbHelper;
	
	/**
	 * String literals are interned, so every database class whose Lock still holds "dblock"
	 * synchronizes on the same object.
	 */
	public static String Lock = "dblock";
	public DBExits(Context context) {

		dbHelper = new DBHelper(context, DBItem.DATABASE_NAME, null, DBItem.DATABASE_VERSION);
	}
	
	public boolean Exits(String pid) {
		
		synchronized (Lock) {
			
			CLog.i();
			boolean bResult = false;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor;
			String selection = DBItem.PID + " like ?";
			cursor = db.query(DBItem.TABLE_NAME, DBItem.Column, selection, new String[] { String.valueOf(pid) }, null, null, null);
			cursor.moveToFirst();
			if (!(cursor.getCount() == 0)) {
				cursor.close();
				dbHelper.close();
				bResult = true;
			}
			else {
				cursor.close();
				dbHelper.close();
				bResult =false;
			}
			return bResult;
		}
	}
}
