/*
 * Routes promotion and banner links on Android to one of four places: an external view intent, a
 * store app, a web view run by CWebViewController, or nowhere. goLink is the entry point. It
 * switches on a numeric link type, adds the user key and platform ID to links for the personalised
 * types, and passes the link to startWebActivity when a branch throws. startMarketActivity
 * recognises store links by their prefix and turns each into that store's own launch intent, and
 * for several stores it opens the original link in a browser itself when that intent fails. The
 * remaining helpers launch an installed package, check running processes and read query
 * parameters, and the class keeps no state apart from its lazily created shared instance.
 */
package com.galtevel.ingamesp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.galtevel.core.common.CLog;
import com.galtevel.ingamesp.cwebview.CWebViewController;

import java.util.List;

public class LinkUtils {
    /**
     * Type codes matched in goLink's switch: 1 and 4 open an ACTION_VIEW intent, 2 goes through
     * startMarketActivity, 3 only logs and 5 does nothing.
     */
    public final static int LINKTYPE_URL = 1;
    public final static int LINKTYPE_MARKET = 2;
    public final static int LINKTYPE_INGAME = 3;
    public final static int LINKTYPE_PROMOTION = 4;
    public final static int LINKTYPE_EMPTY_URL = 5;

    /**
     * Types 6 to 9 open web views through CWebViewController; type 10 is checked before the switch
     * and is acted on only by the nine-argument goLink.
     */
    public final static int LINKTYPE_NOTICE_WEBVIEW = 6;
    public final static int LINKTYPE_WEBPAGE_WEBVIEW = 7;
    public final static int LINKTYPE_COUPON_WEBVIEW = 8;
    public final static int LINKTYPE_PERSONAL_WEBVIEW = 9;
    public final static int LINKTYPE_OFFER_WALL = 10;

    private static LinkUtils linkInstance;
    /**
     * Creates the instance on first use; synchronized so that two threads calling at once receive
     * the same object, although the public constructor still allows separate instances.
     */
    public static synchronized LinkUtils getInstance() // 싱글톤 활용, 동기화
    {
        if (linkInstance == null)
        {
            linkInstance = new LinkUtils();
        }

        return linkInstance;
    }

    public LinkUtils()
    {

    }

    /**
     * Passed as publishId when the seven-argument goLink forwards to the full overload.
     */
    private final int NonePromotionID = -135456442; // 프로모션이 아닌 경우

