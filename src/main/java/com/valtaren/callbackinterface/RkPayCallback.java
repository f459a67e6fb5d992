/*
 * Reports a payment outcome: success or failure with an untyped payload, or cancellation.
 */
package com.valtaren.callbackinterface;

/**
 * 支付结果回调
 */
public interface RkPayCallback {

	void onSuccess(Object params);

	void onFail(Object params);

	void onCancel();
}
