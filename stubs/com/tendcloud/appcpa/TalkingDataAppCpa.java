/*
 * Stand-in for the TalkingData ad-tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa): the service
 * can't be had here. Each call is logged under the tag "TalkingData" with its values and sent nowhere.
 */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {

	static final String TAG = "TalkingData";

	public static void init(Context context, String appId, String channel) {
		Log.i(TAG, "init appId=" + appId + " channel=" + channel);
	}

	public static void onLogin(String uid) {
		Log.i(TAG, "onLogin uid=" + uid);
	}

	public static void onPay(String uid, String orderId, int amount, String currency, String payType) {
		Log.i(TAG, "onPay uid=" + uid + " orderId=" + orderId + " amount=" + amount
				+ " currency=" + currency + " payType=" + payType);
	}

	public static void onCreateRole(String roleId) {
		Log.i(TAG, "onCreateRole " + roleId);
	}

	public static void onRegister(String roleId) {
		Log.i(TAG, "onRegister " + roleId);
	}
}
