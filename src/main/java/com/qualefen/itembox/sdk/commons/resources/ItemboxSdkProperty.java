/*
 * Supplies SDK settings through static getters only, read from a properties bundle named
 * itembox_sdk_commons in this class's own package. Each getter passes a fixed key to getValue,
 * which loads the bundle and returns the raw string. Getters taking isDevelop first route the key
 * through makeKey, so one bundle can hold both production and develop entries. The numeric getters
 * match the value against a digits-only pattern and fall back to a class constant when it fails.
 * The encoding getter falls back only on a null or empty value.
 */
package com.qualefen.itembox.sdk.commons.resources;

import java.util.ResourceBundle;

/**
 * ITEMBOX SDKのプロパティ情報提供クラス
 *
 */
public class ItemboxSdkProperty {

	/* デフォルト文字コード(URLエンコード処理等で使用)*/
	private static final String DEFAULT_ENCODE = "UTF-8";
	/* モピタ単品決済処理リクエストパラメータの最大文字数デフォルト値*/
	private static final int DEFAULT_CHARGE_ARGS_MAX_LENGTH = 64;
	/**
	 * Default for both socket-read timeout getters; 5 * 1000 evaluates to 5000.
	 */
	private static final int DEFAULT_SO_TIMEOUT = 5 * 1000;
	/**
	 * Default for getConnectionTimeoutShort, also 5000.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;

	/** プロパティリソースファイルのを取得します。*/
	private static final ResourceBundle getBundle() {
		// MEMO:当クラスの所在するパッケージで[itembox_sdk_commons.properties]を取得。
		return ResourceBundle.getBundle(ItemboxSdkProperty.class
				.getPackage().getName()
				+ ".itembox_sdk_commons");
	}

	/**
	 * キー値でプロパティを取得します。
	 *
	 * @param key キー値
	 * @return プロパティ値
	 */
	public static String getValue(String key) {
		// ResourceBundle.getString throws MissingResourceException when the key is absent rather
		// than returning null, so every getter here needs its key present in the bundle.
		return getBundle().getString(key);
	}

	/**
	 * キー値でプロパティを取得します。
	 * @param key キー値
	 * @param isDevelop 開発環境フラグ
	 * @return プロパティ値
	 */
	public static String getValue(String key, boolean isDevelop) {
		// The prefix is applied before lookup, so with isDevelop true only the develop_ entry is
		// read, with no fallback to the plain key.
		return getValue(makeKey(key, isDevelop));
	}

	/**
	 * プロパティキー名称を開発環境フラグ指定付きで生成します。
	 *
	 * @param key キー値
	 * @param isDevelop 開発環境フラグ
	 * @return キー名称
	 */
	private static String makeKey(String key, boolean isDevelop) {
		if (isDevelop) {
			// Develop keys carry a fixed prefix, so "qualefen_url" becomes "develop_qualefen_url".
			// Both keys must exist in the bundle.
			return "develop_" + key;
		} else {
			return key;
		}
	}

	/**
	 * ログ出力時のタグ名を取得します。
	 *
	 * @return ロギングログ出力タグ名
	 */
	public static String getLoggingTagName() {
		return getValue("logging.tag.name");
	}

	/**
	 * ロギング出力レベルを取得します。
	 *
	 * @return ロギング出力レベル
	 */
	public static String getLoggingLevel() {
		return getValue("logging.level");
	}

	/**
	 * モピタURLGETパラメータ向け文字列エンコード文字コードを取得します。
	 *
	 * @return URLパラメータエンコード文字コード
	 */
	public static String getQualefenUrlParameterEncode() {
		String param = getValue("qualefen.url.parameter.encode");

		// An empty value such as "qualefen.url.parameter.encode=" yields "UTF-8"; a non-empty
		// value is returned as it stands, without any check that it names a real charset.
		if (param == null || param.length() == 0) {
			param = DEFAULT_ENCODE;
		}
		return param;
	}

	/**
	 * モピタ決済リクエストパラメータ文字列の最大文字数を取得します。<br />
	 * プロパティ値にが存在しない場合はデフォルト値を返却します。
	 *
	 * @return 決済リクエストパラメータ文字列最大文字数
	 */
	public static int getQualefenChargeArgsLengthMax() {
		String value = getValue("qualefen.charge.args.length.max");

		int lengthMax = DEFAULT_CHARGE_ARGS_MAX_LENGTH;

		// The pattern accepts only unsigned decimal digits: "128" gives 128, while "-1", " 128" or
		// "12.5" keep the default 64. A digit string beyond int range, such as "3000000000",
		// passes the match and then makes parseInt throw NumberFormatException.
		if (value != null && value.matches("[0-9]+")) {
			lengthMax = Integer.parseInt(value);
		}
		return lengthMax;
	}

