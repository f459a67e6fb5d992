/*
 * Shows short messages as toasts, either mapping a millisecond duration onto Android's two fixed
 * lengths or placing the toast in the middle of the screen.
 */
package com.valtaren.libs.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * @param durationMs 超过 2000 毫秒时用 LENGTH_LONG，否则 LENGTH_SHORT
	 */
	public static void showToast(String msg, Context context, int durationMs) {
		// 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; the system sets the exact time
		// shown.
		int duration = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 在屏幕中间显示
	 */
	public static void showToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
