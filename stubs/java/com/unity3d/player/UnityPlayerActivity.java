package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which GameActivity extends. The Unity engine is not
 * part of this build: this is a plain activity, and a run plays the Unity scripts by calling
 * GameActivity's public methods.
 */
public class UnityPlayerActivity extends Activity {
}
