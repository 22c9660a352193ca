/*
 * Drives a game screen built on GaiaActivity through the purchase library's setup, input checks,
 * web dialog and completion paths, and reads the results from the callbacks the screen records.
 * Shop registers itself as the library's client listener, so each callback becomes one line in its
 * events list, and each test compares the whole list. The set-up order matters: the cookie manager
 * instance is created before the activity is built, init runs once, and started activities are
 * cleared so a test sees only what it starts itself. The test base's server keeps a log of
 * requests, and its count shows whether a call went out.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import com.qualefen.itembox.sdk.commons.ItemboxSystemUtils;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.IAPLibSetting;
import com.qualefen.itembox.sdk.commons.platform.sk.iap.OnClientListener;
import com.tellelio.gaia.android.platform.entagjp.sdk.util.GaiaWebViewer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velmetia.android.gg10107.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** GaiaActivity and the Itembox purchase of IAPActivity. */
public class ItemboxPurchaseTest extends AppTestBase {

	/** A game screen built on GaiaActivity, selling through Itembox. */
	public static class Shop extends GaiaActivity implements OnClientListener {
		/**
		 * Holds the callback lines in the order they arrive. The tests compare the list's
		 * toString, such as "[query complete, error 2003/9]", so both order and count matter.
		 */
		final List<String> events = new ArrayList<>();

		void init(String appId) {
			IAPLibSetting setting = new IAPLibSetting();
			setting.AppID = appId;
			setting.ClientListener = this;
			// Must run before any buy; the before-method calls it once with a fixed app id.
			IAPLibInit(setting);
		}

		void buy(String item, String name) {
			popPurchaseDlg(item, name);
		}

		public void onError(int code, int detail) {
			events.add("error " + code + "/" + detail);
		}

		public boolean onItemQueryComplete() {
			events.add("query complete");
			return true;
		}

		public void onItemPurchaseComplete() {
			events.add("purchased");
		}

		public void onDlgPurchaseCancel() {
			events.add("cancelled");
		}
	}

	private Shop shop;

	@Before
	public void openShop() {
		// CookieSyncManager.getInstance fails unless createInstance has run first, so this comes
		// before the activity is built.
		CookieSyncManager.createInstance(app);
		shop = Robolectric.buildActivity(Shop.class).setup().get();
		shop.init("itembox-app-1");
		// Drops whatever the activity's own setup started, so later checks see only what a test
		// triggers.
		shadowOf(app).clearNextStartedActivities();
	}

	@Test
	public void theLogoButtonOpensTheTopPage() {
		find(shop.getLayout(), Button.class).performClick();
		assertEquals(GaiaWebViewer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badInputIsReportedBeforeAnythingIsSent() {
		// Taken before the calls, so the final comparison proves that none of them sent a request.
		int requests = server().requests().size();
		// This buy runs before this test sets any session cookie.
		shop.buy("sword", "Sword");
		ItemboxSystemUtils.setMtiSessionCookie(server().newSession(), true);
		shop.buy("", "Sword");
		// The name is 66 characters long, and it is expected to be refused with the same event as
		// the empty item id.
		shop.buy("sword", "012345678901234567890123456789012345678901234567890123456789012345");
		shop.init(null);
		shop.buy("sword", "Sword");
		assertEquals("[error 2000/1, error 2001/0, error 2001/0, error 1999/0]", shop.events.toString());
		assertEquals(requests, server().requests().size());
	}

	@Test
	public void anUnpaidBuyEndsCancelled() throws Exception {
		ItemboxSystemUtils.setMtiSessionCookie(server().newSession(), true);
		shop.buy("sword", "Sword");
		WebView web = dialogWebView();
		// Play the buy page: its form posts the payment id; the page ends on the cancel URL.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Without DOTALL the dots stop at line ends, so the form action and the hidden p field
		// must sit on one line of the page. Group 1 is the action URL and group 2 is the payment
		// id.
		Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"p\" value=\"([^\"]+)\"").matcher(html);
		assertTrue(html, form.find());
		assertTrue(form.group(2).startsWith("IB"));
		HttpURLConnection page = (HttpURLConnection) new URL(form.group(1)).openConnection();
		// Redirects are left unfollowed so the reply's Location header can be read as the URL the
		// page ends on.
		page.setInstanceFollowRedirects(false);
		page.setDoOutput(true);
		// Writing a body with output enabled turns the connection into a POST, which is how the
		// page's form submits.
		page.getOutputStream().write(("p=" + form.group(2)).getBytes(StandardCharsets.UTF_8));
		String end = page.getHeaderField("Location");
		// true means the dialog's client took the URL itself instead of loading it; handling that
		// URL is what produces the cancel event.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end));
		assertEquals("[cancelled]", shop.events.toString());
	}

	@Test
	public void aCompletionPageAsksTheGameAndTheUnpaidPaymentIsRefused() throws Exception {
		ItemboxSystemUtils.setMtiSessionCookie(server().newSession(), true);
		// Even with a null name, no input error appears among the events.
		shop.buy("sword", null);
		WebView web = dialogWebView();
		// Going straight to the completion URL, with no payment made, first asks the game through
		// onItemQueryComplete and then reports the refused payment.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sb-portal.games.portal.example/buy/complete?x=1");
		assertEquals("[query complete, error 2003/9]", shop.events.toString());
		// The outcome is also stored in the library's private preferences under BUY_STATUS.
		assertEquals("ITEMBOX_STATUS_SERVER_ERR", app.getSharedPreferences("itembox_sdk", Context.MODE_PRIVATE).getString("BUY_STATUS", null));
	}

	@Test
	public void serverErrorsAreMappedForTheGame() {
		// A cookie value the server does not know gives the same event as having no session cookie
		// at all.
		ItemboxSystemUtils.setMtiSessionCookie("not-a-session", true);
		shop.buy("sword", "Sword");
		assertEquals("the server answers 407: not logged in", "[error 2000/1]", shop.events.toString());
	}
}
