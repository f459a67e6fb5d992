/*
 * Reads the three parts of a server reply, which are the result code, the message and the account
 * object under content, each from a fresh parse of the raw string. A parse failure is logged and
 * turned into a default (false, an empty string or an empty Content) instead of being thrown.
 */
package com.valtaren.libs.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON：{"rc":"0","msg":"...","content":{...}}
 */
public class JsonUtils {

	/**
	 * 账号信息，缺少的字段为 "" 或 0
	 */
	public static class Content {
		public String userName = "";
		public String password = "";
		public String uid = "";
		public String token = "";
		public String mobile = "";
		public int type;
		public int phone;
	}

	/**
	 * @return "rc" 为 "0" 时为 true；无法解析时为 false
	 */
	public static boolean getRC(String response) {
		try {
			// optString returns an empty string when rc is missing, and that is not "0", so a
			// reply without a code counts as a failure.
			return "0".equals(new JSONObject(response).optString("rc"));
		} catch (JSONException e) {
			LogUtils.e("无法解析的返回: " + e);
			return false;
		}
	}

	/**
	 * @return "msg" 的内容；无法解析时为 ""
	 */
	public static String getMsg(String response) {
		try {
			return new JSONObject(response).optString("msg");
		} catch (JSONException e) {
			LogUtils.e("无法解析的返回: " + e);
			return "";
		}
	}

	/**
	 * @return "content" 中的账号信息；没有时为空的 Content
	 */
	public static Content getContent(String response) {
		Content content = new Content();
		JSONObject json;
		try {
			// A reply that parses but has no content object leaves json null, and the method
			// returns the defaults below.
			json = new JSONObject(response).optJSONObject("content");
		} catch (JSONException e) {
			LogUtils.e("无法解析的返回: " + e);
			return content;
		}
		if (json == null) {
			return content;
		}
		// A missing key gives "" for a string and 0 for a number, which matches the Content
		// defaults.
		content.userName = json.optString("userName");
		content.password = json.optString("password");
		content.uid = json.optString("uid");
		content.token = json.optString("token");
		content.mobile = json.optString("mobile");
		content.type = json.optInt("type");
		content.phone = json.optInt("phone");
		return content;
	}
}
