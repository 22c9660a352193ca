/*
 * Runs each REST API class against the test base's server. It checks both the request line the
 * server logged and the messages the class sends to a Handler. A call first sends what 1, then
 * either what 2 with the status and body or what 3 with the exception. Reply records these
 * messages as strings so call() can compare the pair. The main test logs in first because the
 * requests must carry the user's token. Its steps share server state: appdata written earlier is
 * read back, and the payment created is then paid from the wallet.
 */
package com.tellelio.gaia.android.sdk.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tellelio.gaia.android.sdk.restful.core.activity.ActivityAPI;
import com.tellelio.gaia.android.sdk.restful.core.appdata.AppdataAPI;
import com.tellelio.gaia.android.sdk.restful.core.appdata.AppdataRequestData;
import com.tellelio.gaia.android.sdk.restful.core.people.PeopleAPI;
import com.tellelio.gaia.android.sdk.restful.extension.appreject.AppRejectAPI;
import com.tellelio.gaia.android.sdk.restful.extension.freeword.FreewordAPI;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentAPI;
import com.tellelio.gaia.android.sdk.restful.extension.payment.PaymentData;
import com.tellelio.gaia.android.sdk.restful.extension.rejectlist.RejectListAPI;
import com.tellelio.gaia.android.sdk.restful.extension.wallet.WalletAPI;
import com.tellelio.gaia.android.sdk.restful.game.leaderboard.LeaderBoardAPI;
import com.tellelio.gaia.android.sdk.restful.game.score.ScoreAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.android.gg10107.AppTestBase;

import org.junit.Test;

/** The REST API classes, each reaching the stand-in and answering through the Handler. */
public class RestApiTest extends AppTestBase {

	/** The handler contract: what 1 start, 2 String[]{status, body}, 3 the Exception. */
	private static class Reply extends Handler {
		/**
		 * One entry per message, such as "1", "2 200" or "3 IOException".
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * Body of the latest what-2 answer, kept for checks on its content.
		 */
		String body;

