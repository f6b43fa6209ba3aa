/*
 * Runs a game's exit popup: it fetches two promotion entries, downloads the banner image, keeps a
 * localized default image as fallback, and opens ExitPopupActivity. requestPromotionInfo clears
 * earlier results and fires the "E1" and "E2" requests, whose callbacks fill the fields later. The
 * "E1" result is shown only after its image downloads, when the bitmap and item are swapped
 * together under mBannerLock. show passes this instance to the activity through a static field,
 * and destroy recycles the bitmaps.
 */
package com.galtevel.ingamesp.exitpopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;
import com.galtevel.ingamesp.banner.network.ApiClientUtils;
import com.galtevel.ingamesp.banner.network.ApiResult;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.banner.network.PromotionListener;

import java.io.IOException;
import java.io.InputStream;

public class ExitPopup {
	final Activity mActivity;
	ExitPopupListener mListener;
	
	/**
	 * Serializes the recycle-then-replace of mBannerBitmap so a finished download and
	 * destroyBannerImage cannot both recycle the same bitmap.
	 */
	final Object mBannerLock = new Object();
	volatile Bitmap mBannerBitmap;
	volatile PromotionItem mBannerItem;
	
	Bitmap mDefaultBitmap;
	volatile PromotionItem mMoreGameItem;
	
	/**
	 * Orientation type the default image was last decoded for; -1 until the first load.
	 */
	int orinetationTypeForDefaultBanner = -1;
	
	public ExitPopup(Activity activity, ExitPopupListener listener){
		mActivity = activity;
		mListener = listener;

		// Decodes the fallback image at construction, before any promotion request has run.
		loadDefaultBannerImage(CoreConstants.ORIENTATION_TYPE);
	}

	/**
	 * Both requests are asynchronous, so mBannerItem and mMoreGameItem stay null until a success
	 * callback sets them. They also stay null on failure or an empty list.
	 */
	public void requestPromotionInfo() {
		CLog.d();
		
		loadDefaultBannerImage(CoreConstants.ORIENTATION_TYPE);
		destroyBannerImage();
		mBannerItem = null;
		mMoreGameItem = null;
		
		// For "E1", the first item is applied only after its image downloads, so the banner item
		// never appears without its bitmap.
		requestPromotionInfo(mActivity, "E1", getBannerCode("E1"), new PromotionAdapter() {
			@Override
			public void onSuccess(ApiResult result, int paramTag) {
				CLog.d("ExitPopup", result.toString());
				if (result.listOfPromotionItem.size() > 0) {
					PromotionItem bannerItem = result.listOfPromotionItem.get(0);
					loadBannerInfo(bannerItem);
				}
			}
		});
		
		// For "E2", the first item is stored directly, with no image download.
		requestPromotionInfo(mActivity, "E2", getBannerCode("E2"), new PromotionAdapter() {
			@Override
			public void onSuccess(ApiResult result, int paramTag) {
				CLog.d("ExitPopup", result.toString());
				if (result.listOfPromotionItem.size() > 0) {
					mMoreGameItem = result.listOfPromotionItem.get(0);
				}
			}
		});
	}

