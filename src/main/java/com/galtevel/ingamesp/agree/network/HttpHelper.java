/*
 * Sends a device agreement request to the auth server and reports the outcome to a listener.
 * requestAgreement gathers device fields into AgreementJsonData, turns them into JSON with Gson,
 * encrypts that text and wraps it as {"p": ciphertext}, then starts AsyncJson with the body and a
 * second JSON object holding the URL. AsyncJson shows a progress dialog, posts in the background
 * and reads the whole response. Back on the main thread it dismisses the dialog and calls
 * onSuccess only for HTTP 200, otherwise onFailure. The isLoading flag is shared across these
 * steps: while a request is in flight, new calls are ignored.
 */
package com.galtevel.ingamesp.agree.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpHelper {

	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;
	private static final int HTTP_STATUS_OK = 200;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_AUTH_TOKEN_NOT_EXISTS = 1;
	public static final int RESULT_BAD_REQUEST = 400;
	public static final int RESULT_NOT_FOUND = 404;
	public static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	public static final int RESULT_UNKNOWN_ERROR = 8999;

	/**
	 * Set when a request starts and cleared on completion, cancellation or early failure; while
	 * true, requestAgreement returns without any callback.
	 */
	private boolean isLoading = false;

	private static HttpHelper mInstance;
	private HttpHelperListener mHttpHelperListener = null;

	public interface HttpHelperListener {
		void onFailure(ResultData result);

		void onSuccess(ResultData result);
	}

	public static class ResultData {
		public int httpStatus;
		public String resultBody;
		public int resultCode;
		public String resultMsg;
	}

	/**
	 * Creates the shared instance lazily; synchronized so two first calls still yield one
	 * instance.
	 */
	public static synchronized HttpHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HttpHelper();
		}
		return mInstance;
	}

	/**
	 * isSMS maps to "Y" or "N" in IsActive.
	 */
	AgreementJsonData createData(Context c, boolean isSMS) {
		StatusUtils sUtils = new StatusUtils(c);

		AgreementJsonData data = new AgreementJsonData();
		data.GameId = CoreConstants.GAME_ID;
		data.DeviceId = sUtils.getDeviceID();
		data.Phone = sUtils.getPhoneNumber();
		data.IsActive = isSMS ? "Y" : "N";
		data.MobileNetwork = sUtils.getCarrierCode();

		return data;
	}

	/**
	 * Gson uses these field names as the JSON keys, so renaming a field changes the request
	 * payload.
	 */
	class AgreementJsonData {
		int GameId;
		String DeviceId;
		String Phone;
		String IsActive;
		String MobileNetwork;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// The log text never holds the phone value: null gives an empty string, anything else
			// the literal PhoneNumber.
			sb.append("GameId=").append(GameId).append(",DeviceId=")
					.append(DeviceId).append(",Phone=")
					.append((Phone == null) ? "" : "PhoneNumber")
					.append(",IsActive=").append(IsActive)
					.append(",MobileNetwork=").append(MobileNetwork);
			return sb.toString();
		}
	}

	public void requestAgreement(Context c, boolean isActive,
			HttpHelperListener listener) {

		AgreementJsonData data = createData(c, isActive);
		String p = new Gson().toJson(data);

		// A call made while another request is running is dropped, and its listener is never
		// called.
		if (!isLoading) {

			isLoading = true;
			// Kept on the shared instance, because the task built by the one-argument constructor
			// reports through this field.
			mHttpHelperListener = listener;
			JSONObject json = new JSONObject();
			JSONObject url = new JSONObject();

			try {

				String sUrl = CoreConstants.BaseURL.AUTH_URL;
				sUrl += "/auth/phone/agree";
				url.put("url", sUrl);

				Crypto crpt = new Crypto();
				String encryptP = crpt.encryptWebAESToString(p);

				json.put("p", encryptP);
				CLog.d("", data.toString());
				AsyncJson mAsyncJson = new AsyncJson(c);

				// Argument order matters: doInBackground reads the body from index 0 and the URL
				// from index 1.
				mAsyncJson.execute(json, url);

			} catch (Exception e) {
				// Clears the flag so later requests aren't blocked; the failure result carries the
				// exception text and httpStatus left at 0.
				isLoading = false;
				e.printStackTrace();

				ResultData result = new ResultData();
				result.resultBody = e.toString();
				mHttpHelperListener.onFailure(result);
			}
		}
	}

	class AsyncJson extends AsyncTask<JSONObject, Void, ResultData> {

		private Context mContext;
		/**
		 * When set through the two-argument constructor, this listener takes precedence over the
		 * shared one.
		 */
		private HttpHelperListener privateListener;
		SingleTon mSingleTon = SingleTon.getInstance();

		public AsyncJson(Context c) {
			this.mContext = c;
		}

		public AsyncJson(Context context, HttpHelperListener listener) {
			this.mContext = context;
			this.privateListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSingleTon.showProgressDialog(mContext, "Loading...");
		}

		@Override
		protected ResultData doInBackground(JSONObject... jsonObj) {

			ResultData response = new ResultData();

			HttpClient client = new DefaultHttpClient();
			// Both the connect and read timeouts are 10000 ms.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

			try {

				HttpPost mPost = new HttpPost(jsonObj[1].getString("url"));
				mPost.addHeader("X-SDK-Version", "A." + GaltevelInGameSP.Version);
				String requestStr = jsonObj[0].toString();

				StringEntity se = new StringEntity(requestStr);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				mPost.setEntity(se);

				HttpResponse httpResponse = client.execute(mPost);

				if (httpResponse != null) {

					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();

					InputStream in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];
					byte[] byteData = null;
					int nLength = 0;
					// Reads the whole body into memory in 1 KB chunks; it is then decoded with the
					// platform default charset.
					while ((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}
					byteData = baos.toByteArray();
					response.httpStatus = statusCode;
					response.resultBody = new String(byteData);
					CLog.d("response", response.resultBody);
				} else {
					// 8999 never equals 200, so this result goes to onFailure.
					response.httpStatus = RESULT_UNKNOWN_ERROR;
					response.resultBody = null;
				}
			} catch (Exception e) {
				isLoading = false;
				// resultBody stays null when the exception comes before the body is read.
				response.httpStatus = HttpHelper.RESULT_UNKNOWN_ERROR;
				e.printStackTrace();
			} finally {
				// Runs on every path, closing the client's connections.
				client.getConnectionManager().shutdown();
			}

			return response;
		}

		@Override
		protected void onPostExecute(ResultData result) {

			mSingleTon.dismissProgressDialog();
			isLoading = false;

			// Only exactly 200 counts as success; a 201 or 204 goes to onFailure.
			if (result.httpStatus == HTTP_STATUS_OK) {
				if (privateListener != null) {
					privateListener.onSuccess(result);
				} else {
					mHttpHelperListener.onSuccess(result);
				}
			} else {
				if (privateListener != null) {
					privateListener.onFailure(result);
				} else {
					mHttpHelperListener.onFailure(result);
				}
			}

		}

		@Override
		protected void onCancelled() {

			// onPostExecute does not run after cancellation, so the flag and dialog are reset
			// here, and no listener is called.
			isLoading = false;
			super.onCancelled();
			mSingleTon.dismissProgressDialog();
		}
	}

}
