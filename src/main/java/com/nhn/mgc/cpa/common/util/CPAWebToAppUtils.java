/*
 * Recognises web-to-app links by their URI scheme and builds full web URLs by prefixing the web
 * host from CPAConfig.
 */
package com.nhn.mgc.cpa.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.mgc.cpa.common.config.CPAConfig;

public class CPAWebToAppUtils {

    private static final String WEB_TO_APP_SCHEME = "mgcweb2app";

    public static boolean isWebToAppUrlScheme(String urlString) {
        Uri uri = Uri.parse(urlString);
        // A URL with no scheme yields null here, which TextUtils.equals treats as unequal, so the
        // result is false.
        return TextUtils.equals(WEB_TO_APP_SCHEME, uri.getScheme());
    }

    public static String getUrl(String requestUrl) {
        String webHost = CPAConfig.getInstance().getWebHost();
        return webHost + requestUrl;
    }

}
