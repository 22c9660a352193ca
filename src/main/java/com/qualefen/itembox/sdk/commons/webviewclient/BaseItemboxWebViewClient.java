package com.qualefen.itembox.sdk.commons.webviewclient;

import android.webkit.WebViewClient;

import com.qualefen.itembox.sdk.commons.ItemboxResultListener;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;
import com.qualefen.itembox.sdk.commons.dialog.ItemboxDialog;

import java.util.HashMap;

/**
 * Base of the clients of the Itembox dialogs: pages load inside the dialog, and closeDialog ends
 * the flow with a code for the listener.
 */
public class BaseItemboxWebViewClient extends WebViewClient {

    private final ItemboxDialog dialog;
    protected final ItemboxResultListener listener;

    public BaseItemboxWebViewClient(ItemboxDialog dialog, ItemboxResultListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /** True when url is the page base, with or without a query. */
    protected boolean compareUrl(String base, String url) {
        return base != null && url != null && url.startsWith(base);
    }

    /** Closes the dialog and, when notify is true, hands code to the listener. */
    protected void closeDialog(ItemboxCode code, boolean notify) {
        dialog.close();
        if (notify) {
            listener.execute(code, new HashMap<String, Object>());
        }
    }
}
