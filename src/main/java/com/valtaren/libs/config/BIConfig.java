/*
 * Reports user actions in the SDK, such as login, registration, password recovery, phone binding
 * and payment, as analytics events. Each event method, init included, first calls getBIParames to
 * build a map of device details: model, IMEI, Wi-Fi MAC, brand and OS release. It then adds one
 * marker key whose value is "SUCCESS", stores the map in biParames and passes it with an event id
 * to MobclickAgent.onEvent. Callers reach these methods through the single instance from
 * getBiConfig. No call order is enforced, so any event can be sent before init has run.
 */
package com.valtaren.libs.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.cons.Cons;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：BI统计 配置类
 * 
 */
public class BIConfig {

	/**
	 * Map sent with the most recent event. Each event method replaces it with a fresh map rather
	 * than adding to the old one. It is null until the first event call.
	 */
	public Map<String, String> biParames = null;
	/**
	 * Lazily created single instance, set only inside getBiConfig.
	 */
	private static BIConfig config = null;

	private final boolean isMobAgent = true;// 使用的统计版本

	private BIConfig() {

	}

	/**
	 * Double-checked creation: the outer null test skips locking once the instance exists. The
	 * inner test, made under the class lock, stops two threads that both saw null from each
	 * building an instance.
	 */
	public static BIConfig getBiConfig() {
		if (config == null) {
			synchronized (BIConfig.class) {
				if (config == null) {
					config = new BIConfig();
				}
			}
		}
		return config;
	}

	/**
	 * 获取手机设备号IMEI
	 * 
	 * @param context
	 * @return
	 */
	public String getDeviceId(Context context) {
		// Needs the READ_PHONE_STATE permission; without it the platform throws, and the IMEI is
		// null. The result can also be null on a device without telephony, and is passed on
		// unchanged.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		return imei;
	}

