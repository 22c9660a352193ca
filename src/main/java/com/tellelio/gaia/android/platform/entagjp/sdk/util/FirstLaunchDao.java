/*
 * Keeps a single flag in a private preference file. _isFirstLaunch stays true until _launched has
 * committed launched=true, and it reads false from then on, across restarts, because commit writes
 * the value to disk.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has been launched before (a shared preference).
 */
public class FirstLaunchDao {

	private static final String PREFS = "gaia_first_launch";
	private static final String KEY_LAUNCHED = "launched";

	private final SharedPreferences prefs;

	public FirstLaunchDao(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean _isFirstLaunch() {
		return !prefs.getBoolean(KEY_LAUNCHED, false);
	}

	public void _launched() {
		prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
	}
}
