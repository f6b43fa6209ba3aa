/*
 * Sends payment data over HTTP: sendLog posts a Gson-serialized PayLogData built from
 * GaltevelPay.iapBaseInfo and CoreConstants on a background thread, and sendMsgToGameServer posts
 * a PayInfo plus device details synchronously. Both go through processNetworkTask, which returns
 * the response body only for HTTP 200. Both senders print and swallow its exceptions.
 */
package com.galtevel.pay;

import android.os.Build;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

abstract class HttpHelper {

	private HttpHelper() {

	}

	public static final String tag = "GaltevelPay";

	/**
	 * 에러 로그 전송
	 * 
	 * @param trackingCode
	 * @param code
	 * @param data
	 * @param message
	 * @param extraData
	 */
	public static void sendLog(final String trackingCode, final int code,
			final String extraData, final String message, final String data) {
		PayLogData payLogData = new PayLogData();
		GaltevelPay.IAPBaseInfo bInfo = GaltevelPay.iapBaseInfo;

		// The market suffix is appended to this prefix, so GOOGLE gives "iap-sdk-google". An
		// unknown payMarketId falls to default and leaves it as "iap-sdk-".
		payLogData.logType = "iap-sdk-";
		switch (bInfo.payMarketId) {
		case GaltevelPay.PayMarketIdValue.TSTORE:
			payLogData.logType += "tstore";
			break;
		case GaltevelPay.PayMarketIdValue.GOOGLE:
			payLogData.logType += "google";
			break;
		case GaltevelPay.PayMarketIdValue.NSTORE:
			payLogData.logType += "nstore";
			break;
		default:
			break;
		}

		payLogData.gameId = bInfo.gameId;
		payLogData.appCode = bInfo.appCode;
		payLogData.userKey = CoreConstants.USER_KEY;
		payLogData.trackingCode = trackingCode;
		payLogData.code = code;
		payLogData.message = message;
		payLogData.data = data;

		payLogData.extraData = extraData;
		payLogData.stackTrace = PayContants.VersionName;

		payLogData.worldCode = CoreConstants.WorldCode;
		payLogData.serverCode = CoreConstants.ServerCode;
		payLogData.charKey = CoreConstants.CharKey;

		// stackTrace begins as the version name. For codes above 1 the calling thread's stack
		// follows, one frame per line, while codes 0 and 1 send only the version.
		if (code > 1) {
			StackTraceElement[] array = Thread.currentThread()
					.getStackTrace();
			if (array != null) {
				payLogData.stackTrace += "\n";
				StringBuilder builder = new StringBuilder();
				for (StackTraceElement stackTraceElement : array) {
					builder.append(stackTraceElement).append("\n");
				}
				payLogData.stackTrace += builder.toString();
			}
		}

		// Serializing on the caller's thread snapshots the current values. Only the post runs on
		// the new thread, and a failure there is printed and dropped.
		final String sendMsg = new Gson().toJson(payLogData);
		Thread logThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					processNetworkTask(CoreConstants.BaseURL.IAP_LOG_URL
							+ PayContants.GALTEVEL_PAY_LOG_API, sendMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		logThread.start();
	}

	/**
	 * Gson serializes these fields by name, so renaming one changes the JSON key the log server
	 * receives.
	 */
	public static class PayLogData {
		String logType;
		int gameId;
		String appCode;
		String userKey;

		int code;
		String trackingCode;
		String message;
		String data;

		String extraData;
		String stackTrace;

		int worldCode;
		int serverCode;
		String charKey;
	}

	/**
	 * 테스트 게임서버로 전송하는 결제 정보 (단말 정보를 extraValue 에 담는다)
	 */
	public static class PayInfoForTestGameServer extends PayInfo {
		public final String extraValue;

		/**
		 * The PayInfo constructor re-reads gameId, userKey, the world and server codes and similar
		 * values from CoreConstants, so those reflect the moment this wrapper is built, not
		 * payInfo's own values.
		 */
		public PayInfoForTestGameServer(PayInfo payInfo, String params) {
			super(payInfo.appCode, payInfo.productId, payInfo.isTestPay,
					payInfo.optionResult, payInfo.payMarketId,
					payInfo.receipt, payInfo.trackingCode, payInfo.orderId,
					payInfo.productType);
			this.extraValue = params;
		}

	}

	/**
	 * 게임서버에 결제 정보 전송(결제 Test용)
	 * 
	 * @param payInfo
	 * @return 서버 응답 문자열, 실패 시 null
	 */
	static String sendMsgToGameServer(PayInfo payInfo) {
		// Device manufacturer, OS release and model are gathered into a JSON object string and
		// carried as extraValue.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Build.MANUFACTURER", Build.MANUFACTURER);
		hm.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
		hm.put("Build.MODEL", Build.MODEL);
		PayInfoForTestGameServer testServerInfo = new PayInfoForTestGameServer(
				payInfo, new JSONObject(hm).toString());
		String receiptCodeStr = null;
		try {
			String uriStr = "http://iap-gameapi.example/api/PaymentReceiver";
			receiptCodeStr = HttpHelper.processNetworkTask(uriStr,
					new Gson().toJson(testServerInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receiptCodeStr;
	}

	/**
	 * body 가 null 이면 GET, 아니면 JSON 본문으로 POST 요청을 보낸다.
	 * 
	 * @param uri
	 * @param body
	 * @return HTTP 200 인 경우 응답 본문, 그 외에는 null
	 * @throws Exception 
	 */
	public static String processNetworkTask(String uri, final String body) throws Exception {
		CLog.d(tag, "URI=" + uri + ", Body=" + body);

		HttpClient httpclient;
		HttpUriRequest request;
		HttpResponse response = null;

		// default params
		String responseStr = null;
		// Both timeouts are in milliseconds: 10 * 1000 gives 10 seconds for connecting and 10
		// seconds for each socket read.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				PayContants.NETWORK_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params,
				PayContants.NETWORK_READ_TIMEOUT);

		httpclient = new DefaultHttpClient(params);

		// assign to request
		if (body == null) {
			request = new HttpGet(uri);
		} else {
			request = new HttpPost(uri);

			StringEntity se = null;
			try {
				se = new StringEntity(body, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			((HttpPost) request).setEntity(se);
		}

		try {
			response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();

				// The body is read here, before the finally block shuts down the connection
				// manager and closes the connection. A null entity leaves the result null.
				if (responseEntity != null) {
					responseStr = EntityUtils.toString(responseEntity);
					responseEntity.consumeContent();
				}
				CLog.d(tag, "HttpStatus.SC_OK," + responseStr);
			} else {
				CLog.d(tag, "HttpStatusCode=" + statusCode);
			}

		} catch (RuntimeException e) {
			// Runtime failures abort the request before being rethrown. Other exceptions are
			// printed and rethrown, so the caller must handle them.
			request.abort();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A new client is built per call and is shut down here on success or failure, so no
			// connection outlives the call.
			httpclient.getConnectionManager().shutdown();
		}
		return responseStr;
	}
}
