/*
 * Covers the update check: the scheduled service that notifies of a newer version, the game's
 * direct check, and the update screen that asks, downloads the package and hands it to the
 * installer. Each path reads the version the server publishes for this package and compares it
 * with the installed version 1. State such as a suspended check is kept in UpdaterInfo through
 * UpdaterInfoDao. Setup publishes version 1 and clears the market reject, so a test sees an update
 * only after it publishes a higher version. Network state, package signatures and stored info are
 * set through Robolectric shadows before the path under test runs.
 */
package com.tellelio.gaia.android.sdk.restful.core.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import com.tellelio.gaia.android.sdk.restful.core.update.activity.UpdatePackageActivity;
import com.tellelio.gaia.android.sdk.restful.core.update.dao.UpdaterInfoDao;
import com.tellelio.gaia.android.sdk.restful.core.update.domain.UpdaterInfo;
import com.tellelio.gaia.android.sdk.restful.core.update.service.CheckUpdateService;
import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;

import java.io.File;
import java.nio.file.Files;

import jp.co.velmetia.android.gg10107.AppTestBase;
import jp.co.velmetia.android.gg10107.GameActivity;
import jp.co.velmetia.android.gg10107.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check. The installed app is version 1. */
public class UpdateTest extends AppTestBase {

	/**
	 * Begins with the ZIP signature bytes so the download looks like an archive; the saved file is
	 * compared with it byte for byte.
	 */
	private static final byte[] APK = { 'P', 'K', 3, 4, 'u', 'p', 'd', 'a', 't', 'e' };
	private String pkg;
	private NotificationManager notifications;

	@Before
	public void publishNothingNew() {
		pkg = app.getPackageName();
		server().publishVersion(pkg, 1);
		server().setMarketRejected(pkg, false);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Starts the service with flags 0 and start id 7, then waits until it stops itself, which
	 * marks the end of one check.
	 */
	private void runScheduledCheck() throws Exception {
		Service service = Robolectric.buildService(CheckUpdateService.class).create().startCommand(0, 7).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	/**
	 * Counts logged requests for this package's version file, which shows whether a check asked
	 * the server.
	 */
	private long versionRequests() {
		return server().requests().stream().filter(r -> r.contains("vault_versions/") && r.endsWith("/" + pkg + ".txt")).count();
	}

	@Test
	public void theScheduledCheckNotifiesOnlyOfANewerVersionAndOnlyOnline() throws Exception {
		server().publishVersion(pkg, 2);
		runScheduledCheck();
		assertEquals(1, shadowOf(notifications).size());
		// The notification uses id 10107, and its content intent opens the update screen.
		Intent open = shadowOf(shadowOf(notifications).getNotification(10107).contentIntent).getSavedIntent();
		assertEquals(UpdatePackageActivity.class.getName(), open.getComponent().getClassName());

		// Cleared so the next check starts from no notifications.
		notifications.cancelAll();
		server().publishVersion(pkg, 1);
		runScheduledCheck();
		assertEquals(0, shadowOf(notifications).size());

		server().publishVersion(pkg, 2);
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		long before = versionRequests();
		runScheduledCheck();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("offline asks nothing", before, versionRequests());
		// The alarm was set before this line reads the clock, so one second of slack covers the
		// time in between.
		assertTrue("the next check is scheduled", shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().getTriggerAtMs() >= System.currentTimeMillis() + Configs.DEFAULT_ALARM_INTERVAL - 1000);
	}

	@Test
	public void checkUpdateOpensTheUpdateScreenOnlyWhenNeeded() throws Exception {
		GameActivity game = startGame();
		shadowOf(app).clearNextStartedActivities();
		long before = versionRequests();
		game.checkUpdate();
		// The wait proves the check ran. The short sleep gives it time to start a screen before
		// the test confirms that none started.
		waitFor(() -> versionRequests() > before);
		Thread.sleep(200);
		assertNull(shadowOf(app).getNextStartedActivity());

		server().publishVersion(pkg, 3);
		game.checkUpdate();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdatePackageActivity.class.getName(), screen.getComponent().getClassName());
		// The game's direct check sets this extra to true.
		assertTrue(screen.getBooleanExtra(Configs.IS_NOT_UNLESS_DIALOG, false));
	}

	/** The installed app, and what the downloaded archive holds, as the device's package manager reads them. */
	private void signatures(String installed, String archive) throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		// Signature takes a hex string, and equal strings mean the installed app and the archive
		// are signed alike.
		info.signatures = new Signature[] { new Signature(installed) };
		shadowOf(pm).installPackage(info);
		PackageInfo apk = new PackageInfo();
		apk.packageName = pkg;
		apk.signatures = new Signature[] { new Signature(archive) };
		// The download is saved as "herpestidae" in the app's files directory, so the archive info
		// is registered for that path.
		shadowOf(pm).setPackageArchiveInfo(app.getFileStreamPath("herpestidae").getPath(), apk);
	}

