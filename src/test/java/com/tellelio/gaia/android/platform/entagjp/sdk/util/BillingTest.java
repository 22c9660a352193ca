/*
 * Checks how the SDK learns from Play whether in-app billing is supported, and how the web
 * viewer's billing bridge acts on that. initAll starts a service whose answer sets the support
 * flag once the Play binding exists and the queued services have run. The viewer's page-start
 * handler reads that flag for the settle page. The page's JavaScript handler starts a purchase
 * only while that page is loaded. Work posted to services, alarms and the main looper runs only
 * when a test drives it, so each step is followed by the matching run or wait.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.iab.IabLocalService;

import jp.co.velmetia.android.gg10107.AppTestBase;
import jp.co.velmetia.android.gg10107.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import standin.AppHost;

/** Google Play in-app billing v1. */
public class BillingTest extends AppTestBase {

	/**
	 * The settle page URL. Both the page-start guard and the billing bridge act only on this page.
	 */
	private static final String SETTLE = "http://sb.games.portal.example/sandbox/coin/setting";

	/**
	 * Resets the flag to null, meaning not yet known, and drops earlier service starts so only
	 * those from this init are seen.
	 */
	private void checkSupport() throws Exception {
		gaia.setInAppBillingSupport(null);
		shadowOf(app).clearStartedServices();
		gaia.initAll(app, R.string.environment, R.string.application_id, R.string.application_fullname, null);
	}

	@Test
	public void initSetsTheSupportFlagFromPlayAndTheSettlePageGuardFollowsIt() throws Exception {
		checkSupport();
		// Binds Play before the queued support check runs.
		AppHost.bindPlayStore(app);
		AppHost.runServicesAndAlarms(app);
		waitFor(() -> Boolean.TRUE.equals(gaia.isInAppBillingSupport()));

		GaiaWebViewer viewer = start(GaiaWebViewer.class, new Intent(app, GaiaWebViewer.class).putExtra("url", SETTLE));
		WebView web = (WebView) viewer.findViewById(R.id.gaia_webview);
		// While the flag is true, starting the settle page keeps its URL in the view.
		shadowOf(web).getWebViewClient().onPageStarted(web, SETTLE, null);
		assertEquals(SETTLE, shadowOf(web).getLastLoadedUrl());
		gaia.setInAppBillingSupport(false);
		// Once the flag is false, the same page start loads the cancel page and clears the view's
		// cache.
		shadowOf(web).getWebViewClient().onPageStarted(web, SETTLE, null);
		assertEquals("the unsupported settle page goes to the cancel page (empty in the sandbox)", "", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).wasClearCacheCalled());
	}

	@Test
	public void doInAppBillingRequestsThePurchaseWhichStaysUnpaid() throws Exception {
		AppHost.bindPlayStore(app);
		GaiaWebViewer viewer = start(GaiaWebViewer.class, new Intent(app, GaiaWebViewer.class).putExtra("url", SETTLE));
		WebView web = (WebView) viewer.findViewById(R.id.gaia_webview);
		shadowOf(app).clearStartedServices();
		shadowOf(app).clearNextStartedActivities();
		// The handler's string is added to the payload after the order id. "ORD7" with "game=1"
		// gives "iai_ordid=ORD7&game=1", and a null string gives "iai_ordid=ORD9&", as in a later
		// test.
		viewer.new JsHandler("game=1").doInAppBilling("ORD7", "coin_100");
		assertEquals("coin_100", shadowOf(web).getLastLoadedUrl());
		Intent request = shadowOf(app).peekNextStartedService();
		assertEquals(IabLocalService.class.getName(), request.getComponent().getClassName());
		assertEquals("coin_100", request.getStringExtra("ITEM_ID"));
		assertEquals("iai_ordid=ORD7&game=1", request.getStringExtra("DEVELOPER_PAYLOAD"));
		// Running the service opens Play's purchase activity; the test stops there without paying.
		AppHost.runServicesAndAlarms(app);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("Play's purchase screen opens", "com.android.vending.billing.PURCHASE",
				shadowOf(app).getNextStartedActivity().getAction());
		// A second run shows that no follow-up service is started.
		AppHost.runServicesAndAlarms(app);
		assertNull("no purchase is confirmed", shadowOf(app).getNextStartedService());
	}

	@Test
	public void onlyASettlementPageStartsAPurchaseAndTheBridgeLeavesTheViewToTheUiThread() throws Exception {
		AppHost.bindPlayStore(app);
		GaiaWebViewer viewer = start(GaiaWebViewer.class, new Intent(app, GaiaWebViewer.class).putExtra("url", "http://other.example/shop"));
		WebView web = (WebView) viewer.findViewById(R.id.gaia_webview);
		shadowOf(app).clearStartedServices();
		// This page is not the settle page, so the call leaves both the services and the loaded
		// URL untouched.
		viewer.new JsHandler(null).doInAppBilling("ORD8", "coin_100");
		assertNull("another site's page starts no purchase", shadowOf(app).getNextStartedService());
		assertEquals("http://other.example/shop", shadowOf(web).getLastLoadedUrl());

		web.loadUrl(SETTLE);
		// The bridge is called off the main thread, as a page's JavaScript would call it. Its
		// change to the view is posted and shows only after the main looper is idled.
		Thread bridge = new Thread(() -> viewer.new JsHandler(null).doInAppBilling("ORD9", "coin_100"));
		bridge.start();
		bridge.join();
		assertEquals("the bridge's thread does not touch the view", SETTLE, shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		assertEquals("coin_100", shadowOf(web).getLastLoadedUrl());
		assertEquals("iai_ordid=ORD9&", shadowOf(app).getNextStartedService().getStringExtra("DEVELOPER_PAYLOAD"));
	}

	@Test
	public void anotherMarketChecksNothing() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
		// With this dl_market value the support check is skipped: the flag stays null and no
		// service starts.
		info.applicationInfo.metaData.putString("dl_market", "docomo");
		shadowOf(pm).installPackage(info);
		checkSupport();
		assertEquals("docomo", gaia.getDlMarket());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(gaia.isInAppBillingSupport());
	}
}
