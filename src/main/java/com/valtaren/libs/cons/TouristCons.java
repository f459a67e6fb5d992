/*
 * Builds the guest-login form: the common parameters plus game id, the current time in
 * milliseconds and version 3.0.0, encoded by NetRequest. Unlike account login, it carries no
 * account, password or sign.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * 游客登录的参数
 */
public class TouristCons {
	private static TouristCons touristCons = null;

	private TouristCons() {

	}

	public static TouristCons getCons() {
		if (null == touristCons) {
			synchronized (TouristCons.class) {
				if (null == touristCons) {
					touristCons = new TouristCons();
				}
			}
		}
		return touristCons;
	}

	// 游客登录接口参数
	private Map<String, String> getTouristLoginParames(Context context) {
		Map<String, String> parames = Cons.getCommonParames(context);
		parames.put("gid", URLCons.getAppId(context));
		// Milliseconds since the epoch, so each request's form differs.
		parames.put("time", "" + System.currentTimeMillis());
		parames.put("v", "3.0.0");
		return parames;
	}

	// 获取游客登录请求
	public RequestBody getTouristLoginRequestBody(Context context) {
		Map<String, String> parames = getTouristLoginParames(context);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
