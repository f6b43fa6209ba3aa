/*
 * Gathers device and locale details into static fields that every instance shares, so constructing
 * an instance refreshes them all and the getters return what the most recent construction read.
 * The device ID is the Android ID, or Build.SERIAL when that is null or empty. The phone number is
 * filled only by the static loadPhoneNumber and stays "" until it runs.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class StatusUtils {
	private Context mContext;
	/**
	 * Static, so a new StatusUtils overwrites the values that earlier instances' getters return.
	 */
	private static String 	phone_number 	 = "", deviceid  = "", model = "", 
							os_version 	 	 = "", firmware_version = "", manufacturer = "", 
							carrier_code  	 = "",  language_name = "";
    
    public StatusUtils(Context context) {
    	this.mContext = context;    	
    	this.init();
    }
        
    private void init() {
    	String device_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// An Android ID of null or "" falls back to the hardware serial.
    	if(device_id == null || device_id.equals("")) device_id = Build.SERIAL;
    	
		deviceid = device_id; 
		firmware_version = System.getProperty("os.version");
		os_version = android.os.Build.VERSION.RELEASE;
		model = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		
    	// Reset first so that an empty or null NATION_CODE clears the value left by an earlier
    	// instance.
    	carrier_code = "";
		if(CoreConstants.NATION_CODE != null && CoreConstants.NATION_CODE.length() > 0) carrier_code = CoreConstants.NATION_CODE;
		language_name = Common.getLanguageName(mContext);					
    }
    
    /**
     * Needs no instance. getLine1Number may return null when the number is unknown, and that null
     * then replaces the "" default.
     */
    public static void loadPhoneNumber(Context context) {
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		phone_number = telephonyManager.getLine1Number();
    }
    
    public String getPhoneNumber() {
    	return phone_number;
    }
    
    public String getDeviceID() {
    	return deviceid;
    }
    
    public String getModel() {
    	return model;
    }
    
    public String getOSVersion() {
    	return os_version;
    }
    
    public String getFirmwareVersion() {
    	return firmware_version;
    }
    
    public String getManufacturer() {
    	return manufacturer;
    }
    
    public String getCarrierCode() {
    	return carrier_code;
    }
    
    public String getLanguageName() {
    	return language_name;
    }
}
