/*
 * Drives a phone-number password-recovery screen. The send-code button validates the number,
 * starts a countdown on the button and posts the number on a worker thread. The next-step button
 * validates number and code, shows a loading dialog and posts both for checking on another worker
 * thread. Both workers report back through myHandler, which runs on the thread that created the
 * fragment: it shows toasts, dismisses the dialog and, when the code is accepted, opens the
 * confirm activity with the number and code. A code of 9 is posted whenever a request returns
 * null.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.CheckCodeCons;
import com.valtaren.libs.cons.FindPasswordCons;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.RetrieveConfirmActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

/**
 * 手机号码找回密码界面
 */
public class PhonePwdRetrieveFragment extends BaseFragment {

	// 输入手机号码
	private EditText etPhoneNum;
	// 输入验证码
	private EditText etVerifyCode;
	// 手机号码错误提示信息
	private TextView tvPhoneNumError;
	// 验证码错误提示信息
	private TextView tvVerifyCodeError;
	// 发送验证码按钮
	private Button btnSendVerifyCode;
	// 点击下一步按钮
	private Button btnNextStep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are looked up by resource name at run time through
		// ResUtils, so the inflated layout has to contain views with exactly these names.
		int layout_fragment_phone_num_retrieve = ResUtils.getLayout(
				"fragment_phone_num_retrieve", getActivity());
		View view = inflater.inflate(layout_fragment_phone_num_retrieve,
				container, false);

		initViews(view);

