package com.tellelio.gaia.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;

/**
 * The SDK's alert dialogs.
 */
public class GaiaAlertManager {

	/**
	 * A dialog with a title, a message and two buttons (btn_positive, btn_negative); only the
	 * buttons close it.
	 */
	public void showDialogType3(Activity activity, String title, String message,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		int positiveId = GaiaFactory.getGaia().getResourceId("btn_positive", "string");
		int negativeId = GaiaFactory.getGaia().getResourceId("btn_negative", "string");
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveId, positive)
				.setNegativeButton(negativeId, negative)
				.setCancelable(false)
				.create()
				.show();
	}
}
