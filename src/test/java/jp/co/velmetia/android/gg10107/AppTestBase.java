package jp.co.velmetia.android.gg10107;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.PlatformServer;

/**
 * Runs each test in the app as MainActivity leaves it (the SDK initialised, logged out), with
 * the stand-in server up, and plays the user's part in the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static PlatformServer server;

	protected Application app;
	protected Gaia gaia;

	protected static synchronized PlatformServer server() {
		if (server == null) {
			try {
				server = new PlatformServer().start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	@Before
	public void setUpApp() throws Exception {
		server();
		app = RuntimeEnvironment.getApplication();
		gaia = GaiaFactory.getGaia();
		gaia.initAll(app, R.string.environment, R.string.application_id, R.string.application_fullname, null);
		gaia.setUserAgent("TestAgent");
		SplashActivity.pause = false;
		ZedSplashActivity.pause = false;
		server().setCoins(0);
		CookieManager.getInstance().removeAllCookie();
	}

	/** GameActivity as the splash chain leaves it. */
	protected GameActivity startGame() {
		ZedSplashActivity.zed_ins = Robolectric.buildActivity(ZedSplashActivity.class).get();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, giving background threads real time. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The WebView of the dialog shown last, once it is there. */
	protected WebView dialogWebView() throws Exception {
		final WebView[] view = new WebView[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			view[0] = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), WebView.class);
			return view[0] != null && (shadowOf(view[0]).getLastLoadedUrl() != null
					|| shadowOf(view[0]).getLastLoadDataWithBaseURL() != null);
		});
		return view[0];
	}

	/**
	 * Plays the sign-in page in the login dialog: fetches the page the dialog loaded, keeps the
	 * session cookie it sets (as the WebView would) and hands its redirect to the dialog's client.
	 */
	protected void approveSignIn() throws Exception {
		WebView web = dialogWebView();
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String location = page.getHeaderField("Location");
		String cookie = page.getHeaderField("Set-Cookie");
		assertNotNull("the sign-in page redirects", location);
		CookieManager.getInstance().setCookie(GaiaResourceManager._getInstance()._getString("gaia_cookie_full_domain"), cookie);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
	}

	/** Signs in through the SDK as the game does, from activity. */
	protected void logIn(Activity activity) throws Exception {
		final List<Integer> codes = new ArrayList<>();
		gaia.platformLogin(activity, (code, args) -> codes.add(code));
		approveSignIn();
		waitFor(() -> codes.contains(2));
	}

	/** Clicks a button of an alert dialog, as the user would. */
	protected static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** What the game was told through UnityPlayer, as object.method(message). */
	protected static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
