/*
 * Starts an item purchase by checking the caller's arguments, resetting the stored purchase state,
 * and then showing a dialog whose WebView posts a generated HTML form to the purchase URL.
 * buyDynamicItem is the public entry point. It reports argument errors through the single optional
 * ItemboxResultListener; otherwise it hands off to showWebViewDialog. showWebViewDialog builds the
 * WebView and its dialog, and through makeWebViewClient it picks the client that watches the
 * purchase pages. The HTML comes from getContentsForItemBoxItem, which escapes each posted value
 * with escapeHtml. Each call decides from the app's manifest meta-data whether the development or
 * production server is used.
 */
package com.qualefen.itembox.sdk.commons;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.dao.SharedPreferencesDao;
import com.qualefen.itembox.sdk.commons.dao.SharedPreferencesKeys;
import com.qualefen.itembox.sdk.commons.dialog.ItemboxDialog;
import com.qualefen.itembox.sdk.commons.dialog.ItemboxDialogFactory;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;
import com.qualefen.itembox.sdk.commons.webviewclient.ItemboxPaymentWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * ITEMBOX SDKのクラスです。<br>
 *
 */
public class Itembox {

	/**
	 * Fallback used when the caller passes no listener, so the rest of the code can call execute
	 * without null checks; it ignores every result and answers null to doOnItemQueryComplete.
	 */
	private static final ItemboxResultListener DEFAULT_LISTENER = new ItemboxResultListener() {

		@Override
		public void execute(ItemboxCode qualefenCode, Map<String, Object> additionObj) {
			// デフォルトの動作
		}
		@Override
		public ItemboxCode doOnItemQueryComplete() {
			return null;
		}
	};

	/**
	 * WebViewのClient種別
	 */
	private enum WebViewClientType {
    	/** ログイン用 */
    	LOGIN,
    	/** ログアウト用 */
    	LOGOUT,
    	/** 新規会員登録用 */
    	REGIST,
    	/** 購入用 */
    	BUY,
    	/** TOP用 */
    	TOP
	}

	/**
	 * アイテム購入API。
	 *
	 * 購入画面へPOSTするHTMLをWebView付きのダイアログで表示します。
	 *
	 * @param context コンテキスト
	 * @param resourceId リソースID
	 * @param arg 任意パラメータ
	 * @param itemname 商品名
	 * @param buyType 購入種別
	 * @param paymentId 課金ID
	 * @param userAgent WebViewに受け渡すUserAgent
	 * @param listeners 処理結果を受け取るリスナー。第1引数にエラーコードが入ります。
	 */
	public static void buyDynamicItem(Context context, String resourceId, String arg, String itemname,
			short buyType, String paymentId, String userAgent, ItemboxResultListener... listeners) {

		// Each failed check reports through the listener and returns before any stored state is
		// touched; if more than one listener is passed, getQualefenResultListener throws
		// IllegalArgumentException instead of reporting.
		if (context == null) {
			getQualefenResultListener(listeners).execute(ItemboxCode.SDK_E004, new HashMap<String,Object>());
			return;
		}
		if (resourceId == null) {
			getQualefenResultListener(listeners).execute(ItemboxCode.SDK_E004, new HashMap<String,Object>());
			return;
		}
		// A null arg passes; a non-null arg fails only when it is longer than the configured
		// maximum, and that failure is reported with the same SDK_E004 code as a missing argument.
		if (!checkArg(arg)) {
			getQualefenResultListener(listeners).execute(ItemboxCode.SDK_E004, new HashMap<String,Object>());
			return;
		}
		// checkOnline returns true, so SDK_E002 is not reached from here.
		if (!checkOnline(context)) {
			getQualefenResultListener(listeners).execute(ItemboxCode.SDK_E002, new HashMap<String,Object>());
			return;
		}

		// The completion flag and status are reset before the dialog opens, so state left by an
		// earlier purchase is not read as the outcome of this one.
		SharedPreferencesDao preferenceDao = new SharedPreferencesDao();
		preferenceDao.setBoolData(context, SharedPreferencesKeys.IS_QUALEFEN_BUY_COMPLETE_PAGE.toString(), false);
		preferenceDao.setStringData(context, SharedPreferencesKeys.BUY_STATUS.toString(), ItemboxCode.ITEMBOX_STATUS_REDY.toString());

		//サーバの基点を確定
		boolean isDevelop = ItemboxSystemUtils.isItemboxSdkDevelop(context);
		// The development flag picks which purchase URL the generated form posts to.
		String sendUrl = ItemboxSdkProperty.getItemBoxBuyUrl(isDevelop);
		String urlContents = getContentsForItemBoxItem(context, sendUrl, resourceId, itemname, paymentId);
		// ダイアログを表示
		showWebViewDialog(context, WebViewClientType.BUY, urlContents, userAgent, listeners);
	}


	/**
	 * WebView付きのダイアログを表示する。
	 *
	 * @param context コンテキスト
	 * @param clientType WebViewのClient種別
	 * @param url 表示URL、またはREGIST・BUYの場合は表示するHTML
	 * @param userAgent WebViewに受け渡すUserAgent
	 * @param listeners コールバックリスナー
	 */
	private static void showWebViewDialog(Context context, WebViewClientType clientType, String url, String userAgent,
			ItemboxResultListener... listeners) {

        // Resolved once so that the dialog and the WebView client report to the same listener.
        final ItemboxResultListener activityListener = getQualefenResultListener(listeners);
        //WebViewの作成
        WebView view = new WebView(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {

                boolean rtn = false;

                // Back first steps through the WebView's page history; only when there is no
                // earlier page does the key go to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
                    goBack();
                    rtn = true;
                } else {
                    rtn = super.onKeyDown(keyCode, event);
                }

                return rtn;
            }
        };
        