	/**
	 * 決済リクエストするURLを取得します
	 *
	 * @param isDevelop 開発環境フラグ
	 * @return 決済リクエストURL
	 */
	public static String getItemBoxBuyUrl(boolean isDevelop) {
		// Reads "itembox_buy_url" in production or "develop_itembox_buy_url" in develop mode.
		return getValue("itembox_buy_url", isDevelop);
	}

	public static String getQualefenBuyCompleteUrl(boolean isDevelop) {
		return getValue("qualefen_buy_complete_url",isDevelop );
	}

	public static String getQualefenBuyCompleteSpmodeUrl(boolean isDevelop) {
		return getValue("qualefen_buy_complete_spmode_url",isDevelop );
	}

	public static String getQualefenBuyCompleteAuUrl(boolean isDevelop) {
		return getValue("qualefen_buy_complete_au_url",isDevelop );
	}

	public static String getQualefenBuyCompleteRakutenUrl(boolean isDevelop) {
		return getValue("qualefen_buy_complete_rakuten_url",isDevelop );
	}

	public static String getQualefenBuyCompleteWebmoneyUrl(boolean isDevelop) {
		return getValue("qualefen_buy_complete_webmoney_url",isDevelop );
	}

	public static String getItemBoxDefaultClUrl(boolean isDevelop) {
		return getValue("itembox_default_cl_url",isDevelop );
	}

	public static String getItemBoxDefaultNlUrl(boolean isDevelop) {
		return getValue("itembox_default_nl_url",isDevelop );
	}

	public static String getItemBoxDefaultFlUrl(boolean isDevelop) {
		return getValue("itembox_default_fl_url",isDevelop );
	}

	public static String getQualefenUrl(boolean isDevelop) {
		return getValue("qualefen_url",isDevelop );
	}

	/**
	 * No isDevelop variant exists, so the same key is used in both environments.
	 */
	public static String getGetstatusUrl() {
		return getValue("getstatus_url");
	}

	public static String getIssuePaymentUrl() {
		return getValue("issue_payment_url");
	}

	public static String getCompletePaymentUrl() {
		return getValue("complete_payment_url");
	}

	public static String getRestfulApiUrl(boolean isDevelop) {
		return getValue("restful_api_url",isDevelop);
	}

	public static int getSoTimeoutShort() {
		String value = getValue("so_timeout_short");
		int rtnVal = DEFAULT_SO_TIMEOUT;
		// Same digits-only rule as the charge length limit: "10000" gives 10000, and anything
		// non-numeric keeps 5000.
		if (value != null && value.matches("[0-9]+")) {
			rtnVal = Integer.parseInt(value);
		}
		return rtnVal;
	}

	public static int getSoTimeoutApk() {
		String value = getValue("so_timeout_apk");
		int rtnVal = DEFAULT_SO_TIMEOUT;
		if (value != null && value.matches("[0-9]+")) {
			rtnVal = Integer.parseInt(value);
		}
		return rtnVal;
	}

	public static int getConnectionTimeoutShort() {
		String value = getValue("connection_timeout_short");
		int rtnVal = DEFAULT_CONNECTION_TIMEOUT;
		if (value != null && value.matches("[0-9]+")) {
			rtnVal = Integer.parseInt(value);
		}
		return rtnVal;
	}

	public static String getQualefenDomain(boolean isDevelop) {
		return getValue("qualefen_domain",isDevelop);
	}

	public static String getCookieIaiMtisessName() {
		// Always reads the unprefixed production key, whatever environment the SDK runs in.
		return getCookieIaiMtisessName(false);

	}

	public static String getCookieIaiMtisessName(boolean isDevelop) {
		return getValue("cookie_iai_mtisess_name",isDevelop);
	}

	public static String getRequestKey() {
		return getValue("request_key");
	}

	public static String getResponseKey() {
		return getValue("response_key");
	}

	public static String getSignatureKey() {
		return getValue("signature_key");
	}


	public static String getSignatureSecretKey() {
		return getValue("signature_secret_key");
	}




}
