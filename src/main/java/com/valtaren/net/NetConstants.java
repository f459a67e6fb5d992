package com.valtaren.net;

/**
 * 登录校验和下单的地址, 由 setServer 根据清单中的 VALTAREN_SERVER 生成
 */
public class NetConstants {

	public static int gid;

	/**
	 * 登录校验地址, RKNetUtils 在其后拼接 field[i]=value&
	 */
	public static String baseUrl;

	public static String orderUrl;

	/**
	 * 登录校验参数名, 顺序同 verifyLogin 传入的值: 平台, 游戏id, token, uid
	 */
	public static final String[] field = {"plat", "gid", "sid", "uid"};

	public static void setServer(String server) {
		baseUrl = server + "/login/check?";
		orderUrl = server + "/order";
	}
}