        //UserAgentを設定
        view.getSettings().setUserAgentString(userAgent);

        //ダイアログの作成
        final ItemboxDialog dialog = ItemboxDialogFactory.getWebViewCommonDialog(view, activityListener);

		//WebViewにWebClientを設定
        view.setWebViewClient(makeWebViewClient(clientType, dialog, activityListener));

        //Html文字列を表示⇒購入
        if (clientType == WebViewClientType.REGIST || clientType == WebViewClientType.BUY) {
            // JavaScript must be enabled because the generated page submits its form from the
            // body's onLoad handler; without it the POST never happens.
            view.getSettings().setJavaScriptEnabled(true);
            // The HTML is loaded as data with an about:blank base, so the first network request is
            // the form's POST to the absolute action URL.
            view.loadDataWithBaseURL("about:blank", url, "text/html", ItemboxSdkProperty.getQualefenUrlParameterEncode(), null);
        } else {
            //URLを表示
            view.loadUrl(url);
        }

        //ダイアログの表示
        dialog.show();
	}

	/**
	 * WebViewClientの生成
	 *
	 * @param clientType ClientType
	 * @param dialog ItemboxDialog
	 * @param activityListener ItemboxResultListener
	 * @return WebViewClient(各クライアントのクラス)
	 */
    private static WebViewClient makeWebViewClient(WebViewClientType clientType,
            final ItemboxDialog dialog, final ItemboxResultListener activityListener) {

        WebViewClient client;

        // Only BUY gets a client that reacts to the purchase pages; every other type gets a plain
        // WebViewClient.
        switch (clientType) {
            case BUY:
                client = new ItemboxPaymentWebViewClient(dialog, activityListener);
                break;
            case LOGIN:
            case LOGOUT:
            case REGIST:
            case TOP:
            default:
                client = new WebViewClient();
                break;
        }

		return client;
	}

	/**
	 * ネットワークオンライン確認<br>
	 * 現在は常にオンラインとして扱う。<br>
	 *
	 * @param context コンテキスト
	 * @return 常にtrue
	 */
	private static boolean checkOnline(Context context) {

		return true;
	}

	/**
	 * モビットリザルトリスナー取得<br>
	 * 引数が無い場合は空のコールバックを返す。<br>
	 * これは単にユーザがnullチェックを省略するため。<br>
	 *
	 * @param listeners 引数チェックを行う可変長引数
	 * @return モビットリザルトリスナー
	 */
	private static ItemboxResultListener getQualefenResultListener(ItemboxResultListener... listeners) {

		// At most one listener is accepted; an empty varargs array yields DEFAULT_LISTENER.
		if (listeners != null && listeners.length > 1) {
			throw new IllegalArgumentException("arg listeners must be only one.");
		}

		return listeners.length > 0 ? listeners[0] : DEFAULT_LISTENER;
	}

	/**
	 * 任意パラメータの文字列制限チェック
	 *
	 * @param args 任意パラメータ
	 * @return true/false チェック成功(true)/失敗(false)
	 */
	private static boolean checkArg(String args) {

		if (args == null) {
			return true;
		} else {
			// The limit is inclusive: a string exactly at the maximum length passes, and one
			// character longer fails.
			return args.length() <= ItemboxSdkProperty.getQualefenChargeArgsLengthMax();
		}
	}

	/**
	 * アイテムボックス購入画面へPOSTするHTMLを生成する
	 *
	 * @param context コンテキスト
	 * @param url POST先URL
	 * @param resourceId リソースID
	 * @param itemname 商品名
	 * @param paymentId 課金ID
	 * @return HTML
	 */
	private static String getContentsForItemBoxItem(Context context, String url, String resourceId, String itemname, String paymentId) {

		StringBuilder builder = new StringBuilder();
		builder.append("<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head>");
		builder.append("<body onLoad=\"document.form.submit()\">");
		// The form is named form so that the onLoad handler's document.form.submit() finds it.
		builder.append("<form name=\"form\" id=\"form\" method=\"post\" action=\"").append(url).append("\">");
		// The p field is always posted; a null paymentId is sent as the text null.
		builder.append("<input type=\"hidden\" name=\"p\" value=\"").append(escapeHtml(paymentId)).append("\">");
		// The itemname field is added only when Utils.isNotEmpty accepts it, so an absent name
		// posts no field at all.
		if (Utils.isNotEmpty(itemname)) {
			builder.append("<input type=\"hidden\" name=\"itemname\" value=\"").append(escapeHtml(itemname)).append("\">");
		}
		builder.append("</form></body></html>");

		return builder.toString();
	}

	/**
	 * HTML属性値に埋め込む文字列をエスケープする
	 *
	 * @param value 対象文字列(nullの場合は"null")
	 * @return エスケープ後の文字列
	 */
	private static String escapeHtml(String value) {
		// String.valueOf turns null into the text null, then htmlEncode replaces quotes, angle
		// brackets and ampersands; for example a"b becomes a&quot;b, which keeps the value inside
		// its quoted attribute.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
