/*
 * Bridges calls from Unity scripts to the RkCommplatform SDK, MobclickAgent analytics and
 * TalkingDataAppCpa tracking, and reports each outcome back to Unity as a string message. onCreate
 * starts screen-state reporting, starts SDK initialisation (its result arrives later in a
 * callback) and starts push_service. Login results reach Unity only through the listener that
 * SetLoginListener installs, and that listener also stores the user id that the payment success
 * callback later reads. OnRkPay writes OrderId and Money before it submits a payment, and its
 * success callback reads them back, so these fields always hold the most recent payment.
 */
package com.zallador.CloverDemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.tsdk.platform.RkCommplatform;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bridge between Unity and the Valtaren SDK and analytics. Results go back through UnitySendMessage,
 * so the Unity scene needs a GameObject named "Platform" with each receiving method named below.
 */
public class MainActivity extends UnityPlayerActivity {
	Context mContext = null;
	private ScreenObserver mScreenObserver;	
	/**
	 * Stays 0 until the first LoginPlatform call and then becomes 1, so the channel id goes to
	 * Unity once for each instance of this activity.
	 */
	int InitPlat = 0;
	/**
	 * Stays empty until a login succeeds; the payment success callback passes it to
	 * TalkingDataAppCpa.onPay.
	 */
	String UserId = "";
	/**
	 * Holds the most recent payment's order id and whole-unit price, written just before rkPay and
	 * read in its success callback.
	 */
	String OrderId = "";
	int Money = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mScreenObserver = new ScreenObserver(this);

