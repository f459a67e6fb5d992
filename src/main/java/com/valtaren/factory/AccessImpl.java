/*
 * Bridges game calls to RKPlatformManager, adding a server check on login and a server order step
 * before payment. AccessImpl is one shared instance whose fields carry the activities, callbacks,
 * logged-in user and current pay request from one call to the next. Calls must come in order:
 * rkInit first, to set the game id, server and channel; then rkUserListener, so login results have
 * a receiver; then rkLogin; then rkPay, which reads the uid a verified login stored in ExtraData.
 * Login runs through platform login, then verifyLogin, then callbackHandler message 0 or 1.
 * Payment posts an order on a background thread, then message 100 parses the reply and starts the
 * platform payment.
 */
package com.valtaren.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.libs.callback.RKLibInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.RKPayCallback;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.net.GetResultCallback;
import com.valtaren.net.NetConstants;
import com.valtaren.net.RKNetUtils;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.utils.AppConfig;
import com.valtaren.utils.HttpTool;
import com.valtaren.utils.MyLog;
import com.valtaren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessImpl {
	public static final String TAG = AccessImpl.class.getSimpleName();
	private Activity loginCtx;
	private String loginMsg = null;
	private Activity rkInitActivity;
	private RkInitCallback rkInitCallback;
	private Activity rkPayActivity;
	private RkPayCallback payCallback;
	private RkUserListener userLoginListener;
	private LoginUserInfo userInfo;
	/**
	 * Replaced by the game's map on each rkPay call, so this empty map is only seen before the
	 * first payment.
	 */
	private Map<String, String> mProductionInfo = new HashMap<String, String>();
	private List<NameValuePair> params;
	/**
	 * result is written by the order thread in rkPay; price and oid are filled only from a reply
	 * whose rc is "0", in message 100.
	 */
	private String result,price,oid;
	private RkPayInfos payInfo;
	/**
	 * Shown by rkPay while the order request runs and dismissed when message 100 arrives.
	 */
	private ProgressDialog dlg;

	/**
	 * Holder idiom: the instance is built on the first getinstance call, and JVM class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class Singleton {
		private static AccessImpl instance = new AccessImpl();
	}

	private AccessImpl() {}

	public static AccessImpl getinstance() {
		return Singleton.instance;
	}

	/**
	 * 用于初始化
	 * */
	public void rkInit(Activity activity, RkInitCallback initCallback) {
		this.rkInitActivity = activity;
		this.rkInitCallback = initCallback;
		NetConstants.gid=Utils.getIntMetaData(activity, "RK_GAMEID");
		NetConstants.setServer(Utils.getStrMetaData(activity, "VALTAREN_SERVER"));
		AppConfig.RK_CHANNEL = Utils.getStrMetaData(rkInitActivity,"VALTAREN_CHANNEL");
		// A missing or empty channel is only logged; init goes on and rkPay later sends that value
		// as the channel parameter.
		if(AppConfig.RK_CHANNEL == null || "".equals(AppConfig.RK_CHANNEL)){
			Log.e(TAG, "游戏RK_CHANNEL传入值为空！");
		}
		RKPlatformManager.getManager().rkInit(rkInitActivity, new RKLibInitCallback() {
			@Override
			public void onInitSuccess() {
				// Both outcomes go through onSuccess: 0 for success here and 1 for failure below,
				// so the game must test the code.
				AccessImpl.this.rkInitCallback.onSuccess(0);
			}
			@Override
			public void onInitFailed(String arg0) {
				AccessImpl.this.rkInitCallback.onSuccess(1);
			}
		});
	}
	/**
	 * 用于注册回调的方法对象
	 * @param act
	 * @param rkUserListener
	 */
	public void rkUserListener(final Activity act, RkUserListener rkUserListener) {
		this.userLoginListener = rkUserListener;
	}
	ProgressDialog progressDialog;
	/**
	 * Created along with the singleton, so the no-argument Handler binds to the Looper of the
	 * thread that first calls getinstance, and every handled message runs there. Codes: 0 and 1
	 * report login, 2 to 4 report payment, and 100 carries the order reply.
	 */
	Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				userLoginListener.onLoginSuccess(userInfo, "success");
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			case 1:
				userLoginListener.onLoginFailed("Loginfail", "fail");
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			case 2:
				payCallback.onSuccess("success");
				break;
			case 3:
				payCallback.onFail("fail");
				break;
			case 4:
				payCallback.onCancel();
				break;
			case 100:
	            dlg.dismiss();
	            String result = (String) msg.obj;
				LogUtils.e(" 支付请求订单 返回 = "+result);
	            // A null or empty response, or one that is not JSON, reports a failed payment.
	            if(result != null && !result.equals("")){
	            	try {
		            	JSONObject json = new JSONObject(result);
		            	// Example: {"rc":"0","content":{"amount":"6","oid":"A1"}} gives price "6"
		            	// and oid "A1", and oid is used as both CpOrderId and CpExt. An rc of "1"
		            	// goes to onFail, and a missing rc or content throws JSONException, which
		            	// also ends in onFail.
		            	String rc = json.getString("rc");
		            	if ("0".equals(rc)) {
							JSONObject content = json.getJSONObject("content");
							price = content.getString("amount");
							oid = content.getString("oid");
							RkPayInfo pay = new RkPayInfo();
							pay.setPrice(price);
							pay.setCpOrderId(oid);
							// Product name, id and description come from the request saved by
							// rkPay, while price and order id come from the server reply.
							pay.setProDes(payInfo.get_proDes());
							pay.setProName(payInfo.get_proName());
							pay.setProId(payInfo.get_proId());
							pay.setCpExt(oid);
							RKPlatformManager.getManager().rkPay(rkPayActivity , pay, new RKPayCallback(){
								@Override
								public void onSuccess(
										String msg) {
									payCallback.onSuccess("success");
								}

								@Override
								public void onFail(String arg0) {
									payCallback.onFail("fail");
								}
								@Override
								public void onCancel() {
									payCallback.onCancel();
								}
							});
		            	}
		            	else{
		            		payCallback.onFail("fail");
		            	}
	            	} catch (JSONException e) {
		                e.printStackTrace();
		                payCallback.onFail("fail");
		            }
	            } else {
	            	payCallback.onFail("fail");
	            }
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 用于实现登录
	 * @param context
	 * @param login
	 */
	public void rkLogin(Activity context, final Object login) {
		this.loginCtx = context;
		// toString is called on login, so it must be non-null or this throws before any platform
		// call is made.
		this.loginMsg = login.toString();
		RKPlatformManager.getManager().rkLogin(context , new RKLoginCallback(){
			@Override
			public void onSuccess(RKUser userInfo) {
				// The user is kept here but only stored in ExtraData and reported as logged in
				// after the server check in verifyLogin passes.
				AccessImpl.this.userInfo = new LoginUserInfo();
				AccessImpl.this.userInfo.setToken(userInfo.getToken());
				AccessImpl.this.userInfo.setUid(userInfo.getUid());
				AccessImpl.this.userInfo.setUser_name(userInfo.getUserName());
				callbackHandler.sendEmptyMessage(1001);
				// The platform token is sent as the sid of the server check.
				verifyLogin(userInfo.getToken(), userInfo.getUid());
			}

			@Override
			public void onFail(String arg0) {
				// Failure and cancel from the platform reach the listener directly, with no server
				// check and no handler message.
				userLoginListener.onLoginFailed("loginFail", "fail");	
			}
			@Override
			public void onCancel() {
				userLoginListener.onLoginCancel();
			}
		});
		
	}
	/**
	 * 用于实现登录校验，开发者无需关注
	 * @param sid
	 * @param uid
	 */
	private void verifyLogin(String sid, String uid){
		// Plat "9" and the game id from rkInit go with the token and uid. Results are posted to
		// callbackHandler instead of calling the listener here, so the listener runs on the
		// handler's thread.
		RKNetUtils loginCheck = new RKNetUtils(new GetResultCallback() {
			@Override
			public void onSuccess(final String result) {
				LogUtils.e("登录回调返回"+result);
					try {
						JSONObject json=new JSONObject(result);
						String rc = json.getString("rc");
						// Only rc "0" counts as a verified login. Any other rc, or unparsable
						// JSON, reports failure.
						if("0".equals(rc)){
							if (AccessImpl.this.userInfo != null) {
								ExtraData.getinstance().setLoginInfo(AccessImpl.this.userInfo);
							}
							callbackHandler.sendEmptyMessage(0);
						}else{
							MyLog.i(TAG,"login http is ok ! but result-rc is not 0");
							callbackHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callbackHandler.sendEmptyMessage(1);
					}
			}
			@Override
			public void onFail() {
				MyLog.i(TAG, "login http is fail !");
				// A transport failure and a rejected rc both send message 1 and look the same to
				// the listener.
				callbackHandler.sendEmptyMessage(1);
			}
		}, "9", NetConstants.gid+"", sid, uid);
		loginCheck.start();
	}
	/**
	 * 用于发起支付
	 * @param payAct 当前上下文
	 * @param rPayInfo 支付信息
	 * @param callback 支付回调
	 */
	public void rkPay(Activity payAct,RkPayInfos rPayInfo,RkPayCallback callback) {
		rkPayActivity = payAct;
		payCallback = callback;
		payInfo = rPayInfo;
	    // Values for missing keys are null, and org.json drops a key whose put value is null, so
	    // absent role fields are left out of cpgameinfo. A null map throws here.
	    mProductionInfo = payInfo.getGameInfo();

	    JSONObject jsonObject = new JSONObject();
	    // A JSONException only prints its trace, and the order is still sent with whatever fields
	    // were added.
	    try{
		    jsonObject.put("Role_Id", mProductionInfo.get("Role_Id"));
		    jsonObject.put("Role_Grade", mProductionInfo.get("Role_Grade"));
		    jsonObject.put("Role_Balance", mProductionInfo.get("Role_Balance"));
		    jsonObject.put("Role_Vip",mProductionInfo.get("Role_Vip"));
		    jsonObject.put("Role_UserParty", mProductionInfo.get("Role_UserParty"));
		    jsonObject.put("Server_Name",mProductionInfo.get("Server_Name"));
		    jsonObject.put("Role_Name",mProductionInfo.get("Role_Name"));
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		params = new ArrayList<NameValuePair>();
		// The uid is the one stored by verifyLogin after the server accepted the login.
		params.add(new BasicNameValuePair("uid",ExtraData.getinstance().getLoginInfo().getUid()));
		params.add(new BasicNameValuePair("gid",String.valueOf(NetConstants.gid)));
		// Same platform code "9" that verifyLogin sends.
		params.add(new BasicNameValuePair("plat", "9"));
		params.add(new BasicNameValuePair("channel", AppConfig.RK_CHANNEL));
		params.add(new BasicNameValuePair("productId", payInfo.get_proId()));
		params.add(new BasicNameValuePair("productName",payInfo.get_proName()));
		params.add(new BasicNameValuePair("productInfo", payInfo.get_proDes()));
		params.add(new BasicNameValuePair("cporder", payInfo.get_orderId()));
		params.add(new BasicNameValuePair("cpmoney", String.valueOf(payInfo.get_proPrice())));
		params.add(new BasicNameValuePair("cpgameinfo", jsonObject.toString()));
		params.add(new BasicNameValuePair("cpserver", payInfo.get_userServer()));
		// Concatenating with "" sends "null" when the game gave no user info, not an empty value.
		params.add(new BasicNameValuePair("cpext", payInfo.get_cpUserInfo()+""));
		// Cancelable is true, so the user can close the dialog, but that does not stop the
		// request; its reply is still handled in message 100.
		dlg = ProgressDialog.show(rkPayActivity, null, "订单提交中...", true, true);
		// The HTTP post runs off the calling thread, and its reply, null included, is handed to
		// callbackHandler as message 100.
		new Thread() {
            public void run()
            {
                result = HttpTool.post(NetConstants.orderUrl, params);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                callbackHandler.sendMessage(msg);
            };
        }.start();
		
	}
	
	public void rkLogout(final Activity act, Object info) {
		// A confirm dialog: only the positive button calls platform logout, and its result reaches
		// the listener as onLogout with "success" or "fail". Negative only closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(act)
				.setTitle("确定注销?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RKPlatformManager.getManager().rkLogout(act , new RKLogoutCallback(){
							@Override
							public void onSuccess(
									String arg0) {
								userLoginListener.onLogout("success");
							}

							@Override
							public void onFail(String arg0) {
								userLoginListener.onLogout("fail");
							}
						});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	/**
	 * 退出
	 */
	public void rkExit(final Activity act,final QuitCallback quitCallback) {
		// Only the positive button calls quitCallback.onExit, so the game's exit logic runs only
		// after the user confirms.
		Dialog alertDialog = new AlertDialog.Builder(act)
				.setTitle("确定退出?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
		                quitCallback.onExit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	
	/**
     * 转发 onResume
     * @param activity
     */
    public void rkonResume(Activity activity){
    	// Passes the activity's onResume through to the platform manager; rkonPause below does the
    	// same for onPause.
    	RKPlatformManager.getManager().rkOnResume(activity);
    }

    /**
     * 转发 onPause
     * @param activity
     */
    public void rkonPause(Activity activity) {
    	RKPlatformManager.getManager().rkOnPause(activity);
    }
}
