package com.valtaren.libs.platform.ui;

/**
 * mo9 支付页面: 与支付宝页面相同, 订单信息取自 "mo9pay", 支付地址带上 paytype=mo9pay
 */
public class Mo9PayActivity extends AliPayActivity {

	@Override
	protected String payType() {
		return PayActivity.MO9PAY;
	}
}