		Reply() {
			// Bound to the main looper, so messages are handled there and not on the thread that
			// sends them.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				String[] response = (String[]) msg.obj;
				events.add("2 " + response[0]);
				body = response[1];
			} else {
				// Every IOException subclass is recorded under that one name, so a refused
				// connection matches whichever subclass reports it.
				events.add(msg.what + (msg.what == 3 ? " " + (msg.obj instanceof java.io.IOException ? "IOException" : msg.obj) : ""));
			}
		}
	}

	/**
	 * Waits for exactly two messages and expects the start message followed by the given status.
	 * It then compares the server's last logged request, written as the method, then the path with
	 * its query, then a space and the JSON for requests with a body.
	 */
	private Reply call(java.util.function.Consumer<Reply> request, String expectedRequest, String status) throws Exception {
		Reply reply = new Reply();
		request.accept(reply);
		waitFor(() -> reply.events.size() == 2);
		assertEquals(java.util.Arrays.asList("1", "2 " + status), reply.events);
		List<String> requests = server().requests();
		assertEquals(expectedRequest, requests.get(requests.size() - 1));
		return reply;
	}

	@Test
	public void everyApiReachesTheServerAtTheUrlItBuildsAndAnswersThroughTheHandler() throws Exception {
		logIn(startGame());
		// Fills in as, for example, "GET /api/restful/v1/people/@me/@self?format=json". The last
		// slot holds either the query or a space followed by the body.
		String me = "%s /api/restful/v1/%s/@me/@self%s";
		assertTrue(call(r -> new PeopleAPI().getPeople(r), String.format(me, "GET", "people", "?format=json"), "200").body.contains("\"nickname\""));

		Map<String, String> act = new HashMap<>();
		act.put("title", "hi");
		call(r -> new ActivityAPI().createActivity(act, r), String.format(me, "POST", "activities", " {\"title\":\"hi\"}"), "201");

		AppdataRequestData data = new AppdataRequestData();
		data.setData(Collections.singletonMap("level", "3"));
		call(r -> new AppdataAPI().updateAppdata(data, r), String.format(me, "PUT", "appdata", " {\"data\":{\"level\":\"3\"}}"), "200");
		AppdataAPI appdata = new AppdataAPI();
		appdata.setFields("level");
		assertTrue(call(r -> appdata.getAppdata(r), String.format(me, "GET", "appdata", "?format=json&fields=level"), "200").body.contains("\"level\":\"3\""));
		call(r -> new AppdataAPI().deleteAppdata(r), String.format(me, "DELETE", "appdata", "?format=json"), "200");

		PaymentData payment = new PaymentData();
		Map<String, String> item = new HashMap<>();
		item.put("itemId", "1");
		item.put("name", "car");
		item.put("unitPrice", "30");
		item.put("amount", "2");
		// A unit price of 30 times an amount of 2 makes the payment 60 coins.
		payment.setItem(new Map[] { item });
		Reply created = new Reply();
		// Run by hand because only its 201 status is checked, not its request line.
		new PaymentAPI().createPayment(payment, created);
		waitFor(() -> created.events.size() == 2);
		assertEquals("2 201", created.events.get(1));
		call(r -> new PaymentAPI().getPayment(r), String.format(me, "GET", "payment", "?format=json"), "200");

		server().setCoins(100);
		assertTrue(call(r -> new WalletAPI().getWallet(r), String.format(me, "GET", "wallet", "?format=json"), "200").body.contains("\"coin\":100"));
		// The greedy .* keeps the last "id" value in the body, and the pattern only matches when
		// the body is a single line.
		String id = created.body.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
		call(r -> new WalletAPI().payWallet(Collections.singletonMap("payment_id", id), r),
				String.format(me, "POST", "wallet", " {\"payment_id\":\"" + id + "\"}"), "201");
		// 100 coins minus the 60-coin payment leaves 40.
		assertEquals(40, server().getCoins());
		// Paying the same payment id a second time is answered with 400.
		call(r -> new WalletAPI().payWallet(Collections.singletonMap("payment_id", id), r),
				String.format(me, "POST", "wallet", " {\"payment_id\":\"" + id + "\"}"), "400");

		ScoreAPI score = new ScoreAPI();
		score.setCategory("lap9");
		// The category set on the object is added to the path, before the JSON body.
		call(r -> score.postScore(Collections.singletonMap("score", "12.5"), r), String.format(me, "POST", "score", "/lap9 {\"score\":\"12.5\"}"), "201");
		call(r -> score.getScore(r), String.format(me, "GET", "score", "/lap9?format=json"), "200");
		LeaderBoardAPI board = new LeaderBoardAPI();
		board.setCategory("lap9");
		// The leaderboard uses its own path, daily and per app, and shows the score that was just
		// posted.
		assertTrue(call(r -> board.getLeaderBoardInfo(r), "GET /api/restful/v1/leaderboard/daily/@me/@self/@app/lap9?format=json", "200")
				.body.contains("12.5"));

		call(r -> new FreewordAPI().updateFreeword(Collections.singletonMap("word", "vroom"), r),
				String.format(me, "POST", "freeword", " {\"word\":\"vroom\"}"), "201");
		call(r -> new FreewordAPI().getFreeword(r), String.format(me, "GET", "freeword", "?format=json"), "200");
		call(r -> new FreewordAPI().deleteFreeword(r), String.format(me, "DELETE", "freeword", "?format=json"), "200");
		call(r -> new AppRejectAPI().getAppReject(r), String.format(me, "GET", "appreject", "?format=json"), "200");
		call(r -> new RejectListAPI().getRejectList(r), String.format(me, "GET", "rejectlist", "?format=json"), "200");
	}

	@Test
	public void aRequestThatCannotBeSentAnswersWithTheException() throws Exception {
		Reply reply = new Reply();
		// With the server stopped, the request cannot connect, so the handler receives what 3.
		server().stop();
		try {
			new WalletAPI().getWallet(reply);
			waitFor(() -> reply.events.size() == 2);
		} finally {
			// Restarted in finally so later tests find the server running.
			server().start();
		}
		assertEquals(java.util.Arrays.asList("1", "3 IOException"), reply.events);
	}

	@Test
	public void aRequestSignedWithoutTheUsersTokenIsRefused() throws Exception {
		// Replaces the consumer's token with one the server never issued.
		gaia.getmOAuthConsumer().setTokenWithSecret("at-forged", "secret");
		Reply reply = new Reply();
		new PeopleAPI().getPeople(reply);
		waitFor(() -> reply.events.size() == 2);
		assertEquals("2 401", reply.events.get(1));
	}
}
