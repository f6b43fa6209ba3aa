/*
 * Loads one banner image off the UI thread and hands it to an ImageView, a Handler, or both.
 * doInBackground first asks the ImageHardCache singleton for the URL and falls back to an HTTP
 * download, which also saves the result to that cache on a separate thread. onPostExecute picks a
 * delivery path from which of handler and iv were given, reporting a null bitmap to the handler as
 * code -100.
 */
package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galtevel.core.common.CLog;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class DownloadBitmap extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private Handler handler;
    private Context context;
    private ImageView iv;

    /**
     * Set only by the five-argument constructor; when true, downloadBitmap scales the decoded
     * image to mPhoneWidth pixels wide, keeping the aspect ratio.
     */
    private boolean mScaleFlag = false;
    private int mPhoneWidth;

    public DownloadBitmap(Context context, String url) {
    	this.url = url;
        this.context = context;
    }

    public DownloadBitmap(Context context, String url, Handler handler) {
    	this.url = url;
    	this.handler = handler;
        this.context = context;
    }

    public DownloadBitmap(Context context, String url, Handler handler, ImageView iv) {
    	this.url = url;
    	this.handler = handler;
    	this.context = context;
    	this.iv = iv;
    }

    public DownloadBitmap(Context context, String url, Handler handler, boolean isScale, int width) {
        this.url = url;
        this.handler = handler;
        this.context = context;
        mScaleFlag = isScale;
        mPhoneWidth = width;
    }

    public DownloadBitmap(Context context, String url, ImageView iv) {
    	this.url = url;
    	this.iv = iv;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        CLog.i("ABanner", "");

        Bitmap bitmap;

        // A cache entry whose file no longer decodes (getCacheFile returns null) is dropped and
        // the image downloaded again, so a damaged or deleted file is replaced on the next load.
        if (ImageHardCache.getInstance(context).isExisting(url)) {
            bitmap = ImageHardCache.getInstance(context).getCacheFile(url);
            if (bitmap == null) {
                CLog.i("ABanner", "Image delete and downloading..");
                ImageHardCache.getInstance(context).deleteCacheFile(url);
                bitmap = downloadBitmap(url);
            } else {
                CLog.i("ABanner", "Image Caching..");
            }
        } else {
            CLog.i("ABanner", "Image Downloading..");
            bitmap = downloadBitmap(url);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (isCancelled()) bitmap = null;

        // Without a handler the bitmap only goes to iv, if both exist and the bitmap has not been
        // recycled; nothing is reported on failure.
        if (handler == null) {
            if (bitmap != null && !bitmap.isRecycled() && iv != null)
                iv.setImageBitmap(bitmap);
        } else if(bitmap == null) {
    		if(handler != null) {
    			// Code -100 tells the handler the load failed or was cancelled.
    			Message msg = new Message();
    			msg.what = -100;
    			handler.sendMessage(msg);
    		}
    	} else if( iv == null ) {
    		// With a handler but no ImageView, the bitmap itself travels in msg.obj.
    		Message msg = new Message();
			msg.obj=bitmap;
			handler.sendMessage(msg);
    	} else {
    		if(!bitmap.isRecycled())
    			iv.setImageBitmap(bitmap);
    		// Here the image is already on iv, so the message is empty (what 0) and only signals
    		// completion.
    		Message msg = new Message();
    		handler.sendMessage(msg);
    	}
    }

    /**
     * Downloads and decodes the image, returning null on a non-200 status, an I/O error or
     * OutOfMemoryError; being synchronized, calls on one task instance never overlap.
     */
    private synchronized Bitmap downloadBitmap(String strImageURL) {

        CLog.i("ABanner", "start download");

        HttpClient client = new DefaultHttpClient();
        ClientConnectionManager clientConnectionmanager = client.getConnectionManager();
        HttpParams params = client.getParams();
        // The first client is used only for its params and scheme registry, which seed a client
        // built on ThreadSafeClientConnManager; both managers are shut down in the outer finally.
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, clientConnectionmanager.getSchemeRegistry()), params);
        final HttpGet getRequest = new HttpGet(strImageURL);

        try {
            HttpResponse response = client.execute(getRequest);

            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream inputStream = null;
                try {
                    // This first stream is never read; it is only closed and its entity consumed
                    // in the finally below.
                    inputStream = entity.getContent();
                    final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                    bitmapOptions.inPurgeable = true;
                    bitmapOptions.inDither = true;

                    // The image is requested a second time and decoded from that response.
                    response = client.execute(getRequest);

                    final int nRetryStatusCode = response.getStatusLine().getStatusCode();
                    if (nRetryStatusCode != HttpStatus.SC_OK) {
                        return null;
                    }

                    HttpEntity reEntity = response.getEntity();

                    if (reEntity != null) {
                        InputStream reInputStream = null;
                        try {
                            reInputStream = reEntity.getContent();
                            Bitmap bm;

                            if(!mScaleFlag) {
                                bm = BitmapFactory.decodeStream(new FlushedInputStream(reInputStream), null, bitmapOptions);
                            }
                            else {
                                mScaleFlag = false;

                                Bitmap tmp = BitmapFactory.decodeStream(new FlushedInputStream(reInputStream), null, bitmapOptions);
                                // Height keeps the aspect ratio in integer arithmetic: a 480x240
                                // image with mPhoneWidth 720 gives 240*720/480 = 360, and
                                // multiplying first avoids losing precision to an early truncating
                                // division.
                                int resizeHeight = tmp.getHeight() * mPhoneWidth / tmp.getWidth();

                                bm = Bitmap.createScaledBitmap(tmp, mPhoneWidth, resizeHeight, true);
                                // createScaledBitmap can return the source itself when the size
                                // already matches, so tmp is recycled only when it is a separate
                                // bitmap.
                                if(tmp != bm) {
                                    tmp.recycle();
                                    tmp = null;
                                }
                            }

                            final Bitmap imgBitmap = bm;
                            // Saving runs on its own thread so compressing and writing the file
                            // does not delay returning the bitmap.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageHardCache.getInstance(context).saveCacheFile(url, imgBitmap);
                                }
                            }).start();

                            return bm;
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            System.gc();
                            System.gc();
                            System.gc();
                            System.gc();
                        } finally {
                            if (reInputStream != null) {
                                reInputStream.close();
                                reInputStream = null;
                            }
                            reEntity.consumeContent();
                        }
                        return null;
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    entity.consumeContent();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clientConnectionmanager.shutdown();
            if (client != null) {
                client.getConnectionManager().shutdown();
                client = null;
            }
        }

        CLog.i("ABanner", "end download");

        return null;
    }

    /**
     * Wraps the network stream handed to BitmapFactory so its skip calls advance the full
     * requested count unless the stream ends.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream in) {
            super(in);
        }

        @Override
        public long skip(long n) throws IOException {
            // The wrapped stream may skip fewer bytes than asked, so skip repeats; when it skips
            // none, one byte is read to force progress and -1 ends the loop early. With n = 10,
            // skips of 4, then 0, then 5 give 4, a read byte for 5, then 10.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) break;
                    bytesSkipped = 1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
