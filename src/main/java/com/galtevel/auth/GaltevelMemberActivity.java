/*
 * Screen for either a new sign-up or a guest account's conversion, chosen once from the IS_JOIN
 * extra. onCreate inflates the layout and finds its views by resource name, then labels them from
 * Text.values. It wires three buttons so each calls the matching join or convert method of
 * GaltevelAuth, passing this activity and one shared listener. That listener reacts to success by
 * setting result code 7777 and closing the screen.
 */
package com.galtevel.auth;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevel.auth.common.AuthConstants;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.text.Text;

/*
 * 갈테벨 회원가입(IS_JOIN true) / 게스트 계정의 회원 전환(IS_JOIN false) 화면
 * */
public class GaltevelMemberActivity extends GaltevelActivity {
	private static final String TAG = "GaltevelMemberActivity";

	/**
	 * Read once in onCreate; each click listener checks it at click time to choose the join or the
	 * convert call.
	 */
	private boolean mIsJoin;

	/**
	 * Shared by all three buttons, so any successful join or conversion ends the screen the same
	 * way.
	 */
	private LoginGUIListener mLoginGUIListener = new LoginGUIListener() {
		@Override
		public void onSuccess() {
			// An activity that started this screen for a result receives 7777 as the result code.
			setResult(7777);
			GaltevelMemberActivity.this.finish();
		}

		@Override
		public void onFailure() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra means join mode; only an explicit false selects conversion.
		mIsJoin = getIntent().getBooleanExtra(AuthConstants.IS_JOIN, true);
		CLog.d(TAG, "isJoin : " + mIsJoin);

		// Layout and view ids are resolved by name at runtime through getId; getIdentifier returns
		// 0 when no resource has that name.
		View mainView = LayoutInflater.from(this).inflate(getId("activity_galtevel_member", "layout"), null);
		setContentView(mainView);

		TextView headerView = (TextView) mainView.findViewById(getId("member_header", "id"));
		final EditText idEditText = (EditText) mainView.findViewById(getId("member_id_edt", "id"));
		final EditText pwEditText = (EditText) mainView.findViewById(getId("member_pw_edt", "id"));
		final EditText emailEditText = (EditText) mainView.findViewById(getId("member_email_edt", "id"));
		Button okBtn = (Button) mainView.findViewById(getId("member_ok_btn", "id"));
		Button facebookBtn = (Button) mainView.findViewById(getId("member_facebook_btn", "id"));
		Button googleBtn = (Button) mainView.findViewById(getId("member_google_btn", "id"));

		// Masks the typed password.
		pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// The header and OK label switch between two text entries by mode, while hints and the
		// social button labels stay the same in both modes.
		headerView.setText(Text.values[mIsJoin ? 81 : 82]);
		idEditText.setHint(Text.values[83]);
		pwEditText.setHint(Text.values[84]);
		emailEditText.setHint(Text.values[85]);
		okBtn.setText(Text.values[mIsJoin ? 86 : 96]);
		facebookBtn.setText(Text.values[97]);
		googleBtn.setText(Text.values[99]);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fields are read when the button is pressed and passed on as typed, with no
				// trimming or empty check here.
				String id = idEditText.getText().toString();
				String pw = pwEditText.getText().toString();
				String email = emailEditText.getText().toString();

				if (mIsJoin)
					GaltevelAuth.getInstance().joinByGaltevel(GaltevelMemberActivity.this, id, pw, email, mLoginGUIListener);
				else
					GaltevelAuth.getInstance().convertByGaltevel(GaltevelMemberActivity.this, id, pw, email, mLoginGUIListener);
			}
		});

		facebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsJoin)
					GaltevelAuth.getInstance().joinByFaceBook(GaltevelMemberActivity.this, mLoginGUIListener);
				else
					GaltevelAuth.getInstance().convertByFaceBook(GaltevelMemberActivity.this, mLoginGUIListener);
			}
		});

		googleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsJoin)
					GaltevelAuth.getInstance().joinByGooglePlay(GaltevelMemberActivity.this, mLoginGUIListener);
				else
					GaltevelAuth.getInstance().convertByGooglePlay(GaltevelMemberActivity.this, mLoginGUIListener);
			}
		});
	}

	/**
	 * Looks up a resource of the given type by name in this app's own package.
	 */
	private int getId(String resourceName, String type) {
		return getResources().getIdentifier(resourceName, type, getPackageName());
	}
}
