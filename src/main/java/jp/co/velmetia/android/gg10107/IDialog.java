/*
 * Shows a login prompt whose follow-up action is chosen by the integer extra "info", which holds
 * one of the ten constants below. Each case builds an OK/Cancel alert through showDialog, and OK
 * starts the Gaia platform login. The listener then reacts to the result code it is given: 2 runs
 * the matching call on GameActivity.ga and closes this activity, while 1 and 11 both switch to
 * showLoginFailedDialog, whose button also closes it. Cancel closes the activity without logging
 * in. Some actions read more extras from the starting intent, but only after a successful login.
 */
package jp.co.velmetia.android.gg10107;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tellelio.gaia.android.sdk.GaiaEventListener;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class IDialog extends Activity {

	/**
	 * Values of the "info" extra read in onCreate; each value maps to one switch case and to the
	 * call made on GameActivity.ga after login succeeds.
	 */
	public static final int GOTO_LOGTOMO = 0;
	public static final int GOTO_ACHIEVEMENT = 1;
	public static final int GOTO_LEADERBOARD = 2;
	public static final int GET_CURRENT_MONEY = 3;
	public static final int SUBMIT_SCORE_ON_TIME_TRIAL = 4;
	public static final int SET_CUP_FINISH = 5;
	public static final int RANK_FIRST = 6;
	public static final int DO_PAYMENT = 7;
	public static final int UNLOCK_TRACK = 8;
	public static final int GOTO_PAYRULE_PAGE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(MainActivity.TAG, "IDialog onCreate");

		setContentView(R.layout.dialog);

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so this activity must be started with an extras
		// bundle. If "info" is absent, getInt returns 0 and the GOTO_LOGTOMO flow runs.
		int info = intent.getExtras().getInt("info");

		switch (info) {
		// All prompts share the login_entag title. Cases 0 to 3 and 9 use the login_entag_mess
		// text, cases 4, 5, 6 and 8 use login_entag_mess1, and only DO_PAYMENT uses
		// login_entag_mess2.
		case GOTO_LOGTOMO:
			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// platformLogin reports its outcome later through notify; the dialog
							// parameter of the enclosing onClick is captured so that the success
							// branch can dismiss the prompt.
							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											// Codes handled: 2 is success, 1 is failure and 11 is
											// the login window closing. Codes 1 and 11 lead to the
											// same failure alert, and any other code takes no
											// branch, so the activity stays open.
											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												// Every success branch in this switch keeps the
												// order game call, dismiss, finish, so the call runs
												// while this activity still exists.
												GameActivity.ga.gotoLogtomo();
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;
		case GOTO_ACHIEVEMENT:
			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Same login flow as GOTO_LOGTOMO; only the call made on success
							// differs.
							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												GameActivity.ga.gotoAchievement();
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;

		case GOTO_LEADERBOARD:
			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												GameActivity.ga.gotoLeaderboard();
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;
		case GET_CURRENT_MONEY:

			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												// Nothing is read from the intent for this action;
												// the call takes no arguments.
												GameActivity.ga.getCurrentMoney();
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});

			break;

		case SUBMIT_SCORE_ON_TIME_TRIAL:

			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess1),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");

												// Extras are read from the starting intent at the
												// moment login succeeds, not in onCreate. A missing
												// key yields the Bundle default, which is 0 for
												// "which" and 0.0f for "tTotal" and "bestLap".
												int selected_track = getIntent()
														.getExtras().getInt(
																"which");
												float totaltime = getIntent()
														.getExtras().getFloat(
																"tTotal");
												float best = getIntent()
														.getExtras().getFloat(
																"bestLap");

												Log.d(MainActivity.TAG,
														"IDialog SUBMIT_SCORE_ON_TIME_TRIAL "
																+ "which = "
																+ selected_track
																+ "tTotal = "
																+ totaltime
																+ "bestLap = "
																+ best);

												// The track index, total time and best lap are
												// passed on exactly as read, with no range check
												// here.
												GameActivity.ga.submitScoreOnTimeTrial(
														selected_track,
														totaltime, best);
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});

			break;

		case SET_CUP_FINISH:

			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess1),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");

												// "which" is read here as a cup index, while
												// SUBMIT_SCORE_ON_TIME_TRIAL reads the same key as
												// a track index. The meaning depends on "info".
												int selected_cup = getIntent()
														.getExtras().getInt(
																"which");
												// A missing "clearNo" reads as 0.
												int clear = getIntent()
														.getExtras().getInt(
																"clearNo");

												Log.d(MainActivity.TAG,
														"IDialog SET_CUP_FINISH "
																+ "selected = "
																+ selected_cup
																+ "claerNo = "
																+ clear);

												GameActivity.ga.setCupFinish(
														selected_cup, clear);

												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});

			break;
		case RANK_FIRST:
			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess1),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												// Only "clearNo" is read for this action, and a
												// missing key gives 0.
												int clear = getIntent()
														.getExtras().getInt(
																"clearNo");

												Log.d(MainActivity.TAG,
														"IDialog RANK_FIRST " + "clearNo = " + clear);

												GameActivity.ga.rankFrist(clear);

												dialog.dismiss();
												IDialog.this.finish();

											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			
			break;
		case DO_PAYMENT:
			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess2),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
							
												
												// UnitySendMessage delivers the string "2" to the
												// method paymentRes on the scene object named "Main
												// Camera". Here it is sent on login success, before
												// getCurrentMoney is called.
												UnityPlayer.UnitySendMessage(
														"Main Camera",
														"paymentRes", "2");
												
												// This is the same call that GET_CURRENT_MONEY
												// makes, issued after the Unity message.
												GameActivity.ga.getCurrentMoney();
												dialog.dismiss();
												IDialog.this.finish();
												
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;
		case UNLOCK_TRACK:

			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess1),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");

												// getIntArray returns null when "array" is absent,
												// and that null is passed on to unlockTrack
												// unchanged.
												int trackNum[] = getIntent().getExtras().getIntArray(
														"array");
												

												GameActivity.ga
														.unlockTrack(trackNum);

												dialog.dismiss();
												IDialog.this.finish();

											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;
		case GOTO_PAYRULE_PAGE:

			showDialog(getString(R.string.login_entag),
					getString(R.string.login_entag_mess), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							GaiaFactory.getGaia().platformLogin(IDialog.this,
									new GaiaEventListener() {

										@Override
										public void notify(Integer code,
												Map<String, Object> args) {

											if (code == 2) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_SUCCESS");
												// Success opens the pay-rule page; the failure
												// handling matches every other case.
												GameActivity.ga
														.gotoPayRulePage();
												dialog.dismiss();
												IDialog.this.finish();
											} else if (code == 1) {
												Log.d(MainActivity.TAG,
														"GAIA_LOGIN_FAILED");
												showLoginFailedDialog();

											} else if (code == 11) {
												Log.d(MainActivity.TAG,
														"GAIA_WINDOW_CLOSE");
												showLoginFailedDialog();
											}
										}

									});
						}
					});
			break;

		// An unknown "info" value builds no alert, so the activity remains open showing only the
		// dialog layout.
		default:
			break;
		}

	}

	// show login dialog

	public void showDialog(String title, String content,
			OnClickListener listener) {

		// Builds the two-button prompt: OK runs the caller's listener, and Cancel closes this
		// activity with a slide animation.
		AlertDialog.Builder anAlert = new AlertDialog.Builder(this);
		anAlert.setTitle(title);
		anAlert.setMessage(content);

		anAlert.setPositiveButton("OK", listener);

		// Cancel ends the flow without logging in. overridePendingTransition is called right after
		// finish so that it replaces the default exit animation.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IDialog.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		};

		anAlert.setNegativeButton("Cancel", clickListener);

		// Returning true for SEARCH and BACK consumes those keys, so they neither dismiss the
		// prompt nor reach onKeyDown, and the user must press OK or Cancel. Other keys get default
		// handling.
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}

		};
		anAlert.setOnKeyListener(keyListener);
		anAlert.create();
		anAlert.show();
	}

	public void showLoginFailedDialog() {

		// Shown after login code 1 or 11. Its single button sits in the negative slot and closes
		// the activity the same way as Cancel in showDialog.
		AlertDialog.Builder anAlert1 = new AlertDialog.Builder(this);
		anAlert1.setTitle(getString(R.string.login_error_title));
		anAlert1.setMessage(getString(R.string.login_error_mess));

		OnClickListener onClickListener1 = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IDialog.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		};

		anAlert1.setNegativeButton("OK", onClickListener1);

		// Same key rule as in showDialog: BACK and SEARCH are swallowed, so the button is the only
		// way out.
		OnKeyListener onKeyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}

		};
		anAlert1.setOnKeyListener(onKeyListener);
		anAlert1.create();
		anAlert1.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The alerts consume BACK themselves, so this path applies only when no alert has key
		// focus, for example in the default case where none is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
