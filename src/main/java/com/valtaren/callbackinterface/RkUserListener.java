/*
 * Reports login success, failure, cancel and logout; all but cancel carry an untyped custom
 * payload.
 */
package com.valtaren.callbackinterface;

import com.valtaren.tsdk.entity.LoginUserInfo;

/**
 * 登录、注销的回调
 */
public interface RkUserListener {

	void onLoginSuccess(LoginUserInfo info, Object customParams);

	void onLoginFailed(String msg, Object customParams);

	void onLogout(Object customParams);

	void onLoginCancel();
}
