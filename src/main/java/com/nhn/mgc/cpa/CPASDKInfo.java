package com.nhn.mgc.cpa;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * CPA SDK를 사용하는 다른 SDK에서 내부적으로 HTTP 호출을 할 때 마다 추가해야 하는 <code>sdkinfo</code> HTTP Request Header 에 관하여 정의하는 클래스
 *
 */
public class CPASDKInfo {

    public static final String SDK_INFO_HEADER_KEY = "sdkInfo";
    private static final String SDK_VERSION = "1.0";
    private static final String TAG = "SDKInfo";
    private static final String INAPP_STORETYPE = "NAVER";
    private static String inAppCode = "";
    private static String inAppSdkType = "";

    public static void initailize(String appCode, String sdkType) {
    	inAppCode = appCode;
    	inAppSdkType = sdkType;
    	// Clears the cached header so the next getSDKInfoHeader rebuilds it from the new app code
    	// and sdk type.
    	sdkInfoHeader = null;
    }
    
    /**
     * 만들어 놓은 <code>sdkInfo</code> HTTP Request Header의 값을 리턴하는 함수.
     *
     * @return <code>app code</code> 와 <code>sdk type</code> 의 값들로 만들어진 문자열
     */
    public static String getSDKInfoHeader() {
        // Only a non-empty value stays cached. An empty result from makeSDKInfoHeader is rebuilt
        // on every call.
        if (TextUtils.isEmpty(sdkInfoHeader)) {
            sdkInfoHeader = makeSDKInfoHeader();
        }
        return sdkInfoHeader;
    }

    /**
     * <code>sdkInfo</code> HTTP Request Header 값을 만든다.
     *
     * @return 완성된 <code>sdkInfo</code> 값
     */
    public static String makeSDKInfoHeader() {
        String headerString = "";
        try {
            Map<String, String> sdkInfoMap = new HashMap<String, String>();
            sdkInfoMap.put("store", INAPP_STORETYPE);
            sdkInfoMap.put("appCode", inAppCode);

            sdkInfoMap.put("sdkType", inAppSdkType);

            StringBuilder builder = new StringBuilder();
            Set<Entry<String, String>> sdkInfoEntrySet = sdkInfoMap.entrySet();
            // HashMap iteration order is unspecified, so the order of the three pairs is not
            // fixed. Pairs are joined with no separator, for example
            // store="NAVER"appCode="a"sdkType="b".
            for (Entry<String, String> entry : sdkInfoEntrySet) {
                builder.append(entry.getKey() + "=\"" + entry.getValue() + "\"");
            }
            headerString = builder.toString();

        } catch (Exception e) {
            Log.e(TAG, "make sdk info error. set empty string.", e);
            headerString = "";
        }
        return headerString;
    }

    /**
     * <code>HttpRequestBase</code> 형태의 전송 객체에 <code>sdkInfo</code> HTTP Request Header를 
     * 추가하는 함수
     *
     * @param httpRequest <code>HttpRequestBase</code> 형태의 객체
     * 
     */
    public static void insertSDKInfoHeader(HttpRequestBase httpRequest) {
        // addHeader appends a header, so calling this twice on one request sends sdkInfo twice.
        httpRequest.addHeader(SDK_INFO_HEADER_KEY, getSDKInfoHeader());
    }

    /**
     * <code>WebView</code>에 사용되는 Header 형태로 되어야 하는 경우를 처리하기 위한 함수
     *
     * @param url 사용되지 않음
     * @return <code>sdkInfo</code> HTTP Request Header에 해당하는 값을 가진 <code>Map</code>
     */
    public static Map<String, String> getWebViewHeaderMap(String url) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put(SDK_INFO_HEADER_KEY, getSDKInfoHeader());

        return headerMap;
    }

    private static String sdkInfoHeader = null;
}
