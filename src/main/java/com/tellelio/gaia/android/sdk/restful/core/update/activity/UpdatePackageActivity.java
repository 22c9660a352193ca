package com.tellelio.gaia.android.sdk.restful.core.update.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.core.update.util.CheckUpdateUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.Configs;
import com.tellelio.gaia.android.sdk.restful.core.update.util.InstallUtils;
import com.tellelio.gaia.android.sdk.restful.core.update.util.NotOnlineException;

/**
 * The update screen, opened from the update notification or by GaiaUpdater. Unless the caller
 * has already found an update needed (Configs.IS_NOT_UNLESS_DIALOG), it checks first. It asks to
 * update; yes downloads the apk and hands it to the installer, no suspends the checks. Errors are
 * shown in a dialog that closes the screen.
 */
public class UpdatePackageActivity extends Activity {

	private final Handler handler = new Handler();
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra(Configs.IS_NOT_UNLESS_DIALOG, false)) {
			showConfirm();
		} else {
			checkThenConfirm();
		}
	}

	private String text(String name) {
		return getString(CheckUpdateUtils.getResourceId(this, name, "string"));
	}

	private void checkThenConfirm() {
		inBackground("msg_initialize_progress", new Step() {
			public String run() throws NotOnlineException {
				return CheckUpdateUtils.needUpdate(UpdatePackageActivity.this) ? null : "err_unless_update";
			}
		}, new Runnable() {
			public void run() {
				showConfirm();
			}
		});
	}

	private void showConfirm() {
		new AlertDialog.Builder(this)
				.setTitle(text("lbl_confirm_update"))
				.setMessage(text("msg_confirm_update"))
				.setPositiveButton(text("btn_positive"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				})
				.setNegativeButton(text("btn_negative"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CheckUpdateUtils.suspendCheckUpdateService(UpdatePackageActivity.this);
						finish();
					}
				})
				.setCancelable(false)
				.create()
				.show();
	}

	private void download() {
		inBackground("msg_download_progress", new Step() {
			public String run() throws NotOnlineException {
				return InstallUtils.downloadApk(UpdatePackageActivity.this) ? null : "err_download_error";
			}
		}, new Runnable() {
			public void run() {
				CheckUpdateUtils.dismissUpdateNotification(UpdatePackageActivity.this);
				InstallUtils.installApk(UpdatePackageActivity.this);
				finish();
			}
		});
	}

	/** Work that answers the name of its error message, or null when it succeeded. */
	private interface Step {
		String run() throws NotOnlineException;
	}

	/** Runs step off the main thread behind a progress dialog, then done or the error dialog. */
	private void inBackground(String progressName, final Step step, final Runnable done) {
		showProgress(progressName);
		new Thread(new Runnable() {
			public void run() {
				String error;
				try {
					error = step.run();
				} catch (NotOnlineException e) {
					error = "err_network_error";
				}
				final String result = error;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (result == null) {
							done.run();
						} else {
							showError(result);
						}
					}
				});
			}
		}).start();
	}

	private void showProgress(String messageName) {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(text(messageName));
		progress.setCancelable(false);
		progress.show();
	}

	private void showError(String messageName) {
		new AlertDialog.Builder(this)
				.setTitle(text("lbl_confirm_update"))
				.setMessage(text(messageName))
				.setPositiveButton(text("btn_positive"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.create()
				.show();
	}
}
