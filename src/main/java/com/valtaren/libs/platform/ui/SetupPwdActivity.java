/*
 * Lets the user set a password for a phone number verified on an earlier screen, either to
 * register a new account or to attach that phone to an existing user. Creation inflates the layout
 * by resource name, wires the views, then reads the phone number, code and optional bind user from
 * the intent into fields that the click handler and both tasks share later. The register button
 * checks both fields and their equality, then starts one of two AsyncTasks that post to the
 * server. On success each task saves the user locally, opens the login screen with the credentials
 * and finishes this screen.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class SetupPwdActivity extends BaseActivity {

	Context context;

	private TextView tvAccount, tvPwd1Error, tvPwd2Error;

	private EditText etPwd1, etPwd2;

	private String phoneNum, verifyCode;

	/**
	 * Defaults to false, so without valid bind extras the register path runs.
	 */
	private boolean isBind = false;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Views are looked up by name through ResUtils; initViews must follow setContentView
		// because findViewById searches the layout just set.
		int layoutId = ResUtils.getLayout("activity_setup_pwd", this);
		setContentView(layoutId);
		initViews();
		// Runs after initViews because it writes into tvAccount.
		initDatas(getIntent());
	}

	private void initViews() {
		int accountId = ResUtils.getId("tvAccount", context);
		tvAccount = (TextView) findViewById(accountId);

		int pwd1Id = ResUtils.getId("etPwd1", context);
		etPwd1 = (EditText) findViewById(pwd1Id);

		int pwd1ErrorId = ResUtils.getId("tvPwd1Error", context);
		tvPwd1Error = (TextView) findViewById(pwd1ErrorId);

		int pwd2Id = ResUtils.getId("etPwd2", context);
		etPwd2 = (EditText) findViewById(pwd2Id);

		int tvPwd2ErrorId = ResUtils.getId("tvPwd2Error", context);
		tvPwd2Error = (TextView) findViewById(tvPwd2ErrorId);

		int registerId = ResUtils.getId("btnRegister", context);
		findViewById(registerId).setOnClickListener(registerClick);

		int ivBackId = ResUtils.getId("ivBack", context);
		findViewById(ivBackId).setOnClickListener(backClick);
	}

	private void initDatas(Intent intent) {

		// With no extras the method returns early, and phoneNum, verifyCode and user stay null.
		if (intent == null || intent.getExtras() == null)
			return;
		if (intent.getExtras().getParcelable("bind_user") != null) {
			user = intent.getExtras().getParcelable("bind_user");
			// isBind becomes true only when a bind_user parcel is present and bind_flag equals
			// 257; any other flag keeps the register path even though user is set.
			isBind = intent.getExtras().getInt("bind_flag") == 257;
		}
		phoneNum = intent.getExtras().getString("phone_num");
		verifyCode = intent.getExtras().getString("code");
		tvAccount.setText(phoneNum);
	}

	private View.OnClickListener registerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three checks run before any branching, so both error views are updated from a
			// single click.
			boolean isPwd1Ok = CommonUtils.checkPassword(etPwd1.getText()
					.toString(), tvPwd1Error);
			boolean isPwd2Ok = CommonUtils.checkPassword(etPwd2.getText()
					.toString(), tvPwd2Error);
			boolean isTwoPwdEqual = CommonUtils.checkTwoPwd(etPwd1.getText()
					.toString(), etPwd2.getText().toString());
			if (isPwd1Ok) {
				tvPwd1Error.setVisibility(View.GONE);
			}
			if (isPwd2Ok) {
				tvPwd2Error.setVisibility(View.GONE);
			}
			// The equality check runs last, so its result decides tvPwd2Error's final visibility
			// and text.
			if (isTwoPwdEqual) {
				tvPwd2Error.setVisibility(View.GONE);
			} else {
				tvPwd2Error.setVisibility(View.VISIBLE);
				tvPwd2Error.setText("前后输入的密码不一致");
			}

			// A request starts only when all three checks pass; isBind picks the endpoint and the
			// task.
			if (isPwd1Ok && isPwd2Ok && isTwoPwdEqual) {
				if (isBind) {
					new BindAsyncTask().execute(new String[] { URLCons.URL_BIND_PHONENUM });
				} else {
					new RegisterAsyncTask()
							.execute(new String[] { URLCons.URL_PHONE_REGISTER });
				}
			}
		}
	};

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back arrow behaves like the system back key: it opens RegisterActivity and
			// closes this screen.
			CommonUtils.openActivity(context, RegisterActivity.class);
			finish();
		}
	};

	/**
	 * 按系统的返回键, 先会跳取另外手机号注册的界面
	 */
	@Override
	public void onBackPressed() {
		CommonUtils.openActivity(context, RegisterActivity.class);
		super.onBackPressed();
	};

	/*-----------------------接口-----------------------*/
	/**
	 * 注册
	 */
	class RegisterAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Filled in doInBackground so onPostExecute can store the same value.
		 */
		String password = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			// Only etPwd1 is read; the click check has already required it to equal etPwd2.
			password = etPwd1.getText().toString();
			RequestBody requestBody = RegisterCons.getCons()
					.getPhoneRegisterRequestBody(context, phoneNum, verifyCode,
							password);
			return NetRequest.getRequest().post(context, reqUrl,
					requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Three outcomes: a null result shows server_exception, a false RC shows the server
			// message, and anything else counts as success.
			if (null == result) {
				String server_exception = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, server_exception);
			} else {
				if (!JsonUtils.getRC(result)) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(context, msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("userName", phoneNum);
					bundle.putString("password", password);
					User user = new User();
					// setUserContent returns the user built from the response; the name, password
					// and register mode 2 are then set on top of it.
					user = user.setUserContent(user,result);
					user.setUserName(phoneNum);
					user.setPassword(password);
					user.setRegisterMode(2);
					DBManager.getManager(context).saveUser(user, context);
					String register_success = ResUtils.getString("register_success", context);
					CommonUtils.showToast(context, register_success);
					CommonUtils.openActivity(context, LoginActivity.class,
							bundle);
					BIConfig.getBiConfig().registerFinishAndLogin(context);
					finish();
				}
			}
		}
	}
	
	/**
	 * 绑定手机时 在已经注册成功的基础上 输入密码 
	 */
	private class BindAsyncTask extends AsyncTask<String, Void, String> {
		String password = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			password = etPwd1.getText().toString();
			RequestBody requestBody = BindCons.getCons()
					.getBindPhoneRequestBody(context, phoneNum, user.getUid(),verifyCode,user.getToken(),
						password);
			return NetRequest.getRequest().post(context, reqUrl,
					requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("绑定手机号完毕后返回的信息 ="+result);
			dismissLoadingDialog();
			if (null == result) {
				String server_exception = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, server_exception);
			} else {
				if (!JsonUtils.getRC(result)) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(context, msg);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("userName", phoneNum);
					bundle.putString("password", password);
					// Unlike registration, this updates the user passed in through the intent and
					// also sets type 2.
					user.setUserName(phoneNum);
					user.setPassword(password);
					user.setType(2);
					user.setRegisterMode(2);
					DBManager.getManager(context).saveUser(user, context);
					String register_success = ResUtils.getString("register_success", context);
					CommonUtils.showToast(context, register_success);
					CommonUtils.openActivity(context, LoginActivity.class,
							bundle);
					// Reports bindPhoneSuccess where the register task calls
					// registerFinishAndLogin.
					BIConfig.getBiConfig().bindPhoneSuccess(context);
					finish();
				}
			}
		}
	}	
}
