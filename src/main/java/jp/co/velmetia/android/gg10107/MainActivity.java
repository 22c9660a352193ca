/*
 * Acts as the launch screen: it initializes the Gaia SDK from string-resource ids, starts the SDK
 * update service, then hands over to SplashActivity and finishes. login offers a Gaia login in
 * which every handled outcome also ends at the splash screen.
 */
package jp.co.velmetia.android.gg10107;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.core.update.GaiaUpdater;
import com.tellelio.gaia.android.sdk.util.GaiaAlertManager;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.util.Map;

public class MainActivity extends Activity {

	public static String TAG = "Planet51Racer";
	/**
	 * Starts false and nothing in this class sets it, so the body of onCreate runs on every
	 * create.
	 */
	private boolean pause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!pause) {
			super.onCreate(savedInstanceState);
			initSDK();
			// The steps run in order init, updater, splash; gotoSplash finishes this activity, so
			// it has to come last.
			startUpdaterService();
			gotoSplash();
		}

	}

	private void startUpdaterService() {
		// Any exception from the updater is logged and swallowed, so launch still continues to the
		// splash screen.
		try {
			GaiaUpdater.startUpdaterService(this);
			GaiaLogUtil.d("startUpdaterService");
		} catch (Exception e) {
			e.printStackTrace();
			GaiaLogUtil.e("check update failed" + e.getMessage());
		}
	}

	private void initSDK() {
		Gaia gaia = GaiaFactory.getGaia();
		// Passes resource ids rather than resolved strings, with null for the last argument.
		gaia.initAll(this.getApplicationContext(), R.string.environment,
				R.string.application_id, R.string.application_fullname, null);
	}

	public void login() {
		GaiaFactory.getGaia().platformLogin(this, new GaiaEventListener() {

			@Override
			public void notify(Integer code, Map<String, Object> args) {
				// The codes are the same ones IDialog handles. All three end in gotoSplash, and
				// the failure case first shows an alert whose two buttons both lead there.
				if (code == 2) {
					Log.d(TAG, "GAIA_LOGIN_SUCCESS");
					gotoSplash();
				} else if (code == 1) {
					Log.d(TAG, "GAIA_LOGIN_FAILED");
					GaiaAlertManager manager = new GaiaAlertManager();
					manager.showDialogType3(MainActivity.this,
							getString(R.string.error_title),
							getString(R.string.access_token_fail),
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoSplash();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoSplash();
								}
							});
				} else if (code == 11) {
					Log.d(TAG, "GAIA_WINDOW_CLOSE");
					gotoSplash();
				}

			}
		});

	}

	private void gotoSplash() {
		Intent i = new Intent(this, SplashActivity.class);
		// Calling finish after startActivity drops this screen from the back stack, so BACK from
		// the splash screen does not return here.
		startActivity(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "Mainpause onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Mainpause onResume");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed and ignored, so the user cannot leave during start-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
