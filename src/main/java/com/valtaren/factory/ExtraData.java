/*
 * Process-wide holder of the server-verified login info. The nested Singleton class creates the
 * one instance lazily, through class initialization on the first getinstance call, so no locking
 * is needed.
 */
package com.valtaren.factory;

import com.valtaren.tsdk.entity.LoginUserInfo;

/**
 * 保存服务器校验通过的登录信息, rkPay 从这里取 uid
 */
public class ExtraData {

	private static class Singleton {
		private static ExtraData instance = new ExtraData();
	}

	private LoginUserInfo loginInfo;

	private ExtraData() {}

	public static ExtraData getinstance() {
		return Singleton.instance;
	}

	public LoginUserInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginUserInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
}
