package com.galtevel.auth.googleplus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galtevel.core.common.CLog;
import com.google.android.gms.plus.PlusShare;

/**
 * Has no UI of its own: it starts the deep-linked screen, if any, and always finishes.
 */
public class ParseDeepLinkActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      CLog.e("ParseDeepLinkActivity", "ParseDeepLinkActivity");
      // Get deep-link ID from the Intent.
      String deepLinkId = PlusShare.getDeepLinkId(getIntent());

      // Based on the deep-link ID, generate the corresponding
      // Intent to handle the deep-link. This method is defined below.
      Intent intent = processDeepLinkId(deepLinkId);

      if (intent != null){
          startActivity(intent);
      }

      finish();
  }

  /**
   * Returns null when there is no deep-link ID, it lacks "post", it has no "main" parameter, or
   * the named activity is undeclared or not exported.
   */
  private Intent processDeepLinkId(String deepLinkId) {
      if (deepLinkId == null) {
          return null;
      }
      // Parse the deep-link ID as a URI.
	  CLog.e("processDeepLinkId", deepLinkId);
      Uri uri = Uri.parse(deepLinkId);
      
      Intent intent = null;
      // Substring match anywhere in the ID, not a path comparison.
      if (deepLinkId.contains("post")) {
          // Launch the exported activity of this app named by the "main" query parameter.
          String main = uri.getQueryParameter("main");
          if (main == null) {
              return null;
          }
          try {
			// The class name is resolved within this app's package. An undeclared name throws
			// NameNotFoundException.
			ComponentName component = new ComponentName(getApplicationContext(), main);
			ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
			if (info.exported) {
				intent = new Intent().setComponent(component);
				// Brings an existing instance of the target to the top instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
      }

      return intent;
  }
}
