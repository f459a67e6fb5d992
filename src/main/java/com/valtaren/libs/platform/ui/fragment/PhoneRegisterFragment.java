/*
 * Drives a phone registration screen that validates the number, the verification code and a
 * disclaimer checkbox. Sending a code runs SendVerifyAsyncTask, which posts the number and toasts
 * the outcome in onPostExecute. Registering first filters out fast repeat clicks, then runs
 * CheckVerifyAsyncTask: it shows a loading dialog, posts the code check and, on success, opens
 * SetupPwdActivity with the number and code and finishes the host activity. register() and
 * registerRunnable post a registration, save the returned user to the database and report through
 * myHandler, which opens LoginActivity on success. The host activity is cast to
 * ChangeFragmentListener in onAttach and is notified when the click-here view is tapped.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.CheckCodeCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.platform.ui.SetupPwdActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

/**
 * 手机注册界面
 */
public class PhoneRegisterFragment extends BaseFragment {

	/**
	 * Set in onAttach from the host activity. Only the clickHere listener reads it.
	 */
	private ChangeFragmentListener listener;

	// 整体View
	View view = null;
	// 是否同意免责声明
	private CheckBox cbAgree;
	// 输入手机号码
	private EditText etPhoneNum;
	// 输入验证码
	private EditText etVerifyCode;
	// 手机号码错误提示信息
	private TextView tvPhoneNumError;
	// 验证码错误提示信息
	private TextView tvVerifyCodeError;
	// 获取验证码按钮
	private Button btnSendVerifyCode;
	// 点击注册按钮
	private Button btnRegisterImmediately;
	// 点击免责声明按钮
	private TextView btnDisclaimer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ChangeFragmentListener; otherwise this cast throws
		// ClassCastException when the fragment is attached.
		listener = (ChangeFragmentListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layout_fragment_phone_num_register = ResUtils.getLayout(
				"fragment_phone_num_register", getActivity());
		view = inflater.inflate(layout_fragment_phone_num_register, container,
				false);

		// initViews finds every child through the view field, so it has to run after the inflated
		// view has been assigned.
		initViews(savedInstanceState);

		return view;
	}

