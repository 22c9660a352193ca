/*
 * Helpers around item box sessions and requests. They check in-app-purchase setup, write and read
 * the session cookie that WebViews send to the item box server, and read the development flag from
 * manifest meta-data. They also assemble authentication request data and signatures, build the
 * WebView user agent, and map server error strings to ItemboxCode values. The isDevelop flag
 * selects which URL, domain and cookie name ItemboxSdkProperty supplies, so code that writes the
 * cookie and code that reads it must pass the same flag to reach the same cookie. Cookie access
 * goes through SystemUtils, which uses the process-wide WebView CookieManager.
 */
package com.qualefen.itembox.sdk.commons;

import android.content.Context;
import android.os.Bundle;

import com.qualefen.itembox.sdk.auth.logic.AuthenticationLogic;
import com.qualefen.itembox.sdk.auth.vo.AuthRequestVo;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.OnClientListener;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * ITEMBOXシステムユーティリティクラス
 *
 */
public class ItemboxSystemUtils {

	/** 端末にログイン情報が保存されているか否かを判定する為のフラグ OKの場合、ログイン情報が存在、NGの場合、ログイン情報が未確認 */
	public static final String OK = "OK";

	/** 端末にログイン情報が保存されているか否かを判定する為のフラグ OKの場合、ログイン情報が存在、NGの場合、ログイン情報が未確認 */
	public static final String NG = "NG";

	/** 課金ライブラリの種別（1：BuiltIn） */
	public static final short SK_BUILTIN = 0x01;

	/** アイテムボックスSDK開発モード指定メタデータ名 */
	private static final String ITEMBOX_SDK_DEVELOP_METADATA_NAME = "ITEMBOX_SDK_DEVELOP";

	/** ITEMBOX SDKのUserAgent */
	private static final String ITEMBOX_SDK_USER_AGENT = " ITEMBOX SDK";

	/** SimpleDateFormat用のexpires日付フォーマット(従来のNetscapeの日付) */
	private static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'";

	/**
	 * 課金ライブラリの初期化チェック
	 *
	 * @param iapBrand 課金ライブラリの種別
	 * @param appSecret BuiltInの場合に必須のアプリID
	 * @param clientListener BuiltInの場合に必須のクライアントリスナー
	 * @return チェック結果
	 */
	public static boolean checkIAPLibInit(short iapBrand, String appSecret, OnClientListener clientListener) {

		// Only the BuiltIn library needs a secret and a client listener; any other brand value
		// passes without checks.
		if (iapBrand == ItemboxSystemUtils.SK_BUILTIN) {
			if (Utils.isEmpty(appSecret)) {
				return false;
			}
			if (clientListener == null) {
				return false;
			}
		} 

		return true;
	}

	/**
	 * アイテムBOXが利用するセッション情報をwebviewに登録する
	 *
	 * @param iaiMtisess アイテムBOXのセッションID
	 * @param isDevelop true：開発環境指定
	 */
	public static void setMtiSessionCookie(String iaiMtisess, boolean isDevelop) {
		// ITEMBOXのSesson情報をwebviewに登録
		setSessionCookie(ItemboxSdkProperty.getCookieIaiMtisessName(isDevelop), ItemboxSdkProperty.getQualefenUrl(isDevelop), ItemboxSdkProperty.getQualefenDomain(isDevelop), iaiMtisess);
	}

	/**
	 * セッション情報をwebviewに登録する
	 *
	 * @param sessName セッション名
	 * @param url URL
	 * @param domain モビットドメイン
	 * @param sessValue セッション値
	 */
	public static void setSessionCookie(String sessName, String url, String domain, String sessValue) {
		// ITEMBOXのSesson情報をwebviewに登録
		Calendar cal = Calendar.getInstance();
		// The calendar uses the device zone, but adding ten days and then formatting in GMT keeps
		// the same instant, so the cookie expires ten days from now.
		cal.add(Calendar.DATE, 10); // セッション保持期間：現在の日付＋10日

		// Locale.US keeps day and month names in English, as the cookie date format expects,
		// whatever the device language.
		SimpleDateFormat updfmt = new SimpleDateFormat(NETSCAPE_COOKIE_DATE_FORMAT, Locale.US);
		updfmt.setTimeZone(TimeZone.getTimeZone("GMT"));

		String expires = "Expires" + "=" + updfmt.format(cal.getTime());
		
		StringBuilder builder = new StringBuilder();
		// Builds a line such as NAME=value; Domain=d; Expires=...; Path=/, where Path=/ makes
		// every page on the domain receive the cookie.
		builder.append(sessName).append("=").append(sessValue)
				.append("; Domain=").append(domain).append("; ")
				.append(expires).append("; Path=/");
		
		// Session cookies, those without an expiry, are cleared first; the new cookie carries an
		// Expires attribute, so it is persistent and survives a later clear of this kind.
		SystemUtils.removeWebViewSessionCookie();	// sessionCookieをremove
		SystemUtils.setWebViewCookie(url, builder.toString());
	}

	/**
	 * webviewからセッション情報を取得する
	 *
	 * @param isDevelop true：開発環境指定
	 * @return MTISESSオブジェクトのコンテンツ部分
	 */
	public static String getWebViewMtiSessionCookieValue(boolean isDevelop) {
		// Returns null when no cookie for the URL has that name.
		return SystemUtils.getWebViewCookieValue(ItemboxSdkProperty.getQualefenUrl(isDevelop), ItemboxSdkProperty.getCookieIaiMtisessName(isDevelop));
	}

