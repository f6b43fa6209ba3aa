/*
 * Changes existing promotion rows matched exactly by PromotionID: UpdateTime writes only the
 * DoNotShow column, while UpdateALL, under the shared lock, rewrites the other fields from a fresh
 * PromotionItem.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.banner.network.PromotionItem;

public class DBUpdate {

	private DBHelper dbHelper;
	private ContentValues value;

	public static String Lock = "dblock";
	public DBUpdate(Context context) {

		dbHelper = new DBHelper(context, DBItem.DATABASE_NAME, null, DBItem.DATABASE_VERSION);
	}

	public boolean UpdateTime(int pid, String time) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		value = new ContentValues();

		try {
			value.put(DBItem.DNS, time);

			String where = DBItem.PID + "=?";
			// The row count from update is not checked, so true means no exception was thrown, not
			// that a row with this pid existed.
			db.update(DBItem.TABLE_NAME, value, where, new String[] { String.valueOf(pid) });
		} catch (Exception e) {
			return false;
		}
		dbHelper.close();
		return true;
	}
	
	public boolean UpdateALL(PromotionItem data) {

		synchronized (Lock) {
			
			CLog.i();

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			value = new ContentValues();

			try {
				
				// PID and DNS are left out, so a refreshed row keeps its id and any DoNotShow
				// value already written by UpdateTime.
				value.put(DBItem.RT, data.RT);
				value.put(DBItem.ED, data.ED);
				value.put(DBItem.IN, data.IN);
				value.put(DBItem.IU, data.IU);
				value.put(DBItem.PU, data.PL);
				value.put(DBItem.S, data.S);

				String where = DBItem.PID + "=?";
				db.update(DBItem.TABLE_NAME, value, where, new String[] { String.valueOf(data.PID) });
			} catch (Exception e) {
				return false;
			}
			dbHelper.close();

			return true;
		}
	}
}
