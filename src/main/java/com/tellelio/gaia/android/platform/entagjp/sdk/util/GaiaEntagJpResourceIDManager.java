package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import com.tellelio.gaia.android.sdk.util.GaiaResourceIDManager;

/**
 * The Entag platform's resource ids; GaiaResourceIDManager loads it by name.
 */
public class GaiaEntagJpResourceIDManager extends GaiaResourceIDManager {

	private int mApplicationSiteId;

	@Override
	public int _getApplicationSiteID() {
		return mApplicationSiteId;
	}

	@Override
	public void _setApplicationSiteID(int applicationSiteID) {
		mApplicationSiteId = applicationSiteID;
	}
}
