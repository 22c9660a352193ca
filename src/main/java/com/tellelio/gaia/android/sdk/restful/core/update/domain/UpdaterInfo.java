package com.tellelio.gaia.android.sdk.restful.core.update.domain;

/**
 * The update checker's saved state.
 */
public class UpdaterInfo {

	/** The user declined an update; checks pause from checkSuspendedAt for the configured window. */
	public boolean checkSuspended;

	public long checkSuspendedAt;

	/** The app was installed from another market, so the market-rejects file decides. */
	public boolean fromMarket;
}