    /**
     * packageName을 실행시킴.
     * 실행성공하면 true를 리턴
     * @param packageName
     * @return
     */
    public boolean startApp(Context context, String packageName)
    {
        // The package is looked up first, so an uninstalled package ends in NameNotFoundException
        // and a false result rather than a launch attempt.
        boolean isSuccess = true;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // Any exception thrown while building or starting the launch intent is caught
                // below and the method returns false.
                Intent it = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(it);
                return isSuccess;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.d("", e.toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PromotionLink에서 galtevel_pkg를 추출, URL만 전달된 경우 null
     * @param promotionLink
     * @return
     */
    public String getGaltevelPKG(String promotionLink)
    {
        String galtevelPKG = null;
        try
        {
            // Gives the galtevel_pkg query parameter, or null when it is absent; anything that
            // throws while parsing or reading the parameter is caught, so the result is then also
            // null.
            Uri promotionUri = Uri.parse(promotionLink);
            galtevelPKG = promotionUri.getQueryParameter("galtevel_pkg");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return galtevelPKG;
    }

    public boolean isRunningApp(Context context, String packageName)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = manager.getRunningAppProcesses();
        // Process names are compared exactly, so a process named "pkg:remote" does not match
        // "pkg"; the loop returns true at the first equal name.
        for (ActivityManager.RunningAppProcessInfo appInfo : appList)
        {
            if (appInfo.processName.equals(packageName))
            {
                return true;
            }
        }
        return false;
    }

    public void goLink(Context context, int linkType, String promotionLink, int promotionID, String userKey, int platformID, int marketId) {
        // Offer-wall links are ignored by this overload because it has no publish ID or user ID to
        // pass on.
        if(linkType == LINKTYPE_OFFER_WALL) {
            return;
        }

        // Forwards with NonePromotionID as publishId and a null userId.
        goLink(context, linkType, promotionLink, promotionID, userKey, platformID, marketId, NonePromotionID, null);
    }

    /**
     * 프로모션링크를 조회해서 CMS형태로 가져올 링크의 타입에 따라 해당 링크로 이동시킴
     * 링크 타입 : 1-> 일반 URL, 2->안드로이드마켓URL, 3->인게임형태URL
     * @param promotionLink
     */
    public void goLink(Context context, int linkType, String promotionLink, int promotionID, String userKey, int platformID, int marketId, int publishId, String userId)
    {
        try
        {
            // The offer wall is shown only with a non-empty user key; a null or empty key returns
            // without showing anything and without the browser fallback.
            if(LINKTYPE_OFFER_WALL == linkType) {
                if(null != userKey && userKey.length() > 0) {
                    CWebViewController.getInstance().showOfferWall(context, publishId, platformID, userKey, userId);
                }

                return;
            }

            switch (linkType)
            {
                case LINKTYPE_NOTICE_WEBVIEW:
                    //노티스 형태의 웹뷰.
                    CWebViewController.getInstance().showNewsWebViewWithBanner(context, promotionLink);
                    break;

                case LINKTYPE_WEBPAGE_WEBVIEW:
                    // 일반 웹뷰.
                    CWebViewController.getInstance().showWebPageWebView(context, promotionLink);
                    break;

                case LINKTYPE_COUPON_WEBVIEW:
                    //쿠폰등록 처리.
                    CWebViewController.getInstance().showCouponWebViewForBanner(context, platformID, userKey, "", promotionLink, marketId);
                    break;

                case LINKTYPE_PERSONAL_WEBVIEW:
                {
                    // Adds UK and PFID, joined with "&" when the link already has a "?". Example:
                    // "a/p?x=1" with key "k" and platform 3 gives "a/p?x=1&UK=k&PFID=3", while
                    // "a/p" gives "a/p?UK=k&PFID=3".
                    String personalLink = promotionLink + (promotionLink.indexOf("?") >= 0 ? "&" : "?") + "UK=" + userKey + "&PFID=" + platformID;
                    CWebViewController.getInstance().showWebPageWebView(context, personalLink);
                    break;
                }

                case LinkUtils.LINKTYPE_URL:
                    // The link is opened unchanged; FLAG_ACTIVITY_NEW_TASK lets startActivity work
                    // from a context that is not an activity.
                    Uri noneUri = Uri.parse(promotionLink);
                    Intent noneIntent = new Intent(Intent.ACTION_VIEW, noneUri);
                    noneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(noneIntent);
                    break;
                case LinkUtils.LINKTYPE_MARKET:
                    if(false == startMarketActivity(context, promotionLink))
                    {
                        startWebActivity(context, promotionLink);   //상점연결 실패시 해당 URL 호출
                    }

                    break;
                // Nothing opens for this type; the link is only logged.
                case LinkUtils.LINKTYPE_INGAME:
                    // TODO : 인게임 처리
                    CLog.d("LinkUtils", "PromotionLink : " + promotionLink);

                    break;
                case LinkUtils.LINKTYPE_PROMOTION:
                {
                    // Adds the same UK and PFID suffix as the personal web view, but the result
                    // opens through an ACTION_VIEW intent instead of an in-app web view.
                    String url = promotionLink + (promotionLink.indexOf("?") >= 0 ? "&" : "?") + "UK=" + userKey + "&PFID=" + platformID;
                    Uri promotionUri = Uri.parse(url);
                    Intent promotionIntent = new Intent(Intent.ACTION_VIEW, promotionUri);
                    promotionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(promotionIntent);
                    break;
                }
                // This type takes no action at all.
                case LinkUtils.LINKTYPE_EMPTY_URL:{

                    break;
                }
                default:
                    // Any type code not listed, for example 11, is treated as a plain URL.
                    startWebActivity(context, promotionLink);   //그 외 타입은 url 호출
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any exception from a branch, including ActivityNotFoundException from startActivity,
            // is answered by opening the link once more as a plain view intent.
            startWebActivity(context, promotionLink);//예외 발생시 URL 처리
        }
    }

    /**
     * Builds a "javascript:" URL whose script creates a form holding hidden fields uk and pfid,
     * posts the form to promotionLink, then removes it. Example: link "L", uk "u" and pfId 4 give
     * to='L' and p={uk:'u', pfid:'4'}.
     */
    private String getBannerPromotionUrl(String promotionLink, String uk, int pfId)
    {
        String callBackFunc = "javascript";
        String domain = promotionLink;

        StringBuilder builder = new StringBuilder();
        builder.append(callBackFunc);
        builder.append(":");
        builder.append("var to = '");
        builder.append(domain);
        builder.append("';");
        // create object which going to transfer to server as key, value
        builder.append("var p = {");
        builder.append("uk:'");
        builder.append(uk);
        builder.append("', pfid:'");
        builder.append(String.valueOf(pfId));
        builder.append("'");
        builder.append("};");
        builder.append("var sendForm = document.createElement('form');");
        builder.append("sendForm.method='post' ;");

        builder.append("sendForm.action = to;");
        // in every key in p, create input element with type=hidden key=k , value = p[k]
        builder.append("for (var k in p) {var inputElement = document.createElement('input') ;");
        builder.append("inputElement.setAttribute('type', 'hidden');");
        builder.append("inputElement.setAttribute('name', k) ;");
        builder.append("inputElement.setAttribute('value', p[k]);");
        builder.append("sendForm.appendChild(inputElement) ;");
        builder.append("}");
        // end for loop
        builder.append("document.body.appendChild(sendForm) ;");
        builder.append("sendForm.submit() ;"); // call submit
        builder.append("document.body.removeChild(sendForm) ;");

        promotionLink = builder.toString();

        return promotionLink;
    }

    public void startWebActivity(Context context, String url)
    {
        try
        {
            // Failures are logged and swallowed, so callers, including goLink's catch block, get
            // no signal that nothing opened.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (Exception e)
        {
            CLog.d("Exception", "Request URL : " + url);
            e.printStackTrace();
        }

    }

    public boolean startMarketActivity(Context context, String promotionLink)
    {
        Uri uri = Uri.parse(promotionLink);
        boolean isResult = true;
        if (promotionLink != null && promotionLink.startsWith("market://")) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(uri);
                context.startActivity(it);

            } catch (Exception e) {
                e.printStackTrace();
                isResult = false;
            }
        } else if (promotionLink != null && promotionLink.startsWith("https://play.google.com")) {
            try {
                String id = uri.getQueryParameter("id");

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse("market://details?id=" + id));
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                startWebActivity(context, promotionLink);
            }
        } else if (promotionLink != null && promotionLink.startsWith("http://m.tstore.co.kr")) {
            try {
                // Starts a fixed component with the product ID taken from the "param" query
                // parameter and wrapped as bytes of "PRODUCT_VIEW/<id>/0"; for example, param
                // "123" gives "PRODUCT_VIEW/123/0".
                String insProdId = uri.getQueryParameter("param");
                Intent it = new Intent();
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                it.setAction("COLLAB_ACTION");
                it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                it.putExtra("com.skt.skaf.COL.URI", new StringBuilder("PRODUCT_VIEW/").append(insProdId).append("/0").toString().getBytes());
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                startWebActivity(context, promotionLink);
            }
        } else if (promotionLink != null
                && promotionLink.startsWith("cstore://")) {
            try {
                // Four query parameters are copied into extras of an intent that is matched by
                // MIME type instead of a data URI; a missing parameter is put as null.
                String contenttype = uri.getQueryParameter("CONTENT_TYPE");
                String ptype = uri.getQueryParameter("P_TYPE");
                String pid = uri.getQueryParameter("P_ID");
                String nid = uri.getQueryParameter("N_ID");
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
                it.putExtra("CONTENT_TYPE", contenttype);
                it.putExtra("P_TYPE", ptype);
                it.putExtra("P_ID", pid);
                it.putExtra("N_ID", nid);
                it.putExtra("IS_UPDATE", false);
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                // 켤을수없으면
                String ptype = uri.getQueryParameter("P_TYPE");
                String pid = uri.getQueryParameter("P_ID");

                // The web fallback uses only P_TYPE and P_ID and drops CONTENT_TYPE and N_ID.
                promotionLink = "http://market.olleh.com/appDetail?ptype="
                        + ptype + "&pid=" + pid;
                startWebActivity(context, promotionLink);
            }
        } else if (promotionLink != null
                && promotionLink.startsWith("ozstore://")) {
            try {
                String[] list = promotionLink.split("=");
                String pid = "";
                if (list.length > 0) {
                    pid = list[list.length - 1];
                }

                // On API level 12 and above the store is reached through a custom action with a
                // rebuilt data URI; below that, through an explicit component that gets the PID in
                // a "payload" extra.
                if (android.os.Build.VERSION.SDK_INT >= 12) {
                    Intent it = new Intent("ozstore.external.linked");
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setData(Uri.parse("ozstore://STORE/PID=" + pid));
                    context.startActivity(it);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName("android.lgt.appstore",
                            "android.lgt.appstore.Store");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("payload", "PID=" + pid);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // The PID is worked out again in the same way for the web fallback, because the
                // one from the try block is out of scope here.
                String[] list = promotionLink.split("=");
                String pid = "";
                if (list.length > 0) {
                    pid = list[list.length - 1];
                }
                promotionLink = "http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid="
                        + pid;
                startWebActivity(context, promotionLink);
            }
        } else if (promotionLink != null
                && promotionLink.startsWith("http://nstore.naver.com")) {
            try {
                // Only productNo is kept from the link; the store intent adds fixed version and
                // action parameters.
                String productNo = uri.getQueryParameter("productNo");

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse("appstore://?productNo=" + productNo + "&version=2&action=view"));
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                startWebActivity(context, promotionLink);
            }
        }
        else if (promotionLink != null && promotionLink.startsWith("onestore://")) {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(uri);
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                isResult = false;
            }
        } else
        {
            isResult = false;
        }

        return isResult;
    }

    // 외부 브라우저로 호출 여부
    public boolean isBrowserLink(String promotionLink) throws Exception
    {
        Uri uri = Uri.parse(promotionLink);
        String browserPram = uri.getQueryParameter("browser");
        // True only when the browser parameter is exactly "true"; "TRUE" or a missing parameter
        // gives false, and an exception from parsing reaches the caller through the throws clause.
        return (browserPram != null && browserPram.equals("true"));
    }
}
