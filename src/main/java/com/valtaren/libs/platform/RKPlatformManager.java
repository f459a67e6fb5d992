/*
 * Entry point the game calls. rkInit must run first, because it checks the manifest for the game
 * id and server address and sets the endpoint URLs. rkLogin and rkPay store the game's callback in
 * Config's static fields and open the login or pay screen; each call replaces the previous
 * callback. rkLogout clears login state locally and reports success at once. rkOnResume and
 * rkOnPause forward lifecycle events to MobclickAgent.
 */
package com.valtaren.libs.platform;

import android.app.Activity;
import android.os.Bundle;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.callback.RKLibInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.RKPayCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.ui.BasicActivity;
import com.valtaren.libs.platform.ui.PayActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.utils.Utils;

/**
 * 描述：SDK 界面层的入口, 打开登录、支付界面
 */
public class RKPlatformManager {

	private static RKPlatformManager manager = null;

	private RKPlatformManager() {
	}

	public static RKPlatformManager getManager() {
		if (manager == null) {
			synchronized (RKPlatformManager.class) {
				if (manager == null) {
					manager = new RKPlatformManager();
				}
			}
		}
		return manager;
	}

	/**
	 * 读取清单中的游戏id和服务器地址; 缺少时初始化失败
	 */
	public void rkInit(Activity activity, RKLibInitCallback callback) {
		String server = Utils.getStrMetaData(activity, "VALTAREN_SERVER");
		// A zero game id or a missing server fails here, before any URL is set.
		if (Config.getConfig().getAppId(activity) == 0 || server == null) {
			callback.onInitFailed("RK_GAMEID or VALTAREN_SERVER missing");
			return;
		}
		URLCons.setServer(server);
		BIConfig.getBiConfig().init(activity);
		callback.onInitSuccess();
	}

	/**
	 * 打开登录选择界面; 登录成功的用户记为当前用户
	 */
	public void rkLogin(Activity activity, final RKLoginCallback callback) {
		// The wrapper records the user in Config before passing it on, so getPayUrl can read its
		// uid and token later.
		Config.loginCallback = new RKLoginCallback() {
			@Override
			public void onSuccess(RKUser user) {
				Config.getConfig().setCurrentLoginUser(user);
				callback.onSuccess(user);
			}

			@Override
			public void onFail(String message) {
				callback.onFail(message);
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}
		};
		CommonUtils.openActivity(activity, BasicActivity.class);
		BIConfig.getBiConfig().openLoginAct(activity);
	}

	public void rkPay(Activity activity, RkPayInfo payInfo, RKPayCallback callback) {
		Config.rkPayCallback = callback;
		Bundle extras = new Bundle();
		// The order travels to PayActivity as a Parcelable under the PAY_INFO key.
		extras.putParcelable("PAY_INFO", payInfo);
		CommonUtils.openActivity(activity, PayActivity.class, extras);
		BIConfig.getBiConfig().openPayAct(activity);
	}

	public void rkLogout(Activity activity, RKLogoutCallback callback) {
		Config.clearAppInfo();
		BIConfig.getBiConfig().logout(activity);
		// No server call is made; success is reported as soon as local state is cleared.
		callback.onSuccess("logout");
	}

	public void rkOnResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	public void rkOnPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}
}
