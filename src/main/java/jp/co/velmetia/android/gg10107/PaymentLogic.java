/*
 * Shows one payment alert chosen by the integer extra "info": a confirmation, an error or a
 * success notice. Confirming notifies the Unity scene and starts payment through GameActivity.ga,
 * while declining leads to a cancel notice. Every alert blocks BACK and SEARCH, and each path ends
 * by finishing this activity once its button is pressed.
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

import com.unity3d.player.UnityPlayer;

public class PaymentLogic extends Activity {

	/**
	 * Values of "info". Any other value shows no alert and leaves the activity open on the dialog
	 * layout. A missing "info" reads as 0, which is PAY_CONFIRM, and getExtras must not return
	 * null because it is dereferenced directly.
	 */
	public static final int PAY_CONFIRM = 0;
	public static final int PAY_ERROR = 1;
	public static final int PAY_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(MainActivity.TAG, "PaymentLogic onCreate");

		setContentView(R.layout.dialog);

		Intent intent = getIntent();
		int info = intent.getExtras().getInt("info");

		switch (info) {
		case PAY_CONFIRM:

			payConfirm();
			break;
		case PAY_ERROR:

			payError();

			break;
		case PAY_SUCCESS:

			paySuccess();

			break;
		default:
			break;
		}

	}

	/**
	 * The success and error notices differ only in their message; OK dismisses the notice and
	 * finishes the activity.
	 */
	private void paySuccess() {

		AlertDialog.Builder anAlert = new AlertDialog.Builder(this);
		anAlert.setIcon(R.drawable.gaia_logo_s);
		anAlert.setTitle(R.string.payTitle);
		anAlert.setMessage(R.string.paySuccess);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PaymentLogic.this.finish();

			}

		};

		anAlert.setPositiveButton("OK", onClickListener);
		// Returning true for SEARCH and BACK consumes them, so OK is the only way to close the
		// notice.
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
		anAlert.setOnKeyListener(onKeyListener);
		anAlert.create();
		anAlert.show();

	}

	private void payError() {

		AlertDialog.Builder anAlert = new AlertDialog.Builder(this);
		anAlert.setIcon(R.drawable.gaia_logo_s);
		anAlert.setTitle(R.string.payTitle);
		anAlert.setMessage(R.string.payFailed);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PaymentLogic.this.finish();

			}

		};

		anAlert.setPositiveButton("OK", onClickListener);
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
		anAlert.setOnKeyListener(onKeyListener);
		anAlert.create();
		anAlert.show();
	}

	private void payConfirm() {

		AlertDialog.Builder anAlert = new AlertDialog.Builder(this);
		anAlert.setIcon(R.drawable.gaia_logo_s);
		anAlert.setTitle(R.string.payTitle);
		anAlert.setMessage(R.string.payContent);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The order is fixed: the "Main Camera" object receives startPayment with "0",
				// then doPay runs, then the activity finishes, so doPay is called while this
				// activity still exists.
				UnityPlayer.UnitySendMessage("Main Camera", "startPayment", "0");
				
				GameActivity.ga.doPay();
				
				PaymentLogic.this.finish();
			}

		};

		anAlert.setPositiveButton(R.string.payOK, onClickListener);

		// Declining does not finish the activity here; the cancel notice is shown first, and its
		// OK is what finishes it.
		OnClickListener onClickListener1 = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				showCancelDialog();
			}
		};
		anAlert.setNegativeButton(R.string.payNO, onClickListener1);

		// BACK and SEARCH are swallowed, so the choice has to be made with one of the two buttons.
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
		anAlert.setOnKeyListener(onKeyListener);
		anAlert.create();
		anAlert.show();
	}

	private void showCancelDialog() {

		// Reached only from the negative button of payConfirm, and no payment call is made on this
		// path.
		AlertDialog.Builder anAlert = new AlertDialog.Builder(this);
		anAlert.setIcon(R.drawable.gaia_logo_s);
		anAlert.setTitle(R.string.payTitle);
		anAlert.setMessage(R.string.payCancelContent);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PaymentLogic.this.finish();
			}

		};

		anAlert.setPositiveButton("OK", onClickListener);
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
		anAlert.setOnKeyListener(onKeyListener);
		anAlert.create();
		anAlert.show();
	}

}
