/*
 * Plain data holder for an authentication result, whose public fields callers read and write
 * directly. The four nested groups are created with the object, so their fields can be set at once
 * without a null check. Numeric results start at -1, and every string in the nested groups starts
 * empty.
 */
package com.galtevel.auth.network;

public class AuthResultData {
	public boolean Notice = true;
	public boolean Banner = true;
	public int result = -1;

	public int GameId;
	public String Auth;
	public String at = "";
	public String st = "";

	public String error_type;

	/**
	 * The nested classes are non-static, so each group instance is bound to this outer object and
	 * can be created only through one.
	 */
	public ET et = new ET();
	public SINFO sinfo = new SINFO();
	public INSP insp = new INSP();
	public UB ub = new UB();

	public class ET {
		public String etJson = "";

		public String gat = "";
		public String fat = "";
	}

	public class SINFO {
		public String utype = "";
		public int no = -1;
		public String id = "";
		public String fname = "";
		public String gname = "";
	}

	public class INSP {
		public int result = -1;
		public String start = "";
		public String end = "";
		public String title = "";
		public String content = "";
	}

	public class UB {
		public int type = -1;
		public int result = -1;
		public String start = "";
		public String end = "";
		public String days = "";
		public String hours = "";
		public String reason = "";
		public String email = "";
		public String phone = "";
	}

	public int OS;
	public String email;
	public int type;
	public int days;
	public int hours;
	public String start;
	public String end;
	public String reason;
	public String title;
	public String content;

	public String getEtJson() {
		if (et == null)
			return "";
		// Concatenates the two values as they are, fat first. For example, fat "a" and gat "b"
		// give {"fat":"a","gat":"b"}; a null et gives "".
		return "{\"fat\":\"" + et.fat + "\"," + "\"gat\":\"" + et.gat + "\"}";
	}
}
