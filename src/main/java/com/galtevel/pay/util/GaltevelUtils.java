/*
 * Static helpers: show toasts from any thread, derive a device identifier hash, and return the
 * current stack as text via CLog. The class cannot be instantiated because it is abstract and its
 * only constructor is private.
 */
package com.galtevel.pay.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.widget.Toast;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

public abstract class GaltevelUtils {
	private GaltevelUtils () {
		
	}
	
	/**
	 * Defaults to Toast.LENGTH_LONG.
	 */
	public static void showToast(final Activity activity, final String msg) {
		showToast(activity, msg, true);
	}
	
	public static void showToast(final Activity activity, final String msg, final boolean isLongShow) {
		// Posting through runOnUiThread lets callers on background threads show a toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String createDeviceUUID (Context context) {
		String deviceUUID = new StatusUtils(context).getDeviceID();
		
		if (deviceUUID == null || deviceUUID.length() == 0) {
			// Mac address
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo wifiInfo = wm.getConnectionInfo();
				if (wifiInfo != null) {
					deviceUUID = wifiInfo.getMacAddress();
				}
			}
		}
		
		if (deviceUUID == null || deviceUUID.length() == 0) {
			// androidid
			deviceUUID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			
			// this ANDROID_ID value is shared by many devices, so fall back to the serial number
			if ("9774d56d682e549c".equals(deviceUUID)) {
			    // API 9 and above read Build.SERIAL. Older versions read "ro.serialno" by
			    // reflection with "unknown" as the default. If reflection throws, ANDROID_ID is
			    // kept.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			    	deviceUUID = android.os.Build.SERIAL;
			    } else {
			    	try {
						Class<?> c = Class.forName("android.os.SystemProperties");
						Method get = c.getMethod("get", String.class, String.class);
						deviceUUID = (String)(get.invoke(c, "ro.serialno", "unknown" ));
			    	} catch (Exception e) {
						e.printStackTrace();
			    	}
			    }
			}
		}
		
		String deviceUUIDEncode = null;
		try {
			// nameUUIDFromBytes builds a name-based UUID from the UTF-8 bytes. Stripping its 4
			// hyphens leaves 32 hex characters. The method returns null if encoding fails.
			deviceUUIDEncode = UUID.nameUUIDFromBytes(deviceUUID.getBytes("utf-8")).toString().replace("-", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return deviceUUIDEncode;
	}
	
	/**
	 * The captured array also holds the frames of getStackTrace and logTrace themselves.
	 */
	public static String logTrace() {
		return CLog.getTrace(Thread.currentThread().getStackTrace());
	}
}
