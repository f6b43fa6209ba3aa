/*
 * Centred, translucent dark text view that shows a greeting built from a user id and can switch to
 * a logout message.
 */
package com.galtevel.auth;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.galtevel.core.text.Text;

/*
 * 로그인/로그아웃 시 게임 화면 상단에 잠시 보이는 알림 뷰
 * */
public class LoginToastView extends TextView {
	public LoginToastView(Context context, String userId) {
		super(context);

		setGravity(Gravity.CENTER);
		setPadding(30, 15, 30, 15);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		setTextColor(Color.WHITE);
		// Every occurrence of OOOO in the text entry is replaced by the user id.
		setText(Text.values[1].replace("OOOO", userId));
	}

	public void showToastLogout() {
		setText(Text.values[2]);
	}
}
