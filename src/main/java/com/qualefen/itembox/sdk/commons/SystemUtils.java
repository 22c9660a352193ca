/*
 * Android platform helpers for the SDK: network state, storage sizes, package version and manifest
 * meta-data, display and installed apps, WebView cookies and user agent, JSON-to-collection
 * conversion, and timestamps in Japan time. The methods are static and keep no state of their own.
 * The cookie methods act on the process-wide CookieManager and flush it with CookieSyncManager.
 * Lookups that can fail return a marker instead of throwing: -1 for sizes and the version code,
 * null for meta-data, cookies and JSON.
 */
package com.qualefen.itembox.sdk.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualefen.itembox.sdk.commons.logging.ItemboxSdkLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * システムユーティリティクラス
 *
 */
public class SystemUtils {

    /** 不正なバージョンコード */
    public static final int INVALID_VERSION_CODE = -1;
    
    /** デフォルトロケール */
    private static final Locale DEFAULT_LOCALE = Locale.JAPAN;
    
    /** デフォルトタイムゾーン */
    private static final String DEFAULT_TIMEZONE = "JST";
    
    /** デフォルトタイムスタンプフォーマット */
    private static final String DEFAULT_TIMESTAMP_FORMAT = "yyyyMMddHHmmssSSS";

	/**
	 * ネットワークがオンラインか確認する。
	 * 
	 * @param context コンテキスト
	 * @return ネットワークがオンラインの場合：true、それ以外：false
	 * 
	 */
	public static boolean isOnline(Context context) {
		
		boolean rtn = false;
	
        // Online only when there is an active network and it reports connected; no active network
        // counts as offline.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
		    rtn = true;
        }
	