	/**
	 * 获取手机wifi的mac地址
	 * 
	 * @param context
	 * @return
	 */
	public String getMacAddress(Context context) {
		// Queries the connection the Wi-Fi service currently reports. Whatever MAC string it
		// carries, null included, goes into the event map unchanged, the same way the IMEI does.
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获得手机厂商品牌
	 * 
	 * @return
	 */
	public String getMobileBrand() {
		// Brand and OS release come from static build constants, so unlike the IMEI and MAC
		// lookups they need neither a context nor a permission.
		return Build.BRAND;
	}

	/**
	 * 获取操作系统版本
	 * 
	 * @return
	 */
	public String getOSVersion() {
		// The user-visible release string, not the numeric API level.
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取BI统计需要的参数键值对
	 * 
	 * @param context
	 * @return
	 */
	public Map<String, String> getBIParames(Context context) {
		// A new HashMap on every call keeps each event's marker key out of later events; reusing
		// biParames would let markers pile up. HashMap accepts the null values that the IMEI
		// lookup can return.
		final Map<String, String> biParam = new HashMap<String, String>();
		// Five fixed keys. Each event method adds one marker, so a sent map has six entries;
		// loginSuccess adds a UID entry as well.
		biParam.put("phone_model", URLCons.getDeviceModel());
		biParam.put("phone_imei", getDeviceId(context));
		biParam.put("phone_mac", getMacAddress(context));
		biParam.put("phone_brand", getMobileBrand());
		biParam.put("phone_os_version", getOSVersion());
		return biParam;
	}

	/**
	 * sdk启动配置
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Runs the device lookups again on every call, because init caches nothing. Later events
		// ignore this map and rebuild their own.
		biParames = getBIParames(context);
		biParames.put("VALTAREN_INIT", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_INIT_SUCCESS", biParames);
	}

	/**
	 * 用户打开登录页<br>
	 * 包括快速登录，普通登录<br>
	 * 
	 * @param context
	 */
	public void openLoginAct(Context context) {
		// Marker key and event id need not match: here VALTAREN_LOGIN_OPEN travels inside an event
		// named RKOO_SDK_LOGIN_OPEN. Reports must therefore be filtered by the id passed to
		// onEvent.
		biParames = getBIParames(context);
		biParames.put("VALTAREN_LOGIN_OPEN", "SUCCESS");
		MobclickAgent.onEvent(context, "RKOO_SDK_LOGIN_OPEN", biParames);
	}

	/**
	 * 用户点击正常登录
	 * 
	 * @param context
	 */
	public void clickAccountLogin(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_ACCOUNT_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_ACCOUNT_LOGIN_CLICK", biParames);
	}

	/**
	 * 用户点击游客登录
	 * 
	 * @param context
	 */
	public void clickGuestLogin(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_GUEST_LOGIN", "SUCCESS");
		// Sent as TOURIST_LOGIN_CLICK, an id separate from the ones touristLogin and
		// touristLoginSuccess send, so each is counted on its own.
		MobclickAgent.onEvent(context, "TOURIST_LOGIN_CLICK", biParames);
	}

	/**
	 * 用户登录成功
	 * 
	 * @param context
	 * @param uid
	 */
	public void loginSuccess(Context context, String uid) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_LOGIN_SUCCESS", "SUCCESS");
		// The uid is the only caller-supplied value in any event here. A null uid is stored as a
		// null map value, and since the map is fresh it reaches only this event.
		biParames.put(Cons.UID, uid);
		MobclickAgent.onEvent(context, "VALTAREN_SDK_LOGIN_SUCCESS", biParames);
		// String concatenation with "" turns the map into its toString form for LogUtils.e, for
		// example {phone_brand=..., VALTAREN_LOGIN_SUCCESS=SUCCESS, ...}, with entries in HashMap
		// order.
		LogUtils.e(biParames + "");
	}

	/**
	 * 用户打开注册页
	 * 
	 * @param context
	 */
	public void openRegistAct(Context context) {
		biParames = getBIParames(context);
		biParames.put("REGISTER_OPEN", "SUCCESS");
		// Sends REGISTER_CLICK. openRegisterAct sends a separate VALTAREN_SDK_REGISTER_OPEN event,
		// so the two register-open calls are counted apart.
		MobclickAgent.onEvent(context, "REGISTER_CLICK", biParames);
	}

	/**
	 * 登录页用户取消
	 * 
	 * @param context
	 */
	public void clickCancelLogin(Context context) {
		biParames = getBIParames(context);
		biParames.put("LOGIN_CANCEL", "SUCCESS");
		MobclickAgent.onEvent(context, "LOGIN_CANCEL_CLICK", biParames);
	}

	/**
	 * 打开支付页面
	 * 
	 * @param context
	 */
	public void openPayAct(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_OPEN_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_OPEN", biParames);
	}

	/**
	 * 支付界面用户点击立即绑定手机号
	 * 
	 * @param context
	 */
	public void clickBindImmediatelyFromPay(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_PHONE_CLICK", "SUCCESS");
		// Uses the id BAND_PHONE_FROM_PAY_CLICK, distinct from bindPhoneImmediately's
		// BAND_PHONE_IMMEDIATELY_CLICK, so the pay-screen prompt is counted apart from other bind
		// prompts.
		MobclickAgent.onEvent(context, "BAND_PHONE_FROM_PAY_CLICK", biParames);
	}

	/**
	 * 支付界面用户点击取消绑定手机号
	 * 
	 * @param context
	 */
	public void clickBindCancel(Context context) {
		biParames = getBIParames(context);
		biParames.put("CANCEL_BAND_PHONE_CLICK", "SUCCESS");
		MobclickAgent.onEvent(context, "BAND_CANCEL_FROM_PAY_CLICK", biParames);
	}

	/**
	 * 支付请求发送
	 * 
	 * @param context
	 */
	public void requestPay(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_REQUEST_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_REQUEST", biParames);
	}

	/**
	 * 使用mo9支付
	 * 
	 * @param context
	 */
	public void mo9Pay(Context context) {
		// The payment channel is recorded only by which method is called. No amount or order data
		// goes into the map.
		biParames = getBIParames(context);
		biParames.put("MO9_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "MO9_CLICK", biParames);
	}

	/**
	 * 使用支付宝支付
	 * 
	 * @param context
	 */
	public void aliPay(Context context) {
		biParames = getBIParames(context);
		biParames.put("ALIPAY_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "ALIPAY_CLICK", biParames);
	}

	/**
	 * 用户点击取消支付
	 * 
	 * @param context
	 */
	public void cancelPay(Context context) {
		biParames = getBIParames(context);
		biParames.put("CANCEL_PAY", "SUCCESS");
		MobclickAgent.onEvent(context, "CANCEL_PAY_CLICK", biParames);
	}

	/**
	 * 用户支付成功
	 * 
	 * @param context
	 */
	public void paySuccess(Context context) {
		// Takes no order or amount, so a success event carries only device details and the marker.
		biParames = getBIParames(context);
		biParames.put("VALTAREN_PAY_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_PAY_SUCCESS", biParames);
	}

	/**
	 * 用户注销
	 * 
	 * @param context
	 */
	public void logout(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_LOGOUT_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_LOGOUT_SUCCESS", biParames);
	}

	/**
	 * 从登录页进入忘记密码
	 * 
	 * @param context
	 */
	public void forgetPassword(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_FORGET_PASSWORD", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_FORGET_PWD", biParames);
	}

	/**
	 * 通过手机号找回密码
	 * 
	 * @param context
	 */
	public void findPasswordByPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_BY_PHONE", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD_BY_PHONE_CLICK", biParames);
	}