	// 初始化界面
	private void initViews(Bundle savedInstanceState) {
		// 是否同意协议
		int cbAgree_id = ResUtils.getId("cbAgree", getActivity());
		cbAgree = (CheckBox) view.findViewById(cbAgree_id);
		// 注册手机号
		int etRegisterPhoneNum_id = ResUtils.getId("etRegisterPhoneNum",
				getActivity());
		etPhoneNum = (EditText) view.findViewById(etRegisterPhoneNum_id);
		// 验证码
		int etVerifyCode_id = ResUtils.getId("etVerifyCode", getActivity());
		etVerifyCode = (EditText) view.findViewById(etVerifyCode_id);
		// 手机号码错误信息
		int tvPhoneNumError_id = ResUtils.getId("tvPhoneNumError",
				getActivity());
		tvPhoneNumError = (TextView) view.findViewById(tvPhoneNumError_id);
		// 验证码错误信息
		int tvVerifyCodeError_id = ResUtils.getId("tvVerifyCodeError",
				getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(tvVerifyCodeError_id);
		// 获取验证码
		int btnSendVerifyCode_id = ResUtils.getId("btnSendVerifyCode",
				getActivity());
		btnSendVerifyCode = (Button) view.findViewById(btnSendVerifyCode_id);
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
		// 立即注册
		int btnRegisterImmediately_id = ResUtils.getId(
				"btnRegisterImmediately", getActivity());
		btnRegisterImmediately = (Button) view
				.findViewById(btnRegisterImmediately_id);
		btnRegisterImmediately.setOnClickListener(registerImmediatelyClick);

		// 免责声明
		int btnDisclaimer_id = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer = (TextView) view.findViewById(btnDisclaimer_id);
		btnDisclaimer.setOnClickListener(disclaimerClick);

		// This view is not kept in a field. Its click is forwarded straight to the host through
		// listener.
		int tvClickHere_id = ResUtils.getId("tvClickHere", getActivity());
		view.findViewById(tvClickHere_id).setOnClickListener(clickHere);
	}

	/**
	 * Implemented by the host activity. What changeState switches is left entirely to the host.
	 */
	public interface ChangeFragmentListener {
		public void changeState();
	}

	private View.OnClickListener clickHere = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.changeState();
		}
	};

	// 发送验证码的按钮点击事件
	View.OnClickListener sendVerifyCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Number and code are used untrimmed everywhere in this fragment, both when validating
			// and when building request bodies.
			String phone = etPhoneNum.getText().toString();
			boolean isNumOK = CommonUtils.checkPhoneNum(phone,
					tvPhoneNumError);
			if (isNumOK) {
				resetErrorTextView();
				// The countdown starts before the request and runs regardless of its result.
				CommonUtils.countDown(getActivity(), btnSendVerifyCode);
				// 发送获取验证码的部分

				//BI统计
				BIConfig.getBiConfig().getCheckCodePhoneRegister(getActivity());
				// The result of this request is handled in SendVerifyAsyncTask.onPostExecute, not
				// in myHandler.
				sendIdentifyingCode();
			}
		}
	};

	// 立即注册的按钮点击事件
	View.OnClickListener registerImmediatelyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are validated before any branch is taken, so each field's error view
			// reflects that field alone.
			boolean isNumOK = CommonUtils.checkPhoneNum(etPhoneNum.getText()
					.toString(), tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode
					.getText().toString(), tvVerifyCodeError);

			if (isNumOK) {
				tvPhoneNumError.setVisibility(View.GONE);
			}
			if (isCodeOk) {
				tvVerifyCodeError.setVisibility(View.GONE);
			}

			// The disclaimer check takes priority. When the box is unchecked only a toast is
			// shown, but the field checks above have already run.
			if (!cbAgree.isChecked()) {
				String agreeDisclaimer = ResUtils.getString(
						"please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), agreeDisclaimer);
			} else if (isNumOK && isCodeOk) {
				resetErrorTextView();
				// When CommonUtils.isFastClick reports a repeat click, a toast is shown and no
				// request starts.
				if (CommonUtils.isFastClick()) {
					String dontClickRepeat = ResUtils.getString("please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), dontClickRepeat);
				} else {
					CommonUtils.hideSoftKeyboard(getActivity());
					
					//BI统计
					BIConfig.getBiConfig().registerImmediately(getActivity());
					
					// The URL is passed in and read as params[0] in doInBackground.
					new CheckVerifyAsyncTask()
							.execute(URLCons.URL_CHECK_CODE_REGISTER);
				}
			}
		}
	};

	// 免责声明按钮点击事件
	View.OnClickListener disclaimerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	// 将错误提示信息隐藏
	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	/**
	 * Message codes for myHandler. The literal 9 is used for a null response and does not overlap
	 * these values.
	 */
	private final int MSG_SEND_CODE_SUCCESS = 2;
	private final int MSG_SEND_CODE_FAIL = 3;
	private final int MSG_REGISTER_SUCCESS = 4;
	private final int MSG_REGISTER_FAIL = 5;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// registerRunnable posts to this handler. It drops messages once the fragment has lost its
		// activity, and in that case the dialog is not dismissed.
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case MSG_SEND_CODE_SUCCESS:
				String sendCodeSuccess = ResUtils.getString("send_verify_code_success", getActivity());
				CommonUtils.showToast(getActivity(), sendCodeSuccess);
				break;
			case MSG_SEND_CODE_FAIL:
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
			case MSG_REGISTER_SUCCESS:
				dismissLoadingDialog();
				String registerSuccess = ResUtils.getString("register_success", getActivity());
				CommonUtils.showToast(getActivity(), registerSuccess);
				
				// obj is the Bundle built in registerRunnable, holding userName and password. It
				// is passed as extras to LoginActivity.
				Bundle extras = (Bundle) msg.obj;
				CommonUtils.openActivity(getActivity(), LoginActivity.class, extras);
				break;
			case MSG_REGISTER_FAIL:
				dismissLoadingDialog();
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
				
			// 服务器异常
			case 9:
				dismissLoadingDialog();
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				break;
			
			}
		};
	};

	/**
	 * Takes the URL as its parameter and returns the raw response body, or null. The request runs
	 * in the background, and onPostExecute toasts the outcome on the main thread.
	 */
	class SendVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String phone = etPhoneNum.getText().toString();
			RequestBody requestBody = RegisterCons.getCons()
					.getSendVerifyCodeRequestBody(getActivity(), phone);
			return NetRequest.getRequest().post(getActivity(), url,
					requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The activity may be gone by the time the response arrives, in which case nothing is
			// shown.
			if (getActivity() == null)
				return;

			if (result == null) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
			} else {
				boolean isRc = JsonUtils.getRC(result);
				if (!isRc) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(getActivity(), msg);
				} else {
					String sendCodeSuccess = ResUtils.getString("send_verify_code_success", getActivity());
					CommonUtils.showToast(getActivity(), sendCodeSuccess);
				}
			}
		}
	}

	private void sendIdentifyingCode() {
		new SendVerifyAsyncTask().execute(URLCons.URL_PHONE_REGISTER_SEND_CODE);
	}

	/**
	 * The dialog is shown before the worker starts. The register-result cases and case 9 in
	 * myHandler dismiss it.
	 */
	private void register() {
		showLoadingDialog();
		new Thread(registerRunnable).start();
	}

	Runnable registerRunnable = new Runnable() {

		@Override
		public void run() {

			String phoneNum = etPhoneNum.getText().toString();
			String verifyCode = etVerifyCode.getText().toString();
			String password = "";
			RequestBody requestBody = RegisterCons.getCons()
					.getPhoneRegisterRequestBody(getActivity(), phoneNum,
							verifyCode, password);
			String result = NetRequest.getRequest().post(getActivity(), URLCons.URL_PHONE_REGISTER, requestBody);

			// On success, the user is written to the database on this worker thread before the
			// message is posted.
			Message message = new Message();
			if (result != null) {
				boolean isRc = JsonUtils.getRC(result);
				if (!isRc) { // 手机号码注册结果出错
					message.what = MSG_REGISTER_FAIL;
					message.obj = JsonUtils.getMsg(result);
				} else { // 注册成功
					message.what = MSG_REGISTER_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("userName", phoneNum);
					bundle.putString("password", password);
					message.obj = bundle;
					User user = new User();
					// setUserContent fills the user from the response body. The local number,
					// password and register mode 2 are then set on top of it.
					user = user.setUserContent(user, result);
					user.setUserName(phoneNum);
					user.setPassword(password);
					user.setRegisterMode(2);
					// 将该账户存入到数据库中
					DBManager.getManager(getActivity()).saveUser(user,
							getActivity());
				}
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(9);
			}
		}
	};

	/**
	 * Checks the registration code. The dialog opens in onPreExecute on the main thread, the post
	 * runs in doInBackground, and onPostExecute handles the result.
	 */
	class CheckVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String phoneNum = etPhoneNum.getText().toString();
			String verifyCode = etVerifyCode.getText().toString();
			RequestBody requestBody = CheckCodeCons.getCons()
					.getCheckCodeRequestBody(getActivity(), phoneNum,
							verifyCode);
			return NetRequest.getRequest().post(getActivity(), url,
					requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returning here skips dismissLoadingDialog as well as the result handling.
			if (getActivity() == null)
				return;
			// The raw response is logged before parsing, including when it is null.
			LogUtils.e(" 手机号码注册 检查验证码的返回 "+result);
			dismissLoadingDialog();

			if (result == null) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
			} else {
				boolean isRc = JsonUtils.getRC(result);
				if (!isRc) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(getActivity(), msg);
				} else {
					// 即将进入设置密码界面
					Bundle bundle = new Bundle();
					// The number and code are read again from the fields, not taken from the
					// values that were posted.
					bundle.putString("phone_num", etPhoneNum.getText()
							.toString());
					bundle.putString("code", etVerifyCode.getText().toString());
					CommonUtils.openActivity(getActivity(),
							SetupPwdActivity.class, bundle);
					// The host activity is finished after SetupPwdActivity is opened, so going
					// back from setup does not return to this screen.
					getActivity().finish();
				}
			}
		}

	}
}