	/**
	 * webviewから全Cookie情報を取得する
	 *
	 * @param isDevelop true：開発環境指定
	 * @return 全Cookie値
	 */
	public static String getWebViewAllCookieValue(boolean isDevelop) {
		return SystemUtils.getWebViewAllCookie(ItemboxSdkProperty.getQualefenUrl(isDevelop));
	}

	/**
	 * ITEMBOXのSDKを開発モードで利用するかどうか取得する。
     * 
	 * @param context コンテキスト
	 * @return ITEMBOXのSDKを開発モードで利用する場合：true、利用しない場合：false
	 */
	public static boolean isItemboxSdkDevelop(Context context) {
		boolean isItemboxSdkDevelop = false;
		
		Bundle metaData = SystemUtils.getMetaDataBundle(context);
		// Bundle.getBoolean yields false when the key is missing or is not a boolean, so only an
		// explicit true enables development mode; a missing Bundle also means production.
		if (metaData != null && metaData.getBoolean(ITEMBOX_SDK_DEVELOP_METADATA_NAME)) {
			isItemboxSdkDevelop = true;
		}
		
		return isItemboxSdkDevelop;
	}

	/**
	 * 身元確認時のリクエストデータを生成する
	 *
	 * @param applicationId アプリケーションID
	 * @return 身元確認時のリクエストデータ
	 */
	public static AuthRequestVo getAuthRequestData(String applicationId) {

        AuthRequestVo authRequestVo = new AuthRequestVo();
        authRequestVo.setApplicationId(applicationId);

        // The timestamp is milliseconds since the epoch, written as decimal text.
        long date = new Date().getTime();
        authRequestVo.setTimestamp(Long.toString(date));

        // A random UUID without its four hyphens leaves 32 hex characters, giving a fresh nonce
        // for each request.
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        authRequestVo.setNonce(nonce);
        
        return authRequestVo;
	}

	/**
     * リクエストパラメータを生成する
     *
     * @param authRequestVo AuthRequestVoオブジェクト
     * @param context 追加オブジェクト
     * @return リクエストパラメータ
     */
	public static String getAuthRequestParam(AuthRequestVo authRequestVo, Object context){
        String ib_request = null;

		// Any exception from the authentication logic is swallowed and turned into null, so
		// callers must check for null rather than catch.
		try {
			AuthenticationLogic authenticationLogic = new AuthenticationLogic();
			ib_request = authenticationLogic.getIbRequestParam(authRequestVo, context);
		} catch (Exception e) {
			return null;
		}
		return ib_request;
	}

	/**
     * セキュリティーシグネチャを生成する
     *
     * @param authRequestVo AuthRequestVoオブジェクト
     * @param context 追加オブジェクト
     * @return セキュリティーシグネチャ
     */
	public static String getAuthSignature(AuthRequestVo authRequestVo, Object context) {
        String ib_signature = null;

		// Same contract as getAuthRequestParam: any failure returns null.
		try {
			AuthenticationLogic authenticationLogic = new AuthenticationLogic();
			ib_signature = authenticationLogic.getIbSignatureParam(authRequestVo, context);
		} catch (Exception e) {
			return null;
		}
		return ib_signature;
	}

    /**
     * UserAgent取得
     *
     * @param applicationId
     *            アプリケーションID
     * @param context
     *            コンテキスト
     * @return UserAgent
     */
    public static String getUserAgent(String applicationId, Context context) {

        String userAgent = SystemUtils.getUserAgentFromWebView(context);
        StringBuilder builder = new StringBuilder();
        // For applicationId abc the result is the WebView agent followed by itembox_appid(abc)
        // ITEMBOX SDK; on a thread without a Looper the WebView agent is empty, so the string
        // starts with a space.
        builder.append(userAgent).append(" itembox_appid(").append(applicationId).append(")");
        userAgent = builder.toString();
        
        builder = new StringBuilder();
        builder.append(userAgent).append(ITEMBOX_SDK_USER_AGENT);
        return builder.toString();
    }

	/**
	 * ItemboxCodeエラー取得
	 *
	 * @param errCd レスポンスエラーコード
	 *
	 * @return ItemboxCode エラーコード
	 */
	public static ItemboxCode getItemBoxCodeErr(String errCd) {

			ItemboxCode reCd = ItemboxCode.ITEMBOX_ERR_OTHER;

			// errCd must be non-null because equals is called on it; it is compared with each
			// code's detail message in turn, and text that matches none leaves ITEMBOX_ERR_OTHER.
			if (errCd.equals(ItemboxCode.ITEMBOX_ERR_MEINTENANCE.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_MEINTENANCE;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_AUTH.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_AUTH;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENTID.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENTID;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_STATUS.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_STATUS;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_DEADLINE.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_DEADLINE;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_ID_NOTEXIST.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_ID_NOTEXIST;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_MOPITARID_NOTEXIST.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_MOPITARID_NOTEXIST;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_MOPITARID_FORMAT.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_MOPITARID_FORMAT;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_NO_ITEM.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_NO_ITEM;
			} else if (errCd.equals(ItemboxCode.ITEMBOX_ERR_PAYMENT_QUALEFEN_RIDIRECT.getDetailMessage())) {
				reCd = ItemboxCode.ITEMBOX_ERR_PAYMENT_QUALEFEN_RIDIRECT;
			}

			return reCd;
		}
}
