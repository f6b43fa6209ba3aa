/*
 * Keeps one shared gate that decides whether the agreement screen must be shown. The accepted flag
 * lives in private SharedPreferences under the key isServiceAgree and defaults to false. While the
 * flag is false, startAgreeActivity launches AgreeActivity in a new task. Otherwise it reports
 * straight to the stored listener.
 */
package com.galtevel.ingamesp.agree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Agreement {
	private static Agreement instance = new Agreement(); 
	/**
	 * Held by the process-wide singleton until replaced; it is the listener called when agreement
	 * is already recorded.
	 */
	protected AgreeViewListener mAgreeViewListener;
	private static final String SHARED_PREFERENCE_NAME = "galtevel.pref.sms_agreement";
	
	private Agreement() {
		
	}
	
	public static synchronized Agreement getInstance() {
		if( instance == null ) {
			instance = new Agreement();
		}
		
		return instance;
	}
	
	public void setAgreeViewListener(AgreeViewListener listener) {
		mAgreeViewListener = listener;
	}
	
	public void showAgreement(Context context, AgreeViewListener listener) {
		setAgreeViewListener(listener);
		
		startAgreeActivity(context);
	}
	
	public void startAgreeActivity(Context context) {
		
		if( ! getServiceAgreement(context) ) {
			Intent newActivity = new Intent();
			newActivity.setClass(context, AgreeActivity.class);
			// NEW_TASK lets this start from a non-Activity context such as an Application context.
			newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(newActivity);
		} else {
			if( mAgreeViewListener != null ) {
				mAgreeViewListener.onClosedAgreement();
			}
		}
	}
	
	public boolean getServiceAgreement(Context context) {
		SharedPreferences preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		
		return preference.getBoolean("isServiceAgree", false);
	}
	
	public boolean setServiceAgreement(Context context, boolean isServiceAgree) {
		SharedPreferences preference = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("isServiceAgree", isServiceAgree);
		
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
