/*
 * Implements the platform adaptor. initAll loads the environment, application and drawable
 * resource IDs, decrypts the consumer credentials and reads the download market from the manifest
 * metadata. getUserAgent adds app, SDK and market tags to the user agent. platformLogin handles
 * single sign-on through WebView cookies on the configured cookie domain. When the "iai_mtisess"
 * session cookie is valid, it starts LoginManager at once. Otherwise it resets an "sso_flag"
 * cookie, starts an SSO activity or sends a broadcast, and polls that flag on a background thread
 * before showing confirmation dialogs through a Handler. A dialog's positive button copies the
 * chosen session ID into "iai_mtisess" before login starts.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.platform.entagjp.login.LoginManager;
import com.tellelio.gaia.android.platform.entagjp.login.SsoActivity;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaSubWebViewer;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.iab.IabManager;
import com.tellelio.gaia.android.sdk.util.GaiaCipher;
import com.tellelio.gaia.android.sdk.util.GaiaHex;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaModeUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GaiaEntagJp extends GaiaEntagAdaptor {

	/**
	 * Set and read only through setPsid and getPsid; nothing else in this class uses it.
	 */
	private String pSid;

	@Override
	public String getPsid() {
		return pSid;
	}

	@Override
	public void setPsid(String psid) {
		pSid = psid;
	}

	@Override
	public String getUserAgent() {
		String add_param = GaiaResourceManager._getInstance()._getString(
				"user_agent_add");
		// Each step adds its tag in front of the text, so the last tag added comes first. With
		// appid "123", version "2.5.2", market "android" and resource text "x", the result is
		// "gaia_dlm(android) gaia_sdk(2.5.2) gaia_appid(123) x".
		add_param = "gaia_appid(" + mApplicationId + ") " + add_param;
		add_param = "gaia_sdk(" + getVersion() + ") " + add_param;
		add_param = "gaia_dlm(" + getDlMarket() + ") " + add_param;

		// In debug mode, every "sdk" in the base user agent is replaced before the tags are added.
		// The added tags are not changed, so "gaia_sdk(" keeps its name.
		return GaiaModeUtil._isDebugMode() ? userAgent.replace("sdk", "HTCX06HT") + " " + add_param : userAgent	+ " " + add_param;
	}

	@Override
	public String getVersion() {
		return "2.5.2";
	}

	@Override
	public void initAll(Context ctx, Integer envId, Integer appId,
			Integer appName, Integer appSiteId) {
		GaiaModeUtil._initialize(ctx);
		setResources(ctx.getResources());
		// The Integer arguments are string resource IDs. Their resolved values are stored here,
		// and the raw IDs are also stored in the resource ID manager below.
		setEnvironment(ctx.getString(envId));
		setApplicationId(ctx.getString(appId));
		setApplicationFullName(ctx.getString(appName));
		setApplicationPackageName(ctx.getPackageName());

		GaiaResourceIDManager resIDManager = GaiaResourceIDManager
				._getInstance();
		resIDManager._setEnvironment(envId);
		resIDManager._setApplicationID(appId);
		resIDManager._setApplicationFullName(appName);
		// The site ID is optional. hasParentApl and showSsoLoginDialog treat a stored site ID of 0
		// as no site.
		if (appSiteId != null) {
			resIDManager._setApplicationSiteID(appSiteId);
		}
		// Drawable IDs are looked up by name and kept in the singleton manager for the viewer
		// screens.
		resIDManager._setGaiaLogo(getResourceId("gaia_logo", "drawable"));
		resIDManager._setGaiaLogoS(getResourceId("gaia_logo_s", "drawable"));
		resIDManager._setGaiaGame(getResourceId("gaia_game", "drawable"));
		resIDManager._setGaiaGameDim(getResourceId("gaia_game_dim", "drawable"));
		resIDManager._setGaiaMenu(getResourceId("gaia_menu", "drawable"));
		resIDManager._setGaiaMenuDim(getResourceId("gaia_menu_dim", "drawable"));
		resIDManager._setGaiaBar(getResourceId("gaia_bar", "drawable"));
		resIDManager._setGaiaClose(getResourceId("gaia_close", "drawable"));
		resIDManager
				._setGaiaCloseDim(getResourceId("gaia_close_dim", "drawable"));
		resIDManager._setGaiaHeader(getResourceId("gaia_header", "drawable"));
		resIDManager._setMenuBack(getResourceId("gaia_ic_menu_back",
				"drawable"));
		resIDManager._setMenuClose(getResourceId("gaia_ic_menu_close",
				"drawable"));
		resIDManager._setMenuMygame(getResourceId("gaia_ic_menu_mygame",
				"drawable"));
		resIDManager._setMenuRefresh(getResourceId("gaia_ic_menu_refresh",
				"drawable"));

		// _init runs before the key getters are called. Each key is hex-decoded, then
		// AES-decrypted with the package name as the first argument.
		KeyManager km = KeyManager._getInstance();
		km._init();
		setConsumer(
				GaiaCipher._decryptByAES(ctx.getPackageName(), GaiaHex._decodeHex(km._goGetConsumerKey())),
				GaiaCipher._decryptByAES(ctx.getPackageName(), GaiaHex._decodeHex(km._goGetSecretKey())));
		// Each initialisation starts with the access-token flag cleared.
		setGotAccessToken(false);

		try {
			// GET_META_DATA is what makes metaData available. It is null when the manifest
			// declares no meta-data, which the next line handles.
			ApplicationInfo appliInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			String market = appliInfo.metaData == null ? null : appliInfo.metaData.getString("dl_market");
			// A missing or empty dl_market leaves the current market setting unchanged.
			if(null != market && !"".equals(market)){
				GaiaFactory.getGaia().setDlMarket(market);
				GaiaLogUtil.d("===========download market = " + market);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is only logged, and initialisation continues to the billing
			// check.
			GaiaLogUtil.d("initAll get dl_market NameNotFoundException : " + e.getMessage());
		}
		
		// google play中のアプリの時の課金アイテム存在チェック開始
		if("android".equals(GaiaFactory.getGaia().getDlMarket())){
			IabManager.startCheckBillingSupported(ctx);
		}
	}

	/**
	 * Does nothing for this platform.
	 */
	@Override
	public void finish(Activity act) {
	}

	@Override
	public void startWebViewer(Activity act, String url) {
		// The two viewer methods hand URLs to each other. A URL that the sub-viewer check accepts
		// goes to startSubWebViewer, and any other URL opens GaiaWebViewer with the URL as the
		// "url" extra.
		if (GaiaEntagJpUtil._isForSubWebViewerUrl(url)) {
			startSubWebViewer(act, url);
		} else {
			Intent intent = new Intent(act, GaiaWebViewer.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		}
	}

	@Override
	public void startSubWebViewer(Activity act, String url) {
		if (GaiaEntagJpUtil._isForWebViewerUrl(url)) {
			startWebViewer(act, url);
		} else {
			Intent intent = new Intent(act, GaiaSubWebViewer.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		}
	}

	@Override
	public void platformLogin(Activity act, GaiaEventListener listener) {
		// A valid iai_mtisess cookie skips SSO completely. Without one, the parent-app path is
		// used only when hasParentApl finds the parent app installed and a site ID configured.
		if( GaiaEntagJpUtil._isQualefenSessionIdValid(
				act.getApplicationContext(),
				GaiaEntagJpUtil._getCookieFromCookieManager(act.getApplicationContext(), "iai_mtisess", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"))) ){
			new LoginManager(act, listener).startLogin();
		}else{
			if(hasParentApl(act.getApplicationContext())){
				searchParentApl(act, listener);
			}else{
				searchEntagJpGame(act, listener);
			}
		}
	}


	/**
	 * WebViewGameから親アプリを検索
	 * @param act
	 * @param listener
	 */
	private void searchParentApl(final Activity act, final GaiaEventListener listener){
		Gaia gaia = GaiaFactory.getGaia();
		
		ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(act.getString(gaia.getResourceId("progress_dialog_loading", "string")));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// The flag is reset to "0" before SsoActivity starts. The poll below then ends only on a
		// "1" written after this point.
		saveCookie(act.getApplicationContext(), "sso_flag", "0");
		
		Intent i = new Intent(act.getApplicationContext(), SsoActivity.class);
		act.startActivity(i);

		// A Handler built with no arguments posts to the calling thread's looper. Dialogs are
		// built there rather than on the polling thread.
		final Handler handler = new Handler();
		// Records which parent apps have already been offered, all false at first.
		// showSsoLoginDialog sets "shop" to true so the same offer is not repeated.
		final Map<String, Boolean> map = new HashMap<String, Boolean>();
		for (String parent : GaiaConstants.PARENT_APLS){
			map.put(parent, false);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sso;
				// Checks every 500 ms, with no time limit, until sso_flag reads "1".
				do{
					SystemClock.sleep(500);
					sso = GaiaEntagJpUtil._getCookieFromCookieManager( act.getApplicationContext(), "sso_flag", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
				}while( sso==null || !"1".equals(sso) );
				
				handler.post(new Runnable(){
					@Override
					public void run() {
						showSsoLoginDialog(act, listener, map);
						
						if (progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * EntagJpゲームの検索
	 * @param act
	 * @param listener
	 */
	private void searchEntagJpGame(final Activity act, final GaiaEventListener listener){
		Gaia gaia = GaiaFactory.getGaia();
		
		final ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(act.getString(gaia.getResourceId("progress_dialog_loading", "string")));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// Resets the flag and clears the game session cookie, so copyCookie cannot copy an earlier
		// game session.
		saveCookie(act.getApplicationContext(), "sso_flag", "0");
		saveCookie(act.getApplicationContext(), "entagjp_game_session_id", "");

		Intent i = new Intent();
		// Sends the application ID and package name. Answers are read back from the sso_flag and
		// sso_app_name cookies.
		i.setAction("com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender");
		i.putExtra("application_id", GaiaFactory.getGaia().getApplicationId());
		i.putExtra("package", act.getPackageName());
		act.sendBroadcast(i);

		final Handler handler = new Handler();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls 10 times at 500 ms each, about 5 seconds. The flag stays true unless "1"
				// is seen within that time.
				boolean over5Seconds = true;
				for (int i = 0; i < 10; i++) {
					SystemClock.sleep(500);
					String sso = GaiaEntagJpUtil._getCookieFromCookieManager(
							act.getApplicationContext(), "sso_flag", GaiaResourceManager
									._getInstance()._getString("gaia_cookie_full_domain"));
					// The first "1" found offers the game-session dialog and stops the poll.
					if (sso != null && "1".equals(sso)) {
						over5Seconds = false;

						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog.isShowing()){
									progressDialog.dismiss();
								}
								showDialog(act, listener);
							}
						});

						break;
					}
				}

				if (over5Seconds) {
					// When the poll times out, the flag is set to "1" here and login starts
					// without copying any session.
					saveCookie(act.getApplicationContext(), "sso_flag", "1");

					handler.post(new Runnable() {
						@Override
						public void run() {
							LoginManager l = new LoginManager(act, listener);
							l.startLogin();
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});
				}	
			}
		}).start();
	}

	/**
	 * Cookieを保存
	 * @param context
	 * @param name
	 * @param value
	 */
	private void saveCookie(Context context, String name, String value){
		CookieManager cookieManager = CookieManager.getInstance();
		// The sync manager is created before setCookie so that sync() can write the change.
		CookieSyncManager.createInstance(context);

		// The name goes into the format string directly and the value fills %s. For example,
		// "sso_flag" and "0" give "sso_flag=0; domain=...; path=/".
		String cookie = String.format(name + "=%s; domain=.sso-portal.example; path=/", value);
		cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 親アプリを持っているか
	 * @param ctx
	 * @return
	 */
	private boolean hasParentApl(Context ctx){
		String siteID = "";
		// A stored site ID of 0 means none, and siteID then stays empty. Otherwise the ID is
		// resolved to its string.
		if(GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0){
			siteID = ctx.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
		}
		
		// True only when the parent app is installed and the site ID string is not empty.
		return ( QualefenUtils._existsQualefenApl(ctx) && !GaiaUtil._isEmpty(siteID) );
	}

	/**
	 * 親アプリのセッションが有効ならSSOダイアログを表示、無ければEntagJpゲームを検索
	 * @param act
	 * @param listener
	 * @param map
	 */
	private void showSsoLoginDialog(Activity act, GaiaEventListener listener, Map<String, Boolean> map){
		Gaia gaia = GaiaFactory.getGaia();
		
		String siteID = "";
		if(GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0){
			siteID = act.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
		}

		// The shop offer is made at most once per map. It needs "shop" not yet offered, the parent
		// app present, a site ID and a valid shop_session_id cookie. Because the negative button
		// calls back here after "shop" is set to true, declining leads on to searchEntagJpGame.
		if( !map.get("shop") && QualefenUtils._existsQualefenApl(act) && !GaiaUtil._isEmpty(siteID) && 
			GaiaEntagJpUtil._isQualefenSessionIdValid(
				act.getApplicationContext(),
				GaiaEntagJpUtil._getCookieFromCookieManager(act.getApplicationContext(), "shop_session_id", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"))) ){
			
			map.put("shop", true);
			showDialog("shop",
					act.getString(gaia.getResourceId("sso_shop_tilte", "string")),
					act.getString(gaia.getResourceId("sso_shop_message", "string")),
					act, listener, map);

		}else{
			searchEntagJpGame(act, listener);
		}
	}
	
	/**
	 * 親アプリのセッションでログインするか確認するダイアログ
	 * @param type
	 * @param title
	 * @param message
	 * @param act
	 * @param listener
	 * @param map
	 */
	private void showDialog(final String type, String title, String message, final Activity act, final GaiaEventListener listener, final Map<String, Boolean> map) {
		Gaia gaia = GaiaFactory.getGaia();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(act);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(
				act.getString(gaia.getResourceId("btn_positive", "string")),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Copies `type`_session_id into iai_mtisess, then logs in with that session.
					copyCookie(type, act.getApplicationContext());
					LoginManager l = new LoginManager(act, listener);
					l.startLogin();
				}
			}
		);

		alert.setNegativeButton(
				act.getString(gaia.getResourceId("btn_negative", "string")),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Going back to showSsoLoginDialog moves on to the next choice, because this
					// type is already marked as offered.
					showSsoLoginDialog(act, listener, map);
				}
			}
		);
		
		alert.setCancelable(false);
		alert.create().show();
	}
	
	/**
	 * EntagJpゲームのセッションでログインするか確認するダイアログ
	 * @param act
	 * @param listener
	 */
	private void showDialog(final Activity act, final GaiaEventListener listener){
		Gaia gaia = GaiaFactory.getGaia();
		
		// The app name cookie is URL-decoded and fills the message's format argument.
		String appName = GaiaEntagJpUtil._getCookieFromCookieManager(
				act.getApplicationContext(), "sso_app_name", GaiaResourceManager
						._getInstance()._getString("gaia_cookie_full_domain"));

		AlertDialog.Builder alert = new AlertDialog.Builder(act);

		alert.setTitle(act.getString(gaia.getResourceId("sso_entag_game_tilte", "string")));
		alert.setMessage( act.getString(gaia.getResourceId("sso_entag_game_message", "string"),
				URLDecoder.decode(appName)));

		alert.setPositiveButton(
				act.getString(gaia.getResourceId("btn_positive", "string")),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					copyCookie("entagjp_game", act.getApplicationContext());
					LoginManager l = new LoginManager(act, listener);
					l.startLogin();
				}
			}
		);

		alert.setNegativeButton(
				act.getString(gaia.getResourceId("btn_negative", "string")),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Declining still logs in, but without copying the game session.
					LoginManager l = new LoginManager(act, listener);
					l.startLogin();
				}
			}
		);
		
		alert.setCancelable(false);
		alert.create().show();

		// show() does not block, so sso_app_name is cleared while the dialog is open. The message
		// was already built from it. This clear uses gaia_cookie_domain, not the fixed domain that
		// the other cookie writes use.
		String domain = GaiaResourceManager._getInstance()._getString("gaia_cookie_domain");
		
		String value = "";
		String ssoAppNameCookie = String.format("sso_app_name=%s; domain="
				+ domain + "; path=/", value);

		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(act.getApplicationContext());
		cookieManager.setCookie(GaiaResourceManager._getInstance()
				._getString("gaia_cookie_full_domain"), ssoAppNameCookie);
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * 指定タイプのセッションIDをiai_mtisessにコピー
	 * @param type
	 * @param ctx
	 */
	private void copyCookie(String type, Context ctx){
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(ctx);

		// The cookie name is type plus "_session_id". For example, "shop" gives "shop_session_id"
		// and "entagjp_game" gives "entagjp_game_session_id".
		String sessionId = GaiaEntagJpUtil._getCookieFromCookieManager(ctx, type + "_" + "session_id", GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
		// A missing or empty session leaves iai_mtisess unchanged. The login that follows then
		// runs with the existing cookie.
		if( sessionId == null || "".equals(sessionId) ) return;
		
		String cookie = String.format("iai_mtisess=%s; domain=.sso-portal.example; path=/", sessionId);
		cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookie);
		CookieSyncManager.getInstance().sync();
	}
}
