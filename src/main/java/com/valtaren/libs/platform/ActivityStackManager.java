/*
 * Registry of live SDK screens. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, and finishAllActivity closes whatever is still registered.
 */
package com.valtaren.libs.platform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 SDK 打开的界面，登录完成后一起关闭
 */
public class ActivityStackManager {

	private static ActivityStackManager manager = null;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStackManager() {

	}

	public static ActivityStackManager getAppManager() {
		if (manager == null) {
			synchronized (ActivityStackManager.class) {
				if (manager == null) {
					manager = new ActivityStackManager();
				}
			}
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有登记的界面。finish() 会回调 removeActivity，所以遍历的是副本
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Skips screens that are already finishing, so finish is not requested twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once; later removeActivity calls from onDestroy find nothing and do nothing.
		activities.clear();
	}
}
