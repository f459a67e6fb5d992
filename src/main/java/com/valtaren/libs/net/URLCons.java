/*
 * Server endpoint addresses held in static fields, all filled at once by setServer from a base
 * address. RKPlatformManager.rkInit calls setServer after reading the server from the manifest, so
 * requests made before initialization get null URLs. getAppId and getDeviceModel supply the game
 * id and device model for request parameters.
 */
package com.valtaren.libs.net;

import android.content.Context;
import android.os.Build;

import com.valtaren.libs.config.Config;

/**
 * 服务器接口地址，setServer 之前都为 null
 */
public class URLCons {

	// 登录
	public static String URL_COMMON_LOGIN = null;
	// 游客登录
	public static String URL_GUEST_LOGIN = null;
	// 手机注册发送验证码
	public static String URL_PHONE_REGISTER_SEND_CODE = null;
	// 手机注册检查验证码
	public static String URL_CHECK_CODE_REGISTER = null;
	// 手机注册
	public static String URL_PHONE_REGISTER = null;
	// 用户名注册
	public static String URL_USER_NAME_REGISTER = null;
	// 绑定手机发送验证码
	public static String URL_BIND_PHONE_SEND_CODE = null;
	// 绑定手机检查验证码
	public static String URL_CHECK_CODE_BIND = null;
	// 绑定手机
	public static String URL_BIND_PHONENUM = null;
	// 绑定用户名
	public static String URL_USER_NAME_BIND = null;
	// 找回密码发送验证码
	public static String URL_FORGET_PWD_SEND_CODE = null;
	// 找回密码检查验证码
	public static String URL_CHECK_CODE_RESET_PWD = null;
	// 重置密码
	public static String URL_RESET_NEW_PASSWORD = null;

	/**
	 * @param server 服务器地址，结尾不带 "/"
	 */
	public static void setServer(String server) {
		// Plain concatenation: base S gives S/user/login, and a trailing slash on S would produce
		// a double slash.
		URL_COMMON_LOGIN = server + "/user/login";
		URL_GUEST_LOGIN = server + "/user/guest";
		URL_PHONE_REGISTER_SEND_CODE = server + "/register/phone/sendcode";
		URL_CHECK_CODE_REGISTER = server + "/register/phone/checkcode";
		URL_PHONE_REGISTER = server + "/register/phone";
		URL_USER_NAME_REGISTER = server + "/register/username";
		URL_BIND_PHONE_SEND_CODE = server + "/bind/phone/sendcode";
		URL_CHECK_CODE_BIND = server + "/bind/phone/checkcode";
		URL_BIND_PHONENUM = server + "/bind/phone";
		URL_USER_NAME_BIND = server + "/bind/username";
		URL_FORGET_PWD_SEND_CODE = server + "/password/sendcode";
		URL_CHECK_CODE_RESET_PWD = server + "/password/checkcode";
		URL_RESET_NEW_PASSWORD = server + "/password/reset";
	}

	/**
	 * @return 清单中 RK_GAMEID 的值
	 */
	public static String getAppId(Context context) {
		// Config.getAppId reads the int metadata; rkInit treats 0 as a missing id.
		return String.valueOf(Config.getConfig().getAppId(context));
	}

	public static String getDeviceModel() {
		// Build.MODEL, the device's model name, sent as the device parameter.
		return Build.MODEL;
	}
}