	/**
	 * 忘记密码获取验证码
	 * 
	 * @param context
	 */
	public void getCheckCodeInFindPwd(Context context) {
		biParames = getBIParames(context);
		// Reuses findPasswordByPhone's FIND_PWD_BY_PHONE marker; only the event id tells the two
		// apart.
		biParames.put("FIND_PWD_BY_PHONE", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD_BY_PHONE_GET_CHECKCODE_CLICK",
				biParames);
	}

	/**
	 * 找回密码点击下一步
	 * 
	 * @param context
	 */
	public void findPasswordNextStep(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_BY_PHONE_NEXT_STEP", "SUCCESS");
		// The id begins with RFIND_ rather than FIND_, so a prefix search on FIND_PWD_BY_PHONE
		// does not match this event.
		MobclickAgent.onEvent(context, "RFIND_PWD_BY_PHONE_NEXT_STEP_CLICK",
				biParames);
	}

	/**
	 * 成功的设置新密码
	 * 
	 * @param context
	 */
	public void setNewPwdSuccessWhenFindPwd(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD__SETUP_NEW_PWD_SUCCESS",
				biParames);
	}

	/**
	 * 忘记密码中，设置新密码失败
	 * 
	 * @param context
	 */
	public void setNewPwdFailWhenFindPwd(Context context) {
		biParames = getBIParames(context);
		// This failure event carries the value SUCCESS, as every marker does. The failure shows
		// only in the key and in the id FIND_PWD__SETUP_NEW_PWD_FAIL.
		biParames.put("FIND_PWD__SETUP_NEW_PWD_FAIL", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD__SETUP_NEW_PWD_FAIL",
				biParames);
	}

	/**
	 * 找回密码中，点击设置新密码
	 * 
	 * @param context
	 */
	public void findPasswordSetPwd(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_BY_PHONE_SET_NEW_PWD", "SUCCESS");
		MobclickAgent.onEvent(context,
				"FIND_PWD_BY_PHONE_SET_NEW_PWD_CLICK", biParames);
	}

	/**
	 * 输入手机号界面（找回密码）用户点击取消
	 * 
	 * @param context
	 */
	public void findPasswordCancelInputPhoneOrUserNameNum(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_CANCLE_WHEN_INPUT_PHONE_OR_USERNAME",
				"SUCCESS");
		MobclickAgent.onEvent(context,
				"FIND_PWD_CANCLE_WHEN_INPUT_PHONE_OR_USERNAME_CLICK",
				biParames);
	}

	/**
	 * 设置新密码界面用户点击取消
	 * 
	 * @param context
	 */
	public void findPasswordCancelSetNewPwd(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_CANCLE_SET_NEW_PWD", "SUCCESS");
		MobclickAgent.onEvent(context,
				"FIND_PWD_CANCLE_SET_NEW_PWD_CLICK", biParames);
	}

	/**
	 * 忘记密码点击联系客服
	 * 
	 * @param context
	 */
	public void findPasswordByService(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_BY_SERVICE", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD_BY_SERVICE_CLICK", biParames);
	}

	/**
	 * 客服页点击返回
	 * 
	 * @param context
	 */
	public void cancelInService(Context context) {
		biParames = getBIParames(context);
		biParames.put("FIND_PWD_BY_SERVICE_BACK", "SUCCESS");
		MobclickAgent.onEvent(context, "FIND_PWD_BY_SERVICE_BACK_CLICK",
				biParames);
	}

	/**
	 * 绑定手机号用户点击下次再说
	 * 
	 * @param context
	 */
	public void nextTimeBandPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_PHONE_NEXT_TIME", "SUCCESS");
		// BAND_PHONE_NEXT_TIME_CLICK, BAND_CANCEL_FROM_PAY_CLICK (clickBindCancel) and
		// BAND_CANCEL_FROM_TOURIST_LOGIN_CLICK (touristLoginCancelBind) are separate event ids. A
		// total of declined binds needs all three.
		MobclickAgent.onEvent(context, "BAND_PHONE_NEXT_TIME_CLICK", biParames);
	}

	/**
	 * 绑定手机号用户点击立即绑定
	 * 
	 * @param context
	 */
	public void bindPhoneImmediately(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_PHONE_IMMEDIATELY", "SUCCESS");
		MobclickAgent.onEvent(context, "BAND_PHONE_IMMEDIATELY_CLICK",
				biParames);
	}

	/**
	 * 绑定手机号界面点击获取验证码
	 * 
	 * @param context
	 */
	public void getCheckCodeBandPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("GET_PHONE_CHECKCODE_BY_BAND_PHONE_CLICK", "SUCCESS");
		MobclickAgent.onEvent(context,
				"GET_PHONE_CHECKCODE_BY_BAND_PHONE_CLICK", biParames);
	}

	/**
	 * 绑定手机号成功
	 * 
	 * @param context
	 */
	public void bindPhoneSuccess(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_PHONE_NUM_SUCCESS", "SUCCESS");
		// Here the marker key and the event id are the same string, BAND_PHONE_NUM_SUCCESS.
		MobclickAgent.onEvent(context, "BAND_PHONE_NUM_SUCCESS", biParames);
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param context
	 */
	public void getPhoneCode(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_GET_PHONE_CHECKCODE", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_GET_PHONE_CHECKCODE",
				biParames);
	}

	/**
	 * 点击取消绑定手机号信息
	 * 
	 * @param context
	 */
	public void cancelBindPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_BIND_PHONENUM_CANCEL", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_BANDPHONENUM_CANCEL",
				biParames);
	}

	/**
	 * 绑定手机号信息
	 * 
	 * @param context
	 */
	public void bindPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_BINDPHONE_NUM", "SUCCESS");
		MobclickAgent.onEvent(context, "VALTAREN_SDK_BANDPHONE_NUM", biParames);
	}

	/**
	 * 绑定用户名
	 * 
	 * @param context
	 */
	public void bindUsername(Context context) {
		// Takes no username or result, so the map holds only device fields and the BAND_USERNAME
		// marker.
		biParames = getBIParames(context);
		biParames.put("BAND_USERNAME", "SUCCESS");
		MobclickAgent.onEvent(context, "BAND_USERNAME", biParames);
	}

	/**
	 * 绑定用户名成功
	 * 
	 * @param context
	 */
	public void bindUsernameSuccess(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_USERNAME_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "BAND_USERNAME_SUCCESS", biParames);
	}

	/**
	 * 游客登录统计
	 * 
	 * @param context
	 */
	public void touristLogin(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_TOURIST_LOGIN", "SUCCESS");
		// touristLogin and touristLoginSuccess send different ids, VALTAREN_SDK_TOURIST_LOGIN and
		// TOURIST_LOGIN_SUCCESS_CLICK. Nothing here links one to the other.
		MobclickAgent.onEvent(context, "VALTAREN_SDK_TOURIST_LOGIN", biParames);
	}

	/**
	 * 游客登录后点击立即进入绑定账户
	 * 
	 * @param context
	 */
	public void touristLoginBindPhone(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_PHONE_FROM_TOURIST_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context,
				"BAND_PHONE_FROM_TOURIST_LOGIN_CLICK", biParames);
	}

	/**
	 * 游客登录后点击下次再说
	 * 
	 * @param context
	 */
	public void touristLoginCancelBind(Context context) {
		biParames = getBIParames(context);
		biParames.put("BAND_CANCEL_FROM_TOURIST_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context,
				"BAND_CANCEL_FROM_TOURIST_LOGIN_CLICK", biParames);
	}

	/**
	 * 游客登录完成
	 * 
	 * @param context
	 */
	public void touristLoginSuccess(Context context) {
		biParames = getBIParames(context);
		biParames.put("TOURIST_LOGIN_SUCCESS", "SUCCESS");
		MobclickAgent.onEvent(context, "TOURIST_LOGIN_SUCCESS_CLICK", biParames);
	}

	/**
	 * 注册页面的统计
	 * 
	 * @param context
	 */
	public void openRegisterAct(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_SDK_REGISTER_OPEN", "SUCCESS");
		// Marker key and event id are identical here, unlike openRegistAct's REGISTER_OPEN marker
		// and REGISTER_CLICK id.
		MobclickAgent.onEvent(context, "VALTAREN_SDK_REGISTER_OPEN", biParames);
	}

	/**
	 * 手机号注册
	 * 
	 * @param context
	 */
	public void phoneRegister(Context context) {
		biParames = getBIParames(context);
		biParames.put("PHONE_REGISTER", "SUCCESS");
		MobclickAgent.onEvent(context, "PHONE_REGISTER_CLICK", biParames);
	}

	/**
	 * 手机号注册获取验证码
	 * 
	 * @param context
	 */
	public void getCheckCodePhoneRegister(Context context) {
		biParames = getBIParames(context);
		biParames.put("GET_PHONE_CHECKCODE_BY_PHONE_REGISTER", "SUCCESS");
		MobclickAgent.onEvent(context,
				"GET_PHONE_CHECKCODE_BY_PHONE_REGISTER_CLICK", biParames);
	}

	/**
	 * 手机号注册立即注册
	 * 
	 * @param context
	 */
	public void registerImmediately(Context context) {
		biParames = getBIParames(context);
		biParames.put("REGISTER_IMMEDIATELY", "SUCCESS");
		MobclickAgent.onEvent(context, "REGISTER_IMMEDIATELY_CLICK", biParames);
	}

	/**
	 * 注册完成并登录
	 * 
	 * @param context
	 */
	public void registerFinishAndLogin(Context context) {
		biParames = getBIParames(context);
		biParames.put("REGISTER_FINISHED_AND_LOGIN", "SUCCESS");
		MobclickAgent.onEvent(context, "REGISTER_FINISHED_AND_LOGIN_CLICK",
				biParames);
	}

	/**
	 * 普通用户名注册成功
	 * 
	 * @param context
	 */
	public void commonUserNameRegister(Context context) {
		biParames = getBIParames(context);
		biParames.put("VALTAREN_USERNAME_REGISTER_SUCCESS", "SUCCESS");
		// Receives no user name, so unlike loginSuccess this success event identifies no account.
		MobclickAgent.onEvent(context, "VALTAREN_SDK_USERNAME_REGISTER_SUCCESS",
				biParames);
	}

	/**
	 * 注册页，点击取消
	 * 
	 * @param context
	 */
	public void cancelRegister(Context context) {
		biParames = getBIParames(context);
		biParames.put("REGISTER_CANCEL_WHEN_INPUT_PHONE_OR_USERNAME", "SUCCESS");
		MobclickAgent.onEvent(context,
				"REGISTER_CANCEL_WHEN_INPUT_PHONE_OR_USERNAME_CLICK",
				biParames);
	}

	/**
	 * 注册设置密码界面，点击取消
	 * 
	 * @param context
	 */
	public void cancelSetupPwd(Context context) {
		biParames = getBIParames(context);
		biParames.put("REGISTER_CANCEL_SET_PWD", "SUCCESS");
		// Every method here follows this pattern. A new event needs a fresh getBIParames map, one
		// marker key with the value SUCCESS, and an onEvent call with its own id.
		MobclickAgent
				.onEvent(context, "REGISTER_CANCEL_SET_PWD_CLICK", biParames);
	}

}
