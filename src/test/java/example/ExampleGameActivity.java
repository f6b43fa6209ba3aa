/*
 * Acts as a game's main Activity. onCreate initialises the core and sets user info first. It then
 * starts auth, the full banner, the floating menu, pay, push and a permission request. Each
 * listener reports through print, and some callbacks chain the next SDK call.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.galtevel.auth.GaltevelAuthListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.push.GaltevelPushListener;
import com.galtevel.sdk.GaltevelCommon;
import com.galtevel.sdk.GaltevelSDK;
import com.galtevel.sdk.GaltevelSDKUnityPlugin;

/** A small game: what a game's main Activity does with the SDK, printing what reaches its listeners. */
public class ExampleGameActivity extends Activity {

	/**
	 * The [game] prefix keeps these lines apart from the runner's [runner], [unity] and [server]
	 * lines.
	 */
	static void print(String line) {
		System.out.println("[game] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GaltevelSDK.Core.initCore(this, 8, GaltevelCommon.Orientation.ORIENTATION_LANDSCAPE, GaltevelCommon.Language.ENGLISH,
				GaltevelCommon.PlatformId.NONE, GaltevelCommon.MarketId.GOOGLE_PLAY, 0);
		GaltevelSDK.Core.setUserInfo("10001", "luna", 1, 1, "hero-1");

		GaltevelSDK.Auth.initAuth(new GaltevelAuthListener() {
			public void onInitAuthSuccess(boolean isGuest, boolean isLogin) {
				print("auth ready: guest=" + isGuest + ", login=" + isLogin);
				// The auto-login check is made only from the success callback, so it runs after
				// auth is ready.
				GaltevelSDK.Auth.checkAutoLogin();
			}

			public void onInitAuthFailed() {
				print("auth init failed");
			}

			public void onLoginSuccess(String sessionToken, String extendToken, String userType) {
				print("logged in: userType=" + userType);
			}

			public void onReboot(String sessionToken, String extendToken, String userType) {
				print("reboot: userType=" + userType);
			}

			public void onLogoutSuccess() {
				print("logged out");
			}

			public void onFailure(int result, String msg) {
				print("auth failure " + result + ": " + msg);
			}
		});

		GaltevelSDK.InGameSP.showFullBanner("F", new FullBannerListener() {
			public void onMoveInGame(String data) {
				print("banner: move in game to " + data);
			}

			public void closeFullBannerNothing(String data) {
				print("banner: nothing to show (" + data + ")");
			}

			public void closeFullBannerUser(String data) {
				print("banner: closed by the player (" + data + ")");
			}
		});

		GaltevelSDK.InGameSP.initFloatingMenu(90, 20, new FloatingListener() {
			public void onSucess() {
				print("floating menu ready");
				// The menu is shown only once its info has arrived.
				GaltevelSDK.InGameSP.showFloatingMenu();
			}

			public void onFailure() {
				print("floating menu failed");
			}
		});
		// The info request follows initFloatingMenu, so the listener above is in place to receive
		// the answer.
		GaltevelSDK.InGameSP.requestFloatingMenuInfo();

		GaltevelSDK.Pay.initPay(GaltevelCommon.PayMarketId.GOOGLE, "example-app", "", true);

		GaltevelSDK.Push.registerGCM("1234567890", new GaltevelPushListener() {
			public void onRegistered(String pushToken) {
				print("push token: " + pushToken);
			}

			public void onFailed(String reason) {
				print("push failed: " + reason);
			}
		});

		// This request goes through the Unity plugin's Core entry. It opens PermissionActivity,
		// which ExampleGame answers by granting.
		GaltevelSDKUnityPlugin.Core.requestPermissions(1, new String[] { Manifest.permission.READ_PHONE_STATE },
				"The game reads your phone state to keep your account safe.", GaltevelCommon.Language.ENGLISH);
	}

	@Override
	public void onBackPressed() {
		// closeFullBanner returning true means a banner was closed and the press is consumed.
		// Otherwise the default back handling runs.
		if (!GaltevelSDK.InGameSP.closeFullBanner()) {
			super.onBackPressed();
		}
	}
}