	public void show() {
		CLog.d();
		
		// Must be set before startActivity so the activity can pick up this instance.
		ExitPopupActivity.exitPopup = this;
		
		Intent intent = new Intent(mActivity, ExitPopupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	public void destroy() {
		CLog.d();
		
		destroyBannerImage();
		
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
		}
	}
	
	private void loadDefaultBannerImage(int orientationType) {
		CLog.d("", "OrientationType=" + orientationType);
		// The reload is skipped only when a downloaded banner exists and the orientation type is
		// unchanged. For example, 2 followed by 2 returns early.
		if (mBannerBitmap != null) {
			if (orinetationTypeForDefaultBanner == orientationType) {
				return;
			}
		}
		orinetationTypeForDefaultBanner = orientationType;
		
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
		}
		
		InputStream is = null;
		try {
			String fileName;
			
			// 10: follow the device's current orientation, 2: landscape
			if (orientationType == 10) {
				int orientation = mActivity.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fileName = "galtevel/ingamesp/image/exitpopup_default_banner_986x432";
				} else {
					fileName = "galtevel/ingamesp/image/exitpopup_default_banner_624x720";
				}
			} else if (orientationType == 2) {
				fileName = "galtevel/ingamesp/image/exitpopup_default_banner_986x432";
			} else {
				fileName = "galtevel/ingamesp/image/exitpopup_default_banner_624x720";
			}
			is = mActivity.getAssets().open(fileName + "_" + Text.getLanguage() + ".jpg");
			mDefaultBitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadBannerInfo(final PromotionItem bannerItem) {
		CLog.d("ExitPopup", "loadBannerInfo");
		
		// The Handler is built on the UI thread, so its no-argument constructor binds it to the
		// main looper and handleMessage runs there.
		mActivity.runOnUiThread(new Runnable() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				CLog.d("ExitPopup", "new DownloadBitmap");
				new DownloadBitmap(mActivity, bannerItem.IU, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						CLog.d("ExitPopup", "DownloadBitmap handleMessage");
						// With no bitmap delivered, the current banner and item are kept.
						if (msg == null || msg.obj == null) {
							return;
						}
						
						changeBannerImageAndPromotionItem((Bitmap) msg.obj, bannerItem);
					}
				}).execute();
			}
		});
	}

	private void changeBannerImageAndPromotionItem(Bitmap bitmap, PromotionItem item) {
		synchronized (mBannerLock) {
			if (mBannerBitmap != null) {
				mBannerBitmap.recycle();
			}
			
			mBannerBitmap = bitmap;
			mBannerItem = item;
		}
	}

	private void destroyBannerImage() {
		synchronized (mBannerLock) {
			if (mBannerBitmap != null) {
				mBannerBitmap.recycle();
			}
			
			// mBannerItem is left as it is; requestPromotionInfo clears it separately.
			mBannerBitmap = null;
		}
	}

	private String getBannerCode(String bannerType) {
		// For example, GAME_ID 1234 with "E1" gives "1234_E1".
		return CoreConstants.GAME_ID + "_" + bannerType;
	}

	/**
	 * Subclasses supply only onSuccess; a failure is just logged, so the fields keep their reset
	 * values.
	 */
	abstract class PromotionAdapter implements PromotionListener {
		@Override
		public abstract void onSuccess(ApiResult result, int paramTag);

		@Override
		public void onFailure(int code, String message, int paramTag) {
			CLog.d("ExitPopup", "code=" + code + ", message=" + message + ", tag=" + paramTag);
		}
	}

	private void requestPromotionInfo(final Context context, final String bannerType, final String bannerCode, final PromotionListener listener) {
		CLog.d();
		
		final int gameID = CoreConstants.GAME_ID;
		final String finalimageType;
		String imageType = null;
		int orientationType = CoreConstants.ORIENTATION_TYPE;
		// 1: portrait, 2: landscape
		switch (orientationType) {
		case 1: imageType = "V"; break;
		case 2: imageType = "H"; break;
		}
		// Copied to a final local so the anonymous Runnable can capture it.
		finalimageType = imageType;
		
		if (CoreConstants.IS_DEBUG) {
			CLog.d("ExitPopup", "BannerType=" + bannerType
					+ ", UserKey=" + CoreConstants.USER_KEY
					+ ", BannerCode=" + bannerCode
					+ ", ImageType=" + imageType
					+ ", MarketID=" + CoreConstants.MARKET_ID
					+ ", PlatformID=" + CoreConstants.PLATFORM_ID
					+ ",Language=" + Common.getLanguageName(context));
		}
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// USER_KEY, PLATFORM_ID and MARKET_ID are read when the Runnable runs, while
				// gameID was captured earlier.
				new ApiClientUtils().requestPromotionInfo(context, listener, 
						CoreConstants.USER_KEY, bannerCode, bannerType, finalimageType,
						gameID, CoreConstants.PLATFORM_ID, CoreConstants.MARKET_ID);
			}
		});
	}
}
