package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player: UnitySendMessage would call a method of a scene object. Here each
 * message is logged under the tag "UnityPlayer" as object.method(message), so that a run can read
 * what the game was told.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
