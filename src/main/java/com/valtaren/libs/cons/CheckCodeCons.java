/*
 * Builds request bodies for checking a verification code, either a plain check by account or a
 * check tied to a logged-in account during phone binding. Both paths fill a map from
 * Cons.getCommonParames and pass it to NetRequest.getRequest().getRequestBody. The map holds
 * "method" set to "mobile", the account repeated as "info", version "3.0.0" and a timestamp. The
 * bind variant also adds the uid as "rkuid" and the token.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.LogUtils;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

public class CheckCodeCons {

    private CheckCodeCons() {

    }

    /**
     * Singleton instance, created on the first getCons call.
     */
    private static CheckCodeCons codeCons = null;

    /**
     * Only callers that see null enter the synchronized block. The second null test inside it
     * prevents a duplicate instance when two threads race.
     */
    public static CheckCodeCons getCons() {
        if (codeCons == null) {
            synchronized (CheckCodeCons.class) {
                if (codeCons == null) {
                    codeCons = new CheckCodeCons();
                }
            }
        }

        return codeCons;
    }

    /**
     * 获取验证验证码的request body
     */
    public RequestBody getCheckCodeRequestBody(Context context,
                                               String account,
                                               String code) {
        Map<String, String> parames = getCheckCodeParames(context, account, code);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }

    /**
     * 验证验证码的参数
     */
    private Map<String, String> getCheckCodeParames(Context context, String account, String code) {
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("account", account);
        parames.put("code", code);
        // "method" is fixed to "mobile", so the code is always checked as a phone code, and "info"
        // repeats the account as that phone number.
        parames.put("method", "mobile");
        parames.put("info", account);
        // Current milliseconds as a string, for example 1700000000000 becomes "1700000000000".
        parames.put("time", System.currentTimeMillis() + "");
        parames.put("v", "3.0.0");
        return parames;
    }


    /**
     * 检查绑定的手机验证码
     * <p>
     * account 　　String　　　　　　　当前登录的用户名
     * rkuid 　　　String　　　　　　　登录的用户uid
     * token　　　 String　　　　　　　登录的token
     * 　　 code　  String			绑定手机的验证码
     * 　　time  　 Long　 			当前时间的毫秒数
     */
    public RequestBody getCheckBindCodeRequestBody(Context context, String account, String uid, String token, String code) {
        Map<String, String> parames = getCheckBindCodeParames(context, account, uid, token, code);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }


    private Map<String, String> getCheckBindCodeParames(Context context, String account, String uid, String token, String code) {
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        parames.put("account", account);
        parames.put("rkuid", uid);
        parames.put("token", token);
        parames.put("code", code);
        parames.put("method", "mobile");
        parames.put("info", account);
        parames.put("time", System.currentTimeMillis() + "");
        parames.put("v", "3.0.0");
        // Logs key names only, keeping the token and code values out of the log.
        LogUtils.e("检查绑定手机验证码是否正确 =" + parames.keySet());
        return parames;
    }


}
