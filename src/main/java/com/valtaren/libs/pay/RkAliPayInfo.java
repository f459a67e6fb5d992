/*
 * Write-only holder for one Alipay order: trade number, subject, body, total fee as text, game id
 * gid and user uid. This class has no getters.
 */
package com.valtaren.libs.pay;

/**
 * 支付宝支付所需的订单信息, 由 RkTransPayInfo.TransAlipay 填写
 */
public class RkAliPayInfo {
	private String out_trade_no;
	private String subject;
	private String body;
	private String total_fee;
	private int gid;
	private String uid;

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
