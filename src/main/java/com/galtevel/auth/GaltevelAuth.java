/*
 * Runs login, sign-up ("join"), account conversion and logout against an HTTP backend, using
 * guest, id/password, Facebook and Google Play routes, and keeps the resulting session in local
 * storage. Each social route first stores a SocialLoginListener in a field and then starts
 * GaltevelAuthActivity; that stored listener is what turns a social token into an HttpHelper
 * request. Server replies go to one of two shared HttpHelperListeners built by setAuthListener:
 * mHttpHelperListener for plain logins and mJoinHttpHelperListener for join and convert. Both
 * parse the body with Gson, persist the session through Utils, Common and AuthCommon, then show a
 * toast or popup and report to GaltevelAuthListener. setContext and then setAuthListener must run
 * before any login, because the shared listeners stay null until then, and later callbacks read
 * whatever mContext and mLoginGUIListener were set last.
 */
package com.galtevel.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galtevel.auth.agree.AgreeActivity;
import com.galtevel.auth.agree.AgreeViewListener;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.auth.common.AuthConstants;
import com.galtevel.auth.common.DelayOnClickListenerForDialog;
import com.galtevel.auth.googleplus.GooglePlayController;
import com.galtevel.auth.googleplus.SocialLoginListener;
import com.galtevel.auth.network.AuthResultData;
import com.galtevel.auth.network.HttpHelper;
import com.galtevel.auth.network.HttpHelperListener;
import com.galtevel.auth.network.ResultData;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.core.text.Text;
import com.galtevel.facebook.FacebookController;
import com.galtevel.ingamesp.cwebview.CWebViewController;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Supplies the methods BaseGaltevelAuth lets it override (login, join, convert and the context and
 * GUI-listener accessors); mOriginalContext, used for the guest popup and toasts, is inherited
 * from that base class.
 */
public class GaltevelAuth extends BaseGaltevelAuth {
	private static final String TAG = "GaltevelAuth";
	/**
	 * Both controllers are public and may be null; the code below checks each for null before
	 * clearToken or disconnect.
	 */
	public GooglePlayController mGooglePlayController;
	public FacebookController mFacebookController;
	public GaltevelAuthListener mGaltevelAuthListener;
	/**
	 * Replaced on each social login, join or convert call; the listener stored last decides
	 * whether a social token becomes a login request or a convert request.
	 */
	public SocialLoginListener mFacebookListener;
	public SocialLoginListener mGooglePlayListener;
	public AgreeViewListener mAgreeViewListener;
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static GaltevelAuth mInstance = new GaltevelAuth();
	/**
	 * May be null; every use below checks it first, and it is fired before mGaltevelAuthListener
	 * in each path that fires both.
	 */
	private LoginGUIListener mLoginGUIListener;
	/**
	 * Overwritten by most entry points; popups, toasts and HTTP calls made later from callbacks
	 * use the context set most recently.
	 */
	private Context mContext;
	/**
	 * Set only by the join and convert methods before their request; the success branch of
	 * mJoinHttpHelperListener switches on it to choose the follow-up.
	 */
	private int mRequestType;

	/**
	 * Kept from joinByGaltevel and convertByGaltevel so that a successful reply can be followed at
	 * once by a login with the same credentials.
	 */
	private String galtevelId;
	private String galtevelPw;

	/**
	 * Both stay null until setAuthListener runs makeHttpHelperListener.
	 */
	private HttpHelperListener mHttpHelperListener;
	private HttpHelperListener mJoinHttpHelperListener;

	private GaltevelAuth() {
	}

	/**
	 * Synchronized so that concurrent first calls see a single instance.
	 */
	public synchronized static GaltevelAuth getInstance() {
		if(mInstance == null) {
			mInstance = new GaltevelAuth();
		}
		return mInstance;
	}

	/**
	 * Only stores the context; it must be called before setAuthListener, which throws when no
	 * context has been set.
	 */
	public void setContext(Context context) {
		setCurrentContext(context);
	}

	@Override
	public void setAuthListener(GaltevelAuthListener listener) {
		// Precondition: setContext (or another call that sets mContext) must come first.
		if(mContext == null)
			throw new NullPointerException("Galtevel Context is null!!");

		mGaltevelAuthListener = listener;

		// Rebuilds both shared HTTP listeners; requests that are already in flight keep the
		// listener objects they were given.
		makeHttpHelperListener();
	}

	@Override
	protected void loginByGooglePlay(Context context, final LoginGUIListener listener) {
		CLog.i();
		loginByGooglePlay(context, listener, mHttpHelperListener);
	}

