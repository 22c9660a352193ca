/*
 * Drives the payment WebView inside an ItemboxDialog, turning the result URLs the payment pages
 * navigate to into ItemboxCode results passed to closeDialog. A spinner ProgressDialog is shown
 * when a page starts, and dismissed when a page finishes, a load fails, or a result URL closes the
 * dialog. The failure URL can be met in both onPageStarted and shouldOverrideUrlLoading, so
 * errItemboxErrFlag records the first hit and blocks a second close. When navigation reaches one
 * of the five carrier completion pages, the listener is queried and its status is saved to
 * SharedPreferences before normal handling continues in the base class.
 */
package com.qualefen.itembox.sdk.commons.webviewclient;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.qualefen.itembox.sdk.commons.ItemboxResultListener;
import com.qualefen.itembox.sdk.commons.ItemboxSystemUtils;
import com.qualefen.itembox.sdk.commons.Utils;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.dao.SharedPreferencesDao;
import com.qualefen.itembox.sdk.commons.dao.SharedPreferencesKeys;
import com.qualefen.itembox.sdk.commons.dialog.ItemboxDialog;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

/**
 * ITEMBOX 決済処理向けWebViewClient
 *
 *  ・ITEMBOX決済処理の各種イベントを独自ハンドリングします。
 *
 */
public class ItemboxPaymentWebViewClient extends BaseItemboxWebViewClient {

    private ItemboxDialog itemBoxDialog;

    /**
     * Shared by onPageStarted and shouldOverrideUrlLoading. Once it is true, later failure URLs
     * are ignored for the rest of this client's life, since nothing resets it after construction.
     */
    private boolean errItemboxErrFlag = false;

    ProgressDialog progressDialog;

    /** コンストラクタ ItemboxPaymentWebViewClientの新しいインスタンスを初期化します。 */
    public ItemboxPaymentWebViewClient(ItemboxDialog itemBoxDialog,
            ItemboxResultListener listener) {
        super(itemBoxDialog, listener);
        this.itemBoxDialog = itemBoxDialog;
        // Built from the dialog's context so the spinner attaches to the same window. It is set
        // cancelable, so the user can dismiss it with the back key.
        progressDialog = new ProgressDialog(itemBoxDialog.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Now loading ...");
        progressDialog.setCancelable(true);
        errItemboxErrFlag = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressDialog.show();
        boolean isDevelop = ItemboxSystemUtils.isItemboxSdkDevelop(view.getContext());
        if (compareUrl(ItemboxSdkProperty.getItemBoxDefaultFlUrl(isDevelop), url) && !errItemboxErrFlag) {
            // The error code comes from the failure URL's query parameter, whose name is the
            // detail message of ITEMBOX_ERR_PARAM. It is mapped to an ItemboxCode before closing.
            String errCd = Utils.getUrlParamValue(url, ItemboxCode.ITEMBOX_ERR_PARAM.getDetailMessage());
            closeDialog(ItemboxSystemUtils.getItemBoxCodeErr(errCd), true);
            progressDialog.dismiss();
            errItemboxErrFlag = true;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadResource(WebView wv, String url) {}

    /** {@inheritDoc} */
    @Override
    public void onPageFinished(WebView view, String url) {
        progressDialog.dismiss();
        if (view.canGoBack()) {
            WebBackForwardList backAndForward = view.copyBackForwardList();
            // canGoBack guarantees an entry before the current one, so the current index minus 1
            // is at least 0.
            WebHistoryItem webhistory = backAndForward.getItemAtIndex(backAndForward.getCurrentIndex() - 1);
            // When the page before this one is about:blank, the whole history is cleared, so going
            // back cannot return to the blank start page.
            if (webhistory.getUrl().startsWith("about:blank")) {
                view.clearHistory();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Any load error ends the flow with SDK_E001, regardless of errorCode or which URL failed.
        closeDialog(ItemboxCode.SDK_E001, true);
    }

    /** {@inheritDoc} */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isDevelop = ItemboxSystemUtils.isItemboxSdkDevelop(view.getContext());
        if (url != null) {
            if (compareUrl(ItemboxSdkProperty.getItemBoxDefaultNlUrl(isDevelop), url)) {
                closeDialog(ItemboxCode.SDK_I001, true);
                progressDialog.dismiss();
                // Returning true stops the WebView from loading the result URL; only the
                // dialog-close path runs.
                return true;
            } else if (compareUrl(ItemboxSdkProperty.getItemBoxDefaultClUrl(isDevelop), url)) {
                closeDialog(ItemboxCode.SDK_W001, true);
                progressDialog.dismiss();
                return true;
            } else if (compareUrl(ItemboxSdkProperty.getItemBoxDefaultFlUrl(isDevelop), url) && !errItemboxErrFlag) {
                String errCd = Utils.getUrlParamValue(url, ItemboxCode.ITEMBOX_ERR_PARAM.getDetailMessage());
                closeDialog(ItemboxSystemUtils.getItemBoxCodeErr(errCd), true);
                progressDialog.dismiss();
                errItemboxErrFlag = true;
                return true;
            }
        }

        // Saving happens after doOnItemQueryComplete returns, so BUY_STATUS holds that call's
        // result. The URL is still passed on to the base class afterwards.
        if (isQualefenCompletePage(isDevelop, url)) {
            ItemboxCode buyStatus = listener.doOnItemQueryComplete();
            SharedPreferencesDao spDao = new SharedPreferencesDao();
            spDao.setBoolData(itemBoxDialog.getContext(), SharedPreferencesKeys.IS_QUALEFEN_BUY_COMPLETE_PAGE.toString(), true);
            spDao.setStringData(itemBoxDialog.getContext(), SharedPreferencesKeys.BUY_STATUS.toString(), buyStatus.toString());

        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean isQualefenCompletePage(boolean isDevelop, String url) {
        if (compareUrl(ItemboxSdkProperty.getQualefenBuyCompleteUrl(isDevelop), url)) {
            // URL = docomo common
            return true;
        } else if (compareUrl(ItemboxSdkProperty.getQualefenBuyCompleteSpmodeUrl(isDevelop), url)) {
            // URL = docomo sp
            return true;
        } else if (compareUrl(ItemboxSdkProperty.getQualefenBuyCompleteAuUrl(isDevelop), url)) {
            // URL = au
            return true;
        } else if (compareUrl(ItemboxSdkProperty.getQualefenBuyCompleteRakutenUrl(isDevelop), url)) {
            // URL = 楽天
            return true;
        } else {
            // URL = Webmoney
            return compareUrl(ItemboxSdkProperty.getQualefenBuyCompleteWebmoneyUrl(isDevelop), url);
        }
    }
}