	    return rtn;
	}
	
    /**
     * 使用可能な内部メモリ容量を取得する 。
     * 
     * @return 利用可能な容量（バイト）。取得できない場合は-1
     * 
     */
    public static long getInternalMemoryAvailableSpaceSize() {

        File path = Environment.getDataDirectory();
        long blockSize = 0;
        long availableBlocks = 0;
        // -1 stays as the result when the data directory is not available.
        long availableSize = -1L;
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            // 内部メモリ分割された最小パーティション容量【Byte】
            blockSize = stat.getBlockSize();
            // 利用可能な容量（ブロック数）【count】
            availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the product cannot overflow int: 4096-byte blocks times
            // 1,000,000 free blocks gives 4,096,000,000 bytes, which is above the int range.
            availableSize = blockSize * availableBlocks;
        }

        return availableSize;
    }

    /**
     * 端末容量
     * 
     * @return 端末容量（バイト）。取得できない場合は-1
     */
    public static long getInternalMemoryTotalSize() {

        File path = Environment.getDataDirectory();
        long blockSize = 0;
        long totalBlocks = 0;
        long allSize = -1L;
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            // 内部メモリ分割された最小パーティション容量【Byte】
            blockSize = stat.getBlockSize();
            // 内部メモリ総ブロック量【count】
            totalBlocks = stat.getBlockCount();
            // The same long multiplication as the free-space size, applied to all blocks instead
            // of free ones.
            allSize = blockSize * totalBlocks;

        }

        return allSize;
    }

    /**
     * アプリケーションのバージョンコードを取得する。
     * 
     * @param context コンテキスト
     * @return アプリケーションのバージョンコード
     */
    public static int getVersionCode(Context context) {

        int verCode = INVALID_VERSION_CODE;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            verCode = info.versionCode;
        } catch (NameNotFoundException e) {
            // 本来は発生しないはずだが発生した場合はバージョンコードは-1になる
            ItemboxSdkLog.error("not found target package.", e);
        }

        return verCode;
    }

    /**
     * ディスプレイ情報を取得する。
     * 
     * @param context コンテキスト
     * @return ディスプレイ情報
     */
    public static Display getDisplay(Context context) {
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        return wm.getDefaultDisplay();
    }

    /**
     * メタデータバンドルを取得する。
     * 
     * @param context コンテキスト
     * @return メタデータバンドル
     */
    public static Bundle getMetaDataBundle(Context context) {

        Bundle metaDatas = null;
        
        try {
            ApplicationInfo aInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so callers get null in
            // that case as well as when the lookup fails.
            metaDatas = aInfo.metaData;
        } catch (NameNotFoundException e) {
            // 本来は発生しないはずだが発生した場合はnull
            ItemboxSdkLog.error("not found ApplicationInfo", e);
        }
        
        return metaDatas;
    }

    /**
     * インストールされているアプリケーションの一覧を取得する。
     * 
     * @param context コンテキスト
     * @return インストールされているアプリケーションの一覧
     */
    public static List<ApplicationInfo> getInstalledApplications(Context context) {

        return context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    }

    /**
     * WebViewのCookieを設定する。
     * 
     * @param url URL
     * @param value Cookie値
     */
    public static void setWebViewCookie(String url, String value) {
        
        CookieManager.getInstance().setCookie(url, value);
        // CookieSyncManager.getInstance expects createInstance to have been called earlier in the
        // process.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * WebViewのセッションCookieを削除する。
     */
    public static void removeWebViewSessionCookie() {
        
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * WebViewのCookie値を取得する。
     * 
     * @param url URL
     * @param name Cookie名
     * @return Cookie値
     */
    public static String getWebViewCookieValue(String url, String name) {

        String value = null;
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            // The name must start the header or follow a semicolon, so a cookie whose name only
            // ends with it does not match; the greedy prefix takes the last such occurrence. The
            // value runs up to the next semicolon or the end of the string.
            Pattern p = Pattern.compile(String.format("(?:.*;\\s*)?%s=([^;]+).*", name));
            // Example: with cookies a=1; MTISESS=xyz; b=2 and name MTISESS, group 1 is xyz; a
            // cookie with an empty value does not match, so it gives null.
            Matcher  m = p.matcher(cookies);
            if (m.matches()) {
                value = m.group(1);
            }
        }
        
        return value;
    }

    /**
     * WebViewの全Cookie値を取得する。
     * 
     * @param url URL
     * @return 全Cookie値
     */
    public static String getWebViewAllCookie(String url) {
        
        String cookies = CookieManager.getInstance().getCookie(url);
        // Returns the whole cookie string for the URL, or null when the manager has none.
        if (cookies != null) {
            return cookies;
        }

        return null;
    }

    /**
     * JSONをMapに変換する。
     * 
     * @param value JSON文字列
     * @return Map
     */
    public static Map<String, Object> getJsonMap(String value) {
        Map<String, Object> map = null;
        //JSONChange
        if(value!=null&&value.length()>0){
            try {
				JSONObject json = new JSONObject(value);
				// The top level here is a JSONObject, so the converter returns a Map and the cast
				// holds.
				map = (Map<String, Object>)convertJsonToObject(json);
			} catch (JSONException e) {
				ItemboxSdkLog.error(ItemboxSystemUtils.class ,"getJsonMap error" ,e);
			}
        }

        return map;
    }

    /**
     * JSONを他オブジェクトに変換する。
     * 文字列・配列・オブジェクト以外の値はnullになる。
     * 
     * @param value 変換するオブジェクト
     * @return 変換後のオブジェクト
     * @throws JSONException 
     */
    private static Object convertJsonToObject(Object value) throws JSONException {
        // Only strings, arrays and objects are kept; numbers, booleans and JSONObject.NULL fall
        // through to null. For {"a":"x","n":1,"l":["y",true]} the result is {a=x, n=null, l=[y,
        // null]}.
        Object obj = null;
        if(value == null){
            // nop
        }else if(value instanceof String){
            obj = value;
        }else if(value instanceof JSONArray){
            JSONArray json = (JSONArray)value;
            List<Object> list = new ArrayList<Object>();
            for(int i=0; i<json.length(); i++){
                // Recursion turns nested arrays and objects into nested Lists and Maps.
                list.add(convertJsonToObject(json.get(i)));
            }
            obj = list;
        }else if(value instanceof JSONObject){
            JSONObject json = (JSONObject)value;
            Map<String,Object> map = new HashMap<String,Object>();
            Iterator<String> itr = json.keys();
            while(itr.hasNext()){
                String key = itr.next();
                map.put(key, convertJsonToObject(json.get(key)));
            }
            obj = map;
        }

        return obj;
    }

    /**
     * WebViewからユーザエージェントを取得する。
     *
     * @param context コンテキスト
     * @return ユーザエージェント（Looperが無いスレッドでは空文字）
     */
    public static String getUserAgentFromWebView(Context context) {

        WebView view;
        String userAgent;
        // Creating a WebView needs a thread with a Looper, so threads without one get an empty
        // string and no WebView is created.
        if (Looper.myLooper() == null) {
            userAgent = "";
        } else {
	        // A throwaway WebView is built only to read its default agent string.
	        view = new WebView(context);
	        WebSettings settings = view.getSettings();
	        userAgent = settings.getUserAgentString();
        } 

        return userAgent;
    }


    /**
     * 現在の時間からタイムスタンプを生成する。
     *
     * @return タイムスタンプ（yyyyMMddHHmmssSSS）
     */
    public static String getCurrentTimestamp() {

        // A new formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared; the pattern yields 17 digits, down to milliseconds.
        DateFormat df = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT, DEFAULT_LOCALE);
        // The formatter's zone decides the Japan-time digits, since the Date itself carries no
        // zone.
        df.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIMEZONE));
        String timestamp = df.format(getCurrentTime());

        return timestamp;
    }

    /**
     * JSTのカレンダーから現在の時間を取得する。
     *
     * @return 現在の時間
     */
    public static Date getCurrentTime() {
        // The returned Date is the current instant; the calendar's zone and locale do not change
        // it.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(DEFAULT_TIMEZONE), DEFAULT_LOCALE);

        return cal.getTime();
    }
}
