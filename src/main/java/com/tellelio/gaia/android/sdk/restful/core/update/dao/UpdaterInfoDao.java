/*
 * Saves the update checker's three values under fixed keys in one private preferences file. get
 * builds a fresh UpdaterInfo from the file on each call, and update writes all three values back
 * in a single edit.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellelio.gaia.android.sdk.restful.core.update.domain.UpdaterInfo;

/**
 * Keeps UpdaterInfo in the app's shared preferences.
 */
public class UpdaterInfoDao {

	private static final String PREFS = "gaia_updater_info";
	private static final String CHECK_SUSPENDED = "check_suspended";
	private static final String CHECK_SUSPENDED_AT = "check_suspended_at";
	private static final String FROM_MARKET = "from_market";

	private final SharedPreferences prefs;

	public UpdaterInfoDao(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Missing keys read as not suspended, time 0 and not from a market, so on a first run, before
	 * anything is saved, checks are not suspended.
	 */
	public UpdaterInfo get() {
		UpdaterInfo info = new UpdaterInfo();
		info.checkSuspended = prefs.getBoolean(CHECK_SUSPENDED, false);
		info.checkSuspendedAt = prefs.getLong(CHECK_SUSPENDED_AT, 0);
		info.fromMarket = prefs.getBoolean(FROM_MARKET, false);
		return info;
	}

	/**
	 * commit writes synchronously, so a get that follows sees all three values together.
	 */
	public void update(UpdaterInfo info) {
		prefs.edit()
				.putBoolean(CHECK_SUSPENDED, info.checkSuspended)
				.putLong(CHECK_SUSPENDED_AT, info.checkSuspendedAt)
				.putBoolean(FROM_MARKET, info.fromMarket)
				.commit();
	}

	/**
	 * Changes only the flag; checkSuspendedAt keeps whatever time it last held.
	 */
	public void updateCheckSuspended(boolean suspended) {
		prefs.edit().putBoolean(CHECK_SUSPENDED, suspended).commit();
	}
}
