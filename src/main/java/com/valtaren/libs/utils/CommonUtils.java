/*
 * Shared helpers for the SDK screens: starting activities, toasts, checking form input against
 * fixed patterns and showing the rule text in an error view, hiding the keyboard, a 60-second
 * button countdown, a one-second double-tap guard, a disclaimer dialog and string storage in one
 * private preferences file. The rule checks, the countdown and the dialog look up their texts by
 * resource name through ResUtils. isFastClick keeps the only mutable state, a static time of the
 * last call that every caller shares.
 */
package com.valtaren.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SDK 界面共用的工具方法
 */
public class CommonUtils {

	// 输入规则
	private static final String PHONE_NUM_RULE = "^1\\d{10}$";
	/**
	 * Exactly six digits, and a leading zero is allowed, e.g. 012345.
	 */
	private static final String VERIFY_CODE_RULE = "^\\d{6}$";
	/**
	 * 6 to 20 letters, digits or underscores; abc_12 passes and abc-123 fails on the hyphen.
	 */
	private static final String USER_NAME_RULE = "^[A-Za-z0-9_]{6,20}$";
	/**
	 * 6 to 20 characters with no whitespace, so p@ss-1 passes and pass 1 fails.
	 */
	private static final String PASSWORD_RULE = "^\\S{6,20}$";

	/**
	 * putSPString and getSPString both use this one file name, so a key written by one is read by
	 * the other.
	 */
	private static final String SP_NAME = "valtaren_sdk";

	// 倒计时的秒数
	private static final int COUNT_DOWN_SECONDS = 60;
	// 两次点击的最短间隔(毫秒)
	private static final long FAST_CLICK_INTERVAL = 1000;

	/**
	 * Starting at 0 means the first isFastClick call is never treated as fast.
	 */
	private static long lastClickTime = 0;

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	/**
	 * 打开界面；context 不是 Activity 时加上 FLAG_ACTIVITY_NEW_TASK
	 */
	public static void openActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from an application or service
		// context, because there is no activity task to join.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 文本符合规则时返回 true；否则在 error 中显示规则说明并返回 false
	 */
	private static boolean check(String text, String rule, String ruleMsgName, TextView error) {
		// matches requires the whole text to fit the rule, and text must not be null. A pass
		// leaves error untouched, so a message shown by an earlier failure stays until the caller
		// hides it.
		if (text.matches(rule)) {
			return true;
		}
		error.setText(ResUtils.getString(ruleMsgName, error.getContext()));
		error.setVisibility(View.VISIBLE);
		return false;
	}

	public static boolean checkUserName(String userName, TextView error) {
		return check(userName, USER_NAME_RULE, "user_name_rule", error);
	}

	public static boolean checkPassword(String password, TextView error) {
		return check(password, PASSWORD_RULE, "password_rule", error);
	}

	public static boolean checkPhoneNum(String phoneNum, TextView error) {
		return check(phoneNum, PHONE_NUM_RULE, "phone_num_rule", error);
	}

	public static boolean checkIdentifyingCode(String code, TextView error) {
		return check(code, VERIFY_CODE_RULE, "verify_code_rule", error);
	}

	/**
	 * This is an exact, case-sensitive comparison, and pwd must not be null.
	 */
	public static boolean checkTwoPwd(String pwd, String pwd2) {
		return pwd.equals(pwd2);
	}

	/**
	 * 收起当前获得焦点的输入框的软键盘
	 */
	public static void hideSoftKeyboard(Context context) {
		// Only an activity can report the focused view whose window token the keyboard needs, so
		// other contexts do nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 按钮不可用并每秒显示剩余秒数，结束后恢复原来的文字
	 */
	public static void countDown(final Context context, final Button button) {
		final CharSequence originalText = button.getText();
		// count_down is used as a format that takes one integer argument, the seconds left.
		final String format = ResUtils.getString("count_down", context);
		final Handler handler = new Handler(Looper.getMainLooper());
		// The button is disabled first so that a tap during the count can't start a second chain
		// of posts.
		button.setEnabled(false);
		handler.post(new Runnable() {
			int secondsLeft = COUNT_DOWN_SECONDS;

			@Override
			public void run() {
				// Trace: the first run shows 60 at once. Each later run, one second apart, shows
				// one less. The run after showing 1 finds 0 and restores the text, about 60
				// seconds after the call.
				if (secondsLeft > 0) {
					button.setText(String.format(format, secondsLeft));
					secondsLeft--;
					handler.postDelayed(this, 1000);
				} else {
					button.setText(originalText);
					button.setEnabled(true);
				}
			}
		});
	}

	/**
	 * @return 距上一次调用不到 1 秒时为 true
	 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// lastClickTime is updated even when the call counts as fast, so each call is measured
		// from the one before it. Calls at 5000, 5600 and 6200 ms return false (if the previous
		// call was over a second earlier), then true, then true.
		boolean isFast = now - lastClickTime < FAST_CLICK_INTERVAL;
		lastClickTime = now;
		return isFast;
	}

	/**
	 * 免责声明对话框
	 */
	public static void showDisclaimerDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(ResUtils.getString("disclaimer_title", activity))
				.setMessage(ResUtils.getString("disclaimer_content", activity))
				.setPositiveButton(ResUtils.getString("confirm", activity), null)
				.create().show();
	}

	/**
	 * Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY gives false.
	 */
	public static boolean isSDCardMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void putSPString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory copy at once and writes to disk in the background, so an
		// immediate getSPString sees the new value.
		sp.edit().putString(key, value).apply();
	}

	/**
	 * @return 没有保存过时为 null
	 */
	public static String getSPString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	/**
	 * @return 今天的日期，如 2024-01-31
	 */
	public static String getToday() {
		// The date is formatted in the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
