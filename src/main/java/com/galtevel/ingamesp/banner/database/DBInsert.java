/*
 * Inserts one promotion row on its own thread: run opens the writable database under the shared
 * lock, copies the item's fields into ContentValues and commits the insert in a transaction,
 * closing the helper afterwards.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.banner.network.PromotionItem;

public class DBInsert extends Thread {

	private DBHelper dbHelper;
	private ContentValues value;
	
	private SQLiteDatabase db;
	private PromotionItem data;
	
	public static String Lock = "dblock";
	public DBInsert(Context context, PromotionItem data) {
		
		dbHelper = new DBHelper(context, DBItem.DATABASE_NAME, null, DBItem.DATABASE_VERSION);
		this.data = data;
	}

	@Override
	public void run() {

		synchronized (Lock) {
			try {

				CLog.i();

                db = dbHelper.getWritableDatabase();

                value = new ContentValues();
                db.beginTransaction();

                value.put(DBItem.PID, data.PID);
                value.put(DBItem.RT, data.RT);
                value.put(DBItem.ED, data.ED);
                value.put(DBItem.IN, data.IN);
                value.put(DBItem.IU, data.IU);
                // The PU (ClickURL) column takes the item's PL field, and DNS is not put here.
                value.put(DBItem.PU, data.PL);
                value.put(DBItem.S, data.S);

                db.insert(DBItem.TABLE_NAME, null, value);

                db.setTransactionSuccessful();
            } finally {
                // If anything above throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back.
                if (db != null)
                    db.endTransaction();
                dbHelper.close();
            }
		}
	}

}
