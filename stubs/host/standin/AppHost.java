package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.vending.billing.IMarketBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the Android device: the start command runs the app here the way Android would.
 * It sends the launcher intent to the app's launcher activity, then creates each activity the app
 * starts in turn, advancing the clock (the splash screens wait 2 s each) until the game screen
 * is reached. Like Android it also runs the services the app starts and the alarms that fall due,
 * and binds Google Play's billing service (the stand-in IMarketBillingService.Stub) for whoever
 * asks for it. Each activity reached is printed, and a PNG of each screen is written to
 * target/screens. It plays the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	private static final String LAST_SCREEN = "jp.co.velmetia.android.gg10107.GameActivity";

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PlatformServer server = new PlatformServer().start();
		try {
			List<String> reached = run(RuntimeEnvironment.getApplication(), 30_000);
			if (!reached.contains(LAST_SCREEN)) {
				throw new AssertionError("the game screen was not reached: " + reached);
			}
		} finally {
			server.stop();
		}
	}

	/** Launches the app and follows the activities it starts; answers the names reached. */
	public static List<String> run(Application app, long timeoutMillis) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		launcher.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
		bindPlayStore(app);
		List<String> reached = new ArrayList<>();
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent next = launcher;
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (next != null) {
			Activity activity = create(next);
			String name = activity.getClass().getName();
			reached.add(name);
			System.out.println("Activity reached: " + name + (activity.isFinishing() ? " (finished)" : ""));
			if (!activity.isFinishing()) {
				screenshot(activity, new File(screens, String.format("%02d-%s.png", reached.size(), activity.getClass().getSimpleName())));
			}
			if (name.equals(LAST_SCREEN)) {
				break;
			}
			next = null;
			while (next == null && System.currentTimeMillis() < deadline) {
				// The splash timers run on their own threads; the clock moves on with them.
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				runServicesAndAlarms(app);
				next = shadowOf(app).getNextStartedActivity();
			}
		}
		return reached;
	}

	/** Google Play's billing service, as the Play Store answers a binding to it. */
	public static void bindPlayStore(Application app) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"),
				new IMarketBillingService.Stub(app));
	}

	/** Fires the alarms that are due and runs each service started since the last call. */
	@SuppressWarnings("unchecked")
	public static void runServicesAndAlarms(Application app) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
				alarms.fireAlarm(alarm);
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent() == null) {
				continue; // a binding, which the billing stand-in answers
			}
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			System.out.println("Service started: " + cls.getName() + " " + started.getAction());
			Robolectric.buildService(cls, started).create().startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static Activity create(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
