/*
 * Runs a web login inside a WebView dialog and exchanges its callback for an access token. The
 * constructor prepares a spinner and the WebView cookie manager, and it registers a new
 * DefaultHttpClient and the WebView user agent with the Gaia instance. startLogin builds the
 * authorize URL, copies the client's cookies into the WebView, and opens the dialog. Its
 * WebViewClient catches the callback URL. A worker thread then merges the browser cookies back
 * into the client, fetches the token and people data, and reports the outcome on the UI thread.
 * Cookies therefore move from client to browser before login and from browser to client after it.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class LoginManager {
	/**
	 * Receives notify(1, null) on any failure and notify(2, null) once the token and people data
	 * were fetched.
	 */
	private GaiaEventListener eventListener;
	private GaiaDialogViewer dialog = null;
	private Context context;
	/**
	 * Not cancelable, so the user cannot dismiss it while a page or the token exchange is running.
	 */
	private ProgressDialog progressDialog;
	private DefaultHttpClient http;
	private CookieManager cookieManager;
	
	public LoginManager(Context ctx, GaiaEventListener listener) {
		Gaia gaia = GaiaFactory.getGaia();
		this.context = ctx;
		this.eventListener = listener;
		
		// ProgressDialog
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The message text is looked up by resource name through Gaia rather than through a
		// generated R constant.
		this.progressDialog.setMessage(context.getString(gaia.getResourceId("progress_dialog_loading", "string")));
		this.progressDialog.setCancelable(false);
		
		// CookieManager
		this.cookieManager =  CookieManager.getInstance();
		// createInstance must come before any CookieSyncManager.getInstance call, including the
		// ones in startLogin and in the WebViewClient.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		this.cookieManager.setAcceptCookie(true);
		this.cookieManager.removeExpiredCookie();
		
		// DefaultHttpClient
		http = new DefaultHttpClient();
		// Gaia receives the same client whose cookie store startLogin and retrieveAccessToken read
		// and rewrite.
		GaiaFactory.getGaia().setHttpClient(http);
		
		// Default UserAgent
		GaiaFactory.getGaia().setUserAgent((new WebView(ctx)).getSettings().getUserAgentString());
	}
	
	/** start login */
	public void startLogin() {
		String url = "";
		try {
			// With psid "abc" the URL becomes the authorized URL plus "&psid=abc"; a null or empty
			// psid appends nothing.
			url = GaiaFactory.getGaia().getAuthorizedUrl()
						+ (
							(GaiaFactory.getGaia().getPsid() != null
							&& !GaiaFactory.getGaia().getPsid().equals(""))
							? "&psid=" + GaiaFactory.getGaia().getPsid()
							: ""
						);
			
		}catch(GaiaSdkException gsE){
			GaiaLogUtil.d(gsE);
			eventListener.notify(Integer.valueOf(1), null);
			return;
		}
		
		final String authorizeUrl = url;
		
		// いったんHttpClientのCookieを取得しCookieManagerにセットする
		CookieStore	cookieStore = http.getCookieStore();
		// Only name=value is copied, under the full-domain URL; each cookie's own domain, path and
		// expiry are dropped.
		List<Cookie> cookies  = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			String cookieString = cookie.getName() + "=" + cookie.getValue();
			cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookieString);
			GaiaLogUtil.d("cookieString:"+cookie.getName());
		}
		// Flushes the copied cookies so the first request from the dialog already sends them.
		CookieSyncManager.getInstance().sync();
		
		dialog = new GaiaDialogViewer(context);
		dialog.setEventListener(eventListener);
		dialog.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressDialog.show();
			}
			public void onPageFinished(WebView wv, String url) {
				progressDialog.dismiss();
			}
            // Returning true keeps the WebView from loading the URL itself; false lets any other
            // URL load as usual.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	GaiaLogUtil.d("shouldOverrideUrlLoading = " + url);
            	boolean handled = false;
            	// Syncs so that cookies set by the login pages can be read by getCookie in
            	// retrieveAccessToken.
            	CookieSyncManager.getInstance().sync();
            	String oauthCallbackUrl = GaiaResourceManager._getInstance()._getString("oauth_callback_url");
            	String regist_callback_url = GaiaResourceManager._getInstance()._getString("regist_callback_url");
            	
            	if (url.startsWith(oauthCallbackUrl)) {
            		final String callbackUrl = url;
            		// Created on the UI thread that calls this method, so the Runnable posted from
            		// the worker thread runs there.
            		final Handler handler = new Handler();
            		// The token exchange and the people fetch go over the network, so they run off
            		// the UI thread; the dialog and the listener are served back on it.
            		new Thread(new Runnable() {
            			public void run() {
            				final boolean successFlag = retrieveAccessToken(callbackUrl);
            				handler.post(new Runnable() {
            					public void run() {
            						progressDialog.dismiss();
            						dialog.closeDialog();
            						eventListener.notify(Integer.valueOf(successFlag ? 2 : 1), null);
            					}
            				});
            			}
            		}).start();
					handled = true;
            	} else if (url.startsWith(regist_callback_url)) {
            		// After registration the cache is cleared and the dialog goes back to the
            		// authorize URL so the user can log in.
            		view.clearCache(true);
            		view.loadUrl(authorizeUrl);
            		handled = true;
            	} else if (url.startsWith("mailto:")) {
            		MailTo mt = MailTo.parse(url);
            		Intent i = new Intent(Intent.ACTION_SEND);
            		i.putExtra(Intent.EXTRA_EMAIL, new String[]{ mt.getTo() });
            		i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            		i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            		i.putExtra(Intent.EXTRA_CC, mt.getCc());
            		// This MIME type narrows the chooser to mail apps. The reload below redraws
            		// the page, whose navigation was cancelled.
            		i.setType("message/rfc822");
            		context.startActivity(i);
            		view.reload();
					handled = true;
            	}  else if (url.startsWith("tel:")) {
					// Dial links go to the system handler through ACTION_VIEW instead of loading
					// in the dialog.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				    context.startActivity(i);
            		handled = true;
            	}
            	return handled;
            }
        });
		// ダイアログ表示
		dialog.loadUrl(authorizeUrl);
	}
	
    /**
     * アクセストークンを取得します。
     * 
     * @param callback コールバックURL
     * @return true: 正常  false: GaiaSdkException発生時
     */
    private boolean retrieveAccessToken(String callback) {
    	// Keyed by name, so each cookie name ends up with one value. The client's cookies go in
    	// first.
    	Map<String, String> cookieMap = new HashMap<String, String>();
		List<Cookie> httpCookies = http.getCookieStore().getCookies();
		for (Cookie cookie : httpCookies) {
			cookieMap.put(cookie.getName(), cookie.getValue());
		}
		
    	// getCookie returns a string such as "a=1; b=2", or null when the WebView holds no cookie
    	// for the URL.
    	String browserCookieStr = cookieManager.getCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
    	if (browserCookieStr != null) {
			String browserCookies[] = browserCookieStr.split(";");
    		// Every browser cookie is taken, also when the client has none yet; one that the client
    		// holds as well keeps the browser's value.
    		for (String browserCookie : browserCookies) {
    			// For " sid=x=y" trimming and a split limited to 2 parts give ["sid", "x=y"]. A
    			// piece without "=" is skipped.
    			String kv[] = browserCookie.trim().split("=", 2);
    			if (kv.length == 2) {
    				cookieMap.put(kv[0], kv[1]);
    			}
	    	}
    	}
    	
		// The store is cleared and rebuilt, so no stale copy with another domain or path stays
		// beside a merged cookie.
		http.getCookieStore().clear();
		
		Iterator<String> keyIte = cookieMap.keySet().iterator();
		while (keyIte.hasNext()) {
			String key = keyIte.next();
			String value = cookieMap.get(key);
			BasicClientCookie cookie = new BasicClientCookie(key,value);
			// Uses the shorter gaia_cookie_domain, not the full domain that the WebView cookies
			// were read from.
			cookie.setDomain(GaiaResourceManager._getInstance()._getString("gaia_cookie_domain"));
			cookie.setAttribute(ClientCookie.DOMAIN_ATTR, cookie.getDomain()); // sent to every host of the domain
			cookie.setPath("/");
			http.getCookieStore().addCookie(cookie);
		}    	
    	
    	boolean result;
        try {
        	Gaia gaia = GaiaFactory.getGaia();
        	
        	// Accessトークン取得
            try {
            	GaiaLogUtil.d("retrieveAccessToken url:" + callback);
                // Each OAuth failure resets the token flag and becomes a GaiaSdkException. Codes
                // are 101 for signing and expectation errors, 104 for not authorized and 103 for
                // communication.
                gaia.retrieveAccessToken(callback);
                gaia.setGotAccessToken(true);
            }catch (OAuthMessageSignerException omsE) {
            	gaia.setGotAccessToken(false);
            	throw new GaiaSdkException(
							"E",
							0,
							0,
							101,
							omsE
						);
            } catch (OAuthNotAuthorizedException onaE) {
            	gaia.setGotAccessToken(false);
            	throw new GaiaSdkException(
							"E",
							0,
							0,
							104,
							onaE
					);
            } catch (OAuthExpectationFailedException oefE) {
            	gaia.setGotAccessToken(false);
            	throw new GaiaSdkException(
							"E",
							0,
							0,
							101,
							oefE
					);
            } catch (OAuthCommunicationException ocE) {
            	gaia.setGotAccessToken(false);
            	throw new GaiaSdkException(
							"E",
							0,
							0,
							103,
							ocE
					);
            }
            // Peopleデータ取得
			gaia.getPeopleDataDirect();
			
            result = true;
        } catch (GaiaSdkException gsE) {
        	// Every failure collapses into false, and the caller turns that into notify(1).
        	GaiaLogUtil.e("retrieveAccessToken=>"+gsE);
            result = false;
        }
        return result;      
    }

}
