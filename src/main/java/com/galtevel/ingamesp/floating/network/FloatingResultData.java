/*
 * Response model for the floating menu list: a result code, a message and an array of menu
 * entries. Entries order ascending by Sort. The alarm flag and bitmap are transient, so
 * serialization skips them, and they are set after parsing.
 */
package com.galtevel.ingamesp.floating.network;

import android.graphics.Bitmap;

public class FloatingResultData {
	public int Result = -1;
	public String Message = "";
	public Data[] Data = null;

	public class Data implements Comparable<Data> {
		public String ImageUrl;
		public int ButtonCode;
		public int LinkType;
		public String Link;
		public int Sort;
		public String LanguageCode;
		public int ButtonNo;
		
		public int Sequence;
		
		private transient boolean alram;
		
		public transient Bitmap bitmap;

		@Override
		public int compareTo(Data another) {
			if(Sort < another.Sort){
				return -1;
			}else if(Sort > another.Sort){
				return 1;
			}else 
				return 0;
		}
		
		public boolean getAlarm() {
			return alram;
		}
		
		public void setAlram(boolean alram) {
			this.alram = alram;
		}
	}
}
