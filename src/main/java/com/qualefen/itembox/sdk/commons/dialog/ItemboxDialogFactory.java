package com.qualefen.itembox.sdk.commons.dialog;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualefen.itembox.sdk.commons.ItemboxResultListener;
import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;

import java.util.HashMap;

/**
 * Makes the Itembox dialogs.
 */
public class ItemboxDialogFactory {

	/**
	 * A dialog showing webView. Closing it by hand (Back) ends the purchase: the listener gets
	 * SDK_W005.
	 */
	public static ItemboxDialog getWebViewCommonDialog(WebView webView, final ItemboxResultListener listener) {
		ItemboxDialog dialog = new ItemboxDialog(webView.getContext());
		dialog.setContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.execute(ItemboxCode.SDK_W005, new HashMap<String, Object>());
			}
		});
		return dialog;
	}
}
