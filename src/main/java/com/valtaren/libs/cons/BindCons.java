/*
 * Builds OkHttp request bodies for three actions on a logged-in account: sending a binding code,
 * binding a phone number, and binding a user name. Each public method asks a private helper for a
 * parameter map and hands that map to NetRequest.getRequest().getRequestBody. Each helper starts
 * from Cons.getCommonParames and adds the app id as "gid", the uid as "rkuid", the token and a
 * millisecond timestamp. The helpers keep no state between calls, and the only shared field is the
 * singleton instance.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.LogUtils;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * 绑定手机和用户名的信息封装
 */
public class BindCons {

    private BindCons(){}

    /**
     * Lazily created single instance, set only inside getCons.
     */
    private static BindCons bindCons = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from creating two
     * instances.
     */
    public static BindCons getCons(){
        if(bindCons == null){
            synchronized (BindCons.class){
                if(bindCons == null){
                    bindCons = new BindCons();
                }
            }
        }
        return bindCons;
    }


    /**
     * The send-code parameters carry no "v" key, unlike the two bind requests below.
     */
    private Map<String,String> getBindVerifyCode(Context context, String uid, String token, String phoneNum) {
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("rkuid", uid);
        parames.put("token", token);
        parames.put("mobile", phoneNum);
        // The timestamp is sent as a decimal string, so 1700000000000 becomes "1700000000000".
        parames.put("time", System.currentTimeMillis() + "");
        return parames;
    }

    public RequestBody getSendCodeRequestBody(Context context, String uid, String token, String phoneNum){
        Map<String, String> parames = getBindVerifyCode(context, uid, token, phoneNum);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }


    private Map<String, String> getBindPhoneParames(Context context,
                                                    String account,
                                                    String uid,
                                                    String code,
                                                    String token,
                                                    String password) {
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("rkuid", uid);
        parames.put("account", account);
        parames.put("token", token);
        // The account value fills both "account" and "mobile", so for phone binding the account is
        // expected to be the phone number itself.
        parames.put("mobile", account);
        parames.put("code", code);
        // The password enters the map only as the output of RSA.encryptByPublic, never as given.
        parames.put("pwd", RSA.encryptByPublic(password));
        parames.put("time", System.currentTimeMillis() + "");
        parames.put("v", "3.0.0");
        // Only the key names are logged, so values such as token and pwd stay out of the log.
        LogUtils.e(" 绑定 手机的参数=" + parames.keySet());
        return parames;
    }

    public RequestBody getBindPhoneRequestBody(Context context, String account, String uid, String code, String token, String password) {
        Map<String, String> parames = getBindPhoneParames(context, account, uid, code, token, password);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }


    public RequestBody getBindUsernameRequestBody(Context context, String account, String uid,String token, String password) {
        Map<String, String> parames = getBindUsernameParames(context, account, uid, token, password);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }

    /**
     * Builds the same keys as phone binding except "code", since binding a user name needs no
     * verification code.
     */
    private Map<String, String> getBindUsernameParames(Context context,
                                                       String account,
                                                       String uid,
                                                       String token,
                                                       String password) {
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("rkuid", uid);
        parames.put("account", account);
        parames.put("token", token);
        parames.put("mobile", account);
        parames.put("pwd", RSA.encryptByPublic(password));
        parames.put("time", System.currentTimeMillis() + "");
        parames.put("v", "3.0.0");
        LogUtils.e(" 绑定用户名的参数 =" + parames.keySet());
        return parames;
    }
}
