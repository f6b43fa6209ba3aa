/*
 * Fetches one URL as text with an HTTP GET on a background thread and reports the outcome on the
 * UI thread through two abstract callbacks. Before the request it calls showProgressDialog on the
 * SingleTon instance. doInBackground returns the body or null. onPostExecute turns null into
 * onFailure and anything else into onSuccess, then calls dismissProgressDialog.
 */
package com.galtevel.auth.agree;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.SingleTon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public abstract class DownloadAsynTask extends AsyncTask<String, Void, String> {
	/**
	 * Both timeouts are in seconds and are multiplied by 1000, giving 10000 ms to connect and
	 * 10000 ms for each socket read.
	 */
	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;

	private Context mContext;

	public DownloadAsynTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		SingleTon.getInstance().showProgressDialog(mContext, "Loading...");
	}

	@Override
	protected String doInBackground(String... urls) {
		String result = null;

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), ConnTimeOut * 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), ReadTimeOut * 1000);

		try {
			// Only the first URL passed to execute is fetched.
			HttpGet get = new HttpGet(urls[0]);
			HttpResponse httpResponse = client.execute(get);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			CLog.e("", "statusCode " + statusCode);			
			// Any status other than 200 leaves result null, so the caller gets onFailure; a 200
			// with an empty body yields "" and onSuccess.
			if(statusCode == HttpStatus.SC_OK) {
				CLog.e("", "SC_OK");
				if (httpResponse != null) {
					InputStream in = httpResponse.getEntity().getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024];
					byte[] byteData = null;
					int nLength =0;
					while((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1) {
						baos.write(byteBuffer, 0, nLength);
					}
					byteData = baos.toByteArray();
					// The bytes are decoded with the platform default charset.
					result = new String(byteData);
				}
			} else {
				CLog.e("", "SC_FAIL");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return from the catch.
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result == null) {
			onFailure();
		} else {
			onSuccess(result);
		}

		SingleTon.getInstance().dismissProgressDialog();
	}

	
	abstract public void onSuccess(String result);

	abstract public void onFailure();
}
