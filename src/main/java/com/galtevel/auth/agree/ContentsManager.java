/*
 * Runs an agreement screen for two documents. It finds its views by resource name, starts one
 * background download per document and shows each text in a WebView. The two check boxes toggle
 * only after both downloads have succeeded. The bottom button's background uses the enabled
 * drawable only while both boxes are checked. A failure shows the refresh buttons and empty
 * labels, and either refresh button restarts both downloads; callers read the check states and the
 * raw texts through the public getters.
 */
package com.galtevel.auth.agree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;

public class ContentsManager {
	private Context mContext;
	private View mMainView;
	private Button mBottomButton;
	private CheckedTextView mCheckedTextView1;
	private CheckedTextView mCheckedTextView2;
	private ImageButton mRefresh1;
	private ImageButton mRefresh2;
	private TextView mEmpty1;
	private TextView mEmpty2;
	private WebView mContents1;
	private WebView mContents2;
	private boolean mIsCompleted1;
	private boolean mIsCompleted2;
	private String mText1;
	private String mText2;

	private View.OnClickListener mCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored until both documents have loaded, so neither box can change while
			// either text is missing.
			if(!isDownloadComplete())
				return;
			CheckedTextView checkedView = (CheckedTextView)v;
			checkedView.toggle();
			if (checkedView.isChecked()) {
				checkedView.setTextColor(Color.parseColor("#00235f"));
			}else{
				checkedView.setTextColor(Color.parseColor("#a1a1a1"));
			}
			//버튼 상태 변경
			int onBtn = getId("agree_round_stroke_confirm_enable", "drawable");
			int offBtn = getId("agree_round_stroke_confirm_disable", "drawable");
			// The background reflects both boxes, not just the one tapped: box 1 checked and box 2
			// unchecked still gives the disabled drawable.
			if(isConfirmPrivacy()&&isConfirmService()){
				mBottomButton.setBackgroundResource(onBtn);
			}else{
				mBottomButton.setBackgroundResource(offBtn);
			}
		}
	};

	public ContentsManager(Context context, View mainView) {
		mMainView = mainView;
		mContext = context;

		// getId reads mContext, so the context must be stored before this lookup.
		int bottom_button_id = getId("agree_bottom_button", "id");
		mBottomButton = (Button) mainView.findViewById(bottom_button_id);

		// init must run first, because the download callbacks write into the WebViews and views it
		// finds.
		init();
		downloadContents(context);
	}

	private void init() {
		// ID
		int check1_id = getId("agree_check_1", "id");
		int check2_id = getId("agree_check_2", "id");
		int refresh_1_id = getId("agree_refresh_btn_1", "id");
		int refresh_2_id = getId("agree_refresh_btn_2", "id");
		int scroll_1_id = getId("agree_scroll_1", "id");
		int scroll_2_id = getId("agree_scroll_2", "id");
		int empty_1_id = getId("agree_text_empty_1", "id");
		int empty_2_id = getId("agree_text_empty_2", "id");
		// Drawable
		int refresh_drawable = getId("agree_refresh_btn", "drawable");

		// Find
		mCheckedTextView1 = (CheckedTextView) mMainView.findViewById(check1_id);
		mCheckedTextView2 = (CheckedTextView) mMainView.findViewById(check2_id);
		mEmpty1 = (TextView) mMainView.findViewById(empty_1_id);
		mEmpty2 = (TextView) mMainView.findViewById(empty_2_id);
		mContents1 = (WebView) mMainView.findViewById(scroll_1_id);
		mContents2 = (WebView) mMainView.findViewById(scroll_2_id);
		mRefresh1 = (ImageButton) mMainView.findViewById(refresh_1_id);
		mRefresh2 = (ImageButton) mMainView.findViewById(refresh_2_id);

		// Set
		mRefresh1.setImageResource(refresh_drawable);
		mRefresh2.setImageResource(refresh_drawable);

		// Listener
		mRefresh1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts both downloads, including one that already succeeded.
				downloadContents(mContext);
			}
		});
		mRefresh2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadContents(mContext);
			}
		});
		// Labels come from the shared Text.values table; both empty labels use the same entry.
		mCheckedTextView1.setText(Text.values[62]);
		mCheckedTextView2.setText(Text.values[71]);
		mEmpty1.setText(Text.values[72]);
		mEmpty2.setText(Text.values[72]);

		mCheckedTextView1.setOnClickListener(mCheckListener);
		mCheckedTextView2.setOnClickListener(mCheckListener);

		mContents1.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Builds each URL from the base URL and the device language name, then starts one task per
	 * document. Only the success that finishes second hides the refresh views, because only it
	 * sees the other flag already true: if the privacy text arrives first, mIsCompleted1 is still
	 * false and nothing is hidden, then the terms success hides them.
	 */
	private void downloadContents(Context context) {
		String urlText_1 = CoreConstants.BaseURL.AUTH_WEB_URL + "/Content/html/GameAgree/"
				+ Common.getLanguageName(context) + "/TermsAndConditionsOfUse_0.html";
		String urlText_2 = CoreConstants.BaseURL.AUTH_WEB_URL + "/Content/html/GameAgree/"
				+ Common.getLanguageName(context) + "/PrivacyPolicy_0.html";
		new DownloadAsynTask(context) {
			@Override
			public void onSuccess(String result) {
				mIsCompleted1 = true;
				mText1 = result;
				mContents1.setWebChromeClient(new WebChromeClient());
				mContents1.setWebViewClient(new WebViewClient());
				String data = "<html><body>";
				// The raw text is wrapped as HTML with each newline turned into <br>, so "a\nb"
				// shows on two lines; mText1 keeps the unwrapped text.
				data+="<font color='#61687b' size='2'>"+result.replace("\n", "<br>");
				mContents1.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
				if(mIsCompleted2)
					setVisibilityRefresh(View.INVISIBLE);
			}

			@Override
			public void onFailure() {
				// A failure clears only this document's flag, which blocks toggling and shows the
				// refresh and empty views for both documents.
				mIsCompleted1 = false;
				setVisibilityRefresh(View.VISIBLE);
			}
		}.execute(urlText_1);
		new DownloadAsynTask(context) {
			@Override
			public void onSuccess(String result) {
				mIsCompleted2 = true;
				mText2 = result;
				String data = "<html><body>";
				data+="<font color='#61687b' size='2'>"+result.replace("\n", "<br>");
				mContents2.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
				if(mIsCompleted1)
					setVisibilityRefresh(View.INVISIBLE);
			}

			@Override
			public void onFailure() {
				mIsCompleted2 = false;
				setVisibilityRefresh(View.VISIBLE);
			}
		}.execute(urlText_2);
	}

	/**
	 * Applies one visibility to both refresh buttons and both empty labels together.
	 */
	private void setVisibilityRefresh(int visible) {
		mRefresh1.setVisibility(visible);
		mRefresh2.setVisibility(visible);
		mEmpty1.setVisibility(visible);
		mEmpty2.setVisibility(visible);
	}

	public boolean isConfirmService() {
		return mCheckedTextView1.isChecked();
	}

	public boolean isConfirmPrivacy() {
		return mCheckedTextView2.isChecked();
	}

	/**
	 * Reflects the latest attempt for each document, so a failed retry makes it false again.
	 */
	public boolean isDownloadComplete() {
		return mIsCompleted1 && mIsCompleted2;
	}

	/**
	 * Resolves an id by name and type inside AgreeActivity.PACKAGE_NAME; the result is 0 when no
	 * such resource exists.
	 */
	private int getId(String name, String defType) {
		return mContext.getResources().getIdentifier(name, defType, AgreeActivity.PACKAGE_NAME);
	}

	/**
	 * 0 selects the text behind box 1, 1 the text behind box 2, and any other value falls back to
	 * the first. The result is null until that download has succeeded once, and a later failure
	 * keeps the earlier text.
	 */
	public String getContents(int type) {
		String text = "";
		switch (type) {
		case 0:
			text = mText1;
			break;
		case 1:
			text = mText2;
			break;
		default:
			text = mText1;
			break;
		}
		return text;
	}
}
