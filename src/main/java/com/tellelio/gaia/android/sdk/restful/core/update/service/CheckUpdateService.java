package com.tellelio.gaia.android.sdk.restful.core.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.NotOnlineException;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

/**
 * The update alarm's target. Unless the user suspended checks, it asks whether an update is
 * needed and shows the update notification if so; then it schedules the next check. Offline it
 * only schedules.
 */
public class CheckUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				if (!CheckUpdateUtils.isCheckUpdateSuspended(CheckUpdateService.this)) {
					try {
						if (CheckUpdateUtils.needUpdate(CheckUpdateService.this)) {
							CheckUpdateUtils.showUpdateNotification(CheckUpdateService.this);
						}
					} catch (NotOnlineException e) {
						GaiaLogUtil.d("CheckUpdateService not online");
					}
				}
				CheckUpdateUtils.scheduleNextCheckUpdate(CheckUpdateService.this);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
