/*
 * Callback for one request: onSuccess receives the response text, and onFail carries no details.
 */
package com.valtaren.net;

/**
 * RKNetUtils 请求结果回调
 */
public interface GetResultCallback {

	void onSuccess(String result);

	void onFail();
}
