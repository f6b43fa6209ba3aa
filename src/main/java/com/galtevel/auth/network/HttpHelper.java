/*
 * Builds and sends the SDK's authentication requests. Each public request method fills a JSON body
 * and a second JSON holding the target URL, then passes both to the inner AsyncJson task. That
 * task posts the body over HTTP off the main thread and reports the reply through an
 * HttpHelperListener. Login, join and convert requests share one listener field and the isLoading
 * flag, so a second such call made while one is pending is dropped. Token, logout and auth-info
 * requests skip that gate and hand their listener to the task directly. The class is used as one
 * shared instance obtained through getInstance.
 */
package com.galtevel.auth.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.galtevel.auth.version.SDK;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpHelper {
	private static final String TAG = "AuthHttpHelper";

	private static final int HTTP_STATUS_OK = 200;
	private static final int RESULT_SocketTimeoutException = 9000;
	
	/**
	 * Put in ResultData.httpStatus when the exchange throws or yields no response; it lies above
	 * every HTTP status code, so callers can tell it apart from a real server reply.
	 */
	public static final int RESULT_UNKNOWN_ERROR = 8999;
	/**
	 * Both timeouts are multiplied by 1000 in doInBackground, because HttpConnectionParams takes
	 * milliseconds: 10 becomes 10000.
	 */
	private static final int ConnTimeOut = 10; // 10초
	private static final int ReadTimeOut = 10; // 10초

	/**
	 * The REQUEST_ codes are what requestType holds; being public and static, that field can be
	 * read from outside to learn which kind of request was made.
	 */
	public static final int REQUEST_TOKEN = 106;

	public static final int REQUEST_LOGIN_GALTEVEL = 101;
	public static final int REQUEST_LOGIN_GUEST = 102;
	public static final int REQUEST_LOGIN_FACEBOOK = 103;
	public static final int REQUEST_LOGIN_GOOGLE = 104;
	public static final int REQUEST_LOGOUT = 105;
	public static final int REQUEST_AUTH_INFO = 130;
        
	public static final int REQUEST_JOIN_GALTEVEL = 111;
	public static final int REQUEST_JOIN_FACEBOOK = 113;
	public static final int REQUEST_JOIN_GOOLE = 114;
	public static final int REQUEST_CONVERT_GALTEVEL = 121;
	public static final int REQUEST_CONVERT_FACEBOOK = 123;
	public static final int REQUEST_CONVERT_GOOGLE = 124;
        

	/**
	 * Holds -1 until the first request. Every request method overwrites it before starting its
	 * task, and onPostExecute writes back the value its own task captured, so during a listener
	 * callback it names the request that finished.
	 */
	public static int requestType = -1;

	private static HttpHelper mInstance;
	Context mContext;

	/**
	 * Result codes for reading server responses; of the result constants in this class, only
	 * RESULT_UNKNOWN_ERROR is ever assigned by the class itself.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_BAD_REQUEST = 400;
	public static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	public static final int RESULT_NOT_FOUND = 404;
	public static final int RESULT_AUTH_TOKEN_NOT_EXISTS = 1;
	public static final int RESULT_AUTH_FAIL = 2;
	public static final int RESULT_TOKEN_EXPIRED = 3;
	public static final int RESULT_TOKEN_FAIL = 4;
	public static final int RESULT_SUSPEND_TOKEN = 5;
	public static final int RESULT_WRONG_UUID = 6;
	public static final int RESULT_CRYPTO_EXCEPTION = 7;
	public static final int RESULT_INSPECT = 8;
	public static final int RESULT_SUCCESS_UNDERCONSTRUCTION = 9;
	public static final int RESULT_LOGOUT_FAIL = 10;
	public static final int RESULT_JsonReaderException = 11;
	public static final int RESULT_DeviceAccountOver = 12;
	public static final int RESULT_Success_UserBlock = 13;
	public static final int RESULT_SUCCESS_BLOCK_USER = 14;
	public static final int RESULT_ERROR_FACEBOOK_AUTH = 15;
	public static final int RESULT_ERROR_GOOGLEPLUS_AUTH = 30;
	public static final int RESULT_GALTEVEL_USER_ID_NOT_IS_MATCH = 35;
	public static final int RESULT_GALTEVEL_PASSWORD_NOT_IS_MATCH = 36;
    public static final int RESULT_GALTEVEL_EMAIL_NOT_IS_MATCH = 37;
	public static final int RESULT_FACEBOOK_ID_EXIST_FOR_CONVERT = 19;
	public static final int RESULT_FACEBOOK_ID_IS_TEMPORARY_ID = 20;
	public static final int RESULT_FACEBOOK_NAME_IS_EMPTY = 22;
    public static final int RESULT_GALTEVEL_ALREADY_JOIN = 2601;
	public static final int RESULT_GOOGLEPLUS_EMAIL_IS_EMPTY = 31;
	public static final int RESULT_GOOGLEPLUS_ID_EXIST_FOR_CONVERT = 32;
	
	public static final int ERROR_TYPE_LOGIN_FAIL = 1;
	public static final int ERROR_TYPE_LOGOUT_FAIL = 2;
	public static final int ERROR_TYPE_UNDERCONSTRUCTION = 3;
	public static final int ERROR_TYPE_BLOCK_USER = 4;
	
	/**
	 * Replaced by every request method except requestAuthInfo. Each AsyncJson copies it when it is
	 * created, so a later request cannot redirect an earlier request's result.
	 */
	private HttpHelperListener mHttpHelperListener = null;
	/**
	 * True from the start of a login, join or convert request until its task finishes, fails or is
	 * cancelled. While it is true those methods return at once, without sending anything and
	 * without calling the listener.
	 */
	private boolean isLoading = false;

	/**
	 * Creates the instance lazily; the method is synchronized so two threads calling it first at
	 * the same time cannot create two instances.
	 */
	public synchronized static HttpHelper getInstance() {
		if (null == mInstance) {
			mInstance = new HttpHelper();
		}

		return mInstance;
	}

	/**
	 * Every endpoint is a path under this base; for example, the id login posts to the base
	 * followed by /login.
	 */
	private String getBaseUrl() {
		return CoreConstants.BaseURL.AUTH_URL + "/auth";
	}

	/**
	 * Wraps id and pw with JSONObject.quote, so quotes or backslashes in them keep the hand-built
	 * JSON valid, then RSA-encrypts the text into 'a'. If building or encrypting throws, the flag
	 * is cleared and onFailure receives a ResultData whose body is the exception text and whose
	 * httpStatus is not set here.
	 */
	public void requestLoginByGaltevel(Context ctx, HttpHelperListener httpHelperListener, String id, String pw, String svcId) {
		CLog.d("AuthClientUtils", "requestLoginByGaltevel(" + svcId + ")");

		// A second gated call made while one is pending gets no callback at all.
		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_LOGIN_GALTEVEL;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String a, b, s;
			String aRsa;
			try {
				String url = getBaseUrl() + "/login";
				urlObj.put("url", url);

				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				a = "{\"id\":" + JSONObject.quote(id) + ",\"pw\":" + JSONObject.quote(pw) + "}";
				// svcId is concatenated without quoting, so it must not contain a double quote or
				// backslash if 's' is to stay valid JSON.
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
				
				String bAes = crypto.encryptAESToString(b);
				aRsa = crypto.encryptRSAToString(a);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("a", aRsa);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);

				// The URL object goes as the second parameter: doInBackground posts jsonObj[0] to
				// the url read from jsonObj[1]. The one-argument constructor sends the result to
				// the captured shared listener.
				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * Unlike the id login, the token is placed under 'a' as a plain nested object with key fat and
	 * is not RSA-encrypted; only 's' and 'b' are encrypted.
	 */
	public void requestLoginByFacebook(Context ctx, HttpHelperListener httpHelperListener, String facebookToken, String svcId) {
		CLog.d("AuthClientUtils", "requestLoginByFacebook(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_LOGIN_FACEBOOK;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String b, s;

			try {
				String url = getBaseUrl() + "/login/facebook";
				urlObj.put("url", url);
				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
				JSONObject aJson = new JSONObject();
				aJson.put("fat", facebookToken);
				
				String bAes = crypto.encryptAESToString(b);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("a", aJson);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);
				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * Same shape as the Facebook login, with the token under git and the display name under gn
	 * inside the plain 'a' object.
	 */
	public void requestLoginByGoogle(Context ctx, HttpHelperListener httpHelperListener, String googleToken, String svcId, String googleDisplayName) {
		CLog.d("AuthClientUtils", "requestLoginByGoogle(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_LOGIN_GOOGLE;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String b, s;

			try {
				String url = getBaseUrl() + "/login/googleplus";
				urlObj.put("url", url);
				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
				JSONObject aJson = new JSONObject();
				aJson.put("git", googleToken);
				// URL-encoded as UTF-8, so a space becomes '+'. A null name makes URLEncoder
				// throw, and the failure path reports the exception to the listener.
				aJson.put("gn", URLEncoder.encode(googleDisplayName, "UTF-8"));
				
				CLog.e("b", b);

				String bAes = crypto.encryptAESToString(b);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("a", aJson);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);
				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * The body has only 's' and 'b'; no account data is sent.
	 */
	public void requestLoginGuest(Context ctx, HttpHelperListener httpHelperListener, String svcId) {
		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_LOGIN_GUEST;

			mHttpHelperListener = httpHelperListener;
			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();

			String b, s;
			try {
				String url = getBaseUrl() + "/login/guest";
				urlObj.put("url", url);
				Crypto crypto = new Crypto();

				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
				String sRsa = crypto.encryptRSAToString(s);
				b = getBaseInfo(ctx);
				String bAes = crypto.encryptAESToString(b);

				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);
				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * Not gated by isLoading and never changes it. The listener goes to the two-argument
	 * constructor, so the result reaches it directly and the task leaves the flag alone when it
	 * finishes. The method still overwrites mHttpHelperListener and requestType, even while a
	 * login is pending. That is why AsyncJson captures both when it is created.
	 */
	public void requestToken(Context ctx, HttpHelperListener httpHelperListener, String at, String svcId) {
		requestType = REQUEST_TOKEN;
		mHttpHelperListener = httpHelperListener;
                
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		String b, s;
		try {
            String url = getBaseUrl() + "/token";
			urlObj.put("url", url);

			Crypto crypto = new Crypto();
			s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
			
			String sRsa = crypto.encryptRSAToString(s);
			b = getBaseInfo(ctx);
			String bAes = crypto.encryptAESToString(b);
                        
			// The access token is sent as it was passed in, next to the encrypted parts.
			jsonObj.put("at", at);
			jsonObj.put("s", sRsa);
			jsonObj.put("b", bAes);
			new HttpHelper.AsyncJson(ctx, httpHelperListener).execute(jsonObj, urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			ResultData result = new ResultData();
			result.resultBody = e.toString();
			mHttpHelperListener.onFailure(result);
		}
	}

	/**
	 * Takes the same ungated path as requestToken, but reads the access token from what Utils has
	 * stored instead of taking it from the caller.
	 */
	public void requestLogout(Context ctx, HttpHelperListener httpHelperListener, String svcId) {

		requestType = REQUEST_LOGOUT;

        mHttpHelperListener = httpHelperListener;

		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		String b, s;
		try {
            String url = getBaseUrl() + "/logout";
			urlObj.put("url", url);
			Crypto crypto = new Crypto();
			s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";
			String sRsa = crypto.encryptRSAToString(s);
			b = getBaseInfo(ctx);
			String bAes = crypto.encryptAESToString(b);

			jsonObj.put("at", Utils.getInstance().loadAccessToken(ctx));
			jsonObj.put("s", sRsa);
			jsonObj.put("b", bAes);
			new HttpHelper.AsyncJson(ctx, httpHelperListener).execute(jsonObj, urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			ResultData result = new ResultData();
			result.resultBody = e.toString();
			mHttpHelperListener.onFailure(result);                        
		}
	}

	/**
	 * Posts plain device and game fields with no encryption. Unlike the other methods, it leaves
	 * mHttpHelperListener unchanged and reports even setup failures straight to the listener it
	 * was given. svcId is an int here, so gid is sent as a JSON number.
	 */
	public void requestAuthInfo(Context ctx, HttpHelperListener httpHelperListener, int svcId) {
		CLog.i();

		requestType = REQUEST_AUTH_INFO;

        

		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		try {
            StatusUtils util = new StatusUtils(ctx);
            String url = getBaseUrl() + "/game/current";
			urlObj.put("url", url);
			jsonObj.put("gid", svcId);
			// The same os value that getBaseInfo writes as os_type, but here as a number rather
			// than a string.
			jsonObj.put("os", 2);
			jsonObj.put("mobile_network", util.getCarrierCode());
			// An empty string if the app's own package cannot be looked up.
			jsonObj.put("game_version", getAppVersion(ctx));
			jsonObj.put("marketid", CoreConstants.MARKET_ID);
			new HttpHelper.AsyncJson(ctx, httpHelperListener).execute(jsonObj, urlObj);
		} catch (Exception e) {
			e.printStackTrace();
			ResultData result = new ResultData();
			result.resultBody = e.toString();
			httpHelperListener.onFailure(result);                        
		}
	}

	/**
	 * Looks up the running app's own package and returns its versionName. It returns an empty
	 * string instead of throwing when the package is not found.
	 */
	public String getAppVersion(Context ctx)
	{
	  String versionName = "";
		  try
		  {
		    PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		    versionName = packageInfo.versionName;    
		  }
		  catch (PackageManager.NameNotFoundException e) 
		  {    
			  e.printStackTrace();    
		  }
	  return versionName;
	}

	/**
	 * Same flow as the id login, with email added to the quoted, RSA-encrypted 'a' text; it posts
	 * to /user/join.
	 */
	public void requestJoinByGaltevel(Context ctx, HttpHelperListener httpHelperListener, String id, String pw, String email, String svcId) {
		CLog.d("AuthClientUtils", "requestJoinByGaltevel(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_JOIN_GALTEVEL;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String a, b, s;
			String aRsa;
			try {
				String url = getBaseUrl() + "/user/join";
				urlObj.put("url", url);

				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				a = "{\"id\":" + JSONObject.quote(id) + ",\"pw\":" + JSONObject.quote(pw) + ",\"email\":" + JSONObject.quote(email) + "}";
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";

				String bAes = crypto.encryptAESToString(b);
				aRsa = crypto.encryptRSAToString(a);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("a", aRsa);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);

				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * Same flow again, with userNo quoted as no ahead of id, pw and email in 'a'; it posts to
	 * /user/convert/join.
	 */
	public void requestConvertByGaltevel(Context ctx, HttpHelperListener httpHelperListener, String userNo, String id, String pw, String email, String svcId) {
		CLog.d("AuthClientUtils", "requestConvertByGaltevel(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_CONVERT_GALTEVEL;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String a, b, s;
			String aRsa;
			try {
				String url = getBaseUrl() + "/user/convert/join";
				urlObj.put("url", url);

				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				a = "{\"no\":" + JSONObject.quote(userNo) + ",\"id\":" + JSONObject.quote(id) + ",\"pw\":" + JSONObject.quote(pw) + ",\"email\":" + JSONObject.quote(email) + "}";
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";

				String bAes = crypto.encryptAESToString(b);
				aRsa = crypto.encryptRSAToString(a);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("a", aRsa);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);

				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * Unlike the Facebook login, fat and at are written at the top level of the body in plain, not
	 * inside an 'a' object.
	 */
	public void requestConvertByFacebook(Context ctx, HttpHelperListener httpHelperListener, String facebookToken, String at, String svcId) {
		CLog.d("AuthClientUtils", "requestConvertByFacebook(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_CONVERT_FACEBOOK;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String b, s;

			try {
				String url = getBaseUrl() + "/convert/facebook";
				urlObj.put("url", url);
				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";

				String bAes = crypto.encryptAESToString(b);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("fat", facebookToken);
                                
				jsonObj.put("at", at);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);


				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	/**
	 * The name goes under gn exactly as passed; requestLoginByGoogle applies URL encoding to it
	 * first.
	 */
	public void requestConvertByGoogle(Context ctx, HttpHelperListener httpHelperListener, String googleToken, String at, String svcId, String googleName) {
		CLog.d("AuthClientUtils", "requestConvertByGoogle(" + svcId + ")");

		if (isLoading == false) {
			isLoading = true;
			requestType = REQUEST_CONVERT_GOOGLE;

			mHttpHelperListener = httpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject urlObj = new JSONObject();
			String b, s;

			try {
				String url = getBaseUrl() + "/convert/googleplus";
				urlObj.put("url", url);
				Crypto crypto = new Crypto();

				b = getBaseInfo(ctx);
				s = "{\"svc\":\"" + svcId + "\",\"key\":\"" + crypto.getmRandomKey() + "\"}";

				String bAes = crypto.encryptAESToString(b);
				String sRsa = crypto.encryptRSAToString(s);

				jsonObj.put("git", googleToken);
				jsonObj.put("gn", googleName);
				jsonObj.put("at",at);
				jsonObj.put("s", sRsa);
				jsonObj.put("b", bAes);

				new HttpHelper.AsyncJson(ctx).execute(jsonObj, urlObj);
			} catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
                ResultData result = new ResultData();
                result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}
	
	/**
	 * Its result is spliced into the JSON without quotes, so it must already be a complete JSON
	 * value.
	 */
	private String getExtSvc(Context ctx) {
		return Common.getBwId(ctx);
	}

	/**
	 * Returns the two-character JSON text for an empty string, so ext_sys is always written as an
	 * empty string value.
	 */
	private String getExtSys() {
		return "\"\"";
	}

	/**
	 * Builds the device description by string concatenation. Each step closes the previous value's
	 * quote and opens its own, giving
	 * {"uuid":"..","base":{"phone":"",..,"market_id":..},"ext_svc":..,"ext_sys":""}. Values are
	 * inserted as returned, without escaping. The device id is written twice, once as uuid and
	 * once as device_id.
	 */
	private String getBaseInfo(Context ctx) {
		StatusUtils sUtils = new StatusUtils(ctx);

		// uuid
		String json = "";
		json = "{\"uuid\":" + "\"" + sUtils.getDeviceID();

		// base
		json += "\",\"base\":{\"phone\"" + ":\"";
		json += "\",\"company\":\"" + sUtils.getManufacturer();
		json += "\",\"device_id\":\"" + sUtils.getDeviceID();
		json += "\",\"device_model\":\"" + sUtils.getModel();
		json += "\",\"os_type\":\"2";
		json += "\",\"os_ver\":\"" + sUtils.getOSVersion();
		json += "\",\"firm_ver\":\"" + sUtils.getFirmwareVersion();
		json += "\",\"mobile_network\":\"" + sUtils.getCarrierCode();
		json += "\",\"language\":\"" + sUtils.getLanguageName();
		// market_id is appended without quotes, so it appears as a bare JSON value, and the
		// following '}' closes base.
		json += "\",\"market_id\":" + CoreConstants.MARKET_ID;
		json += "},\"ext_svc\":" + getExtSvc(ctx) + ",";
		json += "\"ext_sys\":" + getExtSys() + "}";

		return json;
	}

	/**
	 * Each instance sends one request; execute must be given the body first and the URL object
	 * second. Both constructors overwrite the outer mContext, which onPreExecute uses to show the
	 * progress dialog.
	 */
	class AsyncJson extends AsyncTask<JSONObject, Void, ResultData> {
		SingleTon mSingleTon = SingleTon.getInstance();
		/**
		 * Set only by the two-argument constructor. When it is set, it receives the result in
		 * place of the captured shared listener, and only onCancelled touches isLoading.
		 */
		private HttpHelperListener privateListener;
		// the listener and request type of the request that made this task: a token or logout request made meanwhile changes the shared ones
		private final HttpHelperListener mListener = mHttpHelperListener;
		private final int mRequestType = requestType;
		
		public AsyncJson(Context context) {
			mContext = context;
		}
		
		public AsyncJson(Context context, HttpHelperListener listener) {
			mContext = context;
			privateListener = listener;
		}

		// callback method before doInBackground executes
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress dialog before the request starts; onPostExecute and onCancelled
			// are where it is dismissed.
			mSingleTon.showProgressDialog(mContext, "Loading...");
		}

		// callback method to perform a task
		@Override
		protected ResultData doInBackground(JSONObject... jsonObj) {
			ResultData response = new ResultData();

			// A new client is created for each request; the finally block shuts down its
			// connection manager whether or not the post succeeded.
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), ConnTimeOut * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), ReadTimeOut * 1000);

			try {
				HttpPost post = new HttpPost(jsonObj[1].getString("url"));
				post.addHeader("X-SDK-Version", SDK.VERSION);
				String requestStr = jsonObj[0].toString();

				StringEntity se = new StringEntity(requestStr, "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", "application/json"));

				post.setEntity(se);

				HttpResponse httpResponse = client.execute(post);

				if (null != httpResponse) {
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// The body is read in 1024-byte chunks until read returns -1, whatever the
					// status. Error replies therefore also reach the listener through resultBody.
					InputStream in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] byteBuffer = new byte[1024];
					byte[] byteData = null;

					int nLength = 0;
					while ((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}

					byteData = baos.toByteArray();

					response.httpStatus = statusCode;
					// Decoded with the platform default charset, which on Android is UTF-8.
					response.resultBody = new String(byteData);
					CLog.d("response", response.resultBody);

				} else {
                    response.httpStatus = RESULT_UNKNOWN_ERROR;
                    response.resultBody = null;
				}

			} catch (Exception e) {
                // Clears the flag early for gated requests; onPostExecute clears it again, and the
                // second write has no further effect.
                if (privateListener == null)
                    isLoading = false;
                response.httpStatus = RESULT_UNKNOWN_ERROR;
                e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return response;

		}

		@Override
		protected void onPostExecute(ResultData result) {
			mSingleTon.dismissProgressDialog();
			// only the requests with the shared listener take the loading flag
			if (privateListener == null)
				isLoading = false;
			// Writes this task's request kind back into the shared field, since a request made in
			// the meantime may have replaced it.
			requestType = mRequestType;
			
			CLog.e("requestType", requestType + "");

			if (result.httpStatus == HTTP_STATUS_OK) {
				if (privateListener != null) {
					privateListener.onSuccess(result);
				} else {
					mListener.onSuccess(result);
				}
			} else {
				if (privateListener != null) {
					privateListener.onFailure(result);
				} else {
					mListener.onFailure(result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			isLoading = false;
			super.onCancelled();
			
			mSingleTon.dismissProgressDialog();
		}
	}

}
