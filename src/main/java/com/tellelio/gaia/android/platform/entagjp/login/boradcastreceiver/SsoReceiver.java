/*
 * Shares a login session cookie between apps through broadcasts, and acts only when this app's
 * manifest meta-data has ENTAGJP_SSO set to true. On the sender action, it reads the session
 * cookie, AES-encrypts it with a key built from its own package name, and broadcasts it, with its
 * app id and name, to the asking package's reply action. On its own reply action, it gets the
 * session from the extras using the sender's package. If the session is valid, it writes session,
 * SSO-flag and app-name cookies, but only when no SSO flag is set yet. Both paths set up the Gaia
 * environment from manifest meta-data if it is not already set.
 */
package com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.KeyManager;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.CryptUtils;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;
import com.tellelio.gaia.android.sdk.util.SigUtils;

import java.net.URLEncoder;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class SsoReceiver extends BroadcastReceiver{
	/**
	 * Action a requesting app broadcasts; the package to answer is in its "package" extra.
	 */
	private static final String ACTION_SENDER   = "com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender";
	/**
	 * Suffix added to a package name to build that package's reply action, e.g. package "a.b"
	 * listens for "a.b.entagjp.SsoReceiver".
	 */
	private static final String ACTION_RECEIVER = ".entagjp.SsoReceiver";
	/**
	 * Static, so a single monitor is shared by every receiver instance in the process and two
	 * replies cannot both pass the sso_flag check at once.
	 */
	private static Object lock = new Object();

	protected CommonsHttpOAuthProvider mOAuthProvider;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// INTENTのアクション取得
		String action = intent.getAction();
		
		// metaの参照
		boolean is_sso = false;
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA ).metaData;
			// A manifest with no meta-data, or with no such key, counts as SSO off.
			is_sso = metaData != null && metaData.getBoolean( "ENTAGJP_SSO", false );
			GaiaLogUtil.e( "onReceive::is_sso = " + is_sso );
		} catch (PackageManager.NameNotFoundException e) {
			GaiaLogUtil.d( "onReceive::NameNotFoundException : " + e.getMessage());
		}
		
		// With SSO off, or an action other than these two, the broadcast is ignored.
		if ( is_sso == true ) {
			// SENDERに対する→sendbroadcastにより、RECIEVERが動く
			// sender
			if ( action.equals(ACTION_SENDER) ) {
				doSendSession( context, intent );
			}
			// receiver
			else if ( action.equals( context.getPackageName() + ACTION_RECEIVER ) ) {
				doReceiveSession( context, intent );
			}
		}
	}

	// 呼び出した側
	private void doSendSession( Context context, Intent my_intent ) {
		// Needed before the application id and name below are read from Gaia.
		selfInitAll( context );
		
		// FROMパッケージ名
		String rec_app_pk = my_intent.getStringExtra( "package" );
		
		// 自分のそれは何もせんでよい
		if ( context.getPackageName().equals(rec_app_pk) ) 
		{
			return;
		}
		
		// エクストラ取得
		String iai_mtisess = GaiaEntagJpUtil._getCookieFromCookieManager(context, "iai_mtisess", 
				GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
		// Without a session cookie there is nothing to share, so no broadcast is sent.
		if ( iai_mtisess == null || "".equals(iai_mtisess) ) { return; }
		
		Intent new_intent = new Intent();
		new_intent.setAction(rec_app_pk + ACTION_RECEIVER);
		// The session goes to the asking app alone, not to every app that listens for the action.
		new_intent.setPackage(rec_app_pk);
		try
		{
			// The key comes from this sender's package name, and the sender's package also travels
			// as from_application_package, which the receiving side passes to
			// SigUtils.getIaiMtisess.
			byte byte_sess[] = SigUtils.encryptAESasByte( iai_mtisess, CryptUtils._getKeyString(context.getPackageName()) );
			GaiaLogUtil.e("set iai_mtisess_extra");
			new_intent.putExtra( "jp.co.velmetia.sci.iai.IAI_MTISESS", byte_sess );
		}
		catch( ExceptionInInitializerError eiie) {
			GaiaLogUtil.e( "" + eiie );
		}
		catch( Exception e ) {
			GaiaLogUtil.e( "" + e );
		}
		
		new_intent.putExtra( "from_application_package", context.getPackageName() );
		new_intent.putExtra( "from_application_id", GaiaFactory.getGaia().getApplicationId() );
		new_intent.putExtra( "from_application_name", GaiaFactory.getGaia().getApplicationFullName() );
		
		context.sendBroadcast(new_intent);
	}
	
	// 呼び出された側
	private void doReceiveSession( Context context, Intent my_intent ) {
		synchronized(lock) {
			boolean isSsoFlgOfStatus = false;
			
			// SSOフラグが既に立っている場合、なにもしない
			String sso = GaiaEntagJpUtil._getCookieFromCookieManager(context, "sso_flag", 
					GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"));
			// A flag of "1" means a session was already imported, so later replies are skipped
			// while that cookie remains.
			if ( "1".equals(sso) ) {
				isSsoFlgOfStatus = true;
			}
			
			if ( isSsoFlgOfStatus == false ) {
				// KeyManager取得
				KeyManager km = KeyManager._getInstance();
				
				// セッションID取得
				String iai_mtisess = SigUtils.getIaiMtisess(
									my_intent, 
									my_intent.getStringExtra( "from_application_package" ), 
									km._goGetSsoVector());
				
				String appName  = my_intent.getStringExtra( "from_application_name" );

				// The environment is set up here: after the extras are read, before validation and
				// the resource lookups below.
				selfInitAll( context );

				// Cookies are written only for a non-empty session that passes the validity check.
				if ( GaiaUtil._isEmpty(iai_mtisess) == false && 
					 GaiaEntagJpUtil._isQualefenSessionIdValid( context, iai_mtisess ) == true ) {
					
					CookieManager cookieManager;
					String       domain;
					String       iai_mtisess_cookie;
					String       sso_app_name_cookie;
					String       sso_cookie;
					
					// The cookies are scoped to gaia_cookie_domain but set against the
					// gaia_cookie_full_domain URL.
					domain              = GaiaResourceManager._getInstance()._getString("gaia_cookie_domain");
					sso_cookie          = String.format("sso_flag=%s; domain=" + domain + "; path=/",              "1" );
					// The received session is stored as entagjp_game_session_id, not under the
					// iai_mtisess name the sender side reads.
					iai_mtisess_cookie  = String.format("entagjp_game_session_id=%s; domain=" + domain + "; path=/", iai_mtisess );
					// URL-encoding keeps spaces or semicolons in the name from breaking the cookie
					// string, e.g. "My App" becomes "My+App".
					sso_app_name_cookie = String.format("sso_app_name=%s; domain=" + domain + "; path=/",          URLEncoder.encode( appName ) );

					cookieManager = CookieManager.getInstance();
					// Must run before CookieSyncManager.getInstance() is used for the sync below.
					CookieSyncManager.createInstance(context);
					
					cookieManager.setCookie( GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), iai_mtisess_cookie);
					cookieManager.setCookie( GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), sso_cookie);
					cookieManager.setCookie( GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), sso_app_name_cookie);

					// Flushes the three cookies to persistent storage.
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}
	
	/**
	 * 環境が未初期化であれば、メタデータからここでInit
	 */
	private static void selfInitAll( Context context ) {
		if ( GaiaFactory.getGaia().getEnvironment() == null ) {
			 ApplicationInfo appliInfo = null;
	         try {
	             appliInfo = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
	         } catch (PackageManager.NameNotFoundException e) {
	             GaiaLogUtil.d( "selfInitAll NameNotFoundException : " + e.getMessage());
	         }
	         // getInt returns 0 for a missing key.
	         int env_id = appliInfo.metaData.getInt("environment");
	         
	         int app_id        = appliInfo.metaData.getInt("application_id");
	         int app_fullname  = appliInfo.metaData.getInt("application_fullname");
	         int app_site_id   = appliInfo.metaData.getInt("application_siteid");
	         
	         GaiaFactory.getGaia().initAll( 
	        		 context, 
	        		 env_id, 
	        		 app_id, 
	        		 app_fullname,
	        		 (app_site_id == 0) ? null : app_site_id);
		}
	}
}
