package com.tellelio.gaia.android.sdk.util;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under the tag "GaiaSDK" unless a tag is given.
 */
public class GaiaLogUtil {

	private static final String TAG = "GaiaSDK";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Throwable t) {
		Log.d(TAG, String.valueOf(t), t);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
