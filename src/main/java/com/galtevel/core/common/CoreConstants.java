/*
 * Holds SDK-wide mutable static settings and builds every server URL from one root string chosen
 * by mode.
 */
package com.galtevel.core.common;

/**
 * SDK 공용 설정값과 서버 주소
 * 
 * 서버 주소는 모드(live/test)별 root 하나에서 만들어지며,
 * Java 시스템 속성 galtevel.server 가 있으면 그 값이 root 를 대신한다.
 * */
public class CoreConstants {
	/**
	 * These three ids start at -1; the other fields start at Java's defaults of 0, null or false.
	 */
	public static int GAME_ID = -1;
	public static int MARKET_ID = -1;
	public static int PLATFORM_ID = -1;
	public static int PUBLISH_ID;
	public static int ORIENTATION_TYPE;
	public static int WorldCode;
	public static int ServerCode;

	public static String USER_KEY;
	public static String USER_ID;
	public static String CharKey;
	public static String NATION_CODE;

	public static boolean IS_DEBUG = false;

	public static boolean IsBannerVisibleOnAppStarted = true;
	public static boolean IsNoticeVisibleOnAppStarted = true;

	private static final String LIVE_ROOT = "https://api.galtevel.example";
	private static final String TEST_ROOT = "https://test-api.galtevel.example";

	private static boolean mIsLive = true;

	static {
		// Fills BaseURL for live mode when CoreConstants is initialised; touching the nested
		// BaseURL class alone does not run this block, so its fields stay null until then.
		setLive(true);
	}

	public static boolean isLive() {
		return mIsLive;
	}

	public static void setLive(boolean isLive) {
		mIsLive = isLive;
		// When the galtevel.server property is set it is used in both modes, so switching modes
		// then changes only isLive; without it, setLive(false) builds every URL from the test
		// root.
		BaseURL.build(System.getProperty("galtevel.server", isLive ? LIVE_ROOT : TEST_ROOT));
	}

	public static class BaseURL {
		public static String AUTH_URL;
		public static String AUTH_WEB_URL;
		public static String BANNER_URL;
		public static String COUPON_URL;
		public static String NOTICE_URL;
		public static String FAQ_URL;
		public static String FLOATING_URL;
		public static String IAP_LOG_URL;
		public static String COMMON_LOG_URL;
		public static String OFFER_WALL_LOG_URL;
		public static String OFFER_WALL_URL;
		public static String VIP_URL;
		public static String PUSH_URL;

		/**
		 * Every field is overwritten on each call, so a mode switch affects only code that reads
		 * the URLs afterwards.
		 */
		static void build(String root) {
			AUTH_URL = root + "/account";
			AUTH_WEB_URL = root + "/account-web";
			BANNER_URL = root + "/promotion";
			COUPON_URL = root + "/coupon";
			NOTICE_URL = root + "/notice";
			FAQ_URL = root + "/faq";
			FLOATING_URL = root + "/floating";
			IAP_LOG_URL = root + "/iap";
			COMMON_LOG_URL = root + "/log/common";
			OFFER_WALL_LOG_URL = root + "/log/offerwall";
			OFFER_WALL_URL = root + "/offerwall/list";
			VIP_URL = root + "/vip/info";
			PUSH_URL = root + "/push";
		}
	}
}
