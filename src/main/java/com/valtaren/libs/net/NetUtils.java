/*
 * Returns true only when an active network exists and is connected; with no active network the
 * info is null and the result is false.
 */
package com.valtaren.libs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * @return 有已连接的网络时为 true
	 */
	public static boolean checkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
