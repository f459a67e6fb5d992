/*
 * Copies an RkPayInfo's order fields into an RkAliPayInfo, then fills in the app id and user id
 * from Config.
 */
package com.valtaren.libs.pay;

import android.content.Context;

import com.valtaren.libs.config.Config;

public class RkTransPayInfo {
	public static void TransAlipay(RkPayInfo rkpayinfo,RkAliPayInfo alipay,Context context){
		alipay.setOut_trade_no(rkpayinfo.getCpOrderId());
		// The subject takes proDes and the body takes proName.
		alipay.setSubject(rkpayinfo.getProDes());
		alipay.setBody(rkpayinfo.getProName());
		alipay.setTotal_fee(rkpayinfo.getPrice());
		alipay.setGid(Config.getConfig().getAppId(context));
		// A null current login user makes this line throw.
		alipay.setUid(Config.getConfig().getCurrentLoginUser().getUid());
	}
}
