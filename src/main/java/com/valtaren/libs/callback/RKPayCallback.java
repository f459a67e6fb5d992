/*
 * Receives a payment's outcome: success or failure with a message, or a cancellation.
 */
package com.valtaren.libs.callback;

/**
 * 描述：支付结果回调
 */

public interface RKPayCallback {

    void onSuccess(String message);

    void onFail(String message);

    void onCancel();

}
