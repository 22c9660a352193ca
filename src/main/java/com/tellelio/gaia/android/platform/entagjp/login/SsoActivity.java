/*
 * Runs a single sign-on hand-off once and then records that it is done. onCreate shows a spinner.
 * It finishes at once when the "sso_flag" cookie is "1", and otherwise calls startApltoGetSession.
 * That method kicks a session callback through QualefenUtils only once, when the companion app
 * exists and a site ID is set, and otherwise finishes. The reply comes back through onNewIntent,
 * which stores the session cookie and psid from the intent and calls startApltoGetSession again.
 * That second call finishes because the "shop" entry is now true. onDestroy sets "sso_flag", so
 * later launches end immediately.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tellelio.gaia.android.constants.GaiaConstants;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.FirstLaunchDao;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.QualefenUtils;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;
import com.tellelio.gaia.android.sdk.util.GaiaUtil;

import java.util.HashMap;
import java.util.Map;

public class SsoActivity extends Activity {
	/**
	 * Intent extra that carries the partner site ID read in onNewIntent.
	 */
	private static final String EXTRA_IAI_PARTNER_SITE_ID = "jp.co.velmetia.sci.iai.PARTNER_SITE_ID";
	private ProgressDialog progressDialog;
	/**
	 * Stays null when the resource ID is 0, and startApltoGetSession then finishes without a
	 * callback.
	 */
	private String ApplicationSiteId;
	/**
	 * One entry per parent app, true once its session callback has been kicked. It is reset only
	 * when the activity is created again.
	 */
	private Map<String,Boolean> map = new HashMap<String,Boolean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gaia gaia = GaiaFactory.getGaia();
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (GaiaResourceIDManager._getInstance()._getApplicationSiteID() != 0) {
			ApplicationSiteId = getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
		}
		for(String parent : GaiaConstants.PARENT_APLS) {
			map.put(parent, false);
		}
		
		// ProgressDialog
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setMessage(this.getString(gaia.getResourceId("progress_dialog_loading", "string")));
		// Cancelling the spinner empties every parent's session cookie before closing.
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				initCookie();
				finish();
			}
		});
		this.progressDialog.show();

		// 一度起動判定
		if ("1".equals(GaiaEntagJpUtil._getCookieFromCookieManager(getApplicationContext(),
					"sso_flag",
					GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain")))) {
			this.progressDialog.dismiss();
			finish();
		} else {
			// セッションID取得
			startApltoGetSession();
		}
	}
	

	@Override
	public void onNewIntent(Intent intent) {
		Gaia gaia = GaiaFactory.getGaia();
		// The flag may have been set by another instance's onDestroy since this one started, so it
		// is checked again.
		if ("1".equals(GaiaEntagJpUtil._getCookieFromCookieManager(getApplicationContext(),
				"sso_flag",
				GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain")))) {
			this.progressDialog.dismiss();
			finish();
		} else if (QualefenUtils._fromQualefenApl(intent)) {
			// intentからiai_mtisess, psidを取得
			String pkgName = getPackageName();
			String shopInitialVector = gaia.getShopInitialVector();
			// A null result leaves the existing session cookie untouched, but psid is set in
			// either case.
			String iai_mtisess = QualefenUtils._getIaiMtisess(this, intent, pkgName, shopInitialVector);
			String psid = intent.getStringExtra(EXTRA_IAI_PARTNER_SITE_ID);
			gaia.setPsid(psid);
			// CookieManagerのセッションに登録
			if (iai_mtisess != null) {
				saveCookie("shop_session_id", iai_mtisess);
			}
			startApltoGetSession();
		} else {
			this.progressDialog.dismiss();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Runs on every exit path, including cancel and early finish, so each later onCreate ends
		// at once.
		saveCookie("sso_flag", "1");
		super.onDestroy();
	}


	/**
	 * Mopita端末用。
	 * もぴたセッションアクセスを利用して、コールバック処理を実行する
	 */
	private void kickCallbackWithSessionForQualefen(Context ctx) {
		try {
			// 初回起動判定
			FirstLaunchDao launchdao = new FirstLaunchDao(ctx);
			// Read before it is marked, so the callback receives true only on the very first
			// launch.
			boolean firstLaunch = launchdao._isFirstLaunch();
			if (firstLaunch) launchdao._launched();
			
			String siteID = ctx.getString(GaiaResourceIDManager._getInstance()._getApplicationSiteID());
			
			// セッション付きコールバック呼び出し
			QualefenUtils._kickCallbackWithSession(ctx, siteID, firstLaunch);
		}catch(Exception e) {
			// The failure is only logged, and the spinner stays up until a new intent arrives or
			// the user cancels.
			GaiaLogUtil.d(e.getMessage());
		}
	}
	
	/** セッションID取得処理を行う */
	private void startApltoGetSession() {
		// 1回のみコールバック呼び出しを行う
		if (QualefenUtils._existsQualefenApl(this) && !GaiaUtil._isEmpty(ApplicationSiteId) && !map.get("shop")) {
			map.put("shop", true);
			kickCallbackWithSessionForQualefen(this);
		} else {
			this.progressDialog.dismiss();
			finish();
		}
	}
	
	/** クッキーのセッションIDを無効にする */
	private void initCookie() {
		for(String parent : GaiaConstants.PARENT_APLS) {
			// For parent "shop" this writes "shop_session_id=" with an empty value.
			saveCookie(parent + "_" + "session_id", "");
		}
	}
	
	/**
	 * クッキー保存メソッド<br>
	 * 引数のキーと値をクッキーに保存する<br>
	 * 
	 * @param key クッキーキー
	 * @param value クッキーバリュー
	 */
	private void saveCookie(String key, String value) {
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(this);
		
		// For key "sso_flag" and value "1" the cookie is "sso_flag=1" followed by the fixed domain
		// and "path=/".
		String cookie = String.format(key + "=%s; domain=.qualefen.com"
				+ "; path=/", value);
		cookieManager.setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookie);
		// Flushes immediately so the flag or session survives even if the process ends right
		// after.
		CookieSyncManager.getInstance().sync();
	}
	
}
