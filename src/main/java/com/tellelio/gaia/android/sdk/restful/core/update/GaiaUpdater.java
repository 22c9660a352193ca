package com.tellelio.gaia.android.sdk.restful.core.update;

import android.content.Context;
import android.content.Intent;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;
import com.tellelio.gaia.android.sdk.restful.core.update.util.NotOnlineException;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * The update checker's entry points for the game.
 */
public class GaiaUpdater {

	/** Schedules the periodic check (CheckUpdateService, first run in one second). */
	public static void startUpdaterService(Context context) {
		CheckUpdateUtils.startCheckUpdateService(context);
	}

	/**
	 * Checks now, on a background thread, and opens the update screen only when an update is
	 * needed; the screen is told so (Configs.IS_NOT_UNLESS_DIALOG) and asks at once.
	 */
	public static void checkUpdateNotUnless(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (CheckUpdateUtils.needUpdate(context)) {
						Intent intent = CheckUpdateUtils.getUpdatePackageActivityIntent(context);
						intent.putExtra(Configs.IS_NOT_UNLESS_DIALOG, true);
						context.startActivity(intent);
					}
				} catch (NotOnlineException e) {
					GaiaLogUtil.d("checkUpdateNotUnless not online");
				}
			}
		}).start();
	}
}
