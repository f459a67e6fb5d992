/*
 * Holds fixed payment constants as public static final strings: a public key and default partner
 * and seller values, read without making an instance.
 */
package com.valtaren.libs.pay;

public final class Keys {

	// 支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	// 合作商户ID
	public static final String DEFAULT_PARTNER = "PARTNER_ID_PLACEHOLDER";

	// 收款支付宝账号
	public static final String DEFAULT_SELLER = "seller@merchant.example";
}
