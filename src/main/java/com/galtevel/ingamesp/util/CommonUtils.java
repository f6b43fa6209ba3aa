/*
 * Static helpers that load bitmaps and text from assets, URLs and local files, resize bitmaps,
 * download files, send HTTP requests through Apache HttpClient, and measure the screen. The
 * loaders report failure by returning null or false and do not throw, but sendMsgToServer logs and
 * rethrows. getDisplaySize works out whether the navigation bar is hidden through isUnity,
 * getUnityPlayerView, findUnityPlayerView and isHideNavigation. It stores its first result in
 * displayPoint, which later calls reuse.
 */
package com.galtevel.ingamesp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galtevel.core.common.CLog;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class CommonUtils {


    /**
     * Filled by the first getDisplaySize call and never cleared here. Every later call returns the
     * same Point, whatever activity it is given.
     */
    private static Point displayPoint = null;

    private CommonUtils() {
    }

    /**
     * Asset에서 Bitmap 데이터를 읽어온다.
     */
    public static Bitmap getBitmapFromAsset(AssetManager mgr, String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mgr.open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException e) {
            // Only a failure to open or read the asset lands here. Data that cannot be decoded
            // makes decodeStream return null on its own.
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Asset에서 Bitmap 데이터를 읽어온다.
     */
    public static Bitmap getBitmapFromAsset(AssetManager mgr, String path, int resizeWidth, int resizeHeight) {
        // Reuses the plain loader, so a missing asset gives null and no scaling is tried.
        Bitmap tmpBitmap = getBitmapFromAsset(mgr, path);
        Bitmap bitmap = null;

        if (tmpBitmap != null) {
            try {
                bitmap = Bitmap.createScaledBitmap(tmpBitmap, resizeWidth, resizeHeight, true);
            } finally {
                // createScaledBitmap may hand back the source itself
                if (tmpBitmap != bitmap) {
                    // If createScaledBitmap throws, bitmap is still null, so the source is
                    // recycled before the exception goes on to the caller.
                    tmpBitmap.recycle();
                }
            }
        }
        return bitmap;
    }

    /**
     * Asset 파일로 저장된 text 데이터를 읽어온다.
     */
    public static String getTextFromAsset(AssetManager mgr, String path) {
        BufferedReader br = null;
        final StringBuilder sb = new StringBuilder();
        // Lines are joined with the platform separator, with none at the end. For example,
        // "a\r\nb\n" reads as "a" and "b" and comes back as "a" + separator + "b".
        final String seperator = System.getProperty("line.separator");

        try {
            br = new BufferedReader(new InputStreamReader(mgr.open(path)));
            String line = br.readLine();
            // An empty asset gives an empty string. On an IOException, the text read so far is
            // returned.
            if (line != null) {
                sb.append(line);
                for (; ; ) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(seperator).append(line);
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                }
            }
        }

        CLog.d("", sb.toString());
        return sb.toString();
    }

    /**
     * URL로부터 Bitmap 데이터를 읽어온다.
     */
    public static Bitmap getBitmapFromURL(String url) {
        Bitmap retBitmap = null;
        HttpURLConnection connection = null;
        try {
            final URL imgUrl = new URL(url);
            connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The response code is not checked. An error status makes getInputStream throw, and
            // the catch turns that into null.
            retBitmap = BitmapFactory.decodeStream(connection.getInputStream());
        } catch (final Exception e) {
            e.printStackTrace();
            retBitmap = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return retBitmap;
    }

    /**
     * Local File Path로부터 Bitmap 데이터를 읽어온다.
     */
    public static Bitmap getBitmapFromFile(String url) {
        // BitmapFactory returns null when the path cannot be read or decoded.
        return BitmapFactory.decodeFile(url);
    }

    /**
     * 기존 이미지 크기를 변경하여 새로운 이미지를 생성한다.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap resizeBitmap = null;
        if (bitmap != null) {
            try {
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The caller's bitmap is recycled whenever a different instance is produced, even
                // when scaling throws and null is returned. Callers must not use the argument
                // afterwards unless it was returned.
                if (bitmap != resizeBitmap) {
                    bitmap.recycle();
                }
            }
        }
        return resizeBitmap;
    }

    /**
     * URL로 부터 파일을 다운로드 진행함. 실패하면 false를 리턴
     */
    public static boolean download(String fileUrl, File outputFile) {

        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        try {
            URL imgUrl = new URL(fileUrl);
            connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream is = connection.getInputStream();
            fos = new FileOutputStream(outputFile);
            // Copies in 1 KB chunks and flushes after each write.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            // The finally block still closes the stream and disconnects before true is returned.
            // On failure, outputFile is left as it is.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int roundInt(float data) {
        // Rounds half up for non-negative input: 2.5 gives 3 and 2.4 gives 2. Casting truncates
        // toward zero, so -2.6 becomes -2.1 and then -2.
        return (int) (data + 0.5F);
    }

    /**
     * Sends a GET when param is null, or a POST whose body is param with the given content type.
     * The extra headers go on either kind of request. The timeout is 10 seconds for both
     * connecting and reading. Returns the body only for status 200 and null for any other status.
     * Exceptions are logged and rethrown, so callers must catch.
     */
    public static String sendMsgToServer(final String url, final String param, String contentType, BasicHeader... headers) throws Exception {
        String responseStr = null;
        HttpParams cparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(cparams, 10000);
        HttpConnectionParams.setSoTimeout(cparams, 10000);

        final HttpClient client = new DefaultHttpClient(cparams);
        HttpUriRequest httpReq = null;
        if (param == null) {
            httpReq = new HttpGet(url);
        } else {
            CLog.d("", param);
            // Post방식으로 보낼때
            httpReq = new HttpPost(url);
            StringEntity se = null;
            try {
                se = new StringEntity(param);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            se.setContentType(new BasicHeader("Content-Type", contentType));
            ((HttpPost) httpReq).setEntity(se);
        }
        // The varargs array is empty when no headers are given, so the loop adds nothing.
        if (headers != null) {
            for (BasicHeader h : headers) {
                httpReq.addHeader(h);
            }
        }

        try {
            HttpResponse response = client.execute(httpReq);
            final int httpStatus = response.getStatusLine().getStatusCode();

            if (httpStatus == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    responseStr = EntityUtils.toString(resEntity);
                    // Reading the entity fully and then consuming it lets the connection be
                    // released before shutdown.
                    resEntity.consumeContent();
                }
                CLog.d("", "HttpStatus.SC_OK," + responseStr);
            } else {
                CLog.d("", "HttpStatusCode=" + httpStatus);
            }

        } catch (final RuntimeException re) {
            // Aborting frees the request's connection before the runtime exception is rethrown.
            httpReq.abort();
            throw re;
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (final Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and on failure. Each call builds its own client, so nothing is
            // shared between requests.
            ClientConnectionManager conn = client.getConnectionManager();
            conn.shutdown();
        }

        return responseStr;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getDisplaySize(Activity activity) {
        // Only the first call measures, and later calls return the cached Point.
        if (displayPoint == null) {
            Window window = activity.getWindow();
            WindowManager wm = window.getWindowManager();
            Display display = wm.getDefaultDisplay();
            int width = 0;
            int height = 0;

            // On Honeycomb and later, the Unity player view's flags are checked first when Unity
            // classes are present. If that view is missing or shows the navigation bar, the decor
            // view is checked instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                boolean isHideNaighation = false;
                if (isUnity()) {
                    isHideNaighation = isHideNavigation(getUnityPlayerView(activity));
                    CLog.d("", "UnityPlayer  HideNavigation");
                }
                if (!isHideNaighation) {
                    isHideNaighation = isHideNavigation(window.getDecorView());
                    CLog.d("", "DecorView  HideNavigation");
                }

                // Only on KitKat and later, with navigation hidden, is the real display size used,
                // which includes the navigation bar's area. Other cases use getWidth/getHeight,
                // which leave out system decoration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (isHideNaighation) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getRealMetrics(metrics);

                        width = metrics.widthPixels;
                        height = metrics.heightPixels;
                        CLog.d("", "DisplayRealSize :" + width + "," + height);
                    } else {
                        width = display.getWidth();
                        height = display.getHeight();
                    }
                } else {
                    width = display.getWidth();
                    height = display.getHeight();
                }
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }
            CLog.d("", "DisplaySize :" + width + "," + height);
            displayPoint = new Point(width, height);

        }
        return displayPoint;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isHideNavigation(View view) {
        if (view == null) {
            return false;
        }
        int flag = view.getSystemUiVisibility();
        // Bitmask test: true only when the hide-navigation bit is set on the view's current system
        // UI flags.
        return (flag & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Compares each running process name with targetPackage by exact match, so a process such as
     * "pkg:remote" does not count. Unlike the rest of the class, this is an instance method.
     */
    public boolean isRunningApplication(Context context, String targetPackage) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pInfo : list) {
            if (pInfo.processName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigation Bar를 Hide할 경우 Immersive Mode 로 만든다.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmersiveMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lays content out under the system bars and hides both the navigation and status
            // bars. The sticky immersive flag lets a swipe show them briefly without clearing the
            // flags.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }


    public static boolean isUnity() {
        try {
            // Looks up the class by name, so the answer depends only on whether it is on the
            // classpath.
            Class.forName("com.unity3d.player.UnityPlayer");
            Log.d("", "UnityProject");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    private static View getUnityPlayerView(Activity activity) {
        // The search starts at the activity's content root.
        View view = activity.findViewById(android.R.id.content);
        return findUnityPlayerView(view);
    }

    private static View findUnityPlayerView(View view) {
        View ret = null;
        // Depth-first search in child order that returns the first match found, or null if no view
        // in the tree is a UnityPlayer.
        if (view instanceof UnityPlayer) {
            ret = view;
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View tmpView = findUnityPlayerView(vg.getChildAt(i));
                if (tmpView != null) {
                    ret = tmpView;
                    break;
                }
            }
        }
        return ret;
    }
}
