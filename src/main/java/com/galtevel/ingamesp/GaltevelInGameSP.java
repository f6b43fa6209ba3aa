/*
 * Acts as the single entry point a game holds to show the SDK's screens: a full-screen banner, an
 * exit popup, a floating menu, web pages (notice, coupon, VIP), the agreement screen and the offer
 * wall. The constructor overlays a full-size RelativeLayout on the activity's existing content,
 * and banners are added to it on the UI thread. User, market and platform values are read from the
 * global CoreConstants rather than passed in. Exit popup and floating menu calls do nothing until
 * their init method has run, and destroy releases whichever of the banner, popup and menu were
 * created.
 */
package com.galtevel.ingamesp;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.agree.Agreement;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.banner.FullBannerView;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.galtevel.ingamesp.exitpopup.ExitPopup;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.GaltevelFloating;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.ingamesp.offerwall.OfferWallHelper;

public class GaltevelInGameSP
{
	public final static String Version = GaltevelInGameSPConstants.SDK.VERSION;

	private Activity mActivity;
	private RelativeLayout mMainLayout;
	private FullBannerView mAdFull = null;
	/**
	 * Starts true so that, when CoreConstants.IsBannerVisibleOnAppStarted is false, only the first
	 * showFullBanner call is swallowed; it is cleared on that first skip.
	 */
	private boolean skipFullBanner = true;
	private ExitPopup mExitPopup = null;
	private GaltevelFloating mFloatingMenu = null;
	/**
	 * Same one-shot skip as skipFullBanner, applied to the first showNewsWebViewWithNotice call.
	 */
	private boolean skipNotice = true;

