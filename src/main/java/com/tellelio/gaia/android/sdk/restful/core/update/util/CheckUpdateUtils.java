/*
 * Runs a periodic check for whether the app needs an update and notifies the user.
 * startCheckUpdateService clears the suspended flag and sets an RTC alarm one second away that
 * starts CheckUpdateService. scheduleNextCheckUpdate(Context) sets each later alarm one configured
 * interval away. needUpdate either asks the market-rejects URL whether a per-package file answers
 * HTTP 200, or compares the installed version code with the one read from the latest-version URL.
 * The suspended flag and its time are kept through UpdaterInfoDao, and the notification helpers
 * show or cancel one notification under a configured id that opens UpdatePackageActivity.
 */
package com.tellelio.gaia.android.sdk.restful.core.update.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qualefen.itembox.sdk.commons.SystemUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.activity.UpdatePackageActivity;
import com.tellelio.gaia.android.sdk.restful.core.update.dao.UpdaterInfoDao;
import com.tellelio.gaia.android.sdk.restful.core.update.domain.UpdaterInfo;
import com.tellelio.gaia.android.sdk.restful.core.update.service.CheckUpdateService;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckUpdateUtils {

	/**
	 * The flag is cleared before scheduling, so the check started by this alarm is not treated as
	 * suspended.
	 */
	public static void startCheckUpdateService(Context context) {
		GaiaLogUtil.d("startCheckUpdateService");
		UpdaterInfoDao dao = new UpdaterInfoDao(context);
		dao.updateCheckSuspended(false);
		scheduleNextCheckUpdate(context, 1000);
	}

	/**
	 * Only records the flag and the current time. No alarm is cancelled here; suspension takes
	 * effect through isCheckUpdateSuspended.
	 */
	public static void suspendCheckUpdateService(Context context) {
		GaiaLogUtil.d("suspendCheckUpdateService");
		UpdaterInfoDao dao = new UpdaterInfoDao(context);
		UpdaterInfo dto = dao.get();
		dto.checkSuspended = true;
		dto.checkSuspendedAt = System.currentTimeMillis();
		dao.update(dto);
	}

	/**
	 * For builds from another market, a rejects-file response of 200 means an update is needed.
	 * Otherwise, cur 12 and latest 15 give true, while cur 15 and latest 15 give false. Being
	 * offline throws on the version path but returns false on the market path, because request
	 * returns null there.
	 */
	public static boolean needUpdate(Context context)
			throws NotOnlineException {
		boolean updateNeeded;
		if (Configs.isFromOtherMarket(context)) {
			updateNeeded = isMarketRejected(context);
		} else {
			int curVersionCode = SystemUtils.getVersionCode(context);
			int latestVersionCode = getLatestVersionCode(context);
			// A latest value of -1 is never treated as newer.
			updateNeeded = (latestVersionCode != -1) && (curVersionCode < latestVersionCode);
			GaiaLogUtil.d(String.format("checked need update : %s, cur [%d], latest [%d]", updateNeeded, curVersionCode, latestVersionCode));
		}
		return updateNeeded;
	}

	/**
	 * The stored flag stays true after expiry; only the time window decides. Example: suspended at
	 * 1000 ms with a 500 ms duration is suspended at 1400 ms and not at 1500 ms. Only
	 * startCheckUpdateService clears the flag.
	 */
	public static boolean isCheckUpdateSuspended(Context context) {
		UpdaterInfoDao dao = new UpdaterInfoDao(context);
		UpdaterInfo dto = dao.get();
		boolean isSuspended = false;
		if (dto.checkSuspended) {
			isSuspended = ((dto.checkSuspendedAt + Configs
					.getCheckSuspendDuration(context)) > System
					.currentTimeMillis());
		}
		return isSuspended;
	}

	public static boolean isMarketRejected(Context context)
			throws NotOnlineException {
		String baseUrl = Configs.getMarketRejectsBaseUrl(context);
		String fileName = getFileName(context);
		int connTimeout = Configs.getConnectionTimeout(context);
		int soTimeout = Configs.getSoTimeout(context);
		HttpResponse res = request(context, baseUrl + fileName, connTimeout,
				soTimeout);
		// Being offline (null response) and any status other than 200 both count as not rejected.
		final boolean rejected = (res != null && res.getStatusLine()
				.getStatusCode() == HttpStatus.SC_OK);
		GaiaLogUtil.d(String.format("checked market rejected : %s", rejected));
		return rejected;
	}

	public static int getLatestVersionCode(Context context)
			throws NotOnlineException {
		String baseUrl = Configs.getLatestVersionCodeBaseUrl(context);
		String fileName = getFileName(context);
		int connTimeout = Configs.getConnectionTimeout(context);
		int soTimeout = Configs.getSoTimeout(context);
		HttpResponse res = request(context, baseUrl + fileName, connTimeout,
				soTimeout);
		// Offline, a failed fetch and a status other than 200 are all reported as
		// NotOnlineException, so needUpdate never sees a partial result.
		if (res == null || res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new NotOnlineException();
		}
		int latestVersionCode = -1;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(res.getEntity()
					.getContent()));
			// Only the first line is read, as a base-10 integer. For example, a body of "27" gives
			// 27. An empty body makes readLine return null, parseInt then fails, and this is
			// reported as NotOnlineException.
			latestVersionCode = Integer.parseInt(br.readLine(), 10);
		} catch (Exception e) {
			throw new NotOnlineException();
		} finally {
			try {
				br.close();
			} catch (Exception ignored) {
			}
		}
		return latestVersionCode;
	}

	/**
	 * The two string resources are looked up by name in the app's own package. If one is missing,
	 * getResourceId returns 0 and getString throws.
	 */
	public static void showUpdateNotification(Context context) {
		String contentText = null;
		String appName = Configs.getAppName(context);
		int appIcon = Configs.getAppIcon(context);
		int nid = Configs.getNotificationId(context);
		String titleFormat = context.getString(getResourceId(context, "msg_notify_newer", "string"));
		String title = String.format(titleFormat, appName);
		contentText = context.getString(getResourceId(context, "msg_notify_guide", "string"));

		Intent intent = getUpdatePackageActivityIntent(context);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(appIcon, appName, System
				.currentTimeMillis());
		n.setLatestEventInfo(context, title, contentText, contentIntent);
		// Posting with the fixed configured id replaces any earlier update notification;
		// dismissUpdateNotification cancels the same id.
		nm.notify(nid, n);
	}

	public static Intent getUpdatePackageActivityIntent(Context context) {
		Intent intent = new Intent(context, UpdatePackageActivity.class);
		// The flag lets the intent start an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void dismissUpdateNotification(Context context) {
		int nid = Configs.getNotificationId(context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nid);
	}

	/**
	 * Returns the absolute wall-clock time in milliseconds at which the next check is due.
	 */
	public static long scheduleNextCheckUpdate(Context context) {
		long interval = Configs.getAlarmInterval(context);
		return scheduleNextCheckUpdate(context, interval);
	}

	private static long scheduleNextCheckUpdate(Context context, long interval) {
		long nextScheduledTime = System.currentTimeMillis() + interval;
		Intent intent = new Intent(context, CheckUpdateService.class);
		// Request code 0 and the same service intent give an equal PendingIntent on every call, so
		// AlarmManager.set replaces any pending check instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// An RTC alarm does not wake the device; if the device is asleep, the check runs once it
		// wakes.
		am.set(AlarmManager.RTC, nextScheduledTime, pendingIntent);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		GaiaLogUtil.d(String.format("scheduled next update : at [%s], interval [%d]ms", sdf.format(new Date(nextScheduledTime)), interval));
		return nextScheduledTime;
	}

	/**
	 * Offline returns null without throwing, while any failure during execute is wrapped in
	 * NotOnlineException. The two callers treat null differently.
	 */
	private static HttpResponse request(Context context, String url,
			int connTimeout, int soTimeout) throws NotOnlineException {
		if (!SystemUtils.isOnline(context)) {
			GaiaLogUtil.d("not online");
			return null;
		}
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);
		params.setParameter("http.useragent", Configs.getUserAgent(context));
		HttpGet request = new HttpGet(url);
		HttpResponse response = null;
		try {
			response = httpclient.execute(request);
		} catch (Exception e) {
			throw new NotOnlineException(e);
		}
		return response;
	}

	/**
	 * For a package "a.b.c" this gives "a.b.c.txt", appended directly to each base URL.
	 */
	private static String getFileName(Context context) {
		return context.getPackageName() + ".txt";
	}

	/**
	 * リソースIDを取得
	 * 
	 * @param context
	 * @param resourceName
	 *            リソース名
	 * @param resourceType
	 *            リソースタイプ（String、Drawableなど）
	 * @return
	 */
	public static int getResourceId(Context context, String resourceName,
			String resourceType) {
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return context.getResources().getIdentifier(resourceName, resourceType,
				context.getPackageName());
	}

}
