/*
 * Holds the SDK's shared settings and result codes as static fields. The mutable ones (isBI,
 * RK_CHANNEL, AppName, appid, isLandscape) start from defaults that the game fills in before use,
 * and RK_CHANNEL stays null until it is set. The rest are constants compared against returned
 * codes.
 */
package com.valtaren.utils;

/**
 * Several codes share values: PAYFAIL and PAY_FAIL are both 1, and PAYOK, PAY_OK and QUIT_OK are
 * all 0. A bare number therefore does not show which result set it came from.
 */
public class AppConfig {

	/**
	 * 平台,统计标示了类型
	 */
	public static final String plat ="6";
	
	
	/**
	 * 是否需要 上报 BI点及屏蔽
	 */
	public static boolean isBI = true;
	

	/**
	 * 开发者填写
	 */
	public static String RK_CHANNEL;
	
	/**
	 * 游戏名称,需要开发者填写
	 */
	public static String AppName = "游戏名称";
	
	
	/**
	 * 游戏ID,需要开发者填写
	 */
	public static int appid = 5000;
	
	
	/**
	 * 屏幕方向,横屏:1/竖屏:0
	 */
	public static int isLandscape = 1;
	
	
	/**
	 *1，错误：表示错误
	 */
	public static final int PAYFAIL= 1;

	/**
	 * 支付失败
	 */
	public static final int PAY_FAIL=1;
	
	/**
	 * 支付成功
	 */
	public static final int PAY_OK=0;
	
	/**
	 * 支付取消
	 */
	public static final int PAY_CANCEL=-1;

	/**
	 * 支付重复请求
	 */
	public static final int PAY_RUNNING=-2;
	/**
	 * 退出成功
	 */
	public static final int QUIT_OK=0;
	/**
	 * 退出失败
	 */
	public static final int QUIT_FAIL=1;

	/**
	 * 退出取消
	 */
	public static final int QUIT_CANCEL=2;
	
	/**
	 * Next quit code after QUIT_CANCEL; unlike its neighbours it has no doc comment.
	 */
	public static final int QUIT_INTERNET=3;
	
	/**
	 *0，正确
	 */
	public static final int PAYOK = 0;

    public static final int PAYPARAMS = 2;
    
    /**
     * 登陆功能登陆失败(网络错误)
     */
    public static final int LOGIN_ERRORCODE_NET =6500;
    
    /**
     * 渠道sdk
     */
    public static final int LOGIN_ERRORCODE_NET_RC =6600;

    /**
     * 渠道注销
     */
    public static final int LOGIN_ERRORCODE_UC_LOGOUT =6700;
    
    /**
     * 获取rk平台的Authorizationcode失败
     */
    public static final int LOGIN_ERRORCODE_AUTHORIZATIONCODE =6303;
    
    /***
     * 注销函数返回值-----注销成功
     */
    public static final int LogoutNotify_SUCCESS = 0;

    /***
     * 注销函数返回值-----注销失败
     */
    public static final int LogoutNotify_FAIL = -2;

    /***
     * 注销函数返回值-----没有初始化
     */
    public static final int LogoutNotify_NO_INIT = -10;

    /***
     * 注销函数返回值-----没有登录
     */
    public static final int LogoutNotify_NO_LOGIN = -11;
}