		// The observer's callbacks become OnScreen messages to Unity, "1" for screen on and "0"
		// for screen off.
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doScreenOn();
			}
			@Override
			public void onScreenOff() {
				doScreenOff();
			}
		});


		InitPlatform();
		TalkingDataAppCpa.init(getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "VALTAREN");
		
		//程序启动push_service服务
		Intent pushIntent = new Intent(getApplicationContext(), push_service.class);              
		// Nothing in this activity stops the service, so its notification polling keeps running
		// after onDestroy.
		startService(pushIntent);

	}

	@Override
	public void onDestroy() {
		// Balances requestScreenStateUpdate in onCreate, so the observer stops sending screen
		// events before the activity is torn down.
		mScreenObserver.stopScreenStateUpdate();
		super.onDestroy();    
	}
	
	@Override
	public void onResume() {
	     super.onResume();
	     // Resume and pause are forwarded to both libraries in matching pairs; onPause mirrors
	     // these two calls.
	     MobclickAgent.onResume(this);
	     RkCommplatform.getInstance().rkOnResume(this);
	  }
	 
	@Override
	public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
	     RkCommplatform.getInstance().rkOnPause(this);
	}
	
	
	/********************Platform Base***********************/
	public void GetPlatformId(String GameObject,String FuncName){

		// Unlike most bridge methods, the caller picks the target object and method; "9" matches
		// the channel id that LoginPlatform sends.
		String platFormId = "9";
		UnityPlayer.UnitySendMessage(GameObject, FuncName, platFormId);
		
	}
	
	private void InitPlatform(){
		RkCommplatform.getInstance().rkInit(this, new RkInitCallback() {
			
			@Override
			public void onSuccess(int resultCode) {
				// 将初始化结果码（0 或 1）转发给 Unity
				switch (resultCode) {
				case 0:
		        	UnityPlayer.UnitySendMessage("Platform", "OnPlatformInit", "0");
					break;
				case 1:
		        	UnityPlayer.UnitySendMessage("Platform", "OnPlatformInit", "1");
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	public void SetLoginListener(){
		RkCommplatform.getInstance().setUserListener(this, new RkUserListener() {
			
			@Override
			public void onLoginSuccess(LoginUserInfo info, Object customParams) {

				String uid = info.getUid();
				String token = info.getToken();
				info.isAdult();
				// The payload joins uid and token with ';', for example "u123;tok456", so the
				// Unity receiver must split it to recover both.
				UnityPlayer.UnitySendMessage("Platform", "OnPlatformLogin", uid +";"+ token);
				TalkingDataAppCpa.onLogin(uid);
				// Kept for the TalkingDataAppCpa.onPay report in the payment success callback.
				UserId = uid;
			}
			
			@Override
			public void onLoginFailed(String msg, Object customParams) {	
				UnityPlayer.UnitySendMessage("Platform", "OnPlatformLoginFailed", "");
			}
			
			@Override
			public void onLogout(Object customParams) {
				UnityPlayer.UnitySendMessage("Platform", "OnPlatformLogout", "");
			}
			
			@Override
			public void onLoginCancel() {
				// 用户在未登录成功时取消登录会走这里
				UnityPlayer.UnitySendMessage("Platform", "OnPlatformCancel", "");
				
			}
		});
	}
	
	public void LoginPlatform(){
		RkCommplatform.getInstance().rkLogin(this, "login");
		// The login request is sent on every call, but the channel id is sent only on the first
		// call.
		if(InitPlat == 0)
		{
			InitPlat = 1;
			// The Unity receiver must be named exactly as this method string is written, or the
			// message is not delivered.
			UnityPlayer.UnitySendMessage("Platform", "OnPlatfromChannelId", "9");
		}
	}
	
	public void LogoutPlatform(){
		RkCommplatform.getInstance().rkLogout(this, "logout");
	}
	
	public void ExitPlatform(){
	}
	
	
	/********************Analyze Base***********************/
	public void SendBIEvent(String id,String name, int count){
		// Forwards the event id, a name label and a count straight to MobclickAgent.
		MobclickAgent.onEvent(this, id, name, count);
	}
	
	private void doScreenOn() {
		UnityPlayer.UnitySendMessage("Platform", "OnScreen", "1");
	}

	private void doScreenOff() {
		UnityPlayer.UnitySendMessage("Platform", "OnScreen", "0");
	}
	
	
	  
	  /** 
	   * RKSDK计费点接口 
	   * @param Role_Id 角色id 
	   * @param Role_Name 游戏角色名称 
	   * @param Role_Grade 游戏角色级别 
	   * @param Role_Balance 角色游戏币余额 
	   * @param Role_Vip vip等级 
	   * @param Role_UserParty 角色帮派 
	   * @param Server_Name 服务器名称 
	   * @param proDece 道具描述 
	   * @param proAmount 道具数量 
	   * @param proId 道具id 
	   * @param proName 道具名称 
	   * @param proPrice 道具单价 
	   * @param userServer 区服 
	   * @param extInfo 额外信息 
	   */  
	 
	  public void OnRkPay(final String Role_Id,
			  final String Role_Name, final String Role_Grade, final String Role_Balance,
			  final String Role_Vip, final String Role_UserParty, final String Server_Name,
			  final String proDece,final int proAmount, final String proId, final String proName, 
			  final float proPrice,  final String userServer, final String extInfo){
		  
			// The parameters are final so that the Runnable can capture them; the payment is built
			// and submitted on the UI thread, and OnRkPay returns before that runs.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { 

				@Override 
				public void run() { 
					RkPayInfos payInfo = new RkPayInfos(); 
					// The map keys repeat the parameter names, and the map is attached to the
					// payment as game info.
					Map<String, String> mProductionInfo = new HashMap<String, String>();  

					mProductionInfo.put("Role_Id", Role_Id);  
					mProductionInfo.put("Role_Name", Role_Name);  
					mProductionInfo.put("Role_Grade", Role_Grade);  
					mProductionInfo.put("Role_Balance", Role_Balance);  
					mProductionInfo.put("Role_Vip", Role_Vip);  
					mProductionInfo.put("Role_UserParty", Role_UserParty);  
					mProductionInfo.put("Server_Name", Server_Name);  

								 
											
					//唯一性订单号           
					 String orderid = UUID.randomUUID().toString();
					 payInfo.set_proDes(proDece);
					 // A new random UUID is generated for each call, so no two payments share an
					 // order id.
					 payInfo.set_orderId(orderid.replace("_", ""));
					 payInfo.set_proAmount(proAmount);
					 payInfo.set_proId(proId);
					 payInfo.set_proName(proName);
					 payInfo.set_proPrice(proPrice);
					 payInfo.set_userServer(userServer);
					 payInfo.set_cpUserInfo(extInfo);
					 payInfo.setGameInfo(mProductionInfo);         

					// The id is read back from payInfo, so the value stored is the one the SDK
					// received.
					OrderId = payInfo.get_orderId();
					// The cast truncates toward zero: a proPrice of 6.99f becomes 6, and 0.5f
					// becomes 0.
					Money = (int)proPrice;
					RkCommplatform.getInstance().rkPay(UnityPlayer.currentActivity, payInfo, new RkPayCallback() { 

					                         
						@Override      
						public void onSuccess(Object params) {   

					    	UnityPlayer.UnitySendMessage("Platform", "OnRKPaySuccCallback", (String) params);
							// The currency and payment-channel strings are fixed, whatever payment
							// method was actually used.
							TalkingDataAppCpa.onPay(UserId, OrderId, Money, "CNY", "alipay");

						}       
						@Override     
						
						public void onFail(Object params) {  

					    	UnityPlayer.UnitySendMessage("Platform", "OnRKPayFailedCallback", (String) params);
						}              
						@Override   
						   
						public void onCancel() { 

					    	// On cancel, Unity gets a fixed text message, because this callback
					    	// carries no data from the SDK.
					    	UnityPlayer.UnitySendMessage("Platform", "OnRKPayCancelCallback", "支付取消");     
						}  

					});   
				} 
		   }); 	  
	  }
	  
	/**
	 * Shows a modal dialog that only its buttons can close; Unity receives OnAlertDialogReturn "0"
	 * for the ok button and "1" for the cancel button.
	 */
	public void showAlertBoxOkCancel(final String title, final String msg,final String ok,final String cancel){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { 

			@Override 
			public void run() { 
			
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				builder.setCancelable(false);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
				    	UnityPlayer.UnitySendMessage("Platform", "OnAlertDialogReturn", "0");
					}
				});
				builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				    	UnityPlayer.UnitySendMessage("Platform", "OnAlertDialogReturn", "1");
					}
				});
		
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			});
    }
	
	public void TestNetState(){
		// getActiveNetworkInfo returns null when no network is active; otherwise getType is sent
		// as a decimal string, for example ConnectivityManager.TYPE_WIFI gives "1".
		ConnectivityManager mgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if(info != null){
			//获取当前网络状态
			UnityPlayer.UnitySendMessage("Platform", "OnNetType", String.valueOf(info.getType()));
		}else{
			//当前没有网络或者未开启数据网络
			UnityPlayer.UnitySendMessage("Platform", "OnNetType","3");
		}

	}

	public void CreateRole_TD(String Role_Id){
		TalkingDataAppCpa.onCreateRole(Role_Id);
	}

	public void Regiter_TD(String Role_Id){
		TalkingDataAppCpa.onRegister(Role_Id);
	}
	
	//Copy功能测试
	public void TestNewCopy(String tagStr){
		
		 // The "CopyIt" key must match the extra that MyDoCopy reads.
		 Intent i = new Intent(this, MyDoCopy.class);
		 i.putExtra("CopyIt", tagStr);
		 startActivity(i);
		 
	}
}
