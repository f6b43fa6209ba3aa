/*
 * Fetches one URL as text off the main thread and hands the result to a subclass. onPreExecute
 * shows a shared progress dialog, and doInBackground performs a GET that returns the body only for
 * HTTP 200. onPostExecute then calls onSuccess with the body, or onFailure when it is null, and
 * dismisses the dialog. Only params[0] is read.
 */
package com.galtevel.ingamesp.agree;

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
     * Values are in seconds and are multiplied by 1000 because HttpConnectionParams takes
     * milliseconds, so each limit is 10000 ms.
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
    protected String doInBackground(String... params) {

        String result = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), ConnTimeOut * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), ReadTimeOut * 1000);
        HttpResponse httpResponse = null;


        try {
            HttpGet get = new HttpGet(params[0]);

            httpResponse = client.execute(get);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            CLog.e("", "statusCode " + statusCode);
            // Any status other than 200 leaves result null, which onPostExecute reports as a
            // failure.
            if (statusCode == HttpStatus.SC_OK) {
                CLog.e("", "SC_OK");
                if (httpResponse != null) {
                    InputStream in = httpResponse.getEntity().getContent();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] byteBuffer = new byte[1024];

                    while(true)
                    {
                        int nLength = in.read(byteBuffer, 0, byteBuffer.length);
                        if (nLength == -1)
                        {
                            byte[] byteData = baos.toByteArray();
                            // The bytes are decoded with the platform default charset, whatever
                            // charset the response declares.
                            result = new String(byteData);
                            return result;
                        }
                        baos.write(byteBuffer, 0, nLength);
                    }



                }

            } else {
                CLog.e("", "SC_FAIL");
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Timeouts, I/O errors and malformed URLs all end here as null, which leads to
            // onFailure.
            return null;
        } finally {
            // Runs on every exit, including the early return inside the read loop, and releases
            // the client's connections.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        // A 200 response with an empty body yields an empty, non-null string and so counts as
        // success.
        if (data == null)
            onFailure();
        else
            onSuccess(data);
        SingleTon.getInstance().dismissProgressDialog();
    }

    public abstract void onSuccess(String data);

    public abstract void onFailure();
}
