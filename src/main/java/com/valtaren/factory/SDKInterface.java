package com.valtaren.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.tsdk.entity.RkPayInfos;

import java.util.Map;

/**
 * These are the SDK entry points a game calls. The lifecycle methods are meant to be called from
 * the matching Activity callbacks.
 */
public interface SDKInterface {

	/**
	 * 初始化
	 * @param activity 当前上下文
	 * @param rkInitCallback  初始化接收回调
	 */
	public void rkInit(Activity activity , RkInitCallback rkInitCallback);
	/**
	 * setUserListener
	 * @param act
	 * @param rkUserListener  
	 */
	public void setUserListener(Activity act,RkUserListener rkUserListener);
	/**
	 * 登录 
	 * @param activity  当前上下文
	 * @param loginInfo  登录信息
	 */
	public void rkLogin(Activity activity,Object loginInfo);
	/**
	 * 支付
	 * @param act 当前上下文
	 * @param payInfo  支付所需信息详情查看RkPayInfos
	 * @param payCallback 支付回调
	 */
	public void rkPay(Activity act,RkPayInfos payInfo,RkPayCallback payCallback);
	/**
	 * 切换账号 
	 * @param activity 当前上下文
	 * @param logoutInfo  切换账号信息
	 */
	public void rkLogout(Activity activity,Object logoutInfo);
	/**
	 * 退出
	 * @param activity 当前上下文
	 * @param quitCallback 退出回调,在回调中自定义退出游戏逻辑
	 */
	public void rkExit(Activity activity,QuitCallback quitCallback);
	/**
	 * 入口代码 配置于Activity中 onResume方法
	 * @param act 当前上下文
	 */
	public void rkOnResume(Activity act);
	/**
	 * 入口代码 配置于Activity中 onPause方法
	 * @param act 当前上下文
	 */
	public void rkOnPause(Activity act);
	/**
	 * 入口代码 配置于Activity中 onStop方法
	 * @param act 当前上下文
	 */
	public void rkOnStop(Activity act);
	/**
	 * 入口代码 配置于Activity中 onDestory方法
	 * @param act 当前上下文
	 */
	public void rkOnDestory(Activity act);
	/**
	 * 统计打点
	 */
	public void rkExtendBi(Context context,String eventId,Map<String,String> eventParams);
	
	/**
	 * This forwards the Activity's onActivityResult arguments unchanged, so the SDK can handle
	 * results of activities it started.
	 */
	public void onActivityResult(Activity activity ,int requestCode ,int resultCode ,Intent data);
}
