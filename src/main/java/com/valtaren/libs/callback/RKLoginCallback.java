/*
 * Reports the login outcome: the RKUser, a failure message, or cancellation.
 */
package com.valtaren.libs.callback;

import com.valtaren.libs.entity.RKUser;

/**
 * 描述：登录结果回调
 */
public interface RKLoginCallback {

    void onSuccess(RKUser user);

    void onFail(String message);

    void onCancel();
}
