package com.galtevel.core.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.galtevel.ingamesp.util.CommonUtils;

/*
 * 액티비티의 기본 클래스
 * 
 * 1. 신규 액티비티 추가시 반드시 아래 클래스를 상속받아서 사용해야 한다.
 * */
public class GaltevelActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags let the activity show over the keyguard, wake the screen and keep it on
		// while visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 켜짐 유지

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); // 화면 켜기
		CommonUtils.setImmersiveMode(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		CLog.i();

		// Immersive mode is reapplied on regaining focus because the system bars can reappear
		// after focus is lost.
		if (hasFocus) // 포커스를 받았을때
			CommonUtils.setImmersiveMode(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CLog.i();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.i();
	}

}
