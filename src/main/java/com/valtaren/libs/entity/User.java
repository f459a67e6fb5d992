/*
 * Account record used across login, registration, binding and the local account store. It is
 * Parcelable so screens can pass it in Intent extras; it writes nine fields in a fixed order that
 * readFromParcel must repeat exactly. The setUserContent overloads copy the server's uid, token,
 * type, phone and mobile into a given User. setRKUser builds the game-facing RKUser from a
 * response.
 */
package com.valtaren.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtaren.libs.utils.JsonUtils;

/**
 * 登录、注册、绑定的账号信息；本地保存的账号也是它
 */
public class User implements Parcelable {

	private String userName;
	private String password;
	private String sign;
	private String uid;
	private String token;
	// 1 为游客
	private int type;
	// 绑定的手机号
	private String mobile;
	// 1 为已绑定手机
	private int phone;
	/**
	 * registerMode is saved and restored, but no response sets it here.
	 */
	private int registerMode;

	public User() {

	}

	/**
	 * Used by CREATOR; reads the fields in writeToParcel order.
	 */
	protected User(Parcel in) {
		readFromParcel(in);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must be added here and in readFromParcel at the same position, or every later
	 * field is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(password);
		dest.writeString(sign);
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeInt(type);
		dest.writeString(mobile);
		dest.writeInt(phone);
		dest.writeInt(registerMode);
	}

	/**
	 * 读取顺序与 writeToParcel 相同
	 */
	public void readFromParcel(Parcel in) {
		userName = in.readString();
		password = in.readString();
		sign = in.readString();
		uid = in.readString();
		token = in.readString();
		type = in.readInt();
		mobile = in.readString();
		phone = in.readInt();
		registerMode = in.readInt();
	}

	/**
	 * 用服务器的返回填入 uid、token、type、phone 和 mobile；用户名和密码由调用者自己设置
	 */
	public User setUserContent(User user, String response) {
		// Parses the response with JsonUtils.getContent and hands off to the Content overload.
		return setUserContent(user, JsonUtils.getContent(response));
	}

	public User setUserContent(User user, JsonUtils.Content content) {
		// Writes into the user argument, not this, and returns it, so it can be called on any User
		// instance.
		user.setUid(content.uid);
		user.setToken(content.token);
		user.setType(content.type);
		user.setPhone(content.phone);
		user.setMobile(content.mobile);
		return user;
	}

	/**
	 * 用服务器的返回生成交给游戏的 RKUser
	 */
	public RKUser setRKUser(String response) {
		JsonUtils.Content content = JsonUtils.getContent(response);
		RKUser rkUser = new RKUser();
		rkUser.setUid(content.uid);
		rkUser.setToken(content.token);
		// userName comes from the response here, unlike setUserContent, which leaves the name to
		// the caller.
		rkUser.setUserName(content.userName);
		return rkUser;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getPhone() {
		return phone;
	}

	public void setPhone(int phone) {
		this.phone = phone;
	}

	public int getRegisterMode() {
		return registerMode;
	}

	public void setRegisterMode(int registerMode) {
		this.registerMode = registerMode;
	}

	/**
	 * 会被打到日志里，所以不含密码、sign 和 token
	 */
	@Override
	public String toString() {
		return "User [userName=" + userName + ", uid=" + uid + ", type=" + type
				+ ", mobile=" + mobile + ", phone=" + phone + ", registerMode="
				+ registerMode + "]";
	}
}
