/*
 * Builds request bodies for resetting a password with a phone verification code and for requesting
 * that code. Each public method has a private helper build a new HashMap, then passes it to
 * NetRequest.getRequest().getRequestBody. Unlike the bind and check builders in this package,
 * neither helper starts from Cons.getCommonParames, so only the keys put here are sent.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordCons {

    private FindPasswordCons() {
    }

    /**
     * Singleton instance, created on the first getCons call.
     */
    private static FindPasswordCons passwordResetCons = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * inner test keeps creation to one instance.
     */
    public static FindPasswordCons getCons() {
        if (passwordResetCons == null) {
            synchronized (FindPasswordCons.class) {
                if (passwordResetCons == null) {
                    passwordResetCons = new FindPasswordCons();
                }
            }
        }

        return passwordResetCons;
    }

    /**
     * 重置账号密码
     */
    public RequestBody getResetRequestBody(Context context,
                                           String phoneNum,
                                           String code,
                                           String password) {
        Map<String, String> parames = getResetParames(context, phoneNum, code, password);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }

    private Map<String, String> getResetParames(Context context,
                                                String phoneNum,
                                                String code,
                                                String password) {
        Map<String, String> parames = new HashMap<>();
        // The new password is encrypted with RSA.encryptByPublic before any key is put, and only
        // that result goes under "pwd".
        String pwd = RSA.encryptByPublic(password);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("account", phoneNum);
        parames.put("code", code);
        // The phone number is sent both as "account" and as "info".
        parames.put("info", phoneNum);
        parames.put("pwd", pwd);
        parames.put("time", "" + System.currentTimeMillis());
        parames.put("v", "3.0.0");
        return parames;
    }

    public RequestBody getSendCodeRequestBody(Context context,
                                              String phoneNum) {
        Map<String, String> parames = getSendCodeParames(context, phoneNum);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }

    /**
     * This map holds just three keys (the phone as "account" and "info", plus "method" set to
     * "mobile") with no "gid", "time" or "v".
     */
    private Map<String, String> getSendCodeParames(Context context, String phoneNum) {
        Map<String, String> parames = new HashMap<>();
        parames.put("account", phoneNum);
        parames.put("method", "mobile");
        parames.put("info", phoneNum);

        return parames;
    }
}
