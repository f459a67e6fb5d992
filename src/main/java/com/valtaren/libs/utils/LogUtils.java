/*
 * Writes error and info logs under the single tag ValtarenSDK, which the screen tests filter on.
 */
package com.valtaren.libs.utils;

import android.util.Log;

/**
 * SDK 的日志
 */
public class LogUtils {

	private static final String TAG = "ValtarenSDK";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
