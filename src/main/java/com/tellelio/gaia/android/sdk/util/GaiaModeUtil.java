package com.tellelio.gaia.android.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Remembers whether the app runs as a debuggable build (android:debuggable).
 */
public class GaiaModeUtil {

	private static boolean debugMode = false;

	public static void _initialize(Context ctx) {
		debugMode = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean _isDebugMode() {
		return debugMode;
	}
}
