/*
 * Static helpers for the SDK: a blocking HTTP GET that returns the body text, an airplane-mode
 * check, cookie parsing and writing to the WebView cookie store, platform detection by the runtime
 * class name, and query-string parsing. _setCookie takes its cookie domain from
 * GaiaResourceManager, so it follows that class's environment and platform choice.
 */
package com.tellelio.gaia.android.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.sdk.base.Gaia;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GaiaUtil {
    
    /**
     * Returns the body decoded as UTF-8 only for status 200; any other status or any thrown
     * exception is logged and becomes null. Each call makes a new client, and finally shuts its
     * connection manager down on every path.
     */
    public static String _doGet(String url, String useragent) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            // A null or empty user agent leaves the client's default header in place.
            if (useragent != null && !"".equals(useragent)) {
                httpGet.setHeader("User-Agent", useragent);
            }
            HttpResponse res = httpClient.execute(httpGet);
            if (res.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(res.getEntity(), "UTF-8");
            } else {
                throw new Exception("status code is not 200!");
            }

        } catch (Exception e) {
            GaiaLogUtil.d("Jibe Auth", "doGet Failed." + e.getMessage());
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        
    }
    
    public static boolean isAirplaneMode(Context context) {
        int state = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        // A missing setting reads as 0, and any value other than 1 counts as off.
        return state == 1;
    }
    
    /**
     * Get HashMap cookie.
     * @param cookieStr
     * @return
     */
    public static HashMap<String, String> _getHashMapCookie(String cookieStr) {
        if (cookieStr == null) {
            return null;
        }
        
        HashMap<String, String> cookie = new HashMap<String, String>();
        List<String> cookieList = Arrays.asList(cookieStr.split("; "));
        for (String s : cookieList) {
            String[] tmp = s.split("=", 2);
            // Split at the first "=", so "sid=42; x; a=b=c" gives {sid=42, a=b=c}; a piece without
            // "=" is dropped. The separator is "; " including the space.
            if (tmp.length == 2) {
                // A repeated name keeps its last value, e.g. "a=1; a=2" gives {a=2}.
                cookie.put(tmp[0], tmp[1]);
            }
        }
        return cookie;
    }

    /**
     * Set cookie key = value.
     * @param context
     * @param key
     * @param value
     */
    public static void _setCookie(Context context, String key, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The one-time setup (create the sync manager, start sync, accept cookies, drop expired
        // ones) runs only when no sync manager instance is reported.
        if (CookieSyncManager.getInstance() == null) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().startSync();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();
        }
        // Builds "name=value", e.g. key "sid" and value "42" give "sid=42"; a null key or value is
        // written as the text "null".
        String cookieString = new StringBuilder(String.valueOf(key)).append("=").append(value).toString();

        // The target comes from the constant tables for the captured environment and the current
        // platform.
        cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookieString);
        CookieSyncManager.getInstance().sync();
    }
    /**
     * check platform is Yamada Platform
     * @param gaia
     * @return
     */
    public static boolean _isYamadaPlatform(Gaia gaia)
    {
        // Only the exact runtime class name matches, so a subclass of that class returns false.
        return "com.tellelio.gaia.android.platform.yamada.sdk.GaiaYamada".equals(gaia.getClass().getName());
    }
    /**
     * check Platform is Entag Platform
     * @param gaia
     * @return
     */
    public static boolean _isEntagPlatform(Gaia gaia)
    {
        return "com.tellelio.gaia.android.platform.entagjp.sdk.GaiaEntagJp".equals(gaia.getClass().getName());
    }
    /**
     * check Platform is JibeEntagCom Platform
     * @param gaia
     * @return
     */
    public static boolean _isJibeEntagComPlatform(Gaia gaia)
    {
        return "com.tellelio.gaia.android.platform.jibeentagcom.sdk.GaiaJibeEntagCom".equals(gaia.getClass().getName());
    }
    /**
     * check Platform is SMP Platform
     * @param gaia
     * @return
     */
    public static boolean _isSMPPlatform(Gaia gaia)
    {
        return "com.tellelio.gaia.android.platform.smp.sdk.GaiaSMP".equals(gaia.getClass().getName());
    }
    
    public static boolean _isEmpty(String val) {
        // Only null and the zero-length string count as empty; " " does not.
        return val == null || "".equals(val);
    }
    
    /**
     * Retrieve parameters from url into HashMap.
     * @param url
     * @return HashMap
     */
    public static HashMap<String, String> getUrlParameters(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            if (url == null || url.equals("")) {
                return map;
            }
            //parse query
            String[] pString = url.split("\\?");
            if (pString.length == 2) {
                String[] pArray = pString[1].split("&");
                for (String p : pArray) {
                    // Split at the first "=" only; a pair with no "=" gets an empty value.
                    String[] keyValue = p.split("=", 2);
                    // Names and values are stored undecoded, and a repeated name keeps its last
                    // value.
                    map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
            }
        } catch (Exception e) {
            GaiaLogUtil.d("GaiaUtil getUrlParameters Failed. " + e.getMessage());
            // On any failure the partial result is dropped, so an empty map is returned rather
            // than null.
            map.clear();
        }
        return map;
    }
}
