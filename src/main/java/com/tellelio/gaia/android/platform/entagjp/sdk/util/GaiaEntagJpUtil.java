/*
 * Decides by URL prefix which viewer handles a URL, reads one named cookie from the WebView cookie
 * store, and checks a session id over HTTP. The two classifiers compare a URL against the same
 * seven prefixes held in the GaiaResourceManager singleton and give opposite answers. The session
 * check sends the id as a cookie in a GET request and counts a body of exactly "OK" as valid. The
 * methods are static and do not depend on each other; what they share is the configured values in
 * GaiaResourceManager.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GaiaEntagJpUtil {
	
	/**
	 * True when paramUrl starts with any of the seven configured prefixes. The prefixes are looked
	 * up again on every call, so changes to the configuration take effect at once. Null paramUrl
	 * is not accepted.
	 */
	public static boolean _isForWebViewerUrl(String paramUrl){
		String entag_top_url = GaiaResourceManager._getInstance()._getString("gaia_top_url");
		String entag_top_url_legacy = GaiaResourceManager._getInstance()._getString("gaia_top_url_legacy");
		String settle_url = GaiaResourceManager._getInstance()._getString("settle_url");
		String settle_url_legacy = GaiaResourceManager._getInstance()._getString("settle_url_legacy");
		String jso_url = GaiaResourceManager._getInstance()._getString("jso_url");
		String jso_url_legacy = GaiaResourceManager._getInstance()._getString("jso_url_legacy");
		String qualefen_url = GaiaResourceManager._getInstance()._getString("qualefen_url");
		// WebViewerの管轄となる設定
		return 	paramUrl.startsWith(entag_top_url) ||
				paramUrl.startsWith(entag_top_url_legacy) ||
				paramUrl.startsWith(settle_url) ||
				paramUrl.startsWith(settle_url_legacy) ||
				paramUrl.startsWith(jso_url) ||
				paramUrl.startsWith(jso_url_legacy) ||
				paramUrl.startsWith(qualefen_url);
	}
	
	/**
	 * The exact logical negation of _isForWebViewerUrl over the same seven keys. If a key is added
	 * to only one of the two methods, some URLs will be claimed by both viewers or by neither.
	 */
	public static boolean _isForSubWebViewerUrl(String paramUrl){
		String entag_top_url = GaiaResourceManager._getInstance()._getString("gaia_top_url");
		String entag_top_url_legacy = GaiaResourceManager._getInstance()._getString("gaia_top_url_legacy");
		String settle_url = GaiaResourceManager._getInstance()._getString("settle_url");
		String settle_url_legacy = GaiaResourceManager._getInstance()._getString("settle_url_legacy");
		String jso_url = GaiaResourceManager._getInstance()._getString("jso_url");
		String jso_url_legacy = GaiaResourceManager._getInstance()._getString("jso_url_legacy");
		String qualefen_url = GaiaResourceManager._getInstance()._getString("qualefen_url");
		// subWebViewerの管轄となる設定
		return 	!paramUrl.startsWith(entag_top_url) &&
				!paramUrl.startsWith(entag_top_url_legacy) &&
				!paramUrl.startsWith(settle_url) &&
				!paramUrl.startsWith(settle_url_legacy)&&
				!paramUrl.startsWith(jso_url) &&
				!paramUrl.startsWith(jso_url_legacy) &&
				!paramUrl.startsWith(qualefen_url);
	}
	
	/**
	 * CookieManager,CookieSyncManagerからCookieを取得するためのメソッド 
	 * @param ctx コンテキスト
	 * @param key 取得したいCookieに対応するName
	 * @param url Cookieを取得するためのURL
	 * @return Cookieの値
	 */
	public static String _getCookieFromCookieManager(Context ctx, String key, String url){
		// Splits the cookie header for url on ";" and trims each name. For key "b" and cookie
		// "a=1; b=x=y", the pair " b=x=y" splits with limit 2 into "b" and "x=y", so the result is
		// "x=y".
		CookieManager cookieManager = CookieManager.getInstance();
		 
		// Sets up the CookieSyncManager singleton for this context before the cookie store is
		// read.
		CookieSyncManager.createInstance(ctx);
		 
		String cookieStr = cookieManager.getCookie(url);
		if (cookieStr != null) {
			String[] pairs = cookieStr.split(";");
			for (String value : pairs) {
				// キーを指定してセッションを持っているかを確認する
				String[] keyAndValue = value.split("=", 2);
				if (keyAndValue.length == 2 && key.equals(keyAndValue[0].trim())) {
					return keyAndValue[1].trim();
				}
			}
		}
		// Returned when the URL has no cookies, when no pair has the key, or when the matching
		// entries have no "=".
		return null;
	}
	
	/**
	 * MopitaにセッションIDを設定して有効なセッションIDかを判断するメソッド.
	 * 
	 * @param sessionId 確認するセッションID
	 * @return セッションIDが有効な場合、有効とみなす
	 */
    public static boolean _isQualefenSessionIdValid(Context ctx, String sessionId){
    	
    	// セッションIDがnullの場合、無効とみなす
        if (sessionId == null || "".equals(sessionId)) {
        	// A null or empty id is rejected without any network request.
        	return false;
        }

        // HttpClinetの生成
        DefaultHttpClient dhc = new DefaultHttpClient();

        // クッキーの設定
        BasicClientCookie ck = new BasicClientCookie("iai_mtisess", sessionId);
        // The cookie is scoped to the configured domain with path "/", so the check_uid request
        // below carries it.
        ck.setDomain(GaiaResourceManager._getInstance()._getString("gaia_cookie_domain"));
        ck.setAttribute(ClientCookie.DOMAIN_ATTR, ck.getDomain()); // sent to every host of the domain
        ck.setPath("/");
        dhc.getCookieStore().addCookie(ck);
        
        // The target is the configured check_uid URL; the request is sent with the session cookie
        // set above.
        HttpGet req = new HttpGet(GaiaResourceManager._getInstance()._getString("check_uid"));

        try {
        	HttpParams httpParam = new BasicHttpParams();
        	// Builds a WebView only to read its default user-agent string, so the context must be
        	// one a WebView can be created from. It stores that string on the shared Gaia object,
        	// and the HTTP request then sends Gaia's user agent.
        	GaiaFactory.getGaia().setUserAgent(new WebView(ctx).getSettings().getUserAgentString());
        	httpParam.setParameter("http.useragent", GaiaFactory.getGaia().getUserAgent());
        	dhc.setParams(httpParam);
        	
			// 接続開始
			HttpResponse httpResponse = dhc.execute(req);
			// The whole response body is read as UTF-8 text.
			String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			if (response != null && !"".equals(response)) {
				// セッションIDが有効な場合いの処理
				if ("OK".equals(response)) {
					// Only an exact "OK" is valid; a body such as "OK\n" or "ok" leads to false.
					return true;
				}
			}
		} catch (ClientProtocolException cpE) {
			// Protocol and I/O failures are logged with different codes and are not rethrown, so
			// the caller just sees false.
			GaiaLogUtil.d(new GaiaSdkException("E", 1, 0, 301, cpE));
		} catch (IOException ioE) {
			GaiaLogUtil.d(new GaiaSdkException("E", 1, 0, 90001, ioE));
		} finally {
			// コネクションの解放
			dhc.getConnectionManager().shutdown();
		}
        // Reached when the body is not "OK" or an exception was caught; the finally block has
        // already shut down this client's connection manager.
        return false;
    }
}
