/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine is not here. It keeps the activity
 * that hosts the game and logs, under the tag "Unity", each message that the game's scene would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(\"" + message + "\")");
	}
}
