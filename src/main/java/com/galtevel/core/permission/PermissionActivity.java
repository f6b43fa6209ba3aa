/*
 * A transparent helper screen started by PermissionUtil.request, which passes the request code,
 * the permissions, an optional description and the button text as extras. With a description, it
 * first shows a dialog that cannot be dismissed, and the dialog's button starts the system
 * permission request. Without one, it requests at once. The result handler records whether every
 * permission was granted and then finishes. onDestroy reports the outcome through PermissionUtil's
 * static callback, so the callback fires whenever this activity is destroyed, with false unless a
 * full grant was recorded first.
 */
package com.galtevel.core.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.option.Language;
import com.galtevel.core.text.Text;

public class PermissionActivity extends Activity {
	private final static String TAG = "PermiisionActivity";

	/**
	 * Used when the launching intent carries no requestCode extra.
	 */
	private static final int DEFAULT_REQUEST_CODE = 10001;

	private int mRequestCode;
	private String[] mPermissions = null;
	private String mDescription = null;
	private String mButtonText = null;
	/**
	 * Stays false unless a matching result granted every permission, and onDestroy reports
	 * whatever value it holds.
	 */
	boolean permissionGranted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mRequestCode = intent.getIntExtra("requestCode", DEFAULT_REQUEST_CODE);
		mPermissions = intent.getStringArrayExtra("permissions");
		mDescription = intent.getStringExtra("description");
		mButtonText = intent.getStringExtra("descriptionButton");

		// When the button text, after Text.performFiltering, equals a code in Language.arrays, the
		// label becomes Text.NEXT at that index. Otherwise the raw text is used as the label.
		if (mButtonText != null && mButtonText.length() > 0) {
			String filteredLanguage = Text.performFiltering(mButtonText);
			for (int i = 0; i < Language.arrays.length; i++) {
				if (filteredLanguage.equals(Language.arrays[i])) {
					mButtonText = Text.NEXT[i];
					break;
				}
			}
		}

		CLog.d("", "RequestCode=" + mRequestCode);

		// A null or empty description skips the dialog and requests immediately.
		if (mDescription != null && mDescription.length() > 0) {
			showDescriptionDialog();
		} else {
			requestPermission();
		}
	}

	private void requestPermission() {
		// This is an API 23 call, and PermissionUtil starts this activity only on API 23 or later.
		requestPermissions(mPermissions, mRequestCode);
	}

	private void showDescriptionDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
        // 뒤로가기 종료에 대한 비활성화
		alertDialog.setCancelable(false);
		// Consumes the search key. Together with setCancelable(false), this leaves the positive
		// button as the only way to leave the dialog.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		
		alertDialog.setMessage(mDescription);
		

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mButtonText, new DialogInterface.OnClickListener() 
		{       
			public void onClick(DialogInterface dialog, int which) 
			{
				requestPermission();
				return;
			}
		});      

		alertDialog.show();
	}

	/**
	 * Left empty so that the back key cannot finish the activity before a result arrives, which
	 * would report false through onDestroy.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Builds a list such as "a, b, " that is used only for logging.
		StringBuilder permissionNamesSb = new StringBuilder();
		for (String permission : permissions) {
			permissionNamesSb.append(permission).append(", ");
		}
		
		String permissionNames = permissionNamesSb.toString();

		// Results for another request code go to the superclass, but the activity still finishes
		// below, reporting false.
		if (requestCode == mRequestCode) {
			CLog.i(TAG, "Received response for " + permissionNames + " permission request.");

			// The request is granted only when every permission in it was granted.
			if (grantResults.length > 0 && PermissionUtil.verifyPermissions(grantResults)) {
				CLog.i(TAG, permissionNames + " permission has now been granted.");
				
				permissionGranted = true;
				
			} else {
				CLog.i(TAG, permissionNames + " permission was NOT granted.");
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
		// Finishing in every branch leads to onDestroy, which delivers the callback.
		finish();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reads the static callback stored by the most recent request call. If a later request
		// replaced it, this result goes to that newer callback.
		PermissionUtil.mCallback.onRequestPermissionsResult(mRequestCode, permissionGranted);
	}
}
