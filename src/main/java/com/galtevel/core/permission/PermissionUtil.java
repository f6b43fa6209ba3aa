/*
 * Entry point for runtime permission requests. request stores the callback in a static field
 * shared with PermissionActivity, and then either launches that activity or, below API 23 or when
 * all permissions are already held, calls the callback at once with true. When the activity is
 * launched, the answer arrives later from its onDestroy. The field holds one callback, so a new
 * request replaces the one a pending request would report to.
 */
package com.galtevel.core.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class PermissionUtil {
	
	public interface PermissionRequsetCallback {
		public void onRequestPermissionsResult(int requestCode, final boolean granted);
	}
	
	static PermissionRequsetCallback mCallback;
	
	/**
	 * An empty array returns true, which is why PermissionActivity also checks that the length is
	 * above zero.
	 */
	static boolean verifyPermissions(int[] grantResults) {
		// Verify that each required permission has been granted, otherwise
		// return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Returns true below API 23 and for an empty array. Otherwise it returns false as soon as any
	 * one permission is not granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	static boolean hasSelfPermission(Activity activity, String[] permissions) {

		if (isMNCAndOver()) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Single-permission form. Below API 23 it always reports granted.
	 */
	public static boolean hasSelfPermission(Activity activity, String permission) {

		if (isMNCAndOver()) {
			return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		
		return true;
	}
	
	/**
	 * API 23 (M) is the level where permissions began to be granted at run time.
	 */
	static boolean isMNCAndOver(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	
	
	public static void request(Activity activity, int requestCode, String[] permissions, final String description, final String descriptionButton, PermissionRequsetCallback callback) {
		
		// Stored before branching so that PermissionActivity.onDestroy can reach it later.
		mCallback = callback;
		
		if (isMNCAndOver() && !hasSelfPermission(activity, permissions)) {
			
			// 권한이 없을경우 
			// 권한요청을 했을 때 , PermissionActivity 실행하여 권한 요청 
	        Intent intent = new Intent(activity, PermissionActivity.class);
	        intent.putExtra("requestCode", requestCode);
	        intent.putExtra("permissions", permissions);
	        intent.putExtra("description", description);
	        intent.putExtra("descriptionButton", descriptionButton);
	        // Started without expecting a result. The callback fires asynchronously, after this
	        // method has returned, when PermissionActivity is destroyed.
	        activity.startActivity(intent);
	        
		} else {
			// M이하 or 이미 Permission Granted
			// 바로콜백
			callback.onRequestPermissionsResult(requestCode, true);
		}
	}
}
