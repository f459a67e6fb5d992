/*
 * Looks up resources in this package by type and name at run time instead of through generated R
 * constants, with each method passing its own type to getIdentifier. The layout, id, style,
 * drawable and color methods return the numeric id; getString goes one step further and returns
 * the text.
 */
package com.valtaren.libs.utils;

import android.content.Context;

/**
 * 按名字查找应用包中的资源
 */
public class ResUtils {

	private static int getIdentifier(String name, String type, Context context) {
		// getIdentifier returns 0 when the context's package has no resource of that name and
		// type, so the id getters give 0 instead of failing.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	/**
	 * @return 字符串的内容，不是资源 id
	 */
	public static String getString(String name, Context context) {
		// A missing name gives id 0 here, and getString(0) throws Resources.NotFoundException.
		return context.getResources().getString(getIdentifier(name, "string", context));
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getColor(String name, Context context) {
		return getIdentifier(name, "color", context);
	}
}
