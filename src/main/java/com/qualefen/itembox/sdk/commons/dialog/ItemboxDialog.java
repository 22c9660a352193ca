package com.qualefen.itembox.sdk.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The dialog the Itembox pages are shown in.
 */
public class ItemboxDialog extends Dialog {

	public ItemboxDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Closes the dialog without counting as a cancel by the user. */
	public void close() {
		dismiss();
	}
}
