/*
 * Sends a signed form POST to a configured API and returns the response body as a string. The
 * setters store the URL, app ID, session cookie, key, secret and user agent, and _callQualefenApi
 * reads them, so they must be called first. _callQualefenApi copies the caller's map and adds the
 * iai_ fields through createQualefenParameters. It then serializes the map to JSON with JsonUtils,
 * signs that JSON with HMAC-SHA256, and hands the Base64 request and the signature to callHttpApi.
 * Any exception along that path is logged and turned into a null return.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest{
	
	//【Qualefen】認証用署名生成に使用する文字コード
	private static final String ENCODING = "UTF-8";

	//【Qualefen】認証用署名生成に使用アルゴリズム
	private static final String HASH_ALG_HMACSHA256 = "HmacSHA256";

	//【Qualefen】SHA-256暗号化パラメータ
	private static final String PARAM_IAI_AKEY = "iai_akey";			//アクセスキー名
	private static final String PARAM_IAI_AVER = "iai_aver";			//接続するAPIバージョン
	private static final String PARAM_IAI_ATMS = "iai_atms";			//電文作成時（APIリクエスト時）の時間
	private static final String PARAM_IAI_APLID = "iai_aplid";			//アプリID
	private static final String PARAM_IAI_APLVERCODE = "iai_aplvercode";//アプリバージョン
	private static final String PARAM_IAI_REQ = "iai_req";				//APIリクエストパラメータ
	private static final String PARAM_IAI_SIG = "iai_sig";				//認証用の署名

	//【Qualefen】 iai_atms に指定するリクエスト作成時日時のフォーマットとタイムゾーン
	private static final String PARAM_IAI_ATMS_FORMAT = "yyyyMMddHHmmssSSS";
	private static final String PARAM_IAI_ATMS_TIMEZONE = "GMT+09:00";	//日本時間

	//【Qualefen】定数
	private static final int CONNECTION_TIMEOUT = 25000;	//接続タイムアウト
	private static final int SO_TIMEOUT = 25000;			//タイムアウト

	// APIのURL
	private String apiUrl = null;
	// MOPITAのアプリID
	private String aplId = null;
	// コンテキスト
	private Context context = null;
	// セッションキーバリュー
	private String sessionKeyValue = null;
	// MOPITAのキー
	private String key = null;
	// MOPITAのシークレット
	private String secret = null;
	// user-agent
	private String userAgent = null;

	
	
	// コンストラクタ
	public HttpRequest(final Context ctx){
		this.context = ctx;
		
	}

	// APIのURLを設定
	public void setApiUrl(final String val){
		this.apiUrl = val;
		
	}

	// アプリIDを設定
	public void setAplId(final String val){
		this.aplId = val;
		
	}

	// セッションキーバリューを設定
	public void setSessionKeyValue(final String val){
		this.sessionKeyValue = val;
		
	}

	// キーを設定
	public void setKey(final String val){
		this.key = val;
		
	}

	// シークレットを設定
	public void setSecret(final String val){
		this.secret = val;
		
	}

	// user-agentを設定
	public void setUserAgent(final String val){
		this.userAgent = val;
		
	}

	// リクエスト実行
	public String _callQualefenApi(final Map<String, Object> param){
		String ret = null;

		// Failures in building parameters, signing and the HTTP exchange all end in the catch
		// below, so a non-200 status and a signing error both yield null.
		try {

			//Mopta用パラメータ作成
			final Map<String, String> qualefenParams = createQualefenParameters(this.context, param, key, secret, aplId);

			//API実行
			ret = callHttpApi(qualefenParams);

		} catch (final Exception e) {
			// For a non-200 reply the message is the bare status code, so the log reads, for
			// example, "_callQualefenApi Error : 404".
			GaiaLogUtil.e("_callQualefenApi Error : " + e.getMessage());
			ret = null;
		}

		return ret;
	}

	/**
	 * HTTP経由でAPIを実行します。
	 * @param parameters	APIの入力パラメータ
	 * @return				 APIの戻り値
	 * @throws IOException
	 */
	private String callHttpApi(final Map<String, String> parameters) throws IOException{
		// Each map entry becomes one form field; HashMap iteration order is unspecified, so
		// iai_req and iai_sig may be sent in either order.
		List<NameValuePair> nameValuePairs = toNameValuePairs(parameters);
		
		// A new client is created for every call, and the finally block shuts its connection
		// manager down so sockets are released even when execute throws or the status check fails.
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams params = httpclient.getParams();
		// Both limits are 25000 ms: one covers opening the connection, the other waiting for data
		// once connected.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		if (this.userAgent != null) {
			params.setParameter("http.useragent", this.userAgent);
		}
		// With Expect: 100-continue turned off, the client sends the body at once instead of
		// waiting for an interim reply from the server.
		params.setBooleanParameter("http.protocol.expect-continue", false);
	    HttpPost request = new HttpPost(this.apiUrl);
	    if (this.sessionKeyValue != null) {
	    	// The stored session value is passed through unchanged as the whole Cookie header
	    	// value.
	    	request.addHeader("Cookie", this.sessionKeyValue);
	    }
	    
	    // Fields are URL-encoded as UTF-8 into a form-encoded request body.
	    HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, ENCODING); 
	    request.setEntity(entity);
	    try {
	    	HttpResponse response = httpclient.execute(request);

	    	int statusCode = response.getStatusLine().getStatusCode();
	    	// Any status other than 200, including other 2xx codes, counts as failure and is
	    	// reported through the exception message.
	    	if(statusCode != HttpStatus.SC_OK){
	    		throw new IOException(Integer.toString(statusCode));
	    	}

	    	// The body is decoded as UTF-8 and returned as text without any parsing.
	    	String resultXml = EntityUtils.toString(response.getEntity(), ENCODING);

	    	return resultXml;
	    } finally {
	    	httpclient.getConnectionManager().shutdown();
	    }
	}
	/**
	 * Mopita用パラメータを生成します。
	 * @param parameter APIの入力パラメータ
	 * @param iaiAkey	Mopitaのキー
	 * @param secretKey Mopitaのシークレットキー
	 * @param iaiAplId  アプリId
	 * @return Mopita用パラメータ
	 * @throws NoSuchAlgorithmException
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws NameNotFoundException
	 */
	private Map<String, String> createQualefenParameters(final Context context, final Map<String, Object> parameter, final String iaiAkey, final String secretKey, final String iaiAplId) 
	throws NoSuchAlgorithmException, GeneralSecurityException, IOException, PackageManager.NameNotFoundException {
		
		//接続するAPIバージョン
		final String iaiAver = "1.0";
	   
		//現在時刻取得（日本時間）
		DateFormat df = new SimpleDateFormat(PARAM_IAI_ATMS_FORMAT, java.util.Locale.JAPAN);
		// The formatter and the calendar both use the fixed +09:00 offset, so the 17-digit stamp
		// (year down to milliseconds) does not depend on the device's time zone.
		df.setTimeZone(TimeZone.getTimeZone(PARAM_IAI_ATMS_TIMEZONE));
		final String iaiAtms = df.format(Calendar.getInstance(TimeZone.getTimeZone(PARAM_IAI_ATMS_TIMEZONE), java.util.Locale.JAPAN).getTime());
		
		//アプリコード(内部アプリバージョン数値)
		PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		// This reads the versionCode of the app's own package; a NameNotFoundException propagates
		// and makes _callQualefenApi return null.
		final String iaiAplverCode = Integer.toString(pkgInfo.versionCode);

		// Deep copy を行う
		Map<String, Object> param = (Map<String, Object>) this.deepCopy(parameter);

		//パラメータに追加
		param.put(PARAM_IAI_AVER, iaiAver);
		// The fields go into the copy, so the caller's map is left untouched; any iai_ keys the
		// caller supplied are overwritten by these values.
		param.put(PARAM_IAI_AKEY, iaiAkey);
		param.put(PARAM_IAI_ATMS, iaiAtms);
		param.put(PARAM_IAI_APLID, iaiAplId);
		param.put(PARAM_IAI_APLVERCODE, iaiAplverCode);

		//json形式に変換されたAPIリクエストパラメータを電文として取得
		String jsonString = JsonUtils.getJsonString(param);

		//JSON文字列に対する署名を計算
		final String signature = getSignature(jsonString, secretKey, HASH_ALG_HMACSHA256);

		//電文をBase64エンコード
		jsonString = Base64.encodeBytes(jsonString.getBytes(ENCODING));

		//POST送信パラメータ設定
		Map<String, String> params = new HashMap<String, String>();
		// iai_req carries the Base64 of the JSON, while iai_sig is the HMAC of the JSON text
		// itself, so the receiver must decode iai_req before it can check the signature.
		params.put(PARAM_IAI_REQ, jsonString);
		params.put(PARAM_IAI_SIG, signature);
		
		return params;
	}

	/**
	 * Recursively rebuilds Lists as ArrayLists and Maps as HashMaps, reusing Strings as they are
	 * because they are immutable; null stays null.
	 */
	private Object deepCopy(final Object obj) {

		if(obj == null) return null;
		if(obj instanceof String) return obj;

		if(obj instanceof List<?>) {

			List<Object> ret = new ArrayList<Object>();
			for(Object elem: (List<Object>) obj) {
				ret.add(this.deepCopy(elem));
			}
			return ret;
		}
		if(obj instanceof Map<?, ?>) {
			Map<String, Object> ret = new HashMap<String, Object>();
			for(Map.Entry<String, Object> elem: ((Map<String, Object>) obj).entrySet()) {
				ret.put(elem.getKey(), this.deepCopy(elem.getValue()));
			}
			return ret;
		}

		// Any other value type ends the copy here; _callQualefenApi catches this and returns null.
		throw new RuntimeException();

	}

	/**
	 * Mapオブジェクトを、NameValuePairオブジェクトに変換します。
	 * @param parameters	入力パラメータ
	 * @return				List<NameValuePair>
	 */
	private List<NameValuePair> toNameValuePairs(final Map<String, String> parameters) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		for(Map.Entry<String, String> entry: parameters.entrySet()){
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return nameValuePairs;
	}

	/**
	 * 文字列の署名を計算します。
	 * @param srcString	ソース文字列
	 * @param secretKey	秘密鍵
	 * @param keyAlg	暗号化アルゴリズム
	 * @return			署名
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException 
	 */
	private String getSignature(final String srcString, final String secretKey, final String keyAlg)
	throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {

		// The UTF-8 bytes of the secret serve directly as the HMAC key; a null secret throws here,
		// which _callQualefenApi turns into a null result.
		Key secretKeyObj = new SecretKeySpec(secretKey.getBytes(ENCODING), keyAlg);

		Mac mac = Mac.getInstance(secretKeyObj.getAlgorithm());
		mac.init(secretKeyObj);

		byte[] srcByte = srcString.getBytes(ENCODING);
		// HMAC-SHA256 yields 32 bytes, which Base64 encodes to 44 characters: 11 groups of 4, with
		// the last group padded by one '='.
		byte[] dstByte = mac.doFinal(srcByte);

		String dstString = Base64.encodeBytes(dstByte);
		return dstString;
	}

}
