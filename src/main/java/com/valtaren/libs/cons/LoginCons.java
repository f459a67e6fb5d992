/*
 * Builds the account-login form. getLoginSign computes a signature from sorted key=value pairs.
 * getLoginRequestBody combines the common parameters, game id, account, public-key-encrypted
 * password, timestamp, version and the sign stored on the User. The sign must be put on the User
 * with setSign before the body is built.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.MD5;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 账号登录的参数
 */
public class LoginCons {
	private static LoginCons loginCons = null;

	private LoginCons() {

	}

	public static LoginCons getCons() {
		if (null == loginCons) {
			synchronized (LoginCons.class) {
				if (null == loginCons) {
					loginCons = new LoginCons();
				}
			}
		}
		return loginCons;
	}

	// 登录接口的sign：排序后的 key=value 用 & 连接再取 MD5
	public String getLoginSign(Context context, User user) {
		ArrayList<String> signParts = new ArrayList<String>();
		signParts.add("gid=" + URLCons.getAppId(context));
		signParts.add("account=" + user.getUserName());
		signParts.add("src=rksgame_phone");
		signParts.add("from=android");
		signParts.add("v=3.0.0");
		Collections.sort(signParts);
		String sig = "";
		// Joins all but the last part with & and then appends the last. After sorting, the result
		// looks like account=bob&from=android&gid=7&src=rksgame_phone&v=3.0.0.
		for (int i = 0; i < signParts.size() - 1; i++) {
			sig += signParts.get(i);
			sig += "&";
		}
		return MD5.getMD5(sig + signParts.get(signParts.size() - 1));
	}

	// 登录接口参数，密码用公钥加密
	private Map<String, String> getLoginParames(Context context, User user) {
		Map<String, String> parames = Cons.getCommonParames(context);
		parames.put("gid", URLCons.getAppId(context));
		parames.put("account", user.getUserName());
		// If encryption fails this value is null, and NetRequest leaves pwd out of the form; the
		// same happens to sign when it was never set.
		parames.put("pwd", RSA.encryptByPublic(user.getPassword()));
		parames.put("time", "" + System.currentTimeMillis());
		parames.put("v", "3.0.0");
		parames.put("sign", user.getSign());
		return parames;
	}

	// 获取登录请求
	public RequestBody getLoginRequestBody(Context context, User user) {
		Map<String, String> parames = getLoginParames(context, user);
		return NetRequest.getRequest().getRequestBody(context, parames);
	}
}
