/*
 * Static facade over the SDK modules: the nested Core, Pay, InGameSP, Push and Auth classes each
 * forward calls to one shared module object, starting with a bare CLog.d() call. Where a module
 * needs a context, it is given the static activity, which only Core.initCore assigns, so initCore
 * must run before any call that depends on it. Pay and InGameSP hold objects built around that
 * activity, and initCore rebuilds them when a different Activity arrives. Push and Auth hold
 * getInstance() singletons that are never rebuilt.
 */
package com.galtevel.sdk;

import android.app.Activity;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.auth.GaltevelAuthListener;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.pay.GaltevelPay;
import com.galtevel.pay.IPayCallback;
import com.galtevel.push.GaltevelPush;
import com.galtevel.push.GaltevelPushListener;

public class GaltevelSDK {
	private static final String tag = GaltevelSDK.class.getSimpleName();

	/**
	 * Game Activity shared by every nested class, and by the Unity plugin through the same field;
	 * it is null until initCore first runs.
	 */
	protected static Activity activity;

	private GaltevelSDK() {}

	/**
	 * Name is fixed at class init: with Status null it is "2.5.1", and a non-null Status "x" would
	 * give "2.5.1_x".
	 */
	interface Version {
		final int Major = 2;
		final int Minor = 5;
		final int Build = 1;
		final String Status = null;

		/**
		 * The leading "" makes each + a string concatenation; without it, Major + '.' would add 2
		 * and the char code as ints.
		 */
		final String Name = "" + Major + '.' + Minor + '.' + Build + (Status == null ? "" : "_" + Status);
	}

	public static class Core {
		protected Core() {}

