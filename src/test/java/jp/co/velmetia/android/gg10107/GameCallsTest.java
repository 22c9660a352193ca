/*
 * Drives the calls the game makes on GameActivity and checks what reaches the server, the activity
 * stack and the UnityPlayer log. Each test starts the game fresh and clears any activities started
 * during setup, so nextStarted sees only what the call under test launched. Logged out, each call
 * opens IDialog with its arguments as extras and sends nothing; after logIn, scores, achievements
 * and timeline entries arrive as POSTs, and purchases pass through PaymentLogic's confirmation
 * dialog. Posts arrive asynchronously, so the tests wait for counts or for specific requests
 * instead of assuming them.
 */
package jp.co.velmetia.android.gg10107;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scores, achievements and timeline, coin balance, coin purchase. */
public class GameCallsTest extends AppTestBase {

	private GameActivity game;

	@Before
	public void startTheGame() {
		// Clearing here keeps activities started by the splash chain from answering a later
		// getNextStartedActivity.
		game = startGame();
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Clears again after signing in so the login flow's own starts are not taken for the call
	 * under test.
	 */
	private void logIn() throws Exception {
		logIn(game);
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Returns the recorded POSTs whose path starts with the given resource, each as "POST path
	 * body"; it is a prefix match, so any longer resource name beginning the same way also counts.
	 */
	private List<String> posts(String resource) {
		return server().requests().stream().filter(r -> r.startsWith("POST /api/restful/v1/" + resource)).collect(Collectors.toList());
	}

	/**
	 * The check is >=, so additional posts do not keep it waiting.
	 */
	private void waitForPosts(String resource, int count) throws Exception {
		waitFor(() -> posts(resource).size() >= count);
	}

	/**
	 * Takes the next started activity and checks its class; if nothing was started, next is null
	 * and the call throws.
	 */
	private Intent nextStarted(Class<?> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void loggedOutCallsOpenTheLoginPromptWithTheirInfo() throws Exception {
		// Counting requests first lets the last assert prove that none of the six calls reached
		// the server.
		int requests = server().requests().size();
		game.submitScoreOnTimeTrial(0, 70f, 25f);
		Intent trial = nextStarted(IDialog.class);
		assertEquals(IDialog.SUBMIT_SCORE_ON_TIME_TRIAL, trial.getIntExtra("info", -1));
		assertEquals(0, trial.getIntExtra("which", -1));
		assertEquals(70f, trial.getFloatExtra("tTotal", 0), 0);
		game.setCupFinish(1, 3);
		Intent cup = nextStarted(IDialog.class);
		assertEquals(IDialog.SET_CUP_FINISH, cup.getIntExtra("info", -1));
		assertEquals(1, cup.getIntExtra("which", -1));
		assertEquals(3, cup.getIntExtra("clearNo", -1));
		game.rankFrist(2);
		assertEquals(IDialog.RANK_FIRST, nextStarted(IDialog.class).getIntExtra("info", -1));
		game.unlockTrack(new int[] { 0, 2 });
		Intent unlock = nextStarted(IDialog.class);
		assertEquals(IDialog.UNLOCK_TRACK, unlock.getIntExtra("info", -1));
		assertArrayEquals(new int[] { 0, 2 }, unlock.getIntArrayExtra("array"));
		game.getCurrentMoney();
		assertEquals(IDialog.GET_CURRENT_MONEY, nextStarted(IDialog.class).getIntExtra("info", -1));
		// The lock arrays are passed only because the signature needs them; this test checks just
		// the info code.
		game.doPayment(0, 1, new boolean[8], new boolean[7]);
		assertEquals(IDialog.DO_PAYMENT, nextStarted(IDialog.class).getIntExtra("info", -1));
		assertEquals("nothing is sent", requests, server().requests().size());
	}

	@Test
	public void timeTrialPostsOnlyAboveBothThresholdsAndGrandPrixPostsCupAndPoints() throws Exception {
		logIn();
		int before = posts("score").size();
		// Of three time-trial runs only 90.5/21.25 is posted, while 60/30 and 90/20 are held back.
		// Track index 1 becomes suffix 2 (bttx2, blx2), so the id is which plus one.
		game.submitScoreOnTimeTrial(1, 60f, 30f);
		game.submitScoreOnTimeTrial(1, 90f, 20f);
		game.submitScoreOnTimeTrial(1, 90.5f, 21.25f);
		waitForPosts("score", before + 2);
		// One grand-prix result posts two scores, the time to cup3 and the points to cuppts3,
		// hence the wait for four posts in all.
		game.submitScoreOnGrandPrix(2, 120.5f, 18);
		waitForPosts("score", before + 4);
		// Compared as sets because the posts may reach the server in any order.
		assertEquals(new java.util.TreeSet<>(posts("score").subList(before, posts("score").size())), new java.util.TreeSet<>(java.util.Arrays.asList(
				"POST /api/restful/v1/score/@me/@self/bttx2 {\"score\":\"90.5\"}",
				"POST /api/restful/v1/score/@me/@self/blx2 {\"score\":\"21.25\"}",
				"POST /api/restful/v1/score/@me/@self/cup3 {\"score\":\"120.5\"}",
				"POST /api/restful/v1/score/@me/@self/cuppts3 {\"score\":\"18\"}")));
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void cupsRankAndUnlockedTracksPostAchievementsAndTimelineActivities() throws Exception {
		logIn();
		// Three cup finishes, rank 1 and two unlocked tracks must give five achievement and five
		// timeline posts. Unlocking tracks {0, 2} shows the shift by one: it posts progress "1,3"
		// to achievement 97.
		game.setCupFinish(0, 1);
		game.setCupFinish(1, 1);
		game.setCupFinish(2, 1);
		game.rankFrist(1);
		game.unlockTrack(new int[] { 0, 2 });
		waitForPosts("achievement", 5);
		waitForPosts("activities", 5);
		List<String> achievements = posts("achievement");
		assertTrue(achievements.contains("POST /api/restful/v1/achievement/@me/@self/98 {\"progress\":\"1\"}"));
		assertTrue(achievements.contains("POST /api/restful/v1/achievement/@me/@self/99 {\"progress\":\"1,2\"}"));
		assertTrue(achievements.contains("POST /api/restful/v1/achievement/@me/@self/100 {\"progress\":\"1,2,3,4,5\"}"));
		assertTrue(achievements.contains("POST /api/restful/v1/achievement/@me/@self/101 {\"progress\":\"1,2,3,4,5,6\"}"));
		assertTrue(achievements.contains("POST /api/restful/v1/achievement/@me/@self/97 {\"progress\":\"1,3\"}"));
		// Each expected title must appear as a {"title":...} body somewhere in the timeline posts.
		String activities = posts("activities").toString();
		for (String title : new String[] { "ブリキカップ", "ブロンズカップ", "ゴールドカップ", "大都会の鍵を解除する", "街の灯の鍵を解除する" }) {
			assertTrue(title, activities.contains("{\"title\":\"" + title + "\"}"));
		}
	}

	@Test
	public void currentMoneyBringsTheBalanceToUnity() throws Exception {
		logIn();
		// The balance set on the server must reach Unity as CurrentMoney(230), read back from the
		// UnityPlayer log.
		server().setCoins(230);
		game.getCurrentMoney();
		waitFor(() -> unityMessages().contains("Main Camera.CurrentMoney(230)"));
	}

	/**
	 * Starts PaymentLogic from the intent doPayment launched, checks the confirmation text and
	 * presses OK or Cancel; the activity is returned so callers can check whether it finishes.
	 */
	private PaymentLogic confirm(boolean ok) throws Exception {
		PaymentLogic logic = start(PaymentLogic.class, nextStarted(PaymentLogic.class));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.payContent), shadowOf(confirm).getMessage().toString());
		click(confirm, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		return logic;
	}

	@Test
	public void aPurchaseShortOfCoinsTellsUnity4AndOpensTheSettlementPage() throws Exception {
		logIn();
		// With 0 coins, confirming sends startPayment(0) at once, then paymentRes(4), and opens
		// the coin settings page in GaiaWebViewer, leaving the balance untouched.
		game.doPayment(1, 2, new boolean[8], new boolean[7]);
		confirm(true);
		assertTrue(unityMessages().contains("Main Camera.startPayment(0)"));
		waitFor(() -> unityMessages().contains("Main Camera.paymentRes(4)"));
		Intent page = nextStarted(GaiaWebViewer.class);
		assertEquals("http://sb.games.portal.example/sandbox/coin/setting", page.getStringExtra("url"));
		assertEquals(0, server().getCoins());
	}

	@Test
	public void aPurchaseWithEnoughCoinsPaysUnlocksAndPostsTheUnlock() throws Exception {
		logIn();
		// Starting from 150 coins, the purchase leaves 50, so 100 is charged; the unlock is
		// written back by clearing cars[6] in the caller's own array.
		server().setCoins(150);
		boolean[] cars = { true, true, true, true, true, true, true, true };
		game.doPayment(0, 2, cars, new boolean[7]);
		confirm(true);
		waitFor(() -> unityMessages().contains("Main Camera.paymentRes(1)"));
		assertEquals(50, server().getCoins());
		assertFalse("the lock entry is cleared", cars[6]);
		waitFor(() -> posts("achievement").contains("POST /api/restful/v1/achievement/@me/@self/96 {\"progress\":\"3\"}"));
		waitFor(() -> posts("activities").stream().anyMatch(r -> r.contains("SKIFFの鍵を解除する")));
	}

	@Test
	public void aFailedPaymentRequestTellsUnity0() throws Exception {
		logIn();
		game.doPayment(1, 0, new boolean[8], new boolean[7]);
		// The server is stopped after doPayment but before confirming, so only the payment request
		// fails. The finally restarts it because server() shares one static instance with every
		// later test.
		server().stop();
		try {
			confirm(true);
			waitFor(() -> unityMessages().contains("Main Camera.paymentRes(0)"));
		} finally {
			server().start();
		}
		assertFalse(unityMessages().contains("Main Camera.paymentRes(1)"));
	}

	@Test
	public void decliningShowsTheCancelNoticeAndTheResultMessagesShow() throws Exception {
		logIn();
		game.doPayment(0, 0, new boolean[8], new boolean[7]);
		// Declining shows the cancel notice; PaymentLogic stays open until that notice's OK is
		// pressed, and startPayment is never sent.
		PaymentLogic logic = confirm(false);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.payCancelContent), shadowOf(notice).getMessage().toString());
		assertFalse(logic.isFinishing());
		click(notice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(logic.isFinishing());
		assertFalse(unityMessages().contains("Main Camera.startPayment(0)"));

		// Each result call launches a new PaymentLogic that shows the matching message.
		game.showPayFailedMessage();
		start(PaymentLogic.class, nextStarted(PaymentLogic.class));
		assertEquals(app.getString(R.string.payFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		game.showSuccessMessage();
		start(PaymentLogic.class, nextStarted(PaymentLogic.class));
		assertEquals(app.getString(R.string.paySuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
