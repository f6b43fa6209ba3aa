/*
 * Keeps, for each button code, the last alarm sequence number the user has acknowledged, stored in
 * a private SharedPreferences file and mirrored in a static map that readSequences reloads from
 * disk. isDiff checks an incoming sequence against that map, and storeSequence writes to both
 * places only when isDiff reports a change.
 */
package com.galtevel.ingamesp.floating;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class AlarmPreference {
	private static final String PrefName = "galtevel.pref.floating.alarm";
	
	private static HashMap<String,Integer> mSequenceMap = new HashMap<String, Integer>();

	public static void readSequences(Context context){
		SharedPreferences pref = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		mSequenceMap = (HashMap<String, Integer>)pref.getAll();
	}
	
	private static void putSequence(Context context,int buttonCode,int sequence){
		SharedPreferences pref = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putInt(String.valueOf(buttonCode),sequence); 
		editor.commit();
		
		mSequenceMap.put(String.valueOf(buttonCode), sequence);
	}
	
	/**
	 * A zero sequence on either side counts as no change, and an unknown button code counts as
	 * changed; for example, stored 3 with incoming 5 gives true, and stored 5 with incoming 5
	 * gives false.
	 */
	public static boolean isDiff(int buttonCode,int sequence){
		if(sequence == 0) return false;
		
		boolean isDiff = true;
		Integer storedSequence = mSequenceMap.get(String.valueOf(buttonCode));
		if(storedSequence != null){
			if(storedSequence == 0){
				isDiff = false;
			}else if(storedSequence == sequence){
				isDiff = false;
			}
		}
		
		return isDiff;
	}
	
	public static void storeSequence(Context context, int buttonCode, int sequence) {
		if(isDiff(buttonCode, sequence)){
			putSequence(context, buttonCode, sequence);
		}
	}
}
