/*
 * Sends a form-encoded POST with a new Apache HttpClient for each call and returns the body as
 * text, turning every failure into null.
 */
package com.valtaren.utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 表单 POST 请求
 */
public class HttpTool {

	/**
	 * @return 响应内容, 请求失败时为 null
	 */
	public static String post(String url, List<NameValuePair> params) {
		// The call blocks until the reply arrives or times out, so it must run off Android's main
		// thread.
		HttpClient httpClient = new DefaultHttpClient();
		// Allows ten seconds to connect and ten between bytes; a slower server ends in an
		// exception and a null return.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10 * 1000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10 * 1000);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			// Any status but 200, including other 2xx codes, returns null without reading the
			// body.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs after the return value is built, so the body is read before the
			// connections are released.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
