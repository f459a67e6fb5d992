/*
 * Process-wide SDK state. The game's login and pay callbacks, the isLogin flag and the BIND mode
 * live in static fields, and a lazily created singleton holds the current login user.
 * RKPlatformManager sets the callbacks and the current user. getPayUrl reads that user and the
 * manifest metadata to build the payment page address.
 */
package com.valtaren.libs.config;

import android.content.Context;
import android.net.Uri;

import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKPayCallback;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.utils.Utils;

/**
 * 描述：SDK 运行时的配置和登录状态
 */
public class Config {

	public static RKLoginCallback loginCallback;
	public static RKPayCallback rkPayCallback;
	public static boolean isLogin = false;
	/**
	 * 1: 绑定界面由支付发起, 返回时取消支付
	 */
	public static int BIND = 0;

	private static Config config = null;
	private User currentLoginUser;

	private Config() {
	}

	public static Config getConfig() {
		if (config == null) {
			synchronized (Config.class) {
				if (config == null) {
					config = new Config();
				}
			}
		}
		return config;
	}

	/**
	 * 清单中的 RK_GAMEID
	 */
	public int getAppId(Context context) {
		return Utils.getIntMetaData(context, "RK_GAMEID");
	}

	/**
	 * 最后一次登录成功的用户
	 */
	public User getCurrentLoginUser() {
		return currentLoginUser;
	}

	public void setCurrentLoginUser(RKUser rkUser) {
		// Copies only uid, token and userName into a new User; the other User fields stay at their
		// defaults.
		User user = new User();
		user.setUid(rkUser.getUid());
		user.setToken(rkUser.getToken());
		user.setUserName(rkUser.getUserName());
		currentLoginUser = user;
	}

	/**
	 * 登录失效(如账号在别处登录)
	 */
	public static void clearAppInfo() {
		isLogin = false;
		getConfig().currentLoginUser = null;
	}

	/**
	 * 支付页面地址, 带上商品信息和当前登录账号
	 */
	public static String getPayUrl(String proName, String proId, String price, String cpOrderId,
			String proDes, String cpExt, Context context) {
		User user = getConfig().getCurrentLoginUser();
		// appendQueryParameter encodes each value. For example, server metadata S, price 6 and
		// game id 7 give S/wappay/pay?proName=...&price=6&...&gid=7.
		return Uri.parse(Utils.getStrMetaData(context, "VALTAREN_SERVER") + "/wappay/pay").buildUpon()
				.appendQueryParameter("proName", proName)
				.appendQueryParameter("proId", proId)
				.appendQueryParameter("price", price)
				.appendQueryParameter("cporder", cpOrderId)
				.appendQueryParameter("prodes", proDes)
				.appendQueryParameter("cpext", cpExt)
				.appendQueryParameter("uid", user.getUid())
				.appendQueryParameter("token", user.getToken())
				.appendQueryParameter("gid", String.valueOf(getConfig().getAppId(context)))
				.build().toString();
	}
}
