/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity with no engine view.
 * Like Unity's own, it makes itself UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		Log.i(UnityPlayer.TAG, "UnityPlayerActivity.onCreate " + getClass().getSimpleName());
	}
}
