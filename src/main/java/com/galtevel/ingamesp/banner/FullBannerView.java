/*
 * Shows a full-screen promotion banner: a scrollable image above a bottom toolbar holding a "not
 * today" check button, its label and a close button, all scaled against a 640x1000 (portrait) or
 * 1000x640 (landscape) reference. start requests the promotion list through ApiClientUtils. On
 * success, each item is inserted or updated in the local database by PID. bRunnable then walks
 * list_item from indexOfItem, skipping items whose stored date is today, and starts a
 * DownloadBitmap whose result arrives in downloadBitmapHandler. Close, the check button and
 * canGoBack all advance indexOfItem through closeCurrentAd until the list runs out; closeFullAd
 * then tells the FullBannerListener, at most once per load because of mClosedBanner.
 */
package com.galtevel.ingamesp.banner;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.LogSender;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.GaltevelInGameSPConstants;
import com.galtevel.ingamesp.banner.database.DBExits;
import com.galtevel.ingamesp.banner.database.DBInsert;
import com.galtevel.ingamesp.banner.database.DBSelect;
import com.galtevel.ingamesp.banner.database.DBUpdate;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;
import com.galtevel.ingamesp.banner.image.ImageHardCache;
import com.galtevel.ingamesp.banner.network.ApiClientUtils;
import com.galtevel.ingamesp.banner.network.ApiResult;
import com.galtevel.ingamesp.banner.network.PromotionItem;
import com.galtevel.ingamesp.banner.network.PromotionListener;
import com.galtevel.ingamesp.util.CommonUtils;
import com.galtevel.ingamesp.util.LinkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FullBannerView extends RelativeLayout {
	private static final String tag = "FullBanner";
	private int ERROR_FAILED_GET_PROMOTION_INFO = 8001;
	private int ERROR_FAILED_GET_PROMATION_IMAGE = 8002;
	private int ERROR_CHECKED_TODAY = 8002;
	private int ERROR_NO_FULLAD = 8003;
	
	// 외부로 부터 받아오거나 내부 초기화 시키는 것
	private Activity mContext = null;
	private FullBannerListener adFullListener = null;

	/**
	 * Asset folder prefix for the close and check icons loaded in initFullType.
	 */
	private static final String ImagePath = "galtevel/ingamesp/image/";
	
	private ApiClientUtils promotionClient = null;
	
	private ScrollView rlayout_full = null; // 스크롤 넣기 위해
	private RelativeLayout rlayout = null; // tool bar 를 같이 넣기위해
	private ImageView img_full = null; // 프로모션 이미지
	private ImageView imgBtnCheck = null;
	
	/**
	 * Display size captured once at construction; it drives every scale ratio and is the width
	 * handed to DownloadBitmap.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	// 프로모션 item lsit
	private int indexOfItem = 0;
	/**
	 * Items from the last successful response; indexOfItem points at the one shown and can end up
	 * past the last index once everything is closed or skipped.
	 */
	private List<PromotionItem> list_item = null;
	/**
	 * Bound to the looper of the thread that builds the view, so bRunnable and the deferred
	 * removeAllViews run there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Only this bitmap changes over time; each replacement recycles the previous one.
	 */
	private Bitmap mBannerBitmap = null;
	private Bitmap mCloseXBitmap = null;
	private Bitmap mCheckBitmap = null;
	private Bitmap mCheckOnBitmap = null;
	
	/**
	 * Set by start and cleared by stop, so repeated start calls make only one request.
	 */
	private boolean isFullShown = false;
	private boolean isFullFillBanner = true;
	private String mUserKey = "";
	/**
	 * Replaced in the constructor by the second underscore-separated token, e.g. "AB_F" becomes
	 * "F".
	 */
	private String mBannerType = "F";
	/**
	 * Empty unless orientationType is 1 (V) or 2 (H); sent with the promotion request.
	 */
	private String mImageType = "";
	private int mGameID = 0;
	private int mMarketID = 0;
	private int mPlatformID = 0;
	private int mOrientationType = 0;
	/**
	 * Reset per request so onReadyToShow is logged only for the first bitmap of that request.
	 */
	private boolean isStarted = false;
	
	/**
	 * Pixel constants in initFullType are in this reference size; screen size divided by it gives
	 * the scale ratios.
	 */
	final float[] VIEW_SIZE_PORTRAIT = 	{ 640, 1000 }; // 배너가 지면에 꽉차는 최소 사이즈 (세로)
	final float[] VIEW_SIZE_LANDSCAPE  = { 1000, 640 }; 
	
	/**
	 * Once true, closeFullAd does nothing, so the listener hears at most one close per load;
	 * asyncLoadAd clears it.
	 */
	private boolean mClosedBanner = false;
	
	public FullBannerView(Activity activity,
			String userKey,
			String bannerType, int marketId, int platformId) {
		super(activity);

		this.mBannerType = bannerType;
		if (null!=bannerType && !"".equals(bannerType)) {
			try {
				// With no underscore, index 1 throws ArrayIndexOutOfBoundsException; it is logged
				// and the whole string stays as the type.
				this.mBannerType = bannerType.split("_")[1];	
			} catch (Exception e) {
				CLog.e("", e.toString());
			}
		}
		// Orientation and game ID come from CoreConstants, not from the caller.
		initFullBanner(activity, CoreConstants.ORIENTATION_TYPE, userKey, 
				CoreConstants.GAME_ID, this.mBannerType, marketId, platformId,
				Common.getLanguageName(activity));
	}
	
	private void initFullBanner(Activity activity, int orientationType, String userKey, int gameID,
			String bannerType, int marketID, int platformID, String languageName) {
		mContext = activity;
		promotionClient = new ApiClientUtils();
		Common.setLanguageName(activity, languageName);
		Point outPoint = CommonUtils.getDisplaySize(activity);
		mWidth = outPoint.x;
		mHeight = outPoint.y;
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		switch (orientationType) {
		case 1:
			this.mImageType = "V";
			break;
		case 2:
			this.mImageType = "H";
			break;
		default:
		}
		mOrientationType = orientationType;
		mUserKey = userKey;
		mGameID = gameID;
		// Also stored through Common.setGameId as a decimal string.
		Common.setGameId(mContext, gameID+"");
		mMarketID = marketID;
		mPlatformID = platformID;
		
		initFullType();
	}
	
	// 다음 버튼 없는 버전
	private void initFullType() {
		// 1. get orientation type
		boolean isLandscape = false;
		// Ratios follow the current Configuration orientation, which may differ from the
		// orientationType used for the image type.
		Configuration config = getResources().getConfiguration();
		if(config.orientation ==  Configuration.ORIENTATION_LANDSCAPE) 
			isLandscape = true;
		else isLandscape = false;
		
		// 2. 테두리
		final int BORDER_THICK = 2; 
		
		// 3. toolbar : check box area
		int TOOLBAR_HEIGHT = 90; 
		final float FONT_SIZE = 36.0f;
		final int CHECK_BTN_SIZE = 53;
		// 4. close btn : close button area
		final int CLOSE_BTN_WIDTH = 43;
		final int CLOSE_BTN_HEIGHT = 43;
		final int CLOSE_BTN_RIGHT_MARGIN = 17;
					
		// 1. screen size
		final float[] NOW_VIEW_SIZE = {mWidth, mHeight};
		
		// 8. 각각에 대한 resize 된 SIZE에 따른 ratio
		float ratioNowLayoutHeight;
		float ratioNowLayoutWidth;
		
		// 9. screen 의 orientation 에 따라 각 뷰에 대한 ratio 계산
		if(isLandscape) {
			// 이미지 사이즈에 대한 ratio
			ratioNowLayoutHeight = NOW_VIEW_SIZE[1] / VIEW_SIZE_LANDSCAPE[1];
			// Example: a 1920x1080 landscape screen gives height ratio 1080/640 = 1.6875 and width
			// ratio 1920/1000 = 1.92, so the 85 px toolbar becomes about 143 px.
			ratioNowLayoutWidth = NOW_VIEW_SIZE[0] / VIEW_SIZE_LANDSCAPE[0];
			TOOLBAR_HEIGHT = 85;
		} else {
			// 이미지 사이즈에 대한 ratio
			ratioNowLayoutHeight = NOW_VIEW_SIZE[1] / VIEW_SIZE_PORTRAIT[1];
			// Example: a 1080x1920 portrait screen gives height ratio 1920/1000 = 1.92 and width
			// ratio 1080/640 = 1.6875, so the 90 px toolbar becomes about 173 px.
			ratioNowLayoutWidth = NOW_VIEW_SIZE[0] / VIEW_SIZE_PORTRAIT[0];
		}
		
		// 5. rlayout
		rlayout = new RelativeLayout(mContext);
		rlayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));		
		rlayout.setOnClickListener(null);
		
		// 5-1. 테두리 설정
		GradientDrawable gd = new GradientDrawable();
		// The same scaled stroke width pads rlayout so content sits inside the border, and it sets
		// the height of the blue line above the toolbar.
		int strokeWidth = CommonUtils.roundInt(BORDER_THICK*ratioNowLayoutHeight);
		gd.setStroke(strokeWidth, GaltevelInGameSPConstants.BlueColor); 			
		rlayout.setBackgroundDrawable(gd);	 			// 테두리로 배너 감싸기
		rlayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);	// 배경 위에 이미지업기  
			
		// 7. toolbar_parent layout
		RelativeLayout rl_component_folder = new RelativeLayout(mContext);
		LayoutParams rl_component_folder_parms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_component_folder_parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_component_folder.setLayoutParams(rl_component_folder_parms);
		// An explicit ID is needed so the ScrollView can be placed ABOVE this toolbar block.
		rl_component_folder.setId(123);
		
		LinearLayout vContainer = new LinearLayout(mContext);
		RelativeLayout.LayoutParams vContainerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		vContainer.setLayoutParams(vContainerParams);
		vContainer.setOrientation(LinearLayout.VERTICAL);
		rl_component_folder.addView(vContainer);

		// 8. toolbar layout
		RelativeLayout rl_toolbar = new RelativeLayout(mContext);
		LayoutParams rl_toolbar_parms = new LayoutParams(LayoutParams.MATCH_PARENT, 
				CommonUtils.roundInt(TOOLBAR_HEIGHT*ratioNowLayoutHeight));
		rl_toolbar.setLayoutParams(rl_toolbar_parms);
		rl_toolbar.setBackgroundColor(GaltevelInGameSPConstants.WhiteColor);
		
		// 9. 이미지 스크롤
		LayoutParams rl_full_parms = new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		// Aligned to the top and placed above the toolbar, so the scroll area takes the height the
		// toolbar leaves.
		rl_full_parms.addRule(RelativeLayout.ABOVE, rl_component_folder.getId());
		rl_full_parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlayout_full = new ScrollView(mContext);
		rlayout_full.setLayoutParams(rl_full_parms);
		rlayout_full.setBackgroundColor(Color.parseColor("#595552"));
		rlayout_full.setVerticalScrollBarEnabled(false);
												
		// 6. 이미지 셋
		// image setting
		AssetManager amanager = mContext.getAssets();
		mCloseXBitmap = CommonUtils.getBitmapFromAsset(amanager, ImagePath+"close_x_btn.png");
		mCheckBitmap = CommonUtils.getBitmapFromAsset(amanager, ImagePath+"banner_btn_check.png");
		mCheckOnBitmap = CommonUtils.getBitmapFromAsset(amanager, ImagePath+"banner_btn_check_on.png");
		
		LinearLayout lLine = new LinearLayout(mContext);
		LayoutParams rl_Line_parms = new LayoutParams(LayoutParams.MATCH_PARENT, 
				strokeWidth);
		lLine.setLayoutParams(rl_Line_parms);
		lLine.setBackgroundColor(GaltevelInGameSPConstants.BlueColor);
		
		LinearLayout checkLayout = new LinearLayout(mContext);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams checkLayout_parms = new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		checkLayout.setLayoutParams(checkLayout_parms);
		checkLayout.setGravity(Gravity.CENTER_VERTICAL);
		checkLayout.setPadding(CommonUtils.roundInt(18.0f*ratioNowLayoutHeight), 0, 0, 0);
		
		// Inside the vertical container, the blue divider line comes first, then the white
		// toolbar.
		vContainer.addView(lLine);
		vContainer.addView(rl_toolbar);
		
		// 체크 icon object
		imgBtnCheck = new ImageView(mContext);
		RelativeLayout.LayoutParams lp_imgBtnCheck = new RelativeLayout.LayoutParams(
				CommonUtils.roundInt(CHECK_BTN_SIZE*ratioNowLayoutHeight), 
				CommonUtils.roundInt(CHECK_BTN_SIZE*ratioNowLayoutHeight)
				);
		imgBtnCheck.setLayoutParams(lp_imgBtnCheck);
		imgBtnCheck.setImageBitmap(mCheckBitmap);
		imgBtnCheck.setTag(false);
		// Tapping the check icon suppresses the current item for the rest of the day.
		imgBtnCheck.setOnClickListener(todayOnClickListener);
		
		// 12. 체크 문구
		TextView checkBoxTV = new TextView(mContext);
		LayoutParams checkBoxTV_parms = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT
				);

		// Size is given in raw pixels so the text scales with the same height ratio as the
		// buttons.
		checkBoxTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE * ratioNowLayoutHeight);
		checkBoxTV.setTypeface(null, Typeface.BOLD);
		checkBoxTV.setPadding(CommonUtils.roundInt(16*ratioNowLayoutWidth), 0, 0, 0);
		checkBoxTV.setLayoutParams(checkBoxTV_parms);
		checkBoxTV.setText(Text.values[0]);
		checkBoxTV.setTextColor(GaltevelInGameSPConstants.BlueColor);
		
		//close 버튼
		ImageView imgBtnClose = new ImageView(mContext);
		LayoutParams imgBtnClose_params = new LayoutParams(
				CommonUtils.roundInt(CLOSE_BTN_WIDTH*ratioNowLayoutHeight), 
				CommonUtils.roundInt(CLOSE_BTN_HEIGHT*ratioNowLayoutHeight)
				);
		imgBtnClose_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgBtnClose_params.rightMargin = CommonUtils.roundInt(CLOSE_BTN_RIGHT_MARGIN*ratioNowLayoutHeight);
		// (TOOLBAR_HEIGHT - CLOSE_BTN_HEIGHT)/2 is integer division before scaling: portrait
		// (90-43)/2 = 23, landscape (85-43)/2 = 21, then times the height ratio, which centres the
		// button vertically.
		imgBtnClose_params.topMargin = CommonUtils.roundInt((TOOLBAR_HEIGHT - CLOSE_BTN_HEIGHT)/2*ratioNowLayoutHeight);
		imgBtnClose.setLayoutParams(imgBtnClose_params);
		imgBtnClose.setImageBitmap(mCloseXBitmap);
		// Closing moves to the next unsuppressed item rather than closing the whole banner, unless
		// none remain.
		imgBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentAd();
			}
		});
		
		checkLayout.addView(imgBtnCheck);
		checkLayout.addView(checkBoxTV);
		rl_toolbar.addView(checkLayout);
		rl_toolbar.addView(imgBtnClose);
		
		// 11. 이미지가 add될 스크롤
		img_full = new ImageView(mContext);
		img_full.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		img_full.setScaleType(ImageView.ScaleType.MATRIX);				// Matrix는 이미지 사이즈를 유지 CENTER_INSIDE는 스케일을 고려하여 이미지 사이즈를 변경
		img_full.setOnClickListener(bannerOnClickListener);
		
		// 스크롤 셋팅
		rlayout.addView(rl_component_folder);		// toolbar	: 하단
		rlayout_full.addView(img_full);			// Image	

		// rlayout stays detached here; start attaches it to this view.
		rlayout.addView(rlayout_full);		// 이미지스크롤: 상단
	}
	
	/**
	 * Stores today's yyyyMMdd for the shown item's PID, the value checkTodayClicked later
	 * compares, then advances the same way the close button does.
	 */
	private View.OnClickListener todayOnClickListener = new View.OnClickListener() {  
        public void onClick(View v) { 
        	//오늘 광고 안 열기.
        	imgBtnCheck.setImageBitmap(mCheckOnBitmap);
        	
        	//현재 시간.
        	SimpleDateFormat msdf = new SimpleDateFormat("yyyyMMdd"); 
        	Date mUdate = new Date(System.currentTimeMillis());
        	String cur_time = msdf.format(mUdate);
        	
        	// indexOfItem can already be past the end after closing, and then the write is
        	// skipped.
        	if(indexOfItem < list_item.size()) {
        		// UPDATE 처리
            	new DBUpdate(mContext).UpdateTime(list_item.get(indexOfItem).PID, cur_time);	
        	}
        	
        	//배너 닫기.
        	closeCurrentAd();        	
        }  
    };
    
	// 스크롤 넣기 위해 설정한 imgColse 대신 img_full 에 setOnClickListener 설정
	private View.OnClickListener bannerOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 보여지고 있는 객체의 link 타입, link주소
		try{
				// Any exception, including list_item still being null before the first response,
				// is caught and printed below, and no click log is sent then.
				if(list_item.size()>0) {
				String linkURL = list_item.get(indexOfItem).PL;
				int order_id = list_item.get(indexOfItem).PID;
				int linkType = list_item.get(indexOfItem).LT;
				LinkUtils.getInstance();
				// In-game links go to the listener and close the whole banner; other types open
				// through LinkUtils and the banner stays.
				if(linkType== LinkUtils.LINKTYPE_INGAME) {
					adFullListener.onMoveInGame(linkURL);
					closeFullAd();
				} else {
					LinkUtils.getInstance().goLink(mContext,linkType,linkURL,order_id, mUserKey, mPlatformID, mMarketID);	
				}		
				LogSender.send(mContext, LogSender.ServiceType.FULL_BANNER, order_id, LogSender.EventType.CLICK);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
			
		}
	};
	
	// 1. 프로모션 정보를 가져오기 위한 리스너
	PromotionListener requestPromotionListener = new PromotionListener() {
		@Override
		public void onSuccess(ApiResult apiResult, int requestType) {
			CLog.w();
			
			// The new list replaces any earlier one and showing restarts from the first item.
			list_item = apiResult.listOfPromotionItem;
			if(list_item.size()>0) {
				// 첫 항목부터
				indexOfItem = 0; 
				// 해당 리스트 개수로 스트링 배열 생성
				String[] CACHE_URI = new String[list_item.size()]; 
				// lsit_item에서 url 얻어 지우기 비교용 배열 생성
				for(int i=0; i<list_item.size(); i++) {
					// 이미지 URL
					CACHE_URI[i] = list_item.get(i).IU;
					
					// 이미 id 있으면 업데이트
					if(new DBExits(mContext).Exits(Integer.toString(list_item.get(i).PID))) {
						// update
						DBUpdate dbupadte = new DBUpdate(mContext);
						dbupadte.UpdateALL(list_item.get(i));
					} else {
						// insert
						DBInsert dbInsert = new DBInsert(mContext, list_item.get(i));
						dbInsert.start();
					}
				}
				// Cached images whose URL is not in the new list are removed.
				ImageHardCache.getInstance(mContext).deleteUnusedCacheFiles(CACHE_URI);
				
				// 보여줄 게 있으면 ㅋ
				handler.postDelayed(bRunnable, 100);
			} else {
				if(adFullListener != null) {
					CLog.d(tag, "ERROR_NO_FULLAD, 프로모션 없음.");
				}
				// Marking closed here stops a later closeFullAd from also sending
				// closeFullBannerUser.
				mClosedBanner = true;
				if (adFullListener != null)
					adFullListener.closeFullBannerNothing(mBannerType);
			}
		}
		
		@Override
		public void onFailure(int errorCode, String errorMessage, int requestType) {
			CLog.w();
			
			if (adFullListener != null) {
				CLog.d(tag, "onFailedToLoadAd, ERROR_FAILED_GET_PROMOTION_INFO, "
						+ "프로모션 요청 실패 ."+errorCode+":"+errorMessage);
			}
			// A failed refresh falls back to the previously loaded list, if there is one, and
			// replays it from the start.
			if(list_item!= null && list_item.size()>0) {
				// 첫 항목부터
				indexOfItem = 0; 
				
				// 보여줄 게 있으면 ㅋ
				handler.postDelayed(bRunnable, 100);
			} else {
				mClosedBanner = true;
				if (adFullListener != null)
					adFullListener.closeFullBannerNothing(mBannerType);
			}
		}
	};
	
	// 2. url 로 부터 이미지 bitmap 가져오는 리스너
	private Handler downloadBitmapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -100 marks a failed download; any other message carries the Bitmap in obj.
			if (msg.what == -100) {
				if (adFullListener != null) {
					CLog.d(tag, "onFailedToLoadAd: ERROR_FAILED_GET_PROMATION_IMAGE");
				}
				mClosedBanner = true;
				if (adFullListener != null)
					adFullListener.closeFullBannerNothing(mBannerType);
			} else {
				if (isStarted == false) {
					isStarted = true;
					if (adFullListener != null) {
						CLog.d(tag, "onReadyToShow");
					}
				}
				
				Bitmap bitmap = (Bitmap) msg.obj;
				// start hid rlayout; it becomes visible only once an image is ready.
				rlayout.setVisibility(View.VISIBLE);
				img_full.setImageBitmap(bitmap);
				// The old bitmap is recycled only after the ImageView holds the new one, so a
				// recycled bitmap is not drawn.
				if (mBannerBitmap != null) {
					mBannerBitmap.recycle();
				}
				mBannerBitmap = bitmap;
				// 로그
				if(indexOfItem<list_item.size())
					LogSender.send(mContext, LogSender.ServiceType.FULL_BANNER, 
							list_item.get(indexOfItem).PID, LogSender.EventType.IMP);
			}
		}
	};
	
	// 3. 핸들러 - 매 초뭐 태스크 : 보여줄 item 이 있는지 체크. 체크 후 바로 이미지 가져오기 요청 한다
	private Runnable bRunnable = new Runnable(){
		@Override
        public void run() {
			// An index at or past the end means nothing is left to show, and the banner closes
			// below.
			if(indexOfItem < list_item.size() 
					&& list_item.size()>0) { // 있으면 보여주게 요청
				
				// 오늘 하루 안보기 했는지 체크 checkTodayClicked
				if(checkTodayClicked(list_item.get(indexOfItem).PID)) {
					// 다음으로 넘기기
					if(list_item.size()>indexOfItem+1) {
						// Skips a suppressed item and checks the next one 100 ms later; with three
						// items and the first two suppressed, two more runs happen before the
						// third is downloaded.
						indexOfItem++;
						handler.postDelayed(bRunnable, 100);
					} else { //  더 이상 안열기로한거 끝이면 사용안함으로 알림
						// 다 안 열기한거임.. 끝 
						indexOfItem++;
						// Every remaining item is suppressed; the index moves past the end and the
						// listener gets closeFullBannerNothing, not a user close.
						CLog.d(tag, "onFailedToLoadAd: ERROR_CHECKED_TODAY");
						mClosedBanner = true;
						if (adFullListener != null)
							adFullListener.closeFullBannerNothing(mBannerType);
						
					}
					
				} else {// 아님 다음 가져오기
					if(indexOfItem < list_item.size()) {
						// Resets the check icon, which a not-today click left in its on state.
						imgBtnCheck.setImageBitmap(mCheckBitmap);
						// The download result comes back through downloadBitmapHandler.
						DownloadBitmap dBitmap = new DownloadBitmap(
								mContext, list_item.get(indexOfItem).IU, 
								downloadBitmapHandler, isFullFillBanner, 
								mWidth);
						dBitmap.execute();					
					}
				}
			} else {
				// closeFullAd does nothing here if the banner was already marked closed.
				closeFullAd();
			}
		}
		
	};
	
	// 날짜 체크해서 안열기면  handler
	private boolean checkTodayClicked(int pid) {
		 // Callers pass the PID of the item at indexOfItem, and that same item is looked up here.
		 boolean result = false;
		if(indexOfItem >= list_item.size()) {
			return result;
		}
        
		// A missing row gives null and so false; a stored value that is not a number also returns
		// false.
		String t_time = new DBSelect(mContext).Select(Integer.toString(list_item.get(indexOfItem).PID));

        //현재 시간.
    	SimpleDateFormat msdf = new SimpleDateFormat("yyyyMMdd"); 
    	Date mUdate = new Date(System.currentTimeMillis());
    	String cur_time = msdf.format(mUdate);
   	
    	if(t_time != null) {
	    	Long t_time_long = 0l;
	        try {
			    	t_time_long = Long.parseLong(t_time);
	        } catch ( Exception e ) {
	        	e.printStackTrace();
	        	return false;
	        }
	        
	        Long cur_time_long = 0l;
	        
	        try {
	        	cur_time_long = Long.parseLong(cur_time);	
	        } catch ( Exception e ) {
	        	e.printStackTrace();
	        	return false;
	        }
	        
	    	//시간 비교
	    	result = cur_time_long.equals(t_time_long);
    	}
		return result;
	}
	

	
	public void setAdFullListener(FullBannerListener adFullListener) {
		this.adFullListener = adFullListener;
	}
	
	/**
	 * Clears mClosedBanner so the coming load can notify the listener again.
	 */
	public void asyncLoadAd() {
		mClosedBanner = false;
		this.start();
	}
	
	/**
	 * 배너뷰를 Start
	 */
	public void start() {
		if (isFullShown == false) {
			isFullShown = true;
			// Drops any pending bRunnable from an earlier run before the view is rebuilt.
			handler.removeCallbacks(bRunnable);
			rlayout.setVisibility(View.GONE);
			// Children are cleared and rlayout re-added because closeFullAd removes all children.
			this.removeAllViews();
			addView(rlayout);
			// 최초 한번 초기 화면에 진입하는 것.
			requestPromotionInfo();
		}
	}
	/**
	 * 배너뷰를 Stop
	 */
	public void stop() {
		// Clearing isFullShown lets the next start send a new request.
		isFullShown = false;
		handler.removeCallbacks(bRunnable);
	}
	/**
	 * 배너뷰를 Destory
	 */
	public void destroy() {
		// The recycled bitmaps must not be drawn again, so the view should not be shown after
		// this.
		stop();
		if (mBannerBitmap != null) mBannerBitmap.recycle();
		mBannerBitmap = null;
		if (mCloseXBitmap != null) mCloseXBitmap.recycle();
		mCloseXBitmap = null;
		if (mCheckBitmap != null) mCheckBitmap.recycle();
		mCheckBitmap = null;
		if (mCheckOnBitmap != null) mCheckOnBitmap.recycle();
		mCheckOnBitmap = null;
	}

	/**
	 * 배너의 Close를 전달
	 */
	private void closeFullAd() {
		if (mClosedBanner)
			return;
			
		this.stop();
		// Posting defers the removal until the current click or message handling has finished.
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeAllViews();
			}
		});
		
		mClosedBanner = true;
		// 닫음.
		if (adFullListener != null)
			adFullListener.closeFullBannerUser(mBannerType);
	}

	/**
	 * Returns false when it moved to another item or closed exactly at the end; it returns true
	 * when list_item is null, in which case nothing happens, or when the index was already past
	 * the end.
	 */
	private boolean closeCurrentAd() {
		boolean result = true;
		if (list_item != null) {
			indexOfItem ++;
			CLog.e("", indexOfItem + "/" + list_item.size());
			if (indexOfItem < list_item.size()) {
				if(checkTodayClicked(list_item.get(indexOfItem).PID))
				{	
					
					// Suppressed items are skipped by recursion, each call advancing one more
					// index; with two items at index 0 and the second suppressed, the inner call
					// reaches index 2 and closes.
					closeCurrentAd();
				}
				else
				{
					// Posted without delay, unlike the 100 ms delay used after a response.
					handler.post(bRunnable);
				}
				result = false;
			} else if(indexOfItem == list_item.size()) {
				closeFullAd();
				result = false;
			} else {
				closeFullAd();
			}
		}
		return result;
	}
	
	/**
	 * Every call has closeCurrentAd's side effect of moving on or closing, not just a query.
	 */
	public boolean canGoBack() {
		return closeCurrentAd();
	}
		
	private void requestPromotionInfo() {
		// Reset so onReadyToShow logs again for this request.
		isStarted = false;
		CLog.d();
		// The response arrives in requestPromotionListener.
		promotionClient.requestPromotionInfo(mContext, 
				requestPromotionListener,
				mUserKey, null, mBannerType, mImageType, mGameID, mPlatformID, mMarketID);
	}
}
