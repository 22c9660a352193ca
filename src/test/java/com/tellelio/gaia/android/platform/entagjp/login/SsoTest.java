/*
 * Robolectric tests of single sign-on between the platform's games. They cover the sender action,
 * which answers another app with this app's encrypted session; the receiver action, which keeps
 * another game's session in cookies; the login that offers such a session; and SsoActivity, which
 * takes a session handed over together with a partner site id. Sessions come from the test server,
 * live as cookies for DOMAIN, and are encrypted with SigUtils as the other side would encrypt
 * them.
 */
package com.tellelio.gaia.android.platform.entagjp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaEntagJpUtil;
import com.tellelio.gaia.android.sdk.util.CryptUtils;
import com.tellelio.gaia.android.sdk.util.SigUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.android.gg10107.AppTestBase;
import jp.co.velmetia.android.gg10107.GameActivity;
import jp.co.velmetia.android.gg10107.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** SSO between the platform's apps. */
public class SsoTest extends AppTestBase {

	/**
	 * The action another app broadcasts to ask for a session; it is matched character for
	 * character, so its spelling stays as it is.
	 */
	private static final String SENDER = "com.tellelio.gaia.android.platform.entagjp.login.boradcastreceiver.SsoSender";
	/**
	 * The other game's package, used both as the one asking for a session and as the one sending
	 * it.
	 */
	private static final String OTHER = "com.other.game";
	private static final String DOMAIN = "sb-osp.games.portal.example";

	/**
	 * The tests expect null here for a cookie that was never set.
	 */
	private String cookie(String name) {
		return GaiaEntagJpUtil._getCookieFromCookieManager(app, name, DOMAIN);
	}

	/**
	 * Returns the first recorded broadcast with the action, or null when there is none. The list
	 * only grows within a test, so an earlier broadcast with the same action is found before a
	 * later one.
	 */
	private Intent sentTo(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** The session another game of the platform sends this app. */
	private Intent fromOtherGame(String session) throws Exception {
		// Built as another game would build it: the action is this app's package plus
		// .entagjp.SsoReceiver, the session is encrypted with the key string of OTHER's package,
		// and the display name is the one the receiver later stores.
		return new Intent(app.getPackageName() + ".entagjp.SsoReceiver")
				.putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS", SigUtils.encryptAESasByte(session, CryptUtils._getKeyString(OTHER)))
				.putExtra("from_application_package", OTHER)
				.putExtra("from_application_name", "Other Game");
	}

	@Test
	public void theSenderActionSendsTheEncryptedSessionToTheAskingApp() throws Exception {
		String session = server().newSession();
		CookieManager.getInstance().setCookie(DOMAIN, "iai_mtisess=" + session);
		app.sendBroadcast(new Intent(SENDER).putExtra("package", app.getPackageName()));
		// Broadcasts are delivered on the main looper, so every send is followed by idling it
		// before checking.
		ShadowLooper.idleMainLooper();
		assertNull("its own ask is not answered", sentTo(app.getPackageName() + ".entagjp.SsoReceiver"));

		app.sendBroadcast(new Intent(SENDER).putExtra("package", OTHER));
		ShadowLooper.idleMainLooper();
		Intent sent = sentTo(OTHER + ".entagjp.SsoReceiver");
		assertEquals("only the asking app gets it", OTHER, sent.getPackage());
		// The session survives the round trip: the app encrypted it with the key string of its own
		// package, and it is decrypted here as coming from that package.
		assertEquals(session, SigUtils.getIaiMtisess(sent, app.getPackageName(), ""));
		assertEquals(app.getPackageName(), sent.getStringExtra("from_application_package"));
		assertEquals(app.getString(R.string.application_id), sent.getStringExtra("from_application_id"));
	}

	@Test
	public void anAppWithoutMetaDataInitsAndLeavesSsoAlone() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		// Clearing the meta-data and reinstalling the package must come before initAll, so that
		// initialisation sees an app without meta-data and the sender then stays silent.
		info.applicationInfo.metaData = null;
		shadowOf(pm).installPackage(info);
		gaia.initAll(app, R.string.environment, R.string.application_id, R.string.application_fullname, null);
		CookieManager.getInstance().setCookie(DOMAIN, "iai_mtisess=" + server().newSession());
		app.sendBroadcast(new Intent(SENDER).putExtra("package", OTHER));
		ShadowLooper.idleMainLooper();
		assertNull(sentTo(OTHER + ".entagjp.SsoReceiver"));
	}

	@Test
	public void theReceiverActionKeepsAValidSessionOnly() throws Exception {
		// A session the test server did not issue must leave no sso_flag behind.
		app.sendBroadcast(fromOtherGame("not-issued"));
		ShadowLooper.idleMainLooper();
		assertNull(cookie("sso_flag"));

		String session = server().newSession();
		app.sendBroadcast(fromOtherGame(session));
		ShadowLooper.idleMainLooper();
		assertEquals(session, cookie("entagjp_game_session_id"));
		assertEquals("1", cookie("sso_flag"));
		// The name is stored form-encoded, so "Other Game" becomes Other+Game.
		assertEquals("Other+Game", cookie("sso_app_name"));
	}

	@Test
	public void anAnswerFromAnotherGameOffersItsSessionForTheLogin() throws Exception {
		GameActivity game = startGame();
		String session = server().newSession();
		List<Integer> codes = new ArrayList<>();
		// The clock stands still while the other game answers the search.
		synchronized (ShadowPausedSystemClock.class) {
			gaia.platformLogin(game, (code, args) -> codes.add(code));
			// Logging in first broadcasts the SENDER action, and the other game's answer arrives
			// while that search runs.
			assertTrue(sentTo(SENDER) != null);
			app.sendBroadcast(fromOtherGame(session));
			ShadowLooper.idleMainLooper();
		}
		// Other dialogs may show first, so the wait is for the one whose title is the SSO offer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.sso_entag_game_tilte)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sso_entag_game_message, "Other Game"), shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("the other game's session is taken", session, cookie("iai_mtisess"));
		approveSignIn();
		// The login ends only after the offered session is accepted and the sign-in approved; the
		// callback must then report code 2.
		waitFor(() -> codes.contains(2));
	}

	@Test
	public void ssoActivityFinishesAndTakesTheShopAppsSession() throws Exception {
		CookieManager.getInstance().setCookie(DOMAIN, "sso_flag=1");
		// With sso_flag=1 the activity finishes during create.
		assertTrue(Robolectric.buildActivity(SsoActivity.class).create().get().isFinishing());

		CookieManager.getInstance().setCookie(DOMAIN, "sso_flag=0");
		SsoActivity sso = Robolectric.buildActivity(SsoActivity.class).create().get();
		// Reset after create, so the flag that onNewIntent sees does not depend on what create
		// wrote.
		CookieManager.getInstance().setCookie(DOMAIN, "sso_flag=0");
		String session = server().newSession();
		// Here the key string passed in is this app's package name as it is, not its _getKeyString
		// hash.
		sso.onNewIntent(new Intent()
				.putExtra("jp.co.velmetia.sci.iai.IAI_FROM_M00001", true)
				.putExtra("jp.co.velmetia.sci.iai.IAI_MTISESS", SigUtils.encryptAESasByte(session, app.getPackageName()))
				.putExtra("jp.co.velmetia.sci.iai.PARTNER_SITE_ID", "site9"));
		// The partner site id from the intent becomes the psid.
		assertEquals("site9", gaia.getPsid());
		assertEquals(session, cookie("shop_session_id"));
		assertTrue(sso.isFinishing());
	}
}
