/*
 * Unity-facing variants of the GaltevelSDK facades: each nested class extends its counterpart and
 * adds overloads without listener parameters. Those overloads supply listeners that forward every
 * callback to Unity through UnitySendMessage, addressed to the object named by
 * ListenerNameForUnity. Each payload is a plain string: empty, a fixed word, a pipe-joined pair,
 * or JSON. The inherited fields IGS, galtevelPush and galtevelAuth are the same shared objects the
 * base facades use, and GaltevelSDK.activity still has to be set by Core.initCore first. The Auth
 * overrides post their work onto the UI thread.
 */
package com.galtevel.sdk;

import com.galtevel.auth.GaltevelAuthListenerForUnity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.PayInfo;
import com.galtevel.push.GaltevelPushListenerByUnity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelSDKUnityPlugin {
	/**
	 * UnitySendMessage delivers to the GameObject with this name, so the Unity scene needs an
	 * object named exactly this with matching method names.
	 */
	static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";

	public static class Core extends GaltevelSDK.Core {
		public static void setNationCode(String nationCode) {
			// Writes the constant directly, without going through Common or CLog.
			CoreConstants.NATION_CODE = nationCode;
		}

		public static void requestPermissions(int requestCode, String[] permissions, String desciption, String descriptionButton) {
			// Calls the inherited five-argument version, which uses the stored activity.
			requestPermissions(requestCode, permissions, desciption, descriptionButton, new PermissionUtil.PermissionRequsetCallback() {
				@Override
				public void onRequestPermissionsResult(int requestCode, boolean permissionGranted) {
					StringBuilder stringBuilder = new StringBuilder();
					// For example, request code 7 with permission granted sends "7|true".
					stringBuilder.append(requestCode).append("|").append(permissionGranted);
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onRequestPermissionsResult", stringBuilder.toString());
				}
			});
		}
	}

	public static class Pay extends GaltevelSDK.Pay {
		/**
		 * Created once in the static block and shared by every pay and subscribe call from Unity.
		 */
		private static IPayCallback mPayCallback;

		static {
			mPayCallback = new IPayCallback() {
				@Override
				public void onSuccess(final PayInfo payInfo) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPaySuccess", payInfo.convertToJSonString());
				}

				@Override
				public void onFailed(final int errorCode, final String errorDetailCode, final String errorMessage) {
					JSONObject json = new JSONObject();

					// If a put throws, the trace is printed and the message is still sent with
					// whatever fields were added before the failure.
					try {
						json.put("errorCode", errorCode);
						json.put("errorDetailCode", errorDetailCode);
						json.put("errorMessage", errorMessage);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPayFailed", json.toString());
				}
			};
		}

		public static void pay(String productId, String developerPayload, String tcoAccountId) {
			pay(productId, developerPayload, tcoAccountId, mPayCallback);
		}

		public static void subscribe(String productId, String tcoAccountId) {
			subscribe(productId, tcoAccountId, mPayCallback);
		}
	}

	public static class InGameSP extends GaltevelSDK.InGameSP {
		public static void showFullBanner(String viewKey) {
			// Each of the three banner events is forwarded under the same name as its Java
			// callback, with the banner's message as payload.
			showFullBanner(viewKey, new FullBannerListener() {
				@Override
				public void onMoveInGame(String msg) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onMoveInGame", msg);
				}

				@Override
				public void closeFullBannerUser(String msg) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerUser", msg);
				}

				@Override
				public void closeFullBannerNothing(String msg) {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerNothing", msg);
				}
			});
		}

		public static void initExitPopup() {
			CLog.d();

			// Calls IGS directly instead of the inherited overload; the Java callback
			// onPopupDismissed reaches Unity as onExitPopupDismissed, with an empty payload.
			IGS.initExitPopup(new ExitPopupListener() {
				@Override
				public void onPopupDismissed() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onExitPopupDismissed", "");
				}

				@Override
				public void exitApplication() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "exitApplication", "");
				}
			});
		}

		public static void showAgreement() {
			showAgreement(new AgreeViewListener() {				
				@Override
				public void onClosedAgreement() {
					// Unity always receives the fixed payload "OK".
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAgreementClosed", "OK");
				}
			});
		}

		public static void initFloatingMenu(int centerPositionX, int paddingTop) {
			initFloatingMenu(centerPositionX, paddingTop, new FloatingListener() {
				
				@Override
				public void onSucess() {
					// The callback onSucess reaches Unity as onFloatingSuccess.
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingSuccess", "");

				}

				@Override
				public void onFailure() {
					UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingFailure", "");
				}
			});
		}
	}

	public static class Push extends GaltevelSDK.Push {
		public static void registerGCM(String projectNumber) {
			// Skips the inherited registerGCM, so there is no CLog.d call here; results go to the
			// Unity listener singleton.
			galtevelPush.setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
			galtevelPush.registerGCM(GaltevelSDK.activity, projectNumber);
		}
	}

	public static class Auth extends GaltevelSDK.Auth {
		/**
		 * Returns before auth init runs; GaltevelSDK.activity is dereferenced on the calling
		 * thread, so it must already be set.
		 */
		public static void initAuth() {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					// The activity is read when the runnable runs, not when it is posted.
					galtevelAuth.initAuth(GaltevelSDK.activity, GaltevelAuthListenerForUnity.getInstance());
				}
			};			
			GaltevelSDK.activity.runOnUiThread(r);
		}

		/**
		 * Inherited Auth methods that are not overridden here, such as showLoginView, run on the
		 * caller's thread instead.
		 */
		public static void checkAutoLogin() {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					galtevelAuth.checkAutoLogin();
				}
			};			
			GaltevelSDK.activity.runOnUiThread(r);
		}

		public static void showGuestLoginView() {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					galtevelAuth.showGuestLoginView();
				}
			};			
			GaltevelSDK.activity.runOnUiThread(r);
		}

		public static void logout() {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					galtevelAuth.logout(GaltevelSDK.activity);
				}
			};			
			GaltevelSDK.activity.runOnUiThread(r);
		}
	}

}
