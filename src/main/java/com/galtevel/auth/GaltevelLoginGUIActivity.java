/*
 * Shows the login screen: an ID and password form plus Facebook and Google buttons, each handing
 * off to GaltevelAuth with a listener that closes this screen on success, and links for sign-up
 * and for ID or password recovery. Views are located by resource name at runtime through getId,
 * which needs PACKAGE_NAME set first. The layout follows device orientation and is recomputed on
 * configuration changes, and AuthCommon flags hide the login options that are switched off.
 * Sign-up opens the member screen for a result, and a matching result code closes this screen as
 * well.
 */
package com.galtevel.auth;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.DelayOnClickListener;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.cwebview.CWebViewController;

import java.util.regex.Pattern;

public class GaltevelLoginGUIActivity extends GaltevelActivity {
	
	private static final String TAG = "GaltevelLoginGUIActivity";
	
	/**
	 * Static, so it holds the package of the most recently created instance; getId reads it for
	 * every lookup.
	 */
	public static String PACKAGE_NAME;
	
	/**
	 * Shared by all three login buttons; success closes the screen, while failure leaves it open
	 * with the fields as they were so the user can try again.
	 */
	private LoginGUIListener mLoginGUIListener = new LoginGUIListener() {
		@Override
		public void onSuccess() {
			GaltevelLoginGUIActivity.this.finish();
		}
		
		@Override
		public void onFailure() {
			
		}
	};
	
	// View
	private LinearLayout mMainLayout;
	private LinearLayout mLeftLayout, mRightLayout;
	private RelativeLayout mOrLine1Layout, mOrLine2Layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View mainView;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Must come before the getId calls below, which resolve names in this package.
		PACKAGE_NAME = getPackageName();
		
