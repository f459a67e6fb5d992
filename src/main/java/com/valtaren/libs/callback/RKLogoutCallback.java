/*
 * Reports the logout outcome as a success or failure message.
 */
package com.valtaren.libs.callback;

/**
 * 描述：注销结果回调
 */
public interface RKLogoutCallback {

    void onSuccess(String message);

    void onFail(String message);
}
