/*
 * Stand-in for the analytics service's agent (com.valtaren.analytics.MobclickAgent): the service
 * can't be had here. Each event and session call is logged under the tag "Analytics" and sent nowhere.
 */
package com.valtaren.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	static final String TAG = "Analytics";

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		Log.i(TAG, "onEvent " + eventId + " " + params);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "onEvent " + eventId + " " + label + " " + count);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