		int layout_activity_login_gui = getId("activity_login_gui", "layout"); //$NON-NLS-1$ //$NON-NLS-2$
		int main_frame_id = getId("login_gui_main_frame", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int left_layout_id = getId("login_gui_left_layout", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int right_layout_id = getId("login_gui_right_layout", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int or_line_1_id = getId("login_gui_orline_1", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int or_line_2_id = getId("login_gui_orline_2", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		mainView = inflater.inflate(layout_activity_login_gui, null);
		
		mMainLayout = (LinearLayout) mainView.findViewById(main_frame_id);
		mLeftLayout = (LinearLayout) mainView.findViewById(left_layout_id);
		mRightLayout = (LinearLayout) mainView.findViewById(right_layout_id);
		mOrLine1Layout = (RelativeLayout) mainView.findViewById(or_line_1_id);
		mOrLine2Layout = (RelativeLayout) mainView.findViewById(or_line_2_id);
		
		// onConfiguration needs the five layouts found above, so it cannot run any earlier.
		int orientation = getResources().getConfiguration().orientation;
		onConfiguration(orientation);
		
		setContentView(mainView);
		
		initGaltevelLoginLayout(mainView);
		initLanguageLayout(mainView);
	}
	
	private void onConfiguration(int orientation) {
		// Layout Weight (0~1)
		LinearLayout.LayoutParams vertical = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vertical.weight = 0;
		
		LinearLayout.LayoutParams hori = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hori.weight = 1;
		
		mMainLayout.setOrientation(orientation);
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 세로
			mLeftLayout.setLayoutParams(vertical);
			mRightLayout.setLayoutParams(vertical);
			mOrLine1Layout.setVisibility(View.VISIBLE);
			mOrLine2Layout.setVisibility(View.GONE);
		} else {// 가로
			mLeftLayout.setLayoutParams(hori);
			mRightLayout.setLayoutParams(hori);
			mOrLine1Layout.setVisibility(View.GONE);
			if (false == AuthCommon.getUseGaltevelLogin(this)) { // 액토즈 아이디 로그인을 사용하지 않을 경우 *line 제거
				mOrLine2Layout.setVisibility(View.GONE);
			} else if (false == AuthCommon.getUseFacebookLogin(this) && false == AuthCommon.getUseGoogleLogin(this)) {// 페이스북,구글 로그인 이 둘 다 사용 불가 일 때도 * 라인이 뜨므로 제거해 준다.
				mOrLine2Layout.setVisibility(View.GONE);
			} else {
				mOrLine2Layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initGaltevelLoginLayout(View mainView) {
		int header_id = getId("login_gui_header", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int id_edt_id = getId("login_gui_id_edt", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int pw_edt_id = getId("login_gui_pw_edt", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int galtevel_login_id = getId("login_gui_login_btn", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int facebook_login_id = getId("login_gui_facebook_btn", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int google_login_id = getId("login_gui_google_btn", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TextView headerView = (TextView) mainView.findViewById(header_id);
		
		final EditText idEditText = (EditText) mainView.findViewById(id_edt_id);
		final EditText pwEditText = (EditText) mainView.findViewById(pw_edt_id);
		final Button galtevelLoginBtn = (Button) mainView.findViewById(galtevel_login_id);
		Button facebookLoginBtn = (Button) mainView.findViewById(facebook_login_id);
		Button googleLoginBtn = (Button) mainView.findViewById(google_login_id);
		
		// setFilters replaces any filters from the layout, so the ID field is capped at 20
		// characters, and the password field gets only the Hangul filter below.
		idEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		pwEditText.setFilters(new InputFilter[] { filterAlphaNum });
		
		// Private IME hint asking keyboards that honour it to start in English mode.
		idEditText.setPrivateImeOptions("defaultInputmode=english;");
		pwEditText.setPrivateImeOptions("defaultInputmode=english;");
		
		pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		galtevelLoginBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String id = idEditText.getText().toString();
				String password = pwEditText.getText().toString();
				
				// The fields are read at click time and passed as typed, with no trimming or empty
				// check here.
				GaltevelAuth.getInstance().loginByGaltevel(GaltevelLoginGUIActivity.this, id, password, mLoginGUIListener);
			}
		});
		
		facebookLoginBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GaltevelAuth.getInstance().loginByFaceBook(GaltevelLoginGUIActivity.this, mLoginGUIListener);
			}
		});
		
		googleLoginBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				GaltevelAuth.getInstance().loginByGooglePlay(GaltevelLoginGUIActivity.this, mLoginGUIListener);
			}
		});
		
		// 텍스트 적용
		headerView.setText(Text.values[89]);
		idEditText.setHint(Text.values[92]);
		pwEditText.setHint(Text.values[93]);
		galtevelLoginBtn.setText(Text.values[89]);
		facebookLoginBtn.setText(Text.values[79]);
		googleLoginBtn.setText(Text.values[101]);
		
		// 사용하지 않는 로그인 버튼 숨김
		if (false == AuthCommon.getUseGaltevelLogin(this)) { // 액토즈 계정 로그인 사용 여부
			mLeftLayout.setVisibility(View.GONE);
		}
		if (false == AuthCommon.getUseFacebookLogin(this)) { // 페이스북 사용 여부
			facebookLoginBtn.setVisibility(View.GONE);
		}
		if (false == AuthCommon.getUseGoogleLogin(this)) { // 구글플레이 사용 여부
			googleLoginBtn.setVisibility(View.GONE);
		}
	}
	
	private void initLanguageLayout(View mainView) {
		int find_id_id = getId("login_gui_find_id", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int find_pw_id = getId("login_gui_find_pw", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int sign_up_id = getId("login_gui_sign_up", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int find_additional_id = getId("login_gui_find_additional", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int signup_additional_id = getId("login_gui_signup_additional", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		int other_additional_id = getId("login_gui_other_additional", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TextView tempTextView = (TextView) mainView.findViewById(find_additional_id);
		// Only Korean sets the extra recovery note; in other languages, that view keeps whatever
		// text the layout defines.
		String lang = Text.getLanguage().toLowerCase();
		if ("ko".equals(lang)) { //$NON-NLS-1$
			tempTextView.setText(Text.values[95]);
		}
		
		tempTextView = (TextView) mainView.findViewById(signup_additional_id);
		tempTextView.setText(Text.values[94]);
		
		tempTextView = (TextView) mainView.findViewById(other_additional_id);
		tempTextView.setText(Text.values[98]);
		
		TextView findIdTextView = (TextView) mainView.findViewById(find_id_id);
		TextView findPwTextView = (TextView) mainView.findViewById(find_pw_id);
		TextView signupTextView = (TextView) mainView.findViewById(sign_up_id);
		
		// OR-ing the flag keeps the existing paint flags and adds an underline.
		findIdTextView.setPaintFlags(findIdTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findPwTextView.setPaintFlags(findPwTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		signupTextView.setPaintFlags(signupTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		findIdTextView.setText(Text.values[90]);
		findPwTextView.setText(Text.values[91]);
		signupTextView.setText(Text.values[75]);
		
		// 회원가입
		signupTextView.setOnClickListener(new DelayOnClickListener() {
			@Override
			public void delayOnClick(View v) {
				startMemberActivity();
			}
		});
		
		// ID 찾기
		findIdTextView.setOnClickListener(new DelayOnClickListener() {
			public void delayOnClick(View v) {
				// With base B and language name L, this opens B/L/User/FindID in the in-app web
				// view, titled with the same string as the link.
				String url = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(getApplicationContext()) + "/User/FindID"; //$NON-NLS-1$

				CWebViewController.getInstance().showWebPageWebView(GaltevelLoginGUIActivity.this, url, Text.values[90]);
			}
		});
		
		// PW 찾기
		findPwTextView.setOnClickListener(new DelayOnClickListener() {
			public void delayOnClick(View v) {
				String url = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(getApplicationContext()) + "/User/FindPassword"; //$NON-NLS-1$

				CWebViewController.getInstance().showWebPageWebView(GaltevelLoginGUIActivity.this, url, Text.values[91]);
			}
		});
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in PACKAGE_NAME.
	 */
	private int getId(String resourceName, String type) {
		return getResources().getIdentifier(resourceName, type, PACKAGE_NAME);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.w(TAG, "requestCode : " + requestCode + " / resultCode :" + resultCode);
		
		// 7777 is the request code that startMemberActivity uses; this screen closes only when the
		// member screen also returns 7777 as its result code, and any other result leaves it open.
		if (requestCode == 7777 && resultCode == 7777) {
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);
		
		onConfiguration(newConfig.orientation);
	}
	
	// 아이디 없을 경우(회원가입 가기)
	private void startMemberActivity() {
		Intent intent = new Intent(this, GaltevelMemberActivity.class);
		// SINGLE_TOP reuses the member screen if it is already on top instead of stacking a second
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(AuthConstants.IS_JOIN, true);
		startActivityForResult(intent, 7777);
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	// 한글 입력을 막는다
	protected InputFilter filterAlphaNum = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The pattern covers Hangul compatibility jamo (ㄱ to ㅣ) and syllables (가 to 힣), and it
			// is tested against the whole inserted chunk at once: typing '가' is dropped, while
			// typing 'a' is kept. An empty source, as in a deletion, also matches, and returning
			// "" leaves the deletion as it was.
			Pattern ps = Pattern.compile("^[ㄱ-ㅣ가-힣]*$");
			if (ps.matcher(source).matches()) {
				return "";
			}
			return source;
		}
	};
	
}
