package com.qualefen.itembox.sdk.commons.platform.sk.iap;

/**
 * The game's side of an Itembox purchase (see IAPActivity).
 */
public interface OnClientListener {

	/** An error: the code (1999 init, 2000 auth, 2001 input, 2003 server, 2009 no answer) and its detail. */
	void onError(int code, int detail);

	/** The payment page completed: answer true to take the item, false to decline it. */
	boolean onItemQueryComplete();

	void onItemPurchaseComplete();

	void onDlgPurchaseCancel();
}