		/**
		 * Stores the activity, rebuilds the activity-bound modules if needed, hands every setting
		 * to Common, schedules Facebook activation, then checks the ids and logs the version.
		 */
		public static void initCore(Activity activity, int gameCode, int orientation, String languageCode, int platform, int marketCode, int publishType) {
			// Compared by reference before the field is overwritten, so calling again with the
			// same Activity keeps the existing Pay and InGameSP objects.
			boolean newActivity = GaltevelSDK.activity != activity;
			GaltevelSDK.activity = activity;
			if (newActivity) {
				// Pay and InGameSP work on the game Activity they were made with: a new one gets them made again.
				Pay.pay = new GaltevelPay(activity);
				// Touching InGameSP for the first time here runs its static initializer, which
				// already reads the activity stored above; this check then skips building IGS a
				// second time when its activity matches.
				if (InGameSP.IGS.getActivity() != activity) {
					InGameSP.IGS = new GaltevelInGameSP(activity);
				}
			}
			Common.initCore(activity, gameCode, orientation, languageCode, platform, marketCode, publishType);

			// Posted to the UI thread, so Facebook activation may happen after initCore has
			// returned.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loads the AsyncTask class on the UI thread before activating Facebook.
					try {
						Class.forName("android.os.AsyncTask");
					} catch (Throwable ignore) {}

					Common.activeAppFacebook(activity);
				}
			});

			// Checked after Common.initCore; an id still at -1 is only logged, and init carries
			// on.
			if (CoreConstants.GAME_ID == -1 || CoreConstants.MARKET_ID == -1 || CoreConstants.PLATFORM_ID == -1) {
				CLog.e(tag, "GAME_ID, MARKET_ID, PLATFORM_ID are wrong");
			}

			// Any positive publishType sends the offer-wall log with running type 1; zero or
			// negative sends nothing.
			if (publishType > 0) {
				InGameSP.sendLogForOfferWall(1);
			}

			CLog.d("", "===============================");
			CLog.d("", "GaltevelSDK Ver :" + Version.Name);
			CLog.d("", "===============================");

		}

		public static void setLanguage(String languageName) {
			CLog.d();
			Common.setLanguageName(activity, languageName);
		}

		public static void setUserInfo(String userKey, String userId, int worldCode, int serverCode, String charKey) {
			CLog.d();
			Common.setUserInfo(userKey, userId, worldCode, serverCode, charKey);
		}

		public static void setLive(boolean isLive) {
			CLog.d();
			Common.setLive(isLive);
		}

		public static void setDebug(boolean isDebug) {
			CLog.d();
			Common.setDebug(isDebug);
		}

		/**
		 * Reads a saved string through Common using the stored activity, so it depends on initCore
		 * having run.
		 */
		public static String getStringPlayerPrefs(String preName, String key) {
			CLog.d();
			return Common.getStringPlayerPrefs(activity, preName, key);
		}

		public static void requestPermissions(int requestCode, String[] permissions, String desciption, String descriptionButton, PermissionUtil.PermissionRequsetCallback callback) {
			CLog.d();
			PermissionUtil.request(activity, requestCode, permissions, desciption, descriptionButton, callback);
		}
	}

	public static class Pay {
		/**
		 * Built when Pay is first touched, with whatever activity is stored at that moment;
		 * initCore replaces it when the Activity changes.
		 */
		static GaltevelPay pay = new GaltevelPay(activity);

		protected Pay() {}

		public static void initPay(int marketId, String projectNumber, String apiPublicKey, boolean isTestPay) {
			CLog.d();
			pay.initPay(marketId, projectNumber, apiPublicKey, isTestPay);
		}

		public static void pay(String productId, String developerPayload, String tcoAccountId, IPayCallback callback) {
			CLog.d();
			// One-time purchases pass the caller's developer payload, while subscribe below always
			// passes an empty one.
			pay.pay(productId, GaltevelPay.ProductType.ONE_TIME, developerPayload, tcoAccountId, callback);
		}

		public static void subscribe(String productId, String tcoAccountId, IPayCallback callback) {
			CLog.d();
			pay.pay(productId, GaltevelPay.ProductType.SUBSCRIPTION, "", tcoAccountId, callback);
		}
	}

	public static class InGameSP {
		/**
		 * Same lifecycle as Pay.pay: built on first use and replaced by initCore for a different
		 * Activity.
		 */
		static GaltevelInGameSP IGS = new GaltevelInGameSP(activity);

		protected InGameSP() {}

		public static void showFullBanner(String viewKey, FullBannerListener fullBannerListener) {
			CLog.d();
			IGS.showFullBanner(viewKey, fullBannerListener);
		}

		public static boolean closeFullBanner() {
			CLog.d();
			return IGS.closeFullBanner();
		}

		public static void showNoticeWebView() {
			CLog.d();
			IGS.showNewsWebViewWithNotice();
		}

		public static void showWebViewWithTitle(String url, String title) {
			CLog.d();
			IGS.showWebPageWebView(url, title);
		}

		public static void showWebView(String url) {
			CLog.d();
			IGS.showWebPageWebView(url);
		}

		public static void showCouponWebView() {
			CLog.d();
			IGS.showCoupon();
		}

		public static void showVipWebView() {
			CLog.d();
			IGS.showVipWebView();
		}

		public static void showAgreement(AgreeViewListener agreeViewListener) {
			CLog.d();
			IGS.showAgreement(agreeViewListener);
		}

		public static void initFloatingMenu(int centerPositionX, int paddingTop, FloatingListener floatingListener) {
			CLog.d();
			IGS.initFloatingMenu(centerPositionX, paddingTop, floatingListener);
		}

		public static void showFloatingMenu() {
			CLog.d();
			IGS.showFloatingMenu();
		}

		public static void hideFloatingMenu() {
			CLog.d();
			IGS.hideFloatingMenu();
		}

		public static void requestFloatingMenuInfo() {
			CLog.d();
			IGS.requestFloatingMenuInfo();
		}

		public static void initExitPopup(ExitPopupListener exitPopupListener) {
			CLog.d();
			IGS.initExitPopup(exitPopupListener);
		}

		public static void showExitPopup() {
			CLog.d();
			IGS.showExitPopup();
		}

		public static void requestExitPopupInfo() {
			CLog.d();
			IGS.requestExitPopupInfo();
		}

		public static void showOfferWall() {
			CLog.d();
			IGS.showOfferWall();
		}
		
		/**
		 * initCore calls this with 1 when publishType is positive.
		 */
		public static void sendLogForOfferWall(int runningTypeId) {
			CLog.d();
			IGS.sendLogForOfferWall(runningTypeId);
		}
		
		public static void destroy() {
			CLog.d();
			IGS.destroy();
		}
	}

	public static class Push {
		/**
		 * Process-wide singleton: initCore does not touch it, and each call passes the current
		 * stored activity instead.
		 */
		static GaltevelPush galtevelPush = GaltevelPush.getInstance();

		protected Push() {}

		public static void registerGCM(String projectNumber, GaltevelPushListener galtevelPushListener) {
			CLog.d();
			// The listener is set before registration; the Unity plugin's registerGCM keeps the
			// same order with its own listener.
			galtevelPush.setGaltevelPushListener(galtevelPushListener);
			galtevelPush.registerGCM(activity, projectNumber);
		}

		public static void updateGaltevelPush(String accountId, boolean isSetProviderLive) {
			CLog.d();
			galtevelPush.updateGaltevelPush(activity, accountId, isSetProviderLive);
		}

		public static String getPushToken() {
			CLog.d();
			return galtevelPush.getPushToken(activity);
		}
	}

	public static class Auth {
		/**
		 * Singleton shared with the Unity plugin's Auth class; only initAuth and logout pass the
		 * activity.
		 */
		static GaltevelAuth galtevelAuth = GaltevelAuth.getInstance();

		protected Auth() {}

		public static void initAuth(GaltevelAuthListener galtevelAuthListener) {
			CLog.d();
			galtevelAuth.initAuth(activity, galtevelAuthListener);
		}

		public static void checkAutoLogin() {
			CLog.d();
			galtevelAuth.checkAutoLogin();
		}

		public static void showLoginView() {
			CLog.d();
			galtevelAuth.showLoginView();
		}

		public static void showGuestLoginView() {
			CLog.d();
			galtevelAuth.showGuestLoginView();
		}

		public static void showConvertMember() {
			CLog.d();
			galtevelAuth.showConvertMember();
		}

		public static void showMyInfoWebView() {
			CLog.d();
			galtevelAuth.showMyInfoWebView();
		}

		public static void logout() {
			CLog.d();
			galtevelAuth.logout(activity);
		}
	}

}
