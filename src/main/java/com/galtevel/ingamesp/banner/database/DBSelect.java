/*
 * Reads the DoNotShow value stored for a promotion id under the shared lock, returning an empty
 * string when no row matches.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;

public class DBSelect {
	
	private DBHelper dbHelper;
	public static String Lock = "dblock";

	public DBSelect(Context context) {

		dbHelper = new DBHelper(context, DBItem.DATABASE_NAME, null, DBItem.DATABASE_VERSION);
	}

	public String Select(String pid) {

		synchronized (Lock) {
			
			CLog.i();

			String DNS = "";
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor;
			String selection = DBItem.PID + " like ?";
			cursor = db.query(DBItem.TABLE_NAME, DBItem.Column, selection, new String[] { String.valueOf(pid) }, null, null, null);
			cursor.moveToFirst();
			if (!(cursor.getCount() == 0)) {
				// Each matching row overwrites DNS, so with rows holding "a" then "b" the method
				// returns "b", the value from the last row in cursor order.
				for (int i = 0; i < cursor.getCount(); i++) {
					DNS = cursor.getString(cursor.getColumnIndex(DBItem.DNS));
					cursor.moveToNext();
				}
			}
			cursor.close();
			dbHelper.close();
			
			return DNS;
		}
	}

}
