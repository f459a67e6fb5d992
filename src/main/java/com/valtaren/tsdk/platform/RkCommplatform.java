/*
 * Acts as the single entry point the game calls, implementing SDKInterface by handing each call to
 * the shared RKPlatformManager. Init, exit, user listener, login, pay, logout, pause and resume
 * are forwarded. rkOnDestory, rkOnStop, onActivityResult, rkExtendBi and the two role methods have
 * empty bodies, so calling them has no effect.
 */
package com.valtaren.tsdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.factory.SDKInterface;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.tsdk.manager.RKPlatformManager;

import java.util.Map;

/**
 * 
 * rekoo公共使用类,所有暴露给开发者的接口都通过此类,
 * 此类使用是单例模式, 线程不安全;
 * 
 */
public class RkCommplatform implements SDKInterface {

	/**
	 * Public and set when the singleton is built, so every caller goes through the one manager
	 * instance and shares its init flag.
	 */
	public RKPlatformManager Channel = RKPlatformManager.getInstance();

	private RkCommplatform() {
	}

	private static class Singleton {
		private static RkCommplatform instance = new RkCommplatform();
	}

	public static RkCommplatform getInstance() {
		return Singleton.instance;
	}

	@Override
	public void rkInit(Activity act, RkInitCallback callback) {
		Channel.rkInit(act, callback);
	}

	@Override
	public void rkExit(Activity activity, QuitCallback callback) {
		Channel.rkExit(activity, callback);

	}

	/**
	 * Forwarded under a different name, rkUserListener, on the manager.
	 */
	@Override
	public void setUserListener(Activity act, RkUserListener userListener) {
		Channel.rkUserListener(act, userListener);
	}

	@Override
	public void rkLogin(Activity act, Object login) {
		// The manager turns this away with a toast unless rkInit was called first.
		Channel.rkLogin(act, login);
	}

	@Override
	public void rkPay(Activity act, RkPayInfos rkPayInfo,
			RkPayCallback callback) {
		Channel.rkPay(act, rkPayInfo, callback);
	}

	@Override
	public void rkLogout(Activity act, Object logout) {
		Channel.rkLogout(act, logout);
	}

	@Override
	public void rkOnDestory(Activity act) {

	}

	/**
	 * Not part of SDKInterface and empty, so role data passed here goes nowhere.
	 */
	public void rkCreateRole(String serverName, String serverId, String roleId, String roleName) {
	}

	// SDK暂不需要此方法，不做任何处理
	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
	}

	public void rkRoleLogin(String serverName, String serverId, String roleId, String roleName,
			String roleLevel) {
	}



	@Override
	public void rkOnPause(Activity act) {
		Channel.rkonPause(act);
	}

	@Override
	public void rkOnResume(Activity act) {
		Channel.rkonResume(act);

	}

	@Override
	public void rkOnStop(Activity act) {
	}

	/**
	 * Empty: BI events passed here are neither sent nor stored.
	 */
	@Override
	public void rkExtendBi(Context mContext, String strEventId,
			Map<String, String> eventParams) {
		
	}

}
