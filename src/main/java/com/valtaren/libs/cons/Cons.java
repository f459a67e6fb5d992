/*
 * Common form parameters for every request: from=android and the device model. They go in a fresh
 * HashMap on each call, so callers can add fields without affecting other requests.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.URLCons;

import java.util.HashMap;
import java.util.Map;

public class Cons {

	public static final String UID = "uid";

	/**
	 * 每个请求都带的参数，返回新的 map，调用者可以继续往里放
	 */
	public static Map<String, String> getCommonParames(Context context) {
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("from", "android");
		parames.put("device", URLCons.getDeviceModel());
		return parames;
	}
}