	/**
	 * httpListener picks how the server reply is handled: loginByGooglePlay passes
	 * mHttpHelperListener, joinByGooglePlay passes mJoinHttpHelperListener.
	 */
	protected void loginByGooglePlay(Context context, final LoginGUIListener listener, final HttpHelperListener httpListener) {
		CLog.i();

		setCurrentContext(context);
		setLoginGUIListenr(listener);
		// The context and GUI listener are already updated when this returns, but no social
		// listener is stored and no activity is started.
		if(mGaltevelAuthListener == null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
			return;
		}

		mGooglePlayListener = new SocialLoginListener() {
			@Override
			public void onSuccess(String gat, String name) {
				// The game id goes over as text through string concatenation, as in every request
				// below.
				HttpHelper.getInstance().requestLoginByGoogle(mContext, httpListener, gat, CoreConstants.GAME_ID+"", name);
			}

			@Override
			public void onFailure() {
				// A client-side failure happens before any network call, so it shows the same
				// generic popup as a failed login and reports through both listeners.
				showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, "Googleplay client error");
			}
		};

		// Started with the context stored by setCurrentContext above.
		startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);

	}

	/**
	 * Builds the block message from the nested ub object; when ub.type is not 1 the template gets
	 * both the reason (OOOO) and days (@@@), otherwise only the reason. Example: reason "x" and
	 * days "3" replace OOOO with x and @@@ with 3, and then the second text line and the email
	 * follow on new lines.
	 */
	private String getMessageUserBlock(AuthResultData loginData) {
		String message = "";
		if(loginData.ub.type != 1) {
			message = Text.values[17].replace("OOOO", loginData.ub.reason).replace("@@@", loginData.ub.days) + "\n" + Text.values[18] + "\n" + loginData.ub.email;
		} else {
			message = Text.values[44].replace("OOOO", loginData.ub.reason) + "\n" + Text.values[18] + "\n" + loginData.ub.email;
		}

		return message;
	}

	/**
	 * Same as getMessageUserBlock but reads type, reason, days and email from the top level of the
	 * reply, which is how the failure path receives them; days is turned into text with + "".
	 */
	private String getMessageUserBlockByFailure(AuthResultData loginData) {
		String message = "";
		if(loginData.type != 1) {
			message = Text.values[17].replace("OOOO", loginData.reason).replace("@@@", loginData.days + "") + "\n" + Text.values[18] + "\n" + loginData.email;
		} else {
			message = Text.values[44].replace("OOOO", loginData.reason) + "\n" + Text.values[18] + "\n" + loginData.email;
		}

		return message;
	}

	@Override
	public void logout(final Context context) {
		setCurrentContext(context);

		HttpHelper.getInstance().requestLogout(context, new HttpHelperListener() {
			@Override
			public void onSuccess(ResultData data) {
				// All removals share one try block, so an exception stops the remaining clears,
				// yet the toast and onLogoutSuccess still run afterwards.
				try {
					Utils.getInstance().removeAccessToken(context);
					Utils.getInstance().removeSessionToken(context);
					Utils.getInstance().removeExtToken(context);
					Utils.getInstance().removeFacebookToken(context);
					Common.setUserId(context, "");
					AuthCommon.setFacebookName(context, "");
					Common.setUsertype(context, "");
					AuthCommon.removeGoogleToken(context);
					AuthCommon.setGooglePlusName(context, "");

					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					if(mFacebookController != null)
						mFacebookController.clearToken();
				} catch (Exception e) {
					e.printStackTrace();
				}

				showLogoutToast();
				mGaltevelAuthListener.onLogoutSuccess();
			}

			@Override
			public void onFailure(ResultData data) {
				CLog.e("", "logout error");
				// Passes the server's message text to the app together with the logout error type.
				mGaltevelAuthListener.onFailure(HttpHelper.ERROR_TYPE_LOGOUT_FAIL, data.resultMsg);
			}
		}, CoreConstants.GAME_ID+"");
	}

	public String getUserType(Context context) {
		return Common.getUserType(context);
	}

	public String getUserNo(Context context) {
		return AuthCommon.getUserNo(context);
	}

	/**
	 * Returns null when parsing throws, and Gson also returns null for a null or empty body; every
	 * caller treats null as a failed request.
	 */
	private AuthResultData getLoginData(ResultData data) {
		AuthResultData loginData = new AuthResultData();
		try {
			Gson gson = new Gson();
			loginData = gson.fromJson(data.resultBody, AuthResultData.class);
		} catch (Exception e) {
			e.printStackTrace();
			loginData = null;
		}

		return loginData;
	}

	/**
	 * Persists one successful reply. at is saved only when it is non-empty, so a reply without it
	 * keeps the earlier stored value, while st and the et JSON are always written.
	 */
	private void saveLoginData(Context context, AuthResultData loginData) {
		if(loginData.at != null && !"".equals(loginData.at)) {
			Utils.getInstance().saveAccessToken(context, loginData.at);
		}
		Utils.getInstance().saveSessionToken(context, loginData.st);
		Utils.getInstance().saveExtToken(context, loginData.getEtJson());
		// Integer.parseInt throws NumberFormatException on a non-numeric utype, and nothing here
		// catches it; this line runs before any of the stores below.
		int type = Integer.parseInt(loginData.sinfo.utype);
		Common.setUsertype(context, loginData.sinfo.utype);
		// The user id starts as sinfo.id; for utype 3 or 4 the switch overwrites it with a display
		// name. Example: utype "4" stores gname as the id, saves et.gat and sets the Google Play
		// name.
		Common.setUserId(mContext, loginData.sinfo.id);
		AuthCommon.setUserNo(context, loginData.sinfo.no+"");

		switch(type) {
			case 3:
				Common.setUserId(mContext, loginData.sinfo.fname);
				AuthCommon.setFacebookName(context, loginData.sinfo.fname);
				break;
			case 4:
				Common.setUserId(mContext, loginData.sinfo.gname);
				AuthCommon.saveGoogleToken(context, loginData.et.gat);
				AuthCommon.setGooglePlusName(context, loginData.sinfo.gname);
				break;
			default:
				break;
		}
	}

	/**
	 * Precondition: mGooglePlayController must be set, because it is dereferenced without a null
	 * check.
	 */
	public GoogleApiClient getGoogleApiClient() {
		return mGooglePlayController.mGoogleApiClient;
	}

	/**
	 * Disconnects the Google API client only when both the controller and its client exist;
	 * otherwise it does nothing.
	 */
	public void onDestroyByDisconnect() {
		if(mGooglePlayController != null) {
			if(mGooglePlayController.mGoogleApiClient != null) {
				CLog.w();
				mGooglePlayController.mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity; SINGLE_TOP means an
	 * instance already on top gets the new intent instead of a second copy being created.
	 */
	private void startAuthActivity(int loginType) {
		Intent intent = new Intent(mContext, GaltevelAuthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(AuthConstants.LOGIN_INTENT_TYPE, loginType);
		mContext.startActivity(intent);
	}

	private void startLoginGUIActivity(Context context) {
		Intent intent = new Intent(context, GaltevelLoginGUIActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * IS_JOIN set to false opens the member screen for converting an existing account rather than
	 * for joining.
	 */
	private void startConvertActivity(Context context) {
		Intent intent = new Intent(context, GaltevelMemberActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(AuthConstants.IS_JOIN, false);
		context.startActivity(intent);
	}

	/**
	 * One listener serves all three buttons and receives which one was pressed. okText maps to the
	 * negative button and closeText to the positive one, so a listener that checks BUTTON_NEGATIVE
	 * is reacting to okText. The dialog is built on mContext, which must be able to host a dialog
	 * window, normally an Activity.
	 */
	private void showPopupDialog(String title, String content, String okText, String neutralText, String closeText, DelayOnClickListenerForDialog delayOnClickListener, DialogInterface.OnCancelListener onCancelListener, boolean isCancelable) {
		AlertDialog.Builder dialog = null;

		// Android versions above API 10 get the Holo light theme; older ones use the default
		// builder.
		if(Build.VERSION.SDK_INT > 10)
			dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		else
			dialog = new AlertDialog.Builder(mContext);

		dialog.setTitle(title);
		dialog.setCancelable(isCancelable);

		dialog.setMessage(content);

		if (okText != null)
			dialog.setNegativeButton(okText, delayOnClickListener);

		if (neutralText != null)
			dialog.setNeutralButton(neutralText, delayOnClickListener);

		if (closeText != null)
			dialog.setPositiveButton(closeText, delayOnClickListener);

		dialog.setOnCancelListener(onCancelListener);

		dialog.create().show();
	}

	/**
	 * Clicking the single button and cancelling with back or an outside touch both end in the same
	 * two failure callbacks, with the GUI listener first and then the app listener.
	 */
	public void showErorrPopup(String title, String content, final int resultCode, final String resultMsg) {
		showPopupDialog(title, content, Text.values[7], null, null, new DelayOnClickListenerForDialog(){
			@Override
			public void delayOnClick(DialogInterface dialog, int which) {
				if(mLoginGUIListener != null)
					mLoginGUIListener.onFailure();
				mGaltevelAuthListener.onFailure(resultCode, resultMsg);
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CLog.e("", "");
				if(mLoginGUIListener != null)
					mLoginGUIListener.onFailure();
				mGaltevelAuthListener.onFailure(resultCode, resultMsg);
			}
		}, true);
	}

	/**
	 * Shows the same single-button dialog but fires no listener, so neither the GUI listener nor
	 * the app learns that the flow ended.
	 */
	public void showErorrPopupNoListener(String title, String content, final int resultCode, final String resultMsg) {
		showPopupDialog(title, content, Text.values[7], null, null, null, null, true);
	}

	/**
	 * Builds the two shared reply handlers; they read fields such as mContext and mRequestType
	 * when a reply arrives, not when they are built.
	 */
	private void makeHttpHelperListener() {
		mHttpHelperListener = new HttpHelperListener() {
			@Override
			public void onSuccess(ResultData data) {
				CLog.i();
				// An unreadable body is handed to onFailure, which then shows the generic
				// login-failure popup.
				final AuthResultData loginData = getLoginData(data);
				if(loginData == null) {
					onFailure(data);
					return;
				}
				CLog.d("loginData.result", loginData.result+"");
				if(loginData.result == HttpHelper.RESULT_SUCCESS) {
					// Saving comes before the toast because showLoginToast reads the user id that
					// saveLoginData just stored.
					saveLoginData(mContext, loginData);
					if(mLoginGUIListener != null)
						mLoginGUIListener.onSuccess();
					showLoginToast();
					mGaltevelAuthListener.onLoginSuccess(loginData.st, loginData.getEtJson(), loginData.sinfo.utype);
				} else if(loginData.result == HttpHelper.RESULT_SUCCESS_UNDERCONSTRUCTION) {
					// A maintenance reply carries its own title and text in insp; the popup then
					// reports ERROR_TYPE_UNDERCONSTRUCTION.
					showErorrPopup(loginData.insp.title, loginData.insp.content, HttpHelper.ERROR_TYPE_UNDERCONSTRUCTION, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_SUCCESS_BLOCK_USER) {
					showErorrPopup(Text.values[16], getMessageUserBlock(loginData), HttpHelper.ERROR_TYPE_BLOCK_USER, data.resultMsg);
				} else {
					onFailure(data);
				}
			}

			@Override
			public void onFailure(ResultData data) {
				CLog.i();
				final AuthResultData loginData = getLoginData(data);

				// With no parsed body, social tokens are cleared so the next attempt authorises
				// again, and the generic failure popup reports to both listeners.
				if(loginData == null) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();

					showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else {
					if(loginData.result == HttpHelper.RESULT_AUTH_FAIL) {
						if(mFacebookController != null)
							mFacebookController.clearToken();
						if(mGooglePlayController != null)
							mGooglePlayController.clearToken();

						// HttpHelper.requestType is a static field read at reply time; only token
						// and Google logins report this failure to the listeners, while other
						// requests just show the popup.
						if(HttpHelper.requestType == HttpHelper.REQUEST_TOKEN || HttpHelper.requestType == HttpHelper.REQUEST_LOGIN_GOOGLE) {
							showErorrPopup("", Text.values[10], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
						} else {
							showErorrPopupNoListener("", Text.values[10], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
						}
					} else if (loginData.result == HttpHelper.RESULT_INSPECT) {
						showErorrPopup(loginData.title, loginData.content, HttpHelper.ERROR_TYPE_UNDERCONSTRUCTION, data.resultMsg);
					} else if (loginData.result == HttpHelper.RESULT_Success_UserBlock) {
						// This code has its block fields at the top level, hence
						// getMessageUserBlockByFailure rather than getMessageUserBlock.
						showErorrPopup(Text.values[16], getMessageUserBlockByFailure(loginData), HttpHelper.ERROR_TYPE_BLOCK_USER, data.resultMsg);
					} else {
						// Any other result code also clears social tokens and shows the generic
						// popup, which reports ERROR_TYPE_LOGIN_FAIL.
						if(mFacebookController != null)
							mFacebookController.clearToken();
						if(mGooglePlayController != null)
							mGooglePlayController.clearToken();

						showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
					}
				}
			}
		};

		// Handles join and convert replies; none of its error popups fire a listener, so the GUI
		// stays on its current screen.
		mJoinHttpHelperListener = new HttpHelperListener() {
			@Override
			public void onSuccess(ResultData data) {
				CLog.i();
				final AuthResultData loginData = getLoginData(data);
				if(loginData == null) {
					onFailure(data);
					return;
				}

				CLog.d("loginData.result", loginData.result+"");

				if(loginData.result == HttpHelper.RESULT_SUCCESS) {
					// With mRequestType holding any other value, a successful reply does nothing
					// at all.
					switch(mRequestType) {
						case HttpHelper.REQUEST_JOIN_GALTEVEL:
						case HttpHelper.REQUEST_CONVERT_GALTEVEL:
							// For an id/password join or convert, success starts a second request,
							// a login with galtevelId and galtevelPw, and only that login's reply
							// is persisted.
							HttpHelper.getInstance().requestLoginByGaltevel(mContext, new HttpHelperListener() {
								@Override
								public void onSuccess(ResultData data) {
									final AuthResultData joinData = getLoginData(data);
									// This onFailure is the inner listener's own method, not the
									// outer one, so it clears tokens and shows the join-failure
									// popup.
									if(joinData == null || joinData.result != HttpHelper.RESULT_SUCCESS) {
										onFailure(data);
										return;
									}
									saveLoginData(mContext, joinData);

									// The popup has only a closing button; pressing it or
									// cancelling both report success to the GUI listener and then
									// call onReboot.
									showPopupDialog("", Text.values[30], null, null, Text.values[7], new DelayOnClickListenerForDialog(){
										@Override
										public void delayOnClick(DialogInterface dialog, int which) {
											if(mLoginGUIListener != null)
												mLoginGUIListener.onSuccess();
											mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
										}
									}, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											CLog.e("", "");
											if(mLoginGUIListener != null)
												mLoginGUIListener.onSuccess();
											mGaltevelAuthListener.onReboot(joinData.st, joinData.getEtJson(), joinData.sinfo.utype);
										}
									}, true);
								}

								@Override
								public void onFailure(ResultData data) {
									if(mFacebookController != null)
										mFacebookController.clearToken();
									if(mGooglePlayController != null)
										mGooglePlayController.clearToken();
									showErorrPopupNoListener(Text.values[23], Text.values[23], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
								}
							}, galtevelId, galtevelPw, CoreConstants.GAME_ID+"");
							break;
						case HttpHelper.REQUEST_JOIN_FACEBOOK:
						case HttpHelper.REQUEST_JOIN_GOOLE:
						case HttpHelper.REQUEST_CONVERT_FACEBOOK:
						case HttpHelper.REQUEST_CONVERT_GOOGLE:
							// Social join and convert replies already carry the session, so they
							// are saved directly and onReboot follows with no popup.
							saveLoginData(mContext, loginData);

							if(mLoginGUIListener != null)
								mLoginGUIListener.onSuccess();

							mGaltevelAuthListener.onReboot(loginData.st, loginData.getEtJson(), loginData.sinfo.utype);
							break;
					}
				} else if(loginData.result == HttpHelper.RESULT_SUCCESS_UNDERCONSTRUCTION) {
					showErorrPopupNoListener(Text.values[12], loginData.insp.content, HttpHelper.ERROR_TYPE_UNDERCONSTRUCTION, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_SUCCESS_BLOCK_USER) {
					showErorrPopupNoListener(Text.values[16], getMessageUserBlock(loginData), HttpHelper.ERROR_TYPE_BLOCK_USER, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener(Text.values[36], Text.values[21], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener(Text.values[38], Text.values[41], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_ERROR_FACEBOOK_AUTH) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener(Text.values[36], Text.values[36], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_FACEBOOK_ID_IS_TEMPORARY_ID || loginData.result == HttpHelper.RESULT_FACEBOOK_NAME_IS_EMPTY) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener(Text.values[36], Text.values[32], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_DeviceAccountOver) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener(Text.values[23], Text.values[24], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == 35) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener("", Text.values[76], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == 36) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener("", Text.values[77], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == 37) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener("", Text.values[87], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if(loginData.result == HttpHelper.RESULT_AUTH_FAIL) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener("", Text.values[10], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				} else if (loginData.result == HttpHelper.RESULT_GALTEVEL_ALREADY_JOIN) {
					if(mFacebookController != null)
						mFacebookController.clearToken();
					if(mGooglePlayController != null)
						mGooglePlayController.clearToken();
					showErorrPopupNoListener("", Text.values[80], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
				}else {
					onFailure(data);
				}
			}

			@Override
			public void onFailure(ResultData data) {
				CLog.i();
				if(mFacebookController != null)
					mFacebookController.clearToken();
				if(mGooglePlayController != null)
					mGooglePlayController.clearToken();
				showErorrPopupNoListener(Text.values[23], Text.values[27], HttpHelper.ERROR_TYPE_LOGIN_FAIL, data.resultMsg);
			}
		};
	}

	@Override
	public void showLoginView() {
		CLog.i();
		startLoginGUIActivity(mContext);
	}

	/**
	 * Text.values[7] is the okText, which maps to the negative button, so BUTTON_NEGATIVE starts
	 * the guest login; the positive button only closes. No cancel listener is given, so dismissing
	 * the popup reports nothing.
	 */
	public void openGuestLoginPopup(){
		showPopupDialog("Guest Log-in", Text.values[6], Text.values[7], null, Text.values[8], new DelayOnClickListenerForDialog(){
			@Override
			public void delayOnClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						loginByGuest();
						break;
				}
			}
		}, null, true);
	}

	/**
	 * CLEAR_TOP removes any activities above an existing AgreeActivity in its task and brings that
	 * instance forward.
	 */
	public void showAgreement(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AgreeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Deprecated
	public void setMarketId(Context context, int marketId){
		CoreConstants.MARKET_ID = marketId;
	}

	@Override
	public void showGuestLoginView() {
		CLog.i();
		// Switches mContext back to the inherited mOriginalContext, so the dialog and the
		// following guest request use it.
		setCurrentContext(mOriginalContext);
		openGuestLoginPopup();
	}

	@Override
	protected void loginByFaceBook(Context context, final LoginGUIListener listener) {
		CLog.i();
		loginByFaceBook(context, listener, mHttpHelperListener);
	}

	/**
	 * Mirrors the Google Play path: httpListener decides between login and join handling of the
	 * server reply.
	 */
	protected void loginByFaceBook(Context context, final LoginGUIListener listener, final HttpHelperListener httpListener) {
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		if(mGaltevelAuthListener == null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
			return;
		}

		mFacebookListener = new SocialLoginListener() {
			@Override
			public void onSuccess(String fat, String name) {
				// The request is built from the token and the game id.
				HttpHelper.getInstance().requestLoginByFacebook(mContext, httpListener, fat, CoreConstants.GAME_ID+"");
			}

			@Override
			public void onFailure() {
				showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, "Facebook client error");
			}
		};

		startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_FACEBOOK);
	}

	@Override
	protected void loginByGaltevel(Context context, String id, String pw, final LoginGUIListener listener) {
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		HttpHelper.getInstance().requestLoginByGaltevel(context, mHttpHelperListener, id, pw, CoreConstants.GAME_ID+"");
	}

	@Override
	protected void loginByGuest() {
		CLog.i();
		HttpHelper.getInstance().requestLoginGuest(mContext, mHttpHelperListener, CoreConstants.GAME_ID+"");
	}

	@Override
	protected void loginByAccessToken() {
		CLog.i();
		HttpHelper.getInstance().requestToken(mContext, mHttpHelperListener, Utils.getInstance().loadAccessToken(mContext), CoreConstants.GAME_ID+"");
	}

	@Override
	protected boolean hasAccessToken() {
		CLog.i();
		String accessToken = Utils.getInstance().loadAccessToken(mContext);
		if(accessToken == null || "".equals(accessToken)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected boolean isGooglePlayUser() {
		String usertype = Common.getUserType(mContext);
		CLog.i("", "UserType : "+ usertype);
		if("4".equals(usertype))
			return true;
		else
			return false;
	}

	@Override
	protected LoginGUIListener getLoginGUIListener() {
		return mLoginGUIListener;
	}

	@Override
	protected void setLoginGUIListenr(LoginGUIListener listener) {
		mLoginGUIListener = listener;
	}

	@Override
	protected Context getCurrentContext() {
		return mContext;
	}

	@Override
	protected void setCurrentContext(Context context) {
		mContext = context;
	}

	/**
	 * The toast view is built on mOriginalContext, not mContext, and shows the user id just
	 * stored.
	 */
	private void showLoginToast(){
		final String userId = Common.getUserId(mContext);
		final View toastView = new LoginToastView(mOriginalContext, userId);

		showAndHideToast(toastView);
	}

	/**
	 * TYPE_APPLICATION_PANEL attaches the view to an app window at the top of the screen;
	 * FLAG_NOT_FOCUSABLE keeps key focus on the window below. The view removes itself 2000 ms
	 * later through a runnable posted on it.
	 */
	private void showAndHideToast(final View toastView){
		final WindowManager windowManager = (WindowManager) mOriginalContext.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams mWMDisplayParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mWMDisplayParams.gravity = Gravity.TOP;

		addLayoutFromWM(toastView, windowManager, mWMDisplayParams);

		toastView.postDelayed(new Runnable() {
			public void run() {
				removeLayoutFromWM(toastView, windowManager);
			}
		}, 2000);
	}

	/**
	 * Exceptions from addView are swallowed so a failed toast cannot break the login flow.
	 */
	private void addLayoutFromWM(final View view, final WindowManager manager, final WindowManager.LayoutParams params) {
		if (view != null) {
			try {
				CLog.d(TAG, "addLayoutFromWM:" + view.toString() + ","
						+ view.hashCode());
				synchronized (view) {
					manager.addView(view, params);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Likewise swallows errors, such as removing a view that was never added.
	 */
	private void removeLayoutFromWM(final View view, final WindowManager manager) {
		if (view != null) {
			try {
				CLog.d(TAG, "removeLayoutFromWM:" + view.toString() + ","
						+ view.hashCode());
				synchronized (view) {
					manager.removeViewImmediate(view);
				}
			} catch (Exception e) {
			}
		}
	}

	private void showLogoutToast(){
		// Built on mContext and switched to logout text, but added through mOriginalContext's
		// WindowManager in showAndHideToast.
		final LoginToastView toastView = new LoginToastView(mContext, "");
		toastView.showToastLogout();
		showAndHideToast(toastView);
	}


	@Override
	protected void joinByGaltevel(final Context context, String id, String pw, String email, final LoginGUIListener listener) {
		// Set before the request so the join listener knows to follow success with a login.
		mRequestType = HttpHelper.REQUEST_JOIN_GALTEVEL;
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		galtevelId = id;
		galtevelPw = pw;

		HttpHelper.getInstance().requestJoinByGaltevel(context, mJoinHttpHelperListener, id, pw, email, CoreConstants.GAME_ID+"");
	}

	@Override
	protected void joinByGooglePlay(final Context context, final LoginGUIListener listener) {
		mRequestType = HttpHelper.REQUEST_JOIN_GOOLE;
		CLog.i();
		loginByGooglePlay(context, listener, mJoinHttpHelperListener);
	}

	@Override
	protected void joinByFaceBook(final Context context, final LoginGUIListener listener) {
		mRequestType = HttpHelper.REQUEST_JOIN_FACEBOOK;
		CLog.i();
		loginByFaceBook(context, listener, mJoinHttpHelperListener);
	}

	@Override
	protected void convertByGaltevel(final Context context, String id, String pw, String email, final LoginGUIListener listener) {
		mRequestType = HttpHelper.REQUEST_CONVERT_GALTEVEL;
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		galtevelId = id;
		galtevelPw = pw;
		HttpHelper.getInstance().requestConvertByGaltevel(context, mJoinHttpHelperListener, AuthCommon.getUserNo(mContext), id, pw, email, CoreConstants.GAME_ID+"");
	}

	@Override
	protected void convertByGooglePlay(final Context context, final LoginGUIListener listener) {
		// mRequestType is set before the null check, so it keeps this value even when the method
		// returns early.
		mRequestType = HttpHelper.REQUEST_CONVERT_GOOGLE;
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		if(mGaltevelAuthListener == null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
			return;
		}

		mGooglePlayListener = new SocialLoginListener() {
			@Override
			public void onSuccess(String gat, String name) {
				// Differs from login: the social token is sent together with the currently stored
				// access token, and the reply goes to mJoinHttpHelperListener.
				HttpHelper.getInstance().requestConvertByGoogle(mContext, mJoinHttpHelperListener, gat, Utils.getInstance().loadAccessToken(mContext), CoreConstants.GAME_ID+"", name);
			}

			@Override
			public void onFailure() {
				showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, "Googleplay client error");
			}
		};

		startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_GOOGLE);
	}

	@Override
	protected void convertByFaceBook(final Context context, final LoginGUIListener listener) {
		mRequestType = HttpHelper.REQUEST_CONVERT_FACEBOOK;
		CLog.i();
		setCurrentContext(context);
		setLoginGUIListenr(listener);

		if(mGaltevelAuthListener == null) {
			CLog.e(TAG, "mGaltevelAuthListener == null!!!!");
			return;
		}

		mFacebookListener = new SocialLoginListener() {
			@Override
			public void onSuccess(String fat, String name) {
				CLog.i();
				// Sends the stored access token alongside the Facebook token, as in the Google
				// convert path.
				HttpHelper.getInstance().requestConvertByFacebook(mContext, mJoinHttpHelperListener, fat, Utils.getInstance().loadAccessToken(mContext), CoreConstants.GAME_ID+"");
			}

			@Override
			public void onFailure() {
				CLog.i();
				showErorrPopup(Text.values[49], Text.values[50], HttpHelper.ERROR_TYPE_LOGIN_FAIL, "Facebook client error");
			}
		};

		startAuthActivity(AuthConstants.LOGIN_INTENT_TYPE_FACEBOOK);
	}

	@Override
	public void showConvertMember() {
		startConvertActivity(mContext);
	}

	@Override
	public void showMyInfoWebView() {
		CLog.i();
		if("2".equals(Common.getUserType(mContext)))
			showConvertMember();
		else {
			String url = CoreConstants.BaseURL.AUTH_WEB_URL + "/" + Common.getLanguageName(mContext) + "/User/MyInfo";
			CWebViewController.getInstance().showMyInfoWebView(mContext, url, Text.values[88], makePostData());
		}
	}

	/**
	 * Builds JSON by string concatenation with quoted at, ct, fat and n and unquoted numeric gid
	 * and mid, encrypts it with Crypto, and URL-encodes it as the i form field. ct is whole
	 * seconds, e.g. 1234567 ms gives "1234"; fat is always empty and n is empty when NATION_CODE
	 * is null. UTF-8 is always supported in Java, so the catch, which would leave the result
	 * empty, does not fire in practice.
	 */
	private String makePostData() {
		Crypto crypto = new Crypto();
		long ct = System.currentTimeMillis() / 1000;
		String data = "{\"at\":\"" + Utils.getInstance().loadAccessToken(mContext)
				+ "\",\"ct\":\"" + Long.toString(ct)
				+ "\",\"fat\":\"" + ""
				+ "\",\"n\":\"" + (CoreConstants.NATION_CODE == null ? "" : CoreConstants.NATION_CODE)
				+ "\",\"gid\":" + CoreConstants.GAME_ID
				+ ",\"mid\":" + CoreConstants.MARKET_ID
				+ "}";

		data = crypto.encryptWebAESToString(data);
		String postData = "";
		try {
			postData = "i=" + URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return postData;
	}

	@Override
	protected void requestAuthInfo(final Context context) {

		AuthCommon.setUseGaltevelLogin(context, false);
		AuthCommon.setUseGuestLogin(context, false);
		AuthCommon.setUseFacebookLogin(context, false);
		AuthCommon.setUseGoogleLogin(context, false);

		HttpHelper.getInstance().requestAuthInfo(context, new HttpHelperListener() {
			@Override
			public void onSuccess(ResultData result) {
				AuthResultData data = getLoginData(result);
				if(data == null) {
					onFailure(result);
					return;
				}

				String authInfo = data.Auth;
				// A missing or empty Auth list turns every route on.
				if(authInfo == null || "".equals(authInfo)) {
					AuthCommon.setUseGaltevelLogin(context, true);
					AuthCommon.setUseGuestLogin(context, true);
					AuthCommon.setUseFacebookLogin(context, true);
					AuthCommon.setUseGoogleLogin(context, true);
				} else {
					// The list is comma-separated with no trimming, and entries other than "1" to
					// "4" are ignored. Example: "1,3" turns on id/password and Facebook and leaves
					// guest and Google off, while "1, 3" turns on only id/password, because " 3"
					// matches nothing.
					String[] datas = authInfo.split(",");
					for (String i : datas) {
						if (i.equals("1")) {
							AuthCommon.setUseGaltevelLogin(context, true);
						} else if (i.equals("2")) {
							AuthCommon.setUseGuestLogin(context, true);
						} else if (i.equals("3")) {
							AuthCommon.setUseFacebookLogin(context, true);
						} else if (i.equals("4")) {
							AuthCommon.setUseGoogleLogin(context, true);
						}
					}

					CLog.i("Banner", data.Banner+"");
					CLog.i("Notice", data.Notice+"");

					// The banner and notice flags are copied only when an Auth list is present.
					CoreConstants.IsBannerVisibleOnAppStarted = data.Banner;
					CoreConstants.IsNoticeVisibleOnAppStarted = data.Notice;
				}
				// Reports whether guest login is on, and whether at least one of the other three
				// routes is on.
				mGaltevelAuthListener.onInitAuthSuccess(AuthCommon.getUseGuestLogin(mContext), AuthCommon.getUseGaltevelLogin(mContext) || AuthCommon.getUseFacebookLogin(mContext) || AuthCommon.getUseGoogleLogin(mContext));
			}

			@Override
			public void onFailure(ResultData data) {
				// On failure every route is turned on before the app is told that init failed.
				CLog.i("AuthList", "failed");
				AuthCommon.setUseGaltevelLogin(context, true);
				AuthCommon.setUseGuestLogin(context, true);
				AuthCommon.setUseFacebookLogin(context, true);
				AuthCommon.setUseGoogleLogin(context, true);
				mGaltevelAuthListener.onInitAuthFailed();
			}
		}, CoreConstants.GAME_ID);
	}

	/**
	 * Each ...ByUnity method posts its call to the UI thread, because dialogs, activities and
	 * WindowManager views must be handled there; initAuth and checkAutoLogin are inherited.
	 */
	public void initAuthByUnity(final Activity activity, final GaltevelAuthListener galtevelAuthListener){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initAuth(activity, galtevelAuthListener);
			}
		});
	}

	public void checkCertificationByUnity(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkAutoLogin();
			}
		});
	}

	public void logoutByUnity(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logout(activity);
			}
		});
	}

	public void showGuestLoginViewByUnity(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGuestLoginView();
			}
		});
	}

}
