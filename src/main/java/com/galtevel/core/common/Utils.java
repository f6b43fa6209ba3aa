/*
 * Holds a lazily created singleton of device helpers. It saves four token strings in the private
 * "AcotzSSO" SharedPreferences file and loads them back with "" as the default. It also writes a
 * random UUID file into an OWB folder on external storage and can delete it. The remaining helpers
 * convert between pixels and dp, check connectivity and test permissions.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class Utils
{
    /**
     * Created on the first getInstance call. The method is synchronized, so threads calling it
     * concurrently share one instance.
     */
    private static Utils pInstance = null;

    private final String UUID_FILENAME = "owb_u.info";

    /**
     * Preference keys in the "AcotzSSO" file, each used by one save/load/remove trio.
     */
    private final String kAccessToken = "AccessToken";
    private final String kSessionToken = "SessionToken";
    private final String kExtToken = "ExtToken";
    private final String kFacebooToken ="FacebookToken";

    public static synchronized Utils getInstance()
    {
        if (pInstance == null) {
            pInstance = new Utils();
        }

        return pInstance;
    }

    /**
     * Removal writes "" instead of deleting the key. Because loading also defaults to "", a
     * removed token reads the same as one never saved.
     */
    public void removeAccessToken(Context mContext){
        setStringPref(mContext, kAccessToken, "");
    }

    public void removeSessionToken(Context mContext){
        setStringPref(mContext, kSessionToken, "");
    }

    public void removeExtToken(Context mContext){
        setStringPref(mContext, kExtToken, "");
    }

    public void removeFacebookToken(Context mContext){
        setStringPref(mContext, kFacebooToken,"");
    }

    public void saveAccessToken(Context mContext, String at){
        setStringPref(mContext, kAccessToken, at);
    }

    public void saveSessionToken(Context mContext, String st){
        setStringPref(mContext, kSessionToken, st);
    }

    public void saveExtToken(Context mContext, String et){
        setStringPref(mContext, kExtToken, et);
    }

    public void saveFacebookToken(Context mContext, String et){
        setStringPref(mContext, kFacebooToken, et);
    }

    public String loadAccessToken(Context mContext){
        return getStringPref(mContext, kAccessToken);
    }

    public String loadSessionToken(Context mContext){
        return getStringPref(mContext, kSessionToken);
    }

    public String loadExtToken(Context mContext){
        return getStringPref(mContext, kExtToken);
    }

    public String loadFacebookToken(Context mContext){
        return getStringPref(mContext, kFacebooToken);
    }

    public boolean checkUUID(){
        return true;
    }

    /**
     * Concatenates the Android ID with StatusUtils' device ID, which is that same ID when it is
     * non-empty, so an ID "abc" yields "abcabc". A null ID gives "null" followed by Build.SERIAL.
     * Constructing StatusUtils here also refreshes its shared static fields.
     */
    public String getUUID(Context mContext){
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        StatusUtils mStatusUtils = new StatusUtils(mContext);
        return (androidId + mStatusUtils.getDeviceID());
    }

    /**
     * mkdir creates only the last folder, and its outcome is just logged. If the folder is
     * missing, opening the stream fails and the method returns "".
     */
    public String makeUUID() {

        File mDirectory = new File(getUUIDPath());
        if (!mDirectory.exists()) {
            if (mDirectory.mkdir()) {
                CLog.d("MKDir", "Success : " + mDirectory);
            } else {
                CLog.d("MKDir", "Failed : " + mDirectory);
            }
        }

        File mFile = new File(mDirectory, UUID_FILENAME);
        String strUUID = "";

        try {
            // Overwrites any existing UUID file, so each call replaces the stored UUID with a new
            // one.
            final FileOutputStream fos = new FileOutputStream(mFile);
            try {
                // The UUID is generated only after the stream opens. If the write or close then
                // throws, the catch resets the result to "", so a caller never receives a UUID
                // that failed to be stored.
                strUUID = UUID.randomUUID().toString();
                fos.write(strUUID.getBytes());
            } finally {
                // Runs even when write throws, so the file handle is released before the exception
                // reaches the catch.
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            strUUID = "";
        }

        return strUUID;
    }

    /**
     * Returns false both when the file is absent and when deleting it fails.
     */
    public boolean deleteUUID(){
        File mDirectory = new File(getUUIDPath());
        File mFile = new File(mDirectory,UUID_FILENAME);
        if (mFile.exists()) {
            return mFile.delete();
        }
        return false;
    }

    private String getUUIDPath(){
        return (getSDCardPath()+"/OWB/");
    }

    /**
     * Gives the storage root's absolute path when storage is mounted. Otherwise it returns the
     * MEDIA_UNMOUNTED constant's own string, which then begins the OWB path.
     */
    private String getSDCardPath()
    {
        String sdCardState = Environment.getExternalStorageState();
        String mSdCardPath = Environment.MEDIA_UNMOUNTED;

        if ( Environment.MEDIA_MOUNTED.equals(sdCardState) == true ) {
            mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            mSdCardPath = Environment.MEDIA_UNMOUNTED;
        }

        return mSdCardPath;
    }

    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
    /**
     * Scales a value meant for a 1.5 density to this device's density and truncates it. For
     * example, 30 px at density 3.0 gives 30 / 1.5 * 3 = 60.
     */
    public int DPFromPixel(Context mContext,int nPixel){
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (nPixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates. For example, 10 dp
     * at density 2.75 gives 27.5, which becomes 27.
     */
    public int PixelFromDP(Context mContext,int nDP){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, mContext.getResources().getDisplayMetrics());
    }

    private void setStringPref(Context mContext, String pref_key, String value)
    {
        SharedPreferences mPrefs = mContext.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefsPrivateEditor = mPrefs.edit();
        mPrefsPrivateEditor.putString(pref_key, value);
        // commit writes synchronously, so a load right after this sees the new value.
        mPrefsPrivateEditor.commit();
    }

    private String getStringPref(Context mContext, String pref_key)
    {
        // Any key never written returns "".
        return mContext.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE).getString(pref_key, "");
    }

    /**
     * Wi-Fi is checked first and mobile only if Wi-Fi is down, and CONNECTING counts as online. If
     * getNetworkInfo returns null, for example when a network type is absent, the caught
     * NullPointerException leaves the result false.
     */
    public boolean isOnline(Context mContext) {
        boolean web_check = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
            		.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {	// wifi 인 경우.
                web_check = true;
            } else {
                NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {	// mobile 통신이 가능한 경우.
                    web_check = true;
                } else {
                    web_check = false;
                }
            }
        } catch (java.lang.NullPointerException e) { 
            e.printStackTrace();
        } 
        
        return web_check;
    }
    
    /**
     * The caller passes the short name, such as "CAMERA", which is prefixed with
     * "android.permission.". Any result other than PERMISSION_DENIED counts as granted.
     */
    public boolean checkPermission(Context ctx, String per){
        String perString = "android.permission."+per;
        return (ctx.checkCallingOrSelfPermission(perString) != PackageManager.PERMISSION_DENIED);
    }
}
