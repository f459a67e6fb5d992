/*
 * Shared form-POST client: one OkHttpClient with 10-second connect and read timeouts serves every
 * request. getRequestBody turns a parameter map into a form body. post sends it synchronously and
 * returns the body text or null.
 */
package com.valtaren.libs.net;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valtaren.libs.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 表单 POST 请求，所有请求共用一个 OkHttpClient
 */
public class NetRequest {

	private static NetRequest request = null;

	private final OkHttpClient client;

	private NetRequest() {
		client = new OkHttpClient();
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setReadTimeout(10, TimeUnit.SECONDS);
	}

	public static NetRequest getRequest() {
		if (request == null) {
			synchronized (NetRequest.class) {
				if (request == null) {
					request = new NetRequest();
				}
			}
		}
		return request;
	}

	/**
	 * 把参数放进表单，值为 null 的参数不放
	 */
	public RequestBody getRequestBody(Context context, Map<String, String> parames) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : parames.entrySet()) {
			// Null values are skipped, so a failed encryption or an unset sign simply drops that
			// field.
			if (entry.getValue() != null) {
				builder.add(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}

	/**
	 * @return 响应的内容；请求失败或响应不成功时为 null
	 */
	public String post(Context context, String url, RequestBody body) {
		Request req = new Request.Builder().url(url).post(body).build();
		try {
			// execute() blocks until the response arrives, so post must be called off the main
			// thread, as the AsyncTask callers do.
			Response response = client.newCall(req).execute();
			if (!response.isSuccessful()) {
				LogUtils.e("请求失败 " + url + " : " + response.code());
				// Closing the unread body releases the connection for reuse.
				response.body().close();
				return null;
			}
			return response.body().string();
		} catch (IOException e) {
			LogUtils.e("请求失败 " + url + " : " + e);
			return null;
		}
	}
}
