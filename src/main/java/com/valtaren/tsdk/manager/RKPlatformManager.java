/*
 * Passes each SDK call from the game on to the AccessImpl instance, keeping one shared instance
 * and an init flag. Only rkLogin checks the flag, which rkInit sets. Pay, logout, exit, pause and
 * resume pass through without that check, and rkOnDestory does nothing.
 */
package com.valtaren.tsdk.manager;

import android.app.Activity;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.factory.AccessImpl;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.utils.ToastShow;

/**
 * 平台管理类,要将实际平台接入方与次类绑定在一起
 * 
 */
public class RKPlatformManager {

	/**
	 * The holder class builds the instance the first time getInstance reads it, and JVM class
	 * initialization runs that construction once.
	 */
	private static class Singleton {
		private static RKPlatformManager instance = new RKPlatformManager();
	}

	private boolean isInit = false;

	private RKPlatformManager() {

	}

	public static RKPlatformManager getInstance() {
		return Singleton.instance;
	}

	public void rkInit(Activity act, RkInitCallback callback) {
		AccessImpl.getinstance().rkInit(act, callback);
		// Set as soon as AccessImpl.rkInit returns, without waiting for the init callback to
		// report a result.
		isInit = true;
	}

	public void rkUserListener(Activity act, RkUserListener userListener) {
		AccessImpl.getinstance().rkUserListener(act, userListener);

	}

	public void rkLogin(Activity act, Object login) {

		// Before rkInit has run, login shows a toast and never reaches AccessImpl.
		if (isInit) {
			AccessImpl.getinstance().rkLogin(act, login);
		} else {
			ToastShow.showToast(act, "请先初始化");
		}

	}

	public void rkPay(Activity act, RkPayInfos rkPayInfo,
			RkPayCallback callback) {

		AccessImpl.getinstance().rkPay(act, rkPayInfo, callback);
	}

	public void rkLogout(Activity act, Object logout) {
		AccessImpl.getinstance().rkLogout(act, logout);
	}

	public void rkExit(Activity act, QuitCallback callback) {
		AccessImpl.getinstance().rkExit(act, callback);

	}

	public void rkOnDestory(Activity act) {

	}

	public void rkonPause(Activity act) {
		AccessImpl.getinstance().rkonPause(act);
	}

	public void rkonResume(Activity act) {
		AccessImpl.getinstance().rkonResume(act);
	}

}
