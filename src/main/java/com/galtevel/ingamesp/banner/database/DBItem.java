/*
 * Names the database file, schema version, table and column names shared by the database classes;
 * Column lists all eight columns and is the projection DBExits and DBSelect pass to query.
 */
package com.galtevel.ingamesp.banner.database;

public interface DBItem {

	public final static String DATABASE_NAME = "galtevel_db.db";
	public final static int    DATABASE_VERSION = 1;
	public final static String TABLE_NAME = "galtevel_item";
	
	public final static String PID = "PromotionID";
	public final static String RT = "RotateTime";
	public final static String ED = "EndDate";
	public final static String IN = "ImageName";
	public final static String IU = "ImageURL";
	public final static String PU = "ClickURL";
	public final static String S = "Sequence";
	public final static String DNS = "DoNotShow";
	
	public final static String[] Column  = new String[] {
		  PID, RT, ED, IN, IU, PU, S, DNS};
}
