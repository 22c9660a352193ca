/*
 * Checks app start-up: the launcher path through both splash screens into the game, back being
 * swallowed on the start screens, screens starting when the static handle of the screen before
 * them is null, and generated resource ids matching the packaged ones. The first test runs the
 * whole chain through AppHost.run, then checks the SDK settings it leaves, that both splash
 * screens finished and that an alarm is scheduled.
 */
package jp.co.velmetia.android.gg10107;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.KeyEvent;

import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppHost;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherIntentReachesTheGameThroughBothSplashScreens() throws Exception {
		// AppHost.run returns the class names of the activities it saw start, in order.
		assertEquals(Arrays.asList(MainActivity.class.getName(), SplashActivity.class.getName(),
				ZedSplashActivity.class.getName(), GameActivity.class.getName()), AppHost.run(app, 20_000));
		assertEquals("sandbox", gaia.getEnvironment());
		assertEquals(app.getString(R.string.application_id), gaia.getApplicationId());
		// The sandbox environment selects this REST base URL.
		assertEquals("http://sb.sp.api.platform.example/", GaiaResourceManager._getInstance()._getString("restful_api_url"));
		assertTrue(SplashActivity.splash_ins.isFinishing());
		assertTrue(ZedSplashActivity.zed_ins.isFinishing());
		assertNotNull("the update check is scheduled",
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void backIsSwallowedOnTheStartScreens() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is handled on each start screen and neither splash screen finishes; MainActivity is
		// only created, not set up.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(splash.isFinishing());
		ZedSplashActivity zed = Robolectric.buildActivity(ZedSplashActivity.class).setup().get();
		assertTrue(zed.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(zed.isFinishing());
	}

	@Test
	public void screensRestoredWithoutTheScreensBeforeThemStillStart() {
		// Clearing the static handles mimics a screen restored without its predecessor; the next
		// screen must still start instead of finishing.
		SplashActivity.splash_ins = null;
		assertFalse(Robolectric.buildActivity(ZedSplashActivity.class).setup().get().isFinishing());
		ZedSplashActivity.zed_ins = null;
		assertFalse(Robolectric.buildActivity(GameActivity.class).setup().get().isFinishing());
	}

	@Test
	public void everyCommittedResourceIdIsThePackagedOne() throws Exception {
		// Each field of each R inner class must equal both the id resolved by name at runtime and
		// the same field in com.tellelio.gaia.R. The total of 140 makes the test fail when fields
		// are added or removed without updating it.
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field f : type.getFields()) {
				assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null),
						app.getResources().getIdentifier(f.getName(), type.getSimpleName(), app.getPackageName()));
				assertEquals(f.getInt(null), com.tellelio.gaia.R.class.getClassLoader()
						.loadClass("com.tellelio.gaia.R$" + type.getSimpleName()).getField(f.getName()).getInt(null));
				checked++;
			}
		}
		assertEquals(140, checked);
	}
}
