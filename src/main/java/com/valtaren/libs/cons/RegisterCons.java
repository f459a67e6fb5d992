/*
 * Builds the signed form bodies for two registration flows: phone registration (requesting an SMS
 * code, then submitting code and password) and account-name registration. Each public method fills
 * a parameter map, adds a "sign" value computed from some of those values, and passes the map to
 * NetRequest to get a RequestBody. The phone flows RSA-encrypt only the phone number as the sign,
 * while the account-name flow MD5-hashes a sorted query string.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.MD5;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RegisterCons {
	private static RegisterCons registerCons=null;
	private RegisterCons() {
		
	}
	/**
	 * The field is checked both outside and inside the class lock, so only the first caller to
	 * take the lock creates the instance.
	 */
	public static RegisterCons getCons() {
		if (null==registerCons) {
			synchronized (RegisterCons.class) {
				if (null==registerCons) {
					registerCons=new RegisterCons();
				}
			}
		}
		return registerCons;
	}
	
	
	
	
	//获取手机英验证码接口的sign
		private String getPhoneRegisterSign(String phoneNum) {
			ArrayList<String> signParts = new ArrayList<String>();
			
			// The list holds one entry, so the sort and join below leave it unchanged; for phone
			// "123" the RSA input is "123_rksgame_phone".
			signParts.add(phoneNum+"_"+"rksgame_phone");
			Collections.sort(signParts);
			String sig = "";
			for (int i = 0; i < signParts.size() - 1; i++) {
				sig += signParts.get(i);
				sig += "&";
			}
			return RSA.encryptByPublic(sig + signParts.get(signParts.size() - 1));
		}
		
		//获取手机验证码接口参数
		private Map<String, String> getSendCodeParames(Context context,String phoneNum) {
			Map<String, String> parames = new  HashMap<String, String>();
			parames.put("gid", URLCons.getAppId(context));
			parames.put("time", ""+System.currentTimeMillis());
			parames.put("v", "3.0.0");
			parames.put("from", "android");
			parames.put("device", URLCons.getDeviceModel());
			// The phone number is not put into the map itself; it reaches the server only inside
			// this RSA-encrypted sign.
			parames.put("sign", getPhoneRegisterSign(phoneNum));
			return parames;
		}
		
		//获取手机注册接口参数
		public Map<String, String> getRegisterParames(Context context,String phoneNum,String code,String pwd) {
			// The puts below replace any same keys in the common map, so gid, time and v set here
			// take precedence.
			Map<String, String> parames = Cons.getCommonParames(context);
			parames.put("gid", URLCons.getAppId(context));
			parames.put("time", ""+System.currentTimeMillis());
			parames.put("smsvalue", code);
			parames.put("v", "3.0.0");
			parames.put("pwd", pwd);
			parames.put("sign", getPhoneRegisterSign(phoneNum));
			return parames;
		}
		
		// 获取手机验证码请求
		public RequestBody getSendVerifyCodeRequestBody(Context context,String phoneNum) {
			Map<String, String> parames = getSendCodeParames(context,phoneNum);
			return NetRequest.getRequest().getRequestBody(context, parames);
		}
		
		//获取手机注册请求
		public RequestBody getPhoneRegisterRequestBody(Context context,String phoneNum,String code,String pwd) {
			Map<String, String> parames = getRegisterParames(context, phoneNum, code, pwd);
			return NetRequest.getRequest().getRequestBody(context, parames);
		}
	
		//获取用户名注册接口的sign
		private String getUserNameRegisterSign(Context context,String name,String encryptPwd,String time) {
			ArrayList<String> signParts = new ArrayList<String>();
			signParts.add("gid="+URLCons.getAppId(context));
			signParts.add("account="+name);
			signParts.add("pwd="+encryptPwd);
			signParts.add("src=rksgame_phone");
			signParts.add("device="+URLCons.getDeviceModel());
			signParts.add("time="+time);
			signParts.add("from=android");
			signParts.add("v=3.0.0");
			// Sorting whole "key=value" strings orders them by key: account, device, from, gid,
			// pwd, src, time, v, joined by '&' before hashing; src is signed but never sent as a
			// parameter.
			Collections.sort(signParts);
			String sig = "";
			for (int i = 0; i < signParts.size() - 1; i++) {
				sig += signParts.get(i);
				sig += "&";
			}
			return MD5.getMD5(sig + signParts.get(signParts.size() - 1));
		}
		
		//获取用户名注册接口参数
		private Map<String, String> getUserNameRegisterParames(Context context,String name,String pwd) {
			// The password is encrypted once and that same string is passed to the sign, so the
			// signed pwd equals the sent pwd.
			String encryptPwd=RSA.encryptByPublic(pwd);
			// 参数与sign使用同一个时间戳
			String time=""+System.currentTimeMillis();
			Map<String, String> parames = new  HashMap<String, String>();
			parames.put("gid", URLCons.getAppId(context));
			parames.put("account", name);
			parames.put("time", time);
			parames.put("from", "android");
			parames.put("device", URLCons.getDeviceModel());
			parames.put("v", "3.0.0");
			parames.put("pwd", encryptPwd);
			parames.put("sign", getUserNameRegisterSign(context, name, encryptPwd, time));
			return parames;
		}
		
		//获取用户名注册请求
		public RequestBody getUserNameRegisterRequestBody(Context context,String name,String pwd) {
			Map<String, String> parames = getUserNameRegisterParames(context, name, pwd);
			return NetRequest.getRequest().getRequestBody(context, parames);
		}
}
