/*
 * Singleton that posts a JSON request for the floating menu list and hands the response to an
 * HttpHelperListener. requestFloatingList builds the request body and the URL and passes both to
 * AsyncJson. AsyncJson posts on a background thread, reads the full body, and in onPostExecute
 * calls onSuccess only for HTTP 200, or onFailure otherwise. The shared isLoading flag makes
 * overlapping calls return without any callback.
 */
package com.galtevel.ingamesp.floating.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;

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
	private static final String TAG = "FloatingHttpHelper";

	public static final int ERROR_TYPE_LOGIN_FAIL = 1;
	public static final int ERROR_TYPE_LOGOUT_FAIL = 2;
	public static final int ERROR_TYPE_UNDERCONSTRUCTION = 3;
	public static final int ERROR_TYPE_BLOCK_USER = 4;

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_BAD_REQUEST = 400;
	public static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	public static final int RESULT_NOT_FOUND = 404;
	public static final int RESULT_UNKNOWN_ERROR = 8999;
	
	private static final int HTTP_STATUS_OK = 200;
	private static final int ReadTimeOut = 10;
	private static final int ConnTimeOut = 10;

	Context mContext;

	private static HttpHelper mInstance = null;

	private boolean isLoading = false;
	private HttpHelperListener mHttpHelperListener = null;

	public static synchronized HttpHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HttpHelper();
		}
		return mInstance;
	}
	
	public void requestFloatingList(Context context,int platformId,int userType,int marketId,HttpHelperListener listener){
		// While a request is in flight, further calls return at once with no callback, and the
		// stored listener stays the first caller's.
		if(isLoading) return;
		isLoading = true;

		this.mHttpHelperListener = listener;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();
		StatusUtils util = new StatusUtils(context);
		
		try {
			
			String url = CoreConstants.BaseURL.FLOATING_URL + "/menu/list/"+CoreConstants.GAME_ID;
			urlObj.put("url", url);
			
			jsonObj.put("PlatformId", platformId);
			jsonObj.put("UserType", userType);
			jsonObj.put("OsType", 2);
			jsonObj.put("MarketId", marketId);
			jsonObj.put("MobileNetwork", util.getCarrierCode());
			jsonObj.put("Language", Common.getLanguageName(context));
			
			
			AsyncJson json = new AsyncJson(context);
			// The order of the arguments matters: index 0 is the request body and index 1 holds
			// the URL, as doInBackground reads them.
			json.execute(jsonObj,urlObj);
		} catch (Exception e) {
			e.printStackTrace();

			// A failure before the task starts is reported at once on the caller's thread, with
			// the exception text as the body and httpStatus left at 0.
			ResultData result = new ResultData();
			result.resultBody = e.toString();
			mHttpHelperListener.onFailure(result);
		}
	}
	
	class AsyncJson extends AsyncTask<JSONObject, Void, ResultData> {
		public AsyncJson(Context context) {
			// Stores the context in the enclosing HttpHelper's mContext field, which every request
			// shares.
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultData doInBackground(JSONObject... jsonObj) {
			ResultData response = new ResultData();
			HttpClient client = new DefaultHttpClient();
			try {

				// Both timeouts are set in seconds and converted to milliseconds: 10 * 1000 =
				// 10000 ms.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						ConnTimeOut * 1000);
				HttpConnectionParams.setSoTimeout(client.getParams(),
						ReadTimeOut * 1000);

				String url = jsonObj[1].getString("url");
				HttpPost post = new HttpPost(url);

				String requestStr = jsonObj[0].toString();

				CLog.w(TAG, url);
				CLog.w(TAG, requestStr);

				StringEntity se = new StringEntity(requestStr);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				post.setEntity(se);
				HttpResponse httpResponse = client.execute(post);

				// The body is read in full for any status, so error responses reach onFailure with
				// their text; it is decoded with the platform default charset.
				if (httpResponse != null) {
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					InputStream in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int nLength;
					byte[] byteBuffer = new byte[1024];
					while ((nLength = in.read(byteBuffer, 0,
							byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}
					byte[] byteData = baos.toByteArray();
					response.httpStatus =statusCode;
					response.resultBody = new String(byteData);
					CLog.d("response", response.resultBody);
				} else {
					// 8999 is not 200, so this result goes to onFailure.
					response.httpStatus = RESULT_UNKNOWN_ERROR;
					response.resultBody = null;
				}
			} catch (Exception e) {
				isLoading = false;
				response.httpStatus = RESULT_UNKNOWN_ERROR;
				e.printStackTrace();
			} finally {
				// Runs on success and on exception, releasing the connections of this request's
				// own client.
				client.getConnectionManager().shutdown();
			}

			return response;
		}

		@Override
		protected void onPostExecute(ResultData result) {
			isLoading = false;
			// Only an exact 200 counts as success; RESULT_SUCCESS (0) is not checked here.
			if (result.httpStatus == HTTP_STATUS_OK) {
				// 200 응답
				mHttpHelperListener.onSuccess(result);
			} else {
				mHttpHelperListener.onFailure(result);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the flag is cleared here; without this,
			// every later request would be dropped.
			isLoading = false;
			super.onCancelled();
		}

	}
}
