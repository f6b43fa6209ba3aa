/*
 * Builds JSON request bodies for a promotion banner server, posts them in the background, and
 * turns the info reply into a list of promotion items. Each request method sets the shared
 * requestType and mListener fields. It then fills a JSONObject with game, market, device and IGSP
 * values and hands it, with a second object holding the endpoint URL, to a new AsyncJson task. The
 * task posts on a worker thread, then onPostExecute on the main thread reads requestType and
 * mListener to pick the callback. Only info requests reach onSuccess, after
 * getApiResultFromStrResponse parses the body. Because both fields belong to the instance and are
 * read when the task finishes, starting another request on the same instance before the first
 * completes changes how the first is reported.
 */
package com.galtevel.ingamesp.banner.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.ingamesp.GaltevelInGameSP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClientUtils
{
	/**
	 * Status values stored in RequestResult.result and passed to onFailure; 901 is the local code
	 * reported when building a request throws.
	 */
	private static final int RESULT_OK = 200;
	private static final int RESULT_BAD_REQUEST = 400;
	private static final int RESULT_NOT_FOUND = 404;
	private static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	private static final int RESULT_ERROR = 900;
	private static final int RESULT_JSON_ERROR = 901;
	
	private static final int ConnTimeOut = 10; 	// seconds
	private static final int ReadTimeOut = 10; 	// seconds

	// API REQUEST TYPE
	public static int REQUEST_PROMOTION_INFO = 0X65;
	public static int REQUEST_PROMOTION_VIEW = 0X66;
	public static int REQUEST_PROMOTION_CLICK = 0X67;
	public static int REQUEST_BANNER_PROMOTION_CLICK = 0X68;
		
	/**
	 * Type of the most recent request started on this instance; -1 until one is made, and read by
	 * onPostExecute to choose the callback.
	 */
	private int requestType = -1;
	
	// CallBack Listener
	private PromotionListener mListener = null;
	
	/**
	 * Starts an info request whose outcome reaches p_listener: onSuccess when the parsed reply
	 * holds at least one promotion item, onFailure otherwise. The method returns as soon as the
	 * task is queued.
	 */
	public void requestPromotionInfo( Context p_context, 
														PromotionListener p_listener, 
														String p_userKey, String p_bannerCode, 
														String p_bannerType, String p_imageType, 
														int p_gameID, int p_platformID, int p_marketID) {
		this.requestType		= REQUEST_PROMOTION_INFO;
		this.mListener			= p_listener;
		
		JSONObject jsonObj 		= new JSONObject();
		JSONObject urlObj		= new JSONObject();

		try {
			String url = CoreConstants.BaseURL.BANNER_URL + "/Promotion/Info";
			
			urlObj.put("url", url);
			
			StatusUtils sUtil = new StatusUtils( p_context );

			jsonObj.put( "GID", 							String.valueOf(p_gameID) );
			// A non-empty banner code replaces p_bannerType with its second underscore-separated
			// part, e.g. "main_TOP_1" gives "TOP"; a code without an underscore throws inside the
			// inner try, which is swallowed so the passed p_bannerType is kept.
			if(p_bannerCode != null && !"".equals(p_bannerCode)){
				try{
					p_bannerType = p_bannerCode.split("_")[1];
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			jsonObj.put( "BT", 								p_bannerType );
			jsonObj.put( "IT", 								p_imageType );
			jsonObj.put( "MID", 							String.valueOf(p_marketID) );
			jsonObj.put( "UK", 							p_userKey );
			jsonObj.put( "PFID", 							String.valueOf(p_platformID) );
			jsonObj.put( "DID", 							sUtil.getDeviceID() );
			jsonObj.put( "UID", 							Utils.getInstance().getUUID( p_context ) );
			jsonObj.put( "MF", 							sUtil.getManufacturer() );
			jsonObj.put( "M", 								sUtil.getModel() );
			jsonObj.put( "OS", 							"Android" );
			jsonObj.put( "OSV", 							sUtil.getOSVersion() );
			
			// 추가 정보
			jsonObj.put("Mcnc", 						sUtil.getCarrierCode());
			jsonObj.put("Ln", 							sUtil.getLanguageName());

			// IGSP 추가정보
			jsonObj.put( "worldCode",					CoreConstants.WorldCode );
			jsonObj.put( "serverCode", 				CoreConstants.ServerCode );
			jsonObj.put( "charKey", 						CoreConstants.CharKey );
			
			CLog.d("", jsonObj.toString());
			
			// Argument order matters: AsyncJson reads the body from index 0 and the URL from index
			// 1.
			AsyncJson at = new AsyncJson();
			at.execute( jsonObj, urlObj );

		} catch (Exception e) {
			// A failure while building the JSON is reported once as 901 with the exception text,
			// and no task is started.
			e.printStackTrace();
			if (mListener != null)
				mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
		}

	}	

	/**
	 * Sends a click event for one promotion. The listener is cleared, so no callback hears about
	 * this request, and onPostExecute ignores a 200 reply for this type.
	 */
	public void requestPromotionClick( Context p_context,
											String p_userKey, String p_bannerType, 
											int p_gameID, int p_platformID, int p_marketID, 
											String p_promotionURL, int  p_promotionID ) {

		this.requestType = REQUEST_PROMOTION_CLICK;
		this.mListener = null;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();

		try {
			String url;
			url = CoreConstants.BaseURL.BANNER_URL + "/Promotion/Click";
			
			urlObj.put("url", url);
			
			StatusUtils sUtil = new StatusUtils( p_context );

			jsonObj.put( "GID", 						String.valueOf(p_gameID) );
			jsonObj.put( "BT", 						p_bannerType );
			jsonObj.put( "MID", 						String.valueOf(p_marketID) );
			jsonObj.put( "UK", 						p_userKey );
			jsonObj.put( "PFID", 						String.valueOf(p_platformID) );
			jsonObj.put( "DID",	 						sUtil.getDeviceID() );
			jsonObj.put( "UID",	 						Utils.getInstance().getUUID( p_context ) );
			jsonObj.put( "MF", 						sUtil.getManufacturer() );
			jsonObj.put( "M", 							sUtil.getModel() );
			jsonObj.put( "OS", 						"Android" );
			jsonObj.put( "OSV", 						sUtil.getOSVersion() );
			// Click and view bodies add the promotion link and id to the device fields; the id is
			// sent as a decimal string.
			jsonObj.put( "PL", 						p_promotionURL );
			jsonObj.put( "PID", 						String.valueOf(p_promotionID) );

			// 추가 정보
			jsonObj.put("Mcnc", 						sUtil.getCarrierCode());
			jsonObj.put("Ln", 							sUtil.getLanguageName());
			
			// IGSP 추가정보
			jsonObj.put("worldCode",					CoreConstants.WorldCode);
			jsonObj.put("serverCode", 					CoreConstants.ServerCode);
			jsonObj.put("charKey", 					CoreConstants.CharKey);
			
			CLog.d("", jsonObj.toString());
			
			AsyncJson at = new AsyncJson();
			at.execute( jsonObj, urlObj );

		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
		}
		
	}
	
	/**
	 * Sends a view event to /Promotion/View with the same body as a click; like the click, it
	 * reports nothing back.
	 */
	public void requestPromotionView( Context p_context,
														String p_userKey, String p_bannerType, 
														int p_gameID, int p_platformID, int p_marketID, 
														String p_promotionURL, int p_promotionID ) {

		this.requestType = REQUEST_PROMOTION_VIEW;
		this.mListener = null;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();

		try {
			String url = CoreConstants.BaseURL.BANNER_URL + "/Promotion/View";
			
			urlObj.put("url", url);
			
			StatusUtils sUtil = new StatusUtils( p_context );

			jsonObj.put( "GID", 						String.valueOf(p_gameID) );
			jsonObj.put( "BT", 						p_bannerType );
			jsonObj.put( "MID", 						String.valueOf(p_marketID) );
			jsonObj.put( "UK", 						p_userKey );
			jsonObj.put( "PFID", 						String.valueOf(p_platformID) );
			jsonObj.put( "DID",							sUtil.getDeviceID() );
			jsonObj.put( "UID",							Utils.getInstance().getUUID( p_context ) );
			jsonObj.put( "MF", 						sUtil.getManufacturer() );
			jsonObj.put( "M", 							sUtil.getModel() );
			jsonObj.put( "OS", 						"Android" );
			jsonObj.put( "OSV", 						sUtil.getOSVersion() );
			jsonObj.put( "PL", 						p_promotionURL );
			jsonObj.put( "PID", 						String.valueOf(p_promotionID) );
			
			// 추가 정보
			jsonObj.put("Mcnc", 						sUtil.getCarrierCode());
			jsonObj.put("Ln", 							sUtil.getLanguageName());
			
			// IGSP 추가정보
			jsonObj.put("worldCode",					CoreConstants.WorldCode);
			jsonObj.put("serverCode", 					CoreConstants.ServerCode);
			jsonObj.put("charKey", 					CoreConstants.CharKey);
			
			CLog.d("", jsonObj.toString());
			
			AsyncJson at = new AsyncJson();
			at.execute( jsonObj, urlObj );

		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
		}
		
	}
	
	/**
	 * Reports a view for several promotions on the same endpoint, under the single-view type;
	 * links and ids go as the MPL and MPID strings exactly as passed, with no PL or PID keys.
	 */
	public void requestPromotionMultiView( Context p_context,
												String p_userKey, String p_bannerType, 
												int p_gameID, int p_platformID, int p_marketID, 
												String p_multiPromotionURL, String p_multiPromotionID )
	{
		this.requestType = REQUEST_PROMOTION_VIEW;
		this.mListener = null;
		
		JSONObject jsonObj = new JSONObject();
		JSONObject urlObj = new JSONObject();

		try
		{
			String url = CoreConstants.BaseURL.BANNER_URL + "/Promotion/View";
			
			urlObj.put("url", url);
			
			StatusUtils sUtil = new StatusUtils( p_context );

			jsonObj.put( "GID", 						String.valueOf(p_gameID) );
			jsonObj.put( "BT", 						p_bannerType );
			jsonObj.put( "MID", 						String.valueOf(p_marketID) );
			jsonObj.put( "UK", 						p_userKey );
			jsonObj.put( "PFID", 						String.valueOf(p_platformID) );
			jsonObj.put( "DID",							sUtil.getDeviceID() );
			jsonObj.put( "UID",							Utils.getInstance().getUUID( p_context ) );
			jsonObj.put( "MF", 						sUtil.getManufacturer() );
			jsonObj.put( "M", 							sUtil.getModel() );
			jsonObj.put( "OS", 						"Android" );
			jsonObj.put( "OSV", 						sUtil.getOSVersion() );
			jsonObj.put( "MPL", 						p_multiPromotionURL );
			jsonObj.put( "MPID", 						p_multiPromotionID );
			
			// 추가 정보
			jsonObj.put("Mcnc", 						sUtil.getCarrierCode());
			jsonObj.put("Ln", 							sUtil.getLanguageName());
			
			// IGSP 추가정보
			jsonObj.put("worldCode",					CoreConstants.WorldCode);
			jsonObj.put("serverCode", 					CoreConstants.ServerCode);
			jsonObj.put("charKey", 					CoreConstants.CharKey);
			
			CLog.d("", jsonObj.toString());
			
			AsyncJson at = new AsyncJson();
			at.execute( jsonObj, urlObj );

		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mListener != null)
				mListener.onFailure(RESULT_JSON_ERROR, e.toString(), this.requestType);
		}
		
	}
		
	/**
	 * Parses a reply body into an ApiResult and never throws: any parse error yields success
	 * false, code -1 and the exception text as type. Success and Return must both be present.
	 * Return is read as a string and parsed again as its own object. Each Data element becomes one
	 * PromotionItem, in order; a missing or null Data leaves the list empty while success keeps
	 * the server value.
	 */
	public static ApiResult getApiResultFromStrResponse( String p_strRes )
	{
		ApiResult ret = new ApiResult();
		try
		{
			JSONObject response	= new JSONObject(p_strRes);

			// Success
			if(response.has("Success"))
			{
				ret.success = response.optBoolean("Success", false);
				
				// Return
				if( response.has("Return") )
				{
					JSONObject obj	= new JSONObject( response.getString("Return") );
									
					// Code falls back to -1 both when absent and when not an integer, so -1 does
					// not tell the two apart.
					if(obj.has("Code"))
						ret.code	= obj.optInt("Code", -1);
					else
						ret.code	= -1;
					
					if(obj.has("Type"))
						ret.type	= obj.optString("Type", "");
					else
						ret.type	= "Can not find key 'Type'";
					
					if(obj.has("Data") && !obj.isNull("Data") ) 
					{
						// If an element is not an object, getJSONObject throws; items already
						// added stay in the list while success becomes false.
						JSONArray dataArray = obj.getJSONArray("Data");
						
						for (int i=0; i<dataArray.length(); i++) 
						{
							JSONObject data = dataArray.getJSONObject(i);
							
							// Keys missing from an element keep these defaults: -1 for id, repeat,
							// left time and status, empty strings for text, and 0 for image size.
							int _pid = -1;
							int _rt = -1;
							String _ed = "";
							String _in = "";
							String _iu = "";
							String _pl = "";
							int _lt = -1;
							int _s = -1;
							int _iw = 0;
							int _ih = 0;
							
							if (data.has("PID")) 
								_pid = data.optInt("PID", -1);
							
							if (data.has("RT")) 
								_rt = data.optInt("RT", -1);
						
							if (data.has("ED")) 
								_ed = data.optString("ED", "");
							
							if (data.has("IN")) 
								_in = data.optString("IN", "");
							
							if (data.has("IU")) 
								_iu = data.optString("IU", "");
							
							if (data.has("PL")) 
								_pl = data.optString("PL", "");
							
							if (data.has("LT")) 
								_lt = data.optInt("LT", -1);
							
							if (data.has("S")) 
								_s = data.optInt("S", -1);
							
							if (data.has("IW")) 
								_iw = data.optInt("IW", 0);
							
							if (data.has("IH")) 
								_ih = data.optInt("IH", 0);
														
							PromotionItem item = new PromotionItem(_pid, _rt, _ed, _in, _iu, _pl, _lt, _s, _iw, _ih);
							ret.listOfPromotionItem.add(item);
						}
					}
				}
				else
				{
					ret.success = false;
					ret.code = -1;
					ret.type = "Can not find key 'Return'";
				}
			}
			else 
			{
				// Without a Success key the reply counts as failed with type "Failed", whatever
				// else it holds.
				ret.success = false;
				ret.code = -1;
				ret.type = "Failed";
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			
			ret.success = false;
			ret.code = -1;
			ret.type = e.toString();
		}
		
		return ret;
		
	}
	
	/*
	 *  Posts jsonObj[0] as JSON to the URL stored under "url" in jsonObj[1]
	 */
	class AsyncJson extends AsyncTask<JSONObject, Void, RequestResult> {

		/**
		 * Runs on a worker thread and never throws. The result stays -1 with an empty message for
		 * any status other than 200 or 400, or -1 with the exception text if the post fails; 200
		 * and 400 carry the status and the full body.
		 */
		@Override
		protected RequestResult doInBackground(JSONObject... jsonObj) {
			RequestResult result = new RequestResult();
			HttpClient client = new DefaultHttpClient();

			try {
				
				// Both timeouts are in milliseconds: 10000 ms for connecting and 10000 ms for
				// waiting on socket data.
				int timeoutConnection = 10000;
				int timeoutSocket = 10000;
				
				HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
				HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);

				String strUrl = jsonObj[1].getString("url");
				
				HttpPost post = new HttpPost(strUrl);
				// The SDK version header is "A." followed by GaltevelInGameSP.Version.
				post.addHeader("X-SDK-Version", "A."+ GaltevelInGameSP.Version);

				StringEntity se = new StringEntity(jsonObj[0].toString() );
				se.setContentType(new BasicHeader("Content-Type",
						"application/json"));

				post.setEntity(se);

				HttpResponse httpResponse =  client.execute( post );

				int statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode == RESULT_OK && httpResponse != null) {
					InputStream in = httpResponse.getEntity().getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];

					// Reads the body in chunks of up to 1024 bytes until read returns -1, so a
					// 2500-byte body takes at least three reads before the end.
					while (true) {
						int nLength = in.read(byteBuffer, 0, byteBuffer.length);
						if (nLength == -1) {
							break;
						}
						baos.write(byteBuffer, 0, nLength);
					}
					byte[] byteData = baos.toByteArray();

					// Bytes are decoded with the platform default charset.
					String response = new String(byteData);

					CLog.e("LSG rep", response);
					
					result.result = RESULT_OK;
					result.msg = response;

				} else if (statusCode == RESULT_BAD_REQUEST && httpResponse != null) {
					InputStream in = httpResponse.getEntity().getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];

					while (true) {
						int nLength = in.read(byteBuffer, 0, byteBuffer.length);
						if (nLength == -1) {
							break;
						}
						baos.write(byteBuffer, 0, nLength);
					}
					byte[] byteData = baos.toByteArray();

					String response = new String(byteData);

					result.result = RESULT_BAD_REQUEST;
					result.msg = response;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.msg = e.toString();
			} finally {
				// Shutting down the connection manager releases the client's connections on every
				// path, including after an exception.
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		/**
		 * Runs on the main thread. Any non-200 result goes to onFailure with its status (400 or
		 * -1) and message. A 200 is acted on only for info requests: it succeeds when at least one
		 * item was parsed, regardless of the Success flag, and otherwise fails with code 200 and
		 * the raw body.
		 */
		@Override
		protected void onPostExecute(RequestResult result) {

			if( result.result != RESULT_OK )
			{
				if (mListener != null)
					mListener.onFailure(result.result, result.msg, requestType);
			}
			else
			{
				if( requestType == REQUEST_PROMOTION_INFO )
				{
					// Result is stored in ApiResult class
					ApiResult aResult = getApiResultFromStrResponse( result.msg );
					if( aResult.listOfPromotionItem.size() > 0 )
					{
						CLog.w();
						if (mListener != null)
							mListener.onSuccess(aResult, requestType);
					}
					else
					{
						CLog.w();
						if (mListener != null)
							mListener.onFailure(result.result, result.msg, requestType);
					}
				}
			}
				
		}
		
	}
	
}