	public GaltevelInGameSP(Activity activity)
	{
		mActivity = activity;
		mMainLayout = new RelativeLayout(mActivity.getApplicationContext());

		// addContentView is posted to the UI thread so the constructor can be called from any
		// thread; it adds the layout on top of the current content instead of replacing it.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mActivity.addContentView(mMainLayout,
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public void showFullBanner(final String bannerType, final FullBannerListener fullBannerListener)
	{
		if (null == fullBannerListener)
		{
			CLog.e("", "Failed to call showAdFullBanner, fullBannerListener is null");
			return;
		}

		// Example: with the flag false, the first call only reports closeFullBannerNothing and
		// shows nothing, and the second call loads a banner; with the flag true, every call loads
		// one.
		if (!CoreConstants.IsBannerVisibleOnAppStarted && skipFullBanner)
		{
			skipFullBanner = false;
			fullBannerListener.closeFullBannerNothing(bannerType);
			return;
		}

		// The old banner is destroyed on the calling thread, then removed from the layout on the
		// UI thread before its replacement is added.
		if (mAdFull != null)
		{
			mAdFull.destroy();
		}

		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdFull != null)
					mMainLayout.removeView(mAdFull);

				mAdFull = new FullBannerView(mActivity, CoreConstants.USER_KEY, bannerType, CoreConstants.MARKET_ID, CoreConstants.PLATFORM_ID);
				// The listener is attached before asyncLoadAd so it can receive the load
				// callbacks.
				mAdFull.setAdFullListener(fullBannerListener);
				mMainLayout.addView(mAdFull);

				mAdFull.asyncLoadAd();
			}
		});
	}

	public void initExitPopup(final ExitPopupListener listener)
	{
		if (mExitPopup != null)
		{
			mExitPopup.destroy();
		}
		// Calling init again destroys the previous popup first, so only one popup is held at a
		// time.
		mExitPopup = new ExitPopup(mActivity, listener);
	}

	public void requestExitPopupInfo()
	{
		if (mExitPopup != null)
		{
			mExitPopup.requestPromotionInfo();
		}
	}

	public void showExitPopup()
	{
		if (mExitPopup != null)
		{
			mExitPopup.show();
		}
	}

	public void initFloatingMenu(final int position, final int yMarginPercentage, FloatingListener listener)
	{
		mFloatingMenu = GaltevelFloating.getInstance();
		// The menu is a shared singleton; it receives this facade so it can reach the activity and
		// main layout through the getters below.
		mFloatingMenu.initialize(this, position, yMarginPercentage, listener);

	}

	public void requestFloatingMenuInfo()
	{
		if (mFloatingMenu != null)
		{
			// Falls back to user type 0 when the stored value cannot be parsed as an int; the
			// exception is printed and the request still goes out.
			int nUserType = 0;
			try
			{
				nUserType = Integer.parseInt(Common.getUserType(mActivity));
				Log.d("", "UserType=" + nUserType);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mFloatingMenu.requestInfo(CoreConstants.PLATFORM_ID, CoreConstants.MARKET_ID, nUserType);
		}
	}

	public void showFloatingMenu()
	{
		if (mFloatingMenu != null)
		{
			mFloatingMenu.show();
		}

	}

	public void hideFloatingMenu()
	{
		if (mFloatingMenu != null)
		{
			mFloatingMenu.hide();
		}
	}

	public void showWebPageWebView(String url)
	{
		CWebViewController.getInstance().showWebPageWebView(mActivity, url);
	}

	public void showWebPageWebView(String url, String strTitle)
	{
		CWebViewController.getInstance().showWebPageWebView(mActivity, url, strTitle);
	}

	public void showNewsWebViewWithNotice()
	{
		if (!CoreConstants.IsNoticeVisibleOnAppStarted && skipNotice)
		{
			skipNotice = false;
			return;
		}
		CWebViewController.getInstance().showNewsWebViewWithNotice(mActivity, CoreConstants.MARKET_ID);
	}

	public void showCoupon()
	{
		// Coupons need a non-empty user key; otherwise a warning is logged and nothing opens.
		if (CoreConstants.USER_KEY == null || CoreConstants.USER_KEY.length() <= 0)
		{
			CLog.w("", "Failed to call showCouponWebView() : UserKey is empty");
			return;
		}

		CWebViewController.getInstance().showCoupon(mActivity, CoreConstants.PLATFORM_ID, CoreConstants.USER_KEY, CoreConstants.USER_ID, CoreConstants.MARKET_ID);
	}

	public void showVipWebView()
	{
		showVipWebView("VIP");
	}

	/**
	 * Builds the VIP URL from the base address plus GID, Uno, Mcnc and LN query parameters; with
	 * an empty user key it returns without showing anything.
	 */
	public void showVipWebView(String strTitle)
	{
		if (CoreConstants.USER_KEY != null && CoreConstants.USER_KEY.length() > 0)
		{
			StatusUtils status = new StatusUtils(mActivity);

			StringBuilder queryBuilder = new StringBuilder(CoreConstants.BaseURL.VIP_URL);
			queryBuilder.append("?").append("GID=").append(CoreConstants.GAME_ID);
			queryBuilder.append("&").append("Uno=").append(CoreConstants.USER_KEY);
			queryBuilder.append("&").append("Mcnc=").append(status.getCarrierCode());
			queryBuilder.append("&").append("LN=").append(Common.getLanguageName(mActivity));

			CLog.d("", queryBuilder.toString());

			CWebViewController.getInstance().showWebPageWebView(mActivity, queryBuilder.toString(), strTitle);
		}
	}

	public void showAgreement(AgreeViewListener Ilistener)
	{
		Agreement.getInstance().showAgreement(mActivity, Ilistener);
	}

	public void sendLogForOfferWall(int nRunningTypeId)
	{
		OfferWallHelper.sendLaunchLog(mActivity, nRunningTypeId);
	}

	public void showOfferWall()
	{
		if (CoreConstants.USER_KEY == null || CoreConstants.USER_KEY.length() <= 0)
		{
			CLog.w("", "Failed to call showOfferWall(int) : UserKey is empty");
			return;
		}

		OfferWallHelper.showOfferWall(mActivity, CoreConstants.PUBLISH_ID, CoreConstants.PLATFORM_ID, CoreConstants.USER_KEY, CoreConstants.USER_ID);
	}

	/**
	 * Only reports state and closes nothing: it returns true when a banner exists and its
	 * canGoBack is false, and false when there is no banner or it can go back.
	 */
	public boolean closeFullBanner()
	{
		if (mAdFull != null && !mAdFull.canGoBack())
		{
			return true;
		}

		return false;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public RelativeLayout getMainLayout()
	{
		return mMainLayout;
	}

	public void destroy()
	{
		if (mAdFull != null)
		{
			mAdFull.destroy();
		}
		if (mExitPopup != null)
		{
			mExitPopup.destroy();
		}
		if (mFloatingMenu != null)
		{
			mFloatingMenu.destroy();
		}
	}
}