	private AlertDialog confirmScreen(boolean checked) throws Exception {
		// true is the value the game passes. false is how the notification opens the screen, and
		// it makes the screen check for a version first.
		start(UpdatePackageActivity.class, new Intent(app, UpdatePackageActivity.class).putExtra(Configs.IS_NOT_UNLESS_DIALOG, checked));
		// The spinner of the check is an AlertDialog too: wait for the question or the error.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void yesDownloadsTheApkAndOffersTheInstallOnlyWhenItsSignatureMatches() throws Exception {
		server().setApk(APK);
		signatures("0a0b0c", "0a0b0c");
		shadowOf(app).clearNextStartedActivities();
		AlertDialog confirm = confirmScreen(true);
		assertEquals(app.getString(R.string.lbl_confirm_update), shadowOf(confirm).getTitle().toString());
		assertEquals(app.getString(R.string.msg_confirm_update), message(confirm));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file the installer is pointed at holds exactly the bytes that were served.
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		// The installed signature stays the same, but the archive's signature now differs.
		signatures("0a0b0c", "0d0e0f");
		confirm = confirmScreen(true);
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(app.getString(R.string.err_download_error)));
		assertNull("a mismatching apk is refused", shadowOf(app).getNextStartedActivity());
		// The refused download is deleted from the files directory.
		assertFalse(app.getFileStreamPath("herpestidae").exists());
	}

	@Test
	public void noSuspendsTheChecksForTheConfiguredWindow() throws Exception {
		server().publishVersion(pkg, 2);
		// Saying no stores a suspended flag, and while it holds, scheduled checks ask nothing.
		click(confirmScreen(true), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new UpdaterInfoDao(app).get().checkSuspended);
		long before = versionRequests();
		runScheduledCheck();
		assertEquals("suspended: nothing is asked", before, versionRequests());
		assertEquals(0, shadowOf(notifications).size());

		UpdaterInfo info = new UpdaterInfoDao(app).get();
		// Moving the start back by the suspend duration plus 1 ms puts it just past the window.
		// The next check then asks again and, with version 2 published, notifies.
		info.checkSuspendedAt = System.currentTimeMillis() - Configs.DEFAULT_CHECK_SUSPEND_DURATION - 1;
		new UpdaterInfoDao(app).update(info);
		runScheduledCheck();
		assertEquals("the window is over", 1, shadowOf(notifications).size());
	}

	@Test
	public void theScreenChecksFirstWhenOpenedFromTheNotification() throws Exception {
		// Opened without the flag, the screen checks first. With only version 1 published, the
		// message it shows is err_unless_update.
		assertEquals(app.getString(R.string.err_unless_update), message(confirmScreen(false)));
		server().publishVersion(pkg, 2);
		assertEquals(app.getString(R.string.msg_confirm_update), message(confirmScreen(false)));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.err_network_error), message(confirmScreen(false)));
	}

	@Test
	public void anUpdateScreenDeclaredWithoutMetaDataTakesTheDefaults() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
		for (ActivityInfo activity : info.activities) {
			// Strips every activity's metaData so each lookup finds nothing to read.
			activity.metaData = null;
		}
		shadowOf(pm).installPackage(info);
		assertEquals(Configs.DEFAULT_ALARM_INTERVAL, Configs.getAlarmInterval(app));
		assertFalse(Configs.isDevmode(app));
		assertNull(Configs.getAppName(app));
	}

	@Test
	public void fromAnotherMarketTheRejectsFileDecides() throws Exception {
		UpdaterInfo info = new UpdaterInfo();
		info.fromMarket = true;
		// Marks the install as coming from a market.
		new UpdaterInfoDao(app).update(info);
		server().publishVersion(pkg, 5);
		// For a market install, version 5 alone does not call for an update; the reject flag set
		// on the server is what turns it on.
		assertFalse(CheckUpdateUtils.needUpdate(app));
		server().setMarketRejected(pkg, true);
		assertTrue(CheckUpdateUtils.needUpdate(app));
	}
}
