/*
 * Plain holder for the uid, token and userName handed to the game on login;
 * Config.setCurrentLoginUser copies these three fields into a User.
 */
package com.valtaren.libs.entity;

/**
 * 登录成功后交给游戏的用户信息
 */
public class RKUser {

	private String uid;
	private String token;
	private String userName;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 会被打到日志里，所以不含 token
	 */
	@Override
	public String toString() {
		return "RKUser [uid=" + uid + ", userName=" + userName + "]";
	}
}
