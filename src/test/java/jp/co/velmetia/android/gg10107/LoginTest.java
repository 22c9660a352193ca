/*
 * Drives the login paths: MainActivity.login through the sign-in dialog to SplashActivity, and the
 * IDialog prompts a logged-out game call opens. main() builds a fresh MainActivity and clears
 * earlier starts, so nextStarted reports only what login caused. Results arrive from background
 * work, so alert polls for a showing dialog with the wanted message. A successful sign-in, a
 * refused token and a closed window all end at SplashActivity, while OK in an IDialog signs in and
 * then runs the deferred game call with the intent's extras.
 */
package jp.co.velmetia.android.gg10107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity.login and the IDialog prompts. */
public class LoginTest extends AppTestBase {

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	/**
	 * Returns null instead of failing when nothing started, so tests can assert that nothing has
	 * started yet.
	 */
	private String nextStarted() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Matches on the message text, so an earlier alert still showing is not taken for the one
	 * awaited.
	 */
	private AlertDialog alert(final int messageId) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && app.getString(messageId).equals(shadowOf(d).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Waits for the login dialog's WebView, then clicks the first Button in that dialog's view
	 * tree, searched depth first.
	 */
	private void closeLoginWindow() throws Exception {
		dialogWebView();
		Dialog d = ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), Button.class).performClick();
	}

	@Test
	public void loginSignsInThenGoesToTheSplashScreen() throws Exception {
		main().login();
		approveSignIn();
		// Right after approval nothing has started, because the token is fetched off the UI
		// thread; the wait below then catches the start.
		assertNull("the token is fetched off the UI thread", nextStarted());
		String[] next = new String[1];
		// Assigning inside the condition keeps the class name that ended the wait for the assert
		// below.
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertTrue(gaia.isLoggedIn());
		assertEquals(SplashActivity.class.getName(), next[0]);
		assertTrue(server().requests().stream().anyMatch(r -> r.startsWith("GET /api/restful/v1/people/@me/@self?format=json")));
	}

	@Test
	public void aRefusedTokenShowsTheErrorDialogWhoseButtonsBothLeadToTheSplashScreen() throws Exception {
		// refuseNextAccessToken is set again for each pass, and both OK and Cancel must reach
		// SplashActivity while the user stays logged out.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			server().refuseNextAccessToken();
			main().login();
			approveSignIn();
			AlertDialog error = alert(R.string.access_token_fail);
			assertFalse(gaia.isLoggedIn());
			assertNull(nextStarted());
			click(error, button);
			assertEquals(SplashActivity.class.getName(), nextStarted());
		}
	}

	@Test
	public void closingTheLoginWindowGoesToTheSplashScreen() throws Exception {
		main().login();
		closeLoginWindow();
		assertFalse(gaia.isLoggedIn());
		assertEquals(SplashActivity.class.getName(), nextStarted());
	}

	/**
	 * Reuses the given intent for its extras, retargets it at IDialog and sets info; both the
	 * title and the message are checked.
	 */
	private IDialog prompt(int info, int messageId, Intent extras) throws Exception {
		Intent intent = extras == null ? new Intent(app, IDialog.class) : extras;
		intent.setClass(app, IDialog.class).putExtra("info", info);
		IDialog dialog = start(IDialog.class, intent);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.login_entag), shadowOf(shown).getTitle().toString());
		assertEquals(app.getString(messageId), shadowOf(shown).getMessage().toString());
		return dialog;
	}

	@Test
	public void eachPromptAsksToLogInWithItsOwnText() throws Exception {
		// The expected message for each info value 0 to 9, indexed by info; for example, info 7
		// must show login_entag_mess2.
		int[] messages = { R.string.login_entag_mess, R.string.login_entag_mess, R.string.login_entag_mess,
				R.string.login_entag_mess, R.string.login_entag_mess1, R.string.login_entag_mess1,
				R.string.login_entag_mess1, R.string.login_entag_mess2, R.string.login_entag_mess1, R.string.login_entag_mess };
		for (int info = 0; info < messages.length; info++) {
			IDialog dialog = prompt(info, messages[info], null);
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			assertTrue("Cancel closes the screen", dialog.isFinishing());
		}
		// Resetting first means the null check sees only what info 42 would show.
		ShadowDialog.reset();
		start(IDialog.class, new Intent(app, IDialog.class).putExtra("info", 42));
		assertNull("an unknown info shows nothing", ShadowDialog.getLatestDialog());
	}

	@Test
	public void okLogsInThenRunsTheGameActionWithTheExtras() throws Exception {
		startGame();
		// which 2 posts to the track-3 ids bttx3 and blx3, but only after the login started by OK
		// completes.
		IDialog dialog = prompt(IDialog.SUBMIT_SCORE_ON_TIME_TRIAL, R.string.login_entag_mess1,
				new Intent().putExtra("which", 2).putExtra("tTotal", 75.5f).putExtra("bestLap", 22.5f));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		approveSignIn();
		waitFor(() -> dialog.isFinishing());
		waitFor(() -> server().requests().stream().anyMatch(r -> r.equals("POST /api/restful/v1/score/@me/@self/blx3 {\"score\":\"22.5\"}")));
		assertTrue(server().requests().contains("POST /api/restful/v1/score/@me/@self/bttx3 {\"score\":\"75.5\"}"));
	}

	@Test
	public void aClosedLoginShowsTheLoginFailedDialog() throws Exception {
		startGame();
		// Closing the login window after OK shows the login-failed dialog; its Cancel finishes
		// IDialog, and nothing reaches Unity.
		IDialog dialog = prompt(IDialog.GET_CURRENT_MONEY, R.string.login_entag_mess, null);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		closeLoginWindow();
		AlertDialog failed = alert(R.string.login_error_mess);
		assertEquals(app.getString(R.string.login_error_title), shadowOf(failed).getTitle().toString());
		click(failed, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dialog.isFinishing());
		assertTrue(unityMessages().isEmpty());
	}
}
