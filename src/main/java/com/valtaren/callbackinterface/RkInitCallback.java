package com.valtaren.callbackinterface;

/**
 * 初始化回调: 0 成功, 1 失败
 */
public interface RkInitCallback {

	void onSuccess(int resultCode);
}
