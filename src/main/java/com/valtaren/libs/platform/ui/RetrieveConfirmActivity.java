/*
 * Lets a user set a new password after a phone reset and sends the reset request. The user types
 * the password twice, and the code checks each entry and that the two match. It then posts a reset
 * request on a background thread, using the phone number and code passed in through the launching
 * Intent. The result comes back through a Handler on the main thread, which shows a toast and, on
 * success, opens the login screen with the credentials. The back button and system back both go
 * through backOrCancel, which reopens FindPwdByPhoneActivity.
 */
package com.valtaren.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.FindPasswordCons;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class RetrieveConfirmActivity extends BaseActivity {

	private Context context;
	private EditText etNewPwd;
	private EditText etNewPwd2;
	private Button btnConfirm;
	private TextView tvPwdError1;
	private TextView tvPwdError2;
	private TextView tvAccountName;

	/**
	 * Both stay null if the launching Intent has no extras, and are then passed as is into the
	 * reset request body.
	 */
	String phoneNum = null;
	String code = null;

	// 重置密码成功的消息
	protected static final int MSG_RESET_SUCCESS = 1;
	// 重置密码失败的消息
	protected static final int MSG_RESET_FAIL = 2;

	/**
	 * 
	 * 输入新 密码，填写输入新密码框，检查密码框内内容是否符合标准
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		int viewId = ResUtils.getLayout("activity_retrieve_confirm", context);
		setContentView(viewId);

		// initViews must run first: initData writes into tvAccountName, which stays null until
		// findViewById assigns it.
		initViews();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			phoneNum = intent.getExtras().getString("phone_num");
			code = intent.getExtras().getString("code");
			tvAccountName.setText(phoneNum);
		}

	}

	/**
	 * 
	 * 初始化 视图
	 * 
	 * 
	 */
	private void initViews() {
		int tvAccountNameId = ResUtils.getId("tvAccountName", context);
		tvAccountName = (TextView) findViewById(tvAccountNameId);

		int etNewPwdId = ResUtils.getId("etNewPwd", context);
		etNewPwd = (EditText) findViewById(etNewPwdId);

		int etNewPwd2Id = ResUtils.getId("etNewPwd2", context);
		etNewPwd2 = (EditText) findViewById(etNewPwd2Id);

		int tvNewPwdErrorId = ResUtils.getId("tvNewPwdError", context);
		tvPwdError1 = (TextView) findViewById(tvNewPwdErrorId);

		int tvNewPwdError2Id = ResUtils.getId("tvNewPwdError2", context);
		tvPwdError2 = (TextView) findViewById(tvNewPwdError2Id);

		int btnCofirmId = ResUtils.getId("btnCofirm", context);
		btnConfirm = (Button) findViewById(btnCofirmId);
		btnConfirm.setOnClickListener(checkAndConfirm);

		int btnBackId = ResUtils.getId("btnBack", context);
		btnBack = (ImageView) findViewById(btnBackId);
		btnBack.setOnClickListener(backClick);
	}

	/**
	 * 返回键
	 */
	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// backOrCancel starts the phone step again and logs the cancel; finish then removes
			// this screen.
			RetrieveConfirmActivity.this.backOrCancel();
			RetrieveConfirmActivity.this.finish();
		}
	};

	View.OnClickListener checkAndConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// All three checks run on every click, with no short-circuit, so both error views
			// update at once; inputs are trimmed, so surrounding spaces never count.
			boolean isPwdOk = CommonUtils.checkPassword(etNewPwd.getText()
					.toString().trim(), tvPwdError1);
			boolean isPwd2Ok = CommonUtils.checkPassword(etNewPwd2.getText()
					.toString().trim(), tvPwdError2);
			boolean isTwoPwdEqual = CommonUtils.checkTwoPwd(etNewPwd
					.getText().toString().trim(), etNewPwd2.getText().toString()
					.trim());

			if (isPwdOk)
				tvPwdError1.setVisibility(View.GONE);
			if (isPwd2Ok)
				tvPwdError2.setVisibility(View.GONE);
			// tvPwdError2 is shared by the second-field check and the match check; this branch
			// runs last, so it decides that view's final state. For example, "abc123" and "abc124"
			// set the mismatch text.
			if (isTwoPwdEqual) {
				tvPwdError2.setVisibility(View.GONE);
			} else {
				tvPwdError2.setVisibility(View.VISIBLE);
				String text = "前后输入的密码不一致";
				tvPwdError2.setText(text);
			}
			// The request is sent only when all three checks pass; the analytics event is logged
			// before the network call starts.
			if (isPwdOk && isPwd2Ok && isTwoPwdEqual) {
				// 所有输入信息都通过
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(context);
				// 重置密码
				BIConfig.getBiConfig().findPasswordSetPwd(context);
				resetPassword();
			}

		}
	};

	/**
	 * 处理重置密码请求的结果
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 需要先把改密码的进度条取消
			dismissLoadingDialog();
			Bundle b;
			switch (msg.what) {
			case MSG_RESET_SUCCESS: {
				String modifySuccess = ResUtils
						.getString("modify_success", context);
				CommonUtils.showToast(context, modifySuccess);
				// resetRunnable built this bundle with the keys userName and password, and it is
				// handed to openActivity for LoginActivity.
				b = (Bundle) msg.obj; // 携带有用户名和密码
				CommonUtils.openActivity(context, LoginActivity.class, b);
				BIConfig.getBiConfig().setNewPwdSuccessWhenFindPwd(context);

				// 结束当前界面
				RetrieveConfirmActivity.this.finish();
			}
				break;
			case MSG_RESET_FAIL:
				BIConfig.getBiConfig().setNewPwdFailWhenFindPwd(context);
				String modifyFailed = ResUtils.getString("modify_failed",
						context);
				CommonUtils.showToast(context, modifyFailed);
				break;
			// Sent only when post returned null; unlike the other cases, no analytics event is
			// recorded here.
			case 9: { // 服务器异常
				String serverException = ResUtils.getString("server_exception",
						context);
				CommonUtils.showToast(context, serverException);
			}
				break;

			}
		}
	};

	/**
	 * 该方法是发送请求到服务器进行修改密码
	 */
	private void resetPassword() {
		// The dialog is shown on the UI thread before the worker starts; myHandler dismisses it
		// when any result arrives.
		showLoadingDialog();
		// 创建一个新线程，在线程中开启网络请求
		new Thread(resetRunnable).start();
	}

	/**
	 * 重置密码
	 */
	Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			// The second field is used, and by this point it has been confirmed equal to the
			// first.
			String password = etNewPwd2.getText().toString().trim();
			RequestBody requestBody = FindPasswordCons.getCons()
					.getResetRequestBody(context, phoneNum, code, password);

			// The blocking post runs on this worker thread so the main thread stays responsive.
			String response = NetRequest.getRequest().post(context,
					URLCons.URL_RESET_NEW_PASSWORD, requestBody);

			Message msg = new Message();
			// There are three outcomes: a null response sends 9, a true getRC sends success with
			// the credentials bundle, and anything else sends failure with the server message in
			// msg.obj.
			if (response != null) {
				if (JsonUtils.getRC(response)) {

					msg.what = MSG_RESET_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("userName", phoneNum);
					bundle.putString("password", password);
					msg.obj = bundle;

				} else {
					msg.what = MSG_RESET_FAIL;
					msg.obj = JsonUtils.getMsg(response);
				}
				myHandler.sendMessage(msg);
			} else {
				// 服务器异常
				myHandler.sendEmptyMessage(9);
			}
		}
	};

	private void resetErrorTextView() {
		tvPwdError1.setVisibility(View.GONE);
		tvPwdError2.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		backOrCancel();
		// backOrCancel runs before super, so the phone step is started and the cancel is logged
		// before this screen closes.
		super.onBackPressed();
	}

	private void backOrCancel() {
		CommonUtils.hideSoftKeyboard(context);
		CommonUtils.openActivity(context, FindPwdByPhoneActivity.class);
		BIConfig.getBiConfig().findPasswordCancelSetNewPwd(context);
	}
}
