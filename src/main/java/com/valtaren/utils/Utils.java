/*
 * Reads values from the application's manifest meta-data. It falls back to an empty Bundle, so
 * lookups give 0 or null instead of failing.
 */
package com.valtaren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用清单中的 meta-data
 */
public class Utils {

	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data.
			return info.metaData == null ? new Bundle() : info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new Bundle();
		}
	}

	/**
	 * @return 整数值, 没有时为 0
	 */
	public static int getIntMetaData(Context context, String key) {
		// Bundle returns the default when the stored type differs, so a value stored as text reads
		// as 0 here.
		return getMetaData(context).getInt(key);
	}

	/**
	 * @return 字符串值, 没有时为 null
	 */
	public static String getStrMetaData(Context context, String key) {
		return getMetaData(context).getString(key);
	}
}
