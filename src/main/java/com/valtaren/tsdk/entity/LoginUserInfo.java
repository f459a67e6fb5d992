/*
 * Plain holder for the uid, token and user name of a logged-in account. Nothing is validated and
 * unset fields stay null, while isAdult answers true for every account.
 */
package com.valtaren.tsdk.entity;

/**
 * 登录成功后交给游戏的用户信息
 */
public class LoginUserInfo {

	private String uid;
	private String token;
	private String user_name;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * 平台不做实名认证,没有未成年的标记
	 */
	public boolean isAdult() {
		return true;
	}
}
