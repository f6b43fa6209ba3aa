/*
 * Sends usage events to a log endpoint: each send call wraps one or more Content records in a
 * LogData envelope with platform, game, market, device, carrier and language fields. It serializes
 * the envelope to JSON with Gson and posts it from a new background thread. The JSON keys are the
 * Java field names, so renaming a field changes the payload. Failures are only printed; callers
 * get no result and no retry.
 */
package com.galtevel.core.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class LogSender {

	/**
	 * Gson also writes the final OsType field, so every payload carries the Android OS code.
	 */
	static class LogData {
		final int OsType = OSType.ANDROID;
		int PlatformId;
		int GameId;
		int MarketId;
		String DeviceId;
		String LanguageCode;
		String Mcnc;
		Content[] Contents;
	}

	public static class Content {
		int ServiceType;
		int ContentsId;
		int EventType;
		String ClientDate;
		String UserKey;

		public Content(int serviceType, int contentsId, int eventType,
				String clientDate, String userKey) {
			super();
			ServiceType = serviceType;
			ContentsId = contentsId;
			EventType = eventType;
			ClientDate = clientDate;
			// A null user key becomes an empty string, so the field still appears in the JSON.
			UserKey = userKey == null ? "" : userKey;
		}
	}

	public interface EventType {
		int IMP = 2; // Impresstion
		int CLICK = 3; // Click
	}

	public interface ServiceType {
		int FULL_BANNER = 1; // 프로모션배너
		int EXIT_POPUP = 3; // 종료팝업
		int FLOATING_MENU = 4; // 플로팅버튼
	}

	interface OSType {
		int IOS = 1;
		int ANDROID = 2;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getUTC9Date() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));// UTC
		Calendar cal = Calendar.getInstance();// HH:24시간
		cal.setTime(new Date());
		cal.add(Calendar.HOUR, 9);
		return sdf.format(cal.getTime());
	}

	/**
	 * Created from the first context passed to send and reused for every later call.
	 */
	private static StatusUtils utils;

	public static void send(Context context, int serviceType, int contentsId, int eventType){
		// Stamps the event with the current UTC+9 time and the user key from CoreConstants.
		send(context, new Content(serviceType, contentsId, eventType, getUTC9Date(), CoreConstants.USER_KEY));
	}

	public static void send(Context context, ArrayList<Content> list) {
		send(context, list.toArray(new Content[list.size()]));
	}

	public static void send(Context context, Content... contents) {
		// Nothing is sent for a null or empty batch.
		if (contents == null || contents.length == 0) 
			return;

		if (utils == null) utils = new StatusUtils(context);
			
		LogData logData = new LogData();
		logData.PlatformId = CoreConstants.PLATFORM_ID;
		logData.GameId = CoreConstants.GAME_ID;
		logData.MarketId = CoreConstants.MARKET_ID;
		logData.DeviceId = utils.getDeviceID();
		logData.Mcnc = utils.getCarrierCode();
		logData.LanguageCode = Common.getLanguageName(context);
		logData.Contents = contents;
			
		Gson gson = new Gson();
		final String sendMsg = gson.toJson(logData);
		CLog.d("", sendMsg);

		// The post runs off the calling thread because Android does not allow network access on
		// the main thread; send returns before the request finishes.
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					processNetworkTask(CoreConstants.BaseURL.COMMON_LOG_URL, sendMsg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}

	private static String processNetworkTask(String mURL, String msg) throws Exception {
		String responseStr = null;

		HttpParams httpClientParams = new BasicHttpParams(); 
		// Ten seconds each for connecting and for waiting on response data.
		HttpConnectionParams.setConnectionTimeout(httpClientParams, 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpClientParams, 10 * 1000);
		// A new client is made per call; the finally block shuts its connection manager down so no
		// connection outlives the request.
		HttpClient client = new DefaultHttpClient(httpClientParams);
		
		HttpUriRequest request = new HttpPost(mURL);
		
		StringEntity se = null;
		try {
			se = new StringEntity( msg);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		((HttpPost)request).setEntity(se);
		
		
		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
		
			// Only a 200 response has its body read; any other status code is logged and the
			// method returns null.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity != null) {
					responseStr = EntityUtils.toString(responseEntity);
					responseEntity.consumeContent();
				}
				CLog.d("", "HttpStatus.SC_OK," + responseStr);
				
			} else {
				CLog.d("", "HttpStatusCode="+ statusCode);
			}
		} catch (RuntimeException e) {
			// Aborting releases the connection before the runtime exception is rethrown.
			request.abort();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return responseStr;
	}

}