		return view;
	}

	// 初始化界面
	private void initViews(View view) {
		int etPhoneNum_id = ResUtils.getId("etPhoneNum", getActivity());
		etPhoneNum = (EditText) view.findViewById(etPhoneNum_id);
		int etVerifyCode_id = ResUtils.getId("etVerifyCode", getActivity());
		etVerifyCode = (EditText) view.findViewById(etVerifyCode_id);
		int tvPhoneNumError_id = ResUtils.getId("tvPhoneNumError",
				getActivity());
		tvPhoneNumError = (TextView) view.findViewById(tvPhoneNumError_id);
		int tvVerifyCodeError_id = ResUtils.getId("tvVerifyCodeError",
				getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(tvVerifyCodeError_id);
		final int btnNextStep_id = ResUtils.getId("btnNextStep", getActivity());
		btnNextStep = (Button) view.findViewById(btnNextStep_id);
		// The listener fields are initialised when the fragment is constructed, so they are
		// already set by the time onCreateView reaches this point.
		btnNextStep.setOnClickListener(nextStepClick);

		int btnSendVerifyCode_id = ResUtils.getId("btnSendVerifyCode",
				getActivity());
		btnSendVerifyCode = (Button) view.findViewById(btnSendVerifyCode_id);
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
	}

	View.OnClickListener sendVerifyCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The number is checked without trimming here, while the worker that sends it trims
			// before posting.
			boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText().toString(), tvPhoneNumError);
			if (isNumOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(getActivity());
				// The countdown starts before the request is sent, whatever the request's outcome
				// turns out to be.
				CommonUtils.countDown(getActivity(), btnSendVerifyCode);
				
				// 发送获取验证码的部分
				
				//BI统计
				BIConfig.getBiConfig().getCheckCodeInFindPwd(getActivity());
				// Sending shows no loading dialog, so the send-code cases in myHandler leave the
				// dialog alone.
				sendIdentifyingCode();
			}
		}
	};

	
	// 下一步按钮的点击事件
	View.OnClickListener nextStepClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are validated before any branch is taken. A field that passes has its
			// error view hidden even when the other field fails.
			boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText()
					.toString().trim(), tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode
					.getText().toString().trim(), tvVerifyCodeError);

			if (isNumOk) {
				tvPhoneNumError.setVisibility(View.GONE);
			}
			if (isCodeOk) {
				tvVerifyCodeError.setVisibility(View.GONE);
			}

			// A request is made only when both checks pass. The next screen is opened later, from
			// the MSG_CODE_RIGHT case rather than from here.
			if (isNumOk && isCodeOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(getActivity());

				//BI统计
				BIConfig.getBiConfig().findPasswordNextStep(getActivity());
				
				checkIdentifyingCode();
			}
		}
	};

	// 将错误提示信息隐藏
	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	/**
	 * The dialog is shown on the UI thread before the worker starts. The MSG_CODE_RIGHT,
	 * MSG_CODE_WRONG and 9 cases in myHandler dismiss it.
	 */
	private void checkIdentifyingCode() {
		showLoadingDialog();
		new Thread(checkCodeRunnable).start();
	}

	private void sendIdentifyingCode() {
		new Thread(sendIdentifyingCodeRunnable).start();
	}

	/**
	 * Fills the bundle with the trimmed number and code, read again from the fields when the
	 * result arrives, plus RETREVE set to 2.
	 */
	private void skipToNext() {
		Bundle bundle = new Bundle();
		bundle.putString("phone_num", etPhoneNum.getText().toString().trim());
		bundle.putString("code", etVerifyCode.getText().toString().trim());
		bundle.putInt("RETREVE", 2);
		CommonUtils.openActivity(getActivity(), RetrieveConfirmActivity.class,
				bundle);
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after the fragment has lost its activity is dropped, and with
			// it any dismissLoadingDialog call that case would make.
			if (getActivity() == null)
				return;
			switch(msg.what)
			{
			case MSG_SEND_CODE_SUCCESS:
				String sendCodeSuccess = ResUtils.getString("send_verify_code_success", getActivity());
				CommonUtils.showToast(getActivity(), sendCodeSuccess);
				break;
			case MSG_SEND_CODE_FAIL:
				// For failures, obj holds the text that JsonUtils.getMsg pulled from the server
				// response.
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
			case MSG_CODE_RIGHT:
				dismissLoadingDialog();
				skipToNext();
				break;
			case MSG_CODE_WRONG:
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
		}
	};
	
	/**
	 * These message codes are shared between the runnables and myHandler. The literal 9 used for a
	 * null response sits outside 1 to 4.
	 */
	private final int MSG_SEND_CODE_SUCCESS = 1;
	private final int MSG_SEND_CODE_FAIL = 2;
	private final int MSG_CODE_RIGHT = 3;
	private final int MSG_CODE_WRONG = 4;
	
	Runnable sendIdentifyingCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			String phoneNum = etPhoneNum.getText().toString().trim();
			RequestBody requestBody = FindPasswordCons.getCons().
					getSendCodeRequestBody(getActivity(), phoneNum);
			// The post blocks this worker thread. A null result is reported as case 9, and any
			// other result is parsed for its success flag.
			String result = NetRequest.getRequest().post(getActivity(), URLCons.URL_FORGET_PWD_SEND_CODE, requestBody);
			
			Message message = new Message();
			if (result != null) {
				// JsonUtils.getRC decides success. On failure, the server's message is carried in
				// obj so the handler can show it as a toast.
				boolean isRc = JsonUtils.getRC(result);
				if (isRc) {
					message.what = MSG_SEND_CODE_SUCCESS;
				} else { // 错误信息
					message.what = MSG_SEND_CODE_FAIL;
					message.obj = JsonUtils.getMsg(result);
				}
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(9);
			}
			
			// The statistics call runs after the outcome has been posted, for success, failure and
			// null alike.
			BIConfig.getBiConfig().getPhoneCode(getActivity());
		}
	};

	Runnable checkCodeRunnable = new Runnable() {

		@Override
		public void run() {
			// The values are trimmed here, matching how nextStepClick validated them.
			String phoneNum = etPhoneNum.getText().toString().trim();
			String identifyingCode = etVerifyCode.getText().toString().trim();
			RequestBody requestBody = CheckCodeCons.getCons()
					.getCheckCodeRequestBody(getActivity(), phoneNum, identifyingCode);

			String result = NetRequest.getRequest().post(getActivity(),URLCons.URL_CHECK_CODE_RESET_PWD, requestBody);

			Message message = new Message();
			if (result != null) {
				boolean isRc = JsonUtils.getRC(result);
				if (isRc) {
					message.what = MSG_CODE_RIGHT;
				} else { // 错误信息
					message.what = MSG_CODE_WRONG;
					message.obj = JsonUtils.getMsg(result);
				}
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(9);
			}
		}
	};
}
