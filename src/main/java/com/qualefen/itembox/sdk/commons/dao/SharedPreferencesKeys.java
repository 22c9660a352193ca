package com.qualefen.itembox.sdk.commons.dao;

/**
 * The keys of the Itembox SDK's shared preferences.
 */
public enum SharedPreferencesKeys {
	/** The payment page reached a completion page. */
	IS_QUALEFEN_BUY_COMPLETE_PAGE,
	/** The ItemboxCode of the current purchase. */
	BUY_STATUS
}
