/*
 * Writes single boolean or string values into the private preference file named by PREFS; each
 * call commits at once, so the value is on disk when the method returns.
 */
package com.qualefen.itembox.sdk.commons.dao;

import android.content.Context;

/**
 * The Itembox SDK's shared preferences.
 */
public class SharedPreferencesDao {

	private static final String PREFS = "itembox_sdk";

	public void setBoolData(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public void setStringData(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
