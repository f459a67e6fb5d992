/*
 * Builds the request body for pay initialization. The map is made of the common parameters from
 * Cons.getCommonParames plus the app id, a "sign" value and a timestamp, and it is passed to
 * NetRequest.getRequest().getRequestBody.
 */
package com.valtaren.libs.cons;

import android.content.Context;

import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.LogUtils;
import com.squareup.okhttp.RequestBody;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the request body for the pay initialization.
 */

public class InitPayCons {

    private InitPayCons(){}

    private static InitPayCons initPayCons = null;

    /**
     * Singleton getter; the second null check under the class lock stops two racing threads from
     * both creating an instance.
     */
    public static InitPayCons getCons(){
        if(initPayCons == null){
            synchronized (InitPayCons.class){
                if(initPayCons == null){
                    initPayCons = new InitPayCons();
                }
            }
        }

        return initPayCons;
    }

    public RequestBody getInitPayRequestBody(Context context, String uid, String token, String phoneNum){
        Map<String, String> parames = getInitPayParames(context);
        return NetRequest.getRequest().getRequestBody(context, parames);
    }


    private Map<String, String> getInitPayParames(Context context){
        Map<String, String> parames = Cons.getCommonParames(context);
        parames.put("gid", URLCons.getAppId(context));
        // "sign" is the app id put through RSA.encryptByPublic and then URLEncoder.encode. The
        // encoding turns characters such as '+', '/' and '=' into %2B, %2F and %3D, so they are
        // not altered when the body is form-encoded.
        parames.put("sign", URLEncoder.encode(RSA.encryptByPublic(URLCons.getAppId(context))));
        parames.put("time", System.currentTimeMillis() + "");
        // Unlike the other builders, this logs the whole map, values included, not just its keys.
        LogUtils.e("支付初始化的参数=" + parames);
        return parames;
    }

}
