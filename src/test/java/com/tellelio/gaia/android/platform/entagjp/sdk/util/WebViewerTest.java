/*
 * Exercises the portal's web screens: the main viewer, the sub viewer that passes portal pages on
 * to it, the friends-list dialog and the dialog viewer's loading spinner. Viewers are started with
 * a "url" extra. After each start the started-activity queue is cleared, so next() and assertOpens
 * see only what the screen under test launches. Buttons are checked through their touched
 * backgrounds and their clicks. Links are checked through shouldOverrideUrlLoading, where false
 * means the view loads the URL itself and true means the viewer acted on it. Calls from a page's
 * JavaScript arrive on another thread and take effect only after the main looper runs.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.p2p.FriendsListMaker;
import com.tellelio.gaia.android.sdk.util.GaiaDialogViewer;

import jp.co.velmetia.android.gg10107.AppTestBase;
import jp.co.velmetia.android.gg10107.GameActivity;
import jp.co.velmetia.android.gg10107.IDialog;
import jp.co.velmetia.android.gg10107.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The web screens and the friends list. */
public class WebViewerTest extends AppTestBase {

	private static final String TOP = "http://sb.games.portal.example/";

	/**
	 * Pops the next started activity, so each call consumes one, and it returns null once none is
	 * left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Checks both the viewer class and the "url" extra of the next started activity.
	 */
	private void assertOpens(Class<?> viewer, String url) {
		Intent next = next();
		assertEquals(viewer.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
	}

	/**
	 * Clears the queue so the viewer's own start is not mistaken for a screen it launches.
	 */
	private <T extends android.app.Activity> T viewer(Class<T> cls, String url) {
		T viewer = start(cls, new Intent(app, cls).putExtra("url", url));
		shadowOf(app).clearNextStartedActivities();
		return viewer;
	}

	private WebView web(android.app.Activity viewer, int id) {
		return (WebView) viewer.findViewById(id);
	}

	/**
	 * Returns the drawable resource id that the view's bitmap background was decoded from, which
	 * tells a button's normal look from its dimmed look.
	 */
	private int background(View view) {
		return shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
	}

	/**
	 * Sends one touch at (1,1) with equal down and event times. ACTION_DOWN gives the pressed look
	 * and ACTION_UP restores it.
	 */
	private void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void theGamesPagesOpenInTheViewerTheirUrlPicksOrAskForLoginFirst() throws Exception {
		GameActivity game = startGame();
		shadowOf(app).clearNextStartedActivities();
		game.gotoLogtomo();
		// Before login these three pages do not open. Instead, the game starts a screen whose
		// "info" extra names the page that was asked for.
		assertEquals(IDialog.GOTO_LOGTOMO, next().getIntExtra("info", -1));
		game.gotoAchievement();
		assertEquals(IDialog.GOTO_ACHIEVEMENT, next().getIntExtra("info", -1));
		game.gotoLeaderboard();
		assertEquals(IDialog.GOTO_LEADERBOARD, next().getIntExtra("info", -1));
		game.gotoMyPage();
		// Without a login, the my-page call starts nothing at all.
		assertNull(next());

		// The sandbox's jso_url is empty, and every URL starts with "": the main viewer takes them all.
		logIn(game);
		shadowOf(app).clearNextStartedActivities();
		game.gotoLogtomo();
		assertOpens(GaiaWebViewer.class, TOP);
		game.gotoMyPage();
		assertOpens(GaiaWebViewer.class, "http://sb-osp.games.portal.example/game/top");
		game.gotoPayRulePage();
		assertOpens(GaiaWebViewer.class, "http://entag.qualefen.com/freepage?id=41");
		game.gotoAchievement();
		assertOpens(GaiaWebViewer.class, "http://sb.entag.qualefen.com/game/achievement?appId=YOUR_APP_ID");
		game.gotoLeaderboard();
		assertOpens(GaiaWebViewer.class, "http://sb.entag.qualefen.com/game/leaderboardRanking?appId=YOUR_APP_ID&category=bttx1");
	}

	@Test
	public void mainViewerButtonsMenuAndBackAct() throws Exception {
		GaiaWebViewer viewer = viewer(GaiaWebViewer.class, TOP + "member");
		WebView web = web(viewer, R.id.gaia_webview);
		assertEquals(TOP + "member", shadowOf(web).getLastLoadedUrl());

		View menu = viewer.findViewById(R.id.btn_gaia_menu);
		touch(menu, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.gaia_menu_dim, background(menu));
		touch(menu, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.gaia_menu, background(menu));
		// The menu button runs a function in the loaded page rather than opening a new URL.
		menu.performClick();
		assertEquals("javascript:kinouShow1();", shadowOf(web).getLastLoadedUrl());
		View back = viewer.findViewById(R.id.gaia_btn_return_game);
		touch(back, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.gaia_ic_header_return_game_dim, background(back));
		// The logo takes the view back to the portal's top page.
		viewer.findViewById(R.id.btn_gaia_logo).performClick();
		assertEquals(TOP, shadowOf(web).getLastLoadedUrl());

		RoboMenu options = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(options);
		assertEquals(3, options.size());
		assertEquals(app.getString(R.string.btn_my_game), options.getItem(0).getTitle());
		assertEquals(app.getString(R.string.btn_return), options.getItem(1).getTitle());
		assertEquals(app.getString(R.string.btn_reload), options.getItem(2).getTitle());
		// The Menu.FIRST item loads the portal's my-game page, and Menu.FIRST + 2 reloads the
		// current page.
		viewer.onOptionsItemSelected(options.findItem(Menu.FIRST));
		assertEquals("http://sb-osp.games.portal.example/game/my", shadowOf(web).getLastLoadedUrl());
		viewer.onOptionsItemSelected(options.findItem(Menu.FIRST + 2));
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A page calls the bridge on a thread of its own.
		Thread bridge = new Thread(() -> ((GaiaWebViewer.WebViewerJavaScriptInterface) shadowOf(web).getJavascriptInterface("gaia_sdk"))
				.showHTML("<head><title>Pit lane</title></head>"));
		bridge.start();
		bridge.join();
		// The bridge posts the dialog to the main thread, so it exists only once the main looper
		// has run.
		ShadowLooper.idleMainLooper();
		AlertDialog html = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("HTML", shadowOf(html).getTitle().toString());
		assertEquals("<head><title>Pit lane</title></head>", shadowOf(html).getMessage().toString());
		assertEquals("OK", html.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(html, AlertDialog.BUTTON_POSITIVE);
		assertFalse(html.isShowing());

		// Two history entries give the view a page to go back to.
		shadowOf(web).pushEntryToHistory(TOP);
		shadowOf(web).pushEntryToHistory(TOP + "member");
		assertTrue(web.canGoBack());
		// With history present, the back key steps the view back one page and is consumed, so the
		// screen stays open. The header's return button then closes the screen.
		assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(viewer.isFinishing());
		back.performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void subViewerCloseButtonFollowsTheGamePageAndItsMenuCloses() {
		// A game application page gives the close button and the third menu item the close-game
		// look and label, and that menu item finishes the viewer.
		GaiaSubWebViewer game = viewer(GaiaSubWebViewer.class, "http://sb-osp.games.portal.example/application/7");
		View close = game.findViewById(R.id.btn_gaia_close);
		touch(close, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.gaia_ic_header_close_game_dim, background(close));
		RoboMenu options = new RoboMenu(game);
		game.onCreateOptionsMenu(options);
		assertEquals(app.getString(R.string.btn_closing_game), options.getItem(2).getTitle());
		game.onOptionsItemSelected(options.getItem(2));
		assertTrue(game.isFinishing());

		// On a page that is not a game page, the close button takes the plain dimmed look.
		GaiaSubWebViewer page = viewer(GaiaSubWebViewer.class, "http://entag.qualefen.com/freepage?id=41");
		close = page.findViewById(R.id.btn_gaia_close);
		touch(close, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.gaia_ic_header_close_dim, background(close));
		// The logo in the sub viewer opens the main viewer and closes the sub viewer.
		page.findViewById(R.id.btn_gaia_logo).performClick();
		assertEquals(GaiaWebViewer.class.getName(), next().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theSubViewerHandsPagesToTheMainViewerAndMoveAppUrlReturnsToTheGame() {
		GaiaWebViewer main = viewer(GaiaWebViewer.class, TOP);
		WebView web = web(main, R.id.gaia_webview);
		// The main viewer loads both pages itself and starts nothing.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://entag.qualefen.com/freepage?id=41"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TOP + "member"));
		assertNull(next());

		GaiaSubWebViewer sub = viewer(GaiaSubWebViewer.class, "http://entag.qualefen.com/freepage?id=41");
		WebView subWeb = web(sub, R.id.gaia_subwebview);
		// The sub viewer hands a portal page to a new main viewer and then finishes.
		assertTrue(shadowOf(subWeb).getWebViewClient().shouldOverrideUrlLoading(subWeb, TOP + "member"));
		assertOpens(GaiaWebViewer.class, TOP + "member");
		assertTrue(sub.isFinishing());

		// The movetoappurl scheme closes the main viewer and returns to the game.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "entag://movetoappurl?if=rest"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aLoginLinkLogsInThenOpensTheDecodedPage() throws Exception {
		GaiaSubWebViewer sub = viewer(GaiaSubWebViewer.class, "http://entag.qualefen.com/freepage?id=41");
		WebView subWeb = web(sub, R.id.gaia_subwebview);
		// The url parameter is percent-encoded. Decoded, it is the top page's member path with
		// a=1, which is the page expected after sign-in.
		assertTrue(shadowOf(subWeb).getWebViewClient().shouldOverrideUrlLoading(subWeb,
				"entag://login?url=http%3A%2F%2Fsb.games.portal.example%2Fmember%3Fa%3D1"));
		assertNull("nothing opens before the login", next());
		// The sign-in finishes later, so the test waits for the sub viewer to finish before
		// checking what opened.
		approveSignIn();
		waitFor(() -> sub.isFinishing());
		assertOpens(GaiaWebViewer.class, TOP + "member?a=1");
	}

	@Test
	public void airplaneModeShowsTheToastAndCloses() {
		// Airplane mode is switched on before the start so the viewer's check sees it while the
		// viewer is being created.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		try {
			GaiaWebViewer viewer = start(GaiaWebViewer.class, new Intent(app, GaiaWebViewer.class).putExtra("url", TOP));
			assertTrue(viewer.isFinishing());
			assertEquals(app.getString(R.string.toast_airplane_mode), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored in finally so that a failed assertion does not leave later tests in
			// airplane mode.
			Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		}
	}

	@Test
	public void friendsListOpensInTheDialogAndAFriendLinkShowsTheFriend() throws Exception {
		GameActivity game = startGame();
		new FriendsListMaker(game).showFriendsList();
		WebView web = dialogWebView();
		assertEquals("http://if.sgn.legacy.example/api_test/test3.php", shadowOf(web).getLastLoadedUrl());
		// Ordinary links load inside the dialog's own view.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://if.sgn.legacy.example/next"));
		// The playfriendslist link is taken by the client and shown as an alert. The nickname is
		// URL-decoded as UTF-8, so %E2%98%85racer becomes ★racer.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"entag://playfriendslist?memberid=4711&nickname=%E2%98%85racer"));
		AlertDialog friend = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("MemberId =4711 , Nickname=★racer", shadowOf(friend).getMessage().toString());
	}

	@Test
	public void theDialogViewersSpinnerClosesWithTheDialogWhileAPageLoads() throws Exception {
		GaiaDialogViewer viewer = new GaiaDialogViewer(startGame());
		viewer.loadUrl(TOP);
		WebView web = dialogWebView();
		// Starting a page load is what shows the spinner dialog.
		shadowOf(web).getWebViewClient().onPageStarted(web, TOP, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Closing the viewer's dialog dismisses the spinner too, once the queued main-thread work
		// has run.
		viewer.closeDialog();
		ShadowLooper.idleMainLooper();
		assertFalse(spinner.isShowing());
	}
}
