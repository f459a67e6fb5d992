/*
 * Phone-binding step for an existing account: the host activity supplies the account as the
 * bind_user extra, and the user enters a phone number and a verification code. SendVerifyAsyncTask
 * asks for a code at URL_BIND_PHONE_SEND_CODE. CheckVerifyAsyncTask checks the code at
 * URL_CHECK_CODE_BIND; on success it opens SetupPwdActivity with the user, phone and code and
 * finishes the host. The host must implement ChangeFragmentListener, which the tvClickHere link
 * uses to switch fragments.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.CheckCodeCons;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.SetupPwdActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class PhoneBindFragment extends BaseFragment {

	/**
	 * Set in onCreateView before initViews, which looks up every child view from it.
	 */
	View view = null;
	private EditText etPhoneNum, etVerifyCode;
	private TextView tvPhoneNumError, tvVerifyCodeError;
	private Button btnSendVerifyCode;
	private Button btnBindImmediately;
	private TextView btnDisclaimer;
	private CheckBox cbAgree;
	
	private ChangeFragmentListener listener;
	/**
	 * The account being bound. It stays null when the host intent has no extras, and both tasks
	 * read its uid and token.
	 */
	User user = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement
		// ChangeFragmentListener.
		listener = (ChangeFragmentListener) activity;
		// Reads the host's intent here, before any view exists, so user is ready when a task runs.
		initData(getActivity().getIntent());
	}
	
	private void initData(Intent intent) {
		if (intent == null || intent.getExtras() == null)
			return;
		user = intent.getExtras().getParcelable("bind_user");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and ids are looked up by name through ResUtils.
		int viewId = ResUtils.getLayout("fragment_phone_bind", getActivity());
		view = inflater.inflate(viewId, container, false);
		initViews(savedInstanceState);
		return view;
	}

	private void initViews(Bundle savedInstanceState) {
		
		int cbAgreeId = ResUtils.getId("cbAgree",getActivity());
		cbAgree = (CheckBox) view.findViewById(cbAgreeId);
		
		int etBindPhoneNumId = ResUtils.getId("etBindPhoneNum",getActivity());
		etPhoneNum = (EditText) view.findViewById(etBindPhoneNumId);
		
		int etVerifyCodeId = ResUtils.getId("etVerifyCode",getActivity());
		etVerifyCode = (EditText) view.findViewById(etVerifyCodeId);
		
		int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError",getActivity());
		tvPhoneNumError = (TextView) view.findViewById(tvPhoneNumErrorId);
		
		int tvVerifyCodeErrorId = ResUtils.getId("tvVerifyCodeError",getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(tvVerifyCodeErrorId);
		
		int btnSendVerifyCodeId = ResUtils.getId("btnSendVerifyCode",getActivity());
		btnSendVerifyCode = (Button) view.findViewById(btnSendVerifyCodeId);
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
		
		// The layout's btnRegisterImmediately view acts as the bind button.
		int btnRegisterImmediatelyId = ResUtils.getId("btnRegisterImmediately",getActivity());
		btnBindImmediately = (Button) view.findViewById(btnRegisterImmediatelyId);
		btnBindImmediately.setOnClickListener(bindImmediatelyClick);
		
		int btnDisclaimerId = ResUtils.getId("btnDisclaimer",getActivity());
		btnDisclaimer = (TextView) view.findViewById(btnDisclaimerId);
		btnDisclaimer.setOnClickListener(disclaimerClick);
		
		int tvClickHereId = ResUtils.getId("tvClickHere", getActivity());
		view.findViewById(tvClickHereId).setOnClickListener(clickHere);
	}
	
	/**
	 * 发送验证码
	 */
	View.OnClickListener sendVerifyCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = etPhoneNum.getText().toString();
			// Nothing is sent unless checkPhoneNum accepts the number; it is handed
			// tvPhoneNumError along with the text.
			boolean isNumOK = CommonUtils
					.checkPhoneNum(phone, tvPhoneNumError);
			if (isNumOK) {
				resetErrorTextView();
				// The countdown starts before the request is queued, whatever the server later
				// answers.
				CommonUtils.countDown(getActivity(), btnSendVerifyCode);
				BIConfig.getBiConfig().getCheckCodeBandPhone(getActivity());
				sendIdentifyingCode();
			}
		}
	};

	/**
	 * 点击免责声明的响应事件
	 */
	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	/**
	 * 立即绑定的点击事件
	 */
	View.OnClickListener bindImmediatelyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean isNumOK = CommonUtils.checkPhoneNum(etPhoneNum.getText()
					.toString(), tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode
					.getText().toString(), tvVerifyCodeError);
			// Only the valid fields' error views are hidden here; invalid ones stay as the check
			// methods left them.
			if (isNumOK)
				tvPhoneNumError.setVisibility(View.GONE);
			if (isCodeOk)
				tvVerifyCodeError.setVisibility(View.GONE);
			// The disclaimer checkbox gates the request: when it is unchecked a toast appears,
			// while the field checks above have still run.
			if(!cbAgree.isChecked()) {
				String please_agree_disclaimer = ResUtils.getString("please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), please_agree_disclaimer);
			} else {
				if (isNumOK && isCodeOk) {
					resetErrorTextView();
					//防止网络问题按钮重复点击
					if (CommonUtils.isFastClick()) {
						String please_do_not_click_repeat = ResUtils.getString("please_do_not_click_repeat", getActivity());
						CommonUtils.showToast(getActivity(), please_do_not_click_repeat);
					} else {
						CommonUtils.hideSoftKeyboard(getActivity());
						//点击立即绑定 埋点
						BIConfig.getBiConfig().bindPhoneImmediately(getActivity());
						// The check task, not this click, opens the next screen once the server
						// accepts the code.
						new CheckVerifyAsyncTask().execute(new String[] { URLCons.URL_CHECK_CODE_BIND });
					}
				}
			}
		}
	};

	/**
	 * 点击这里的响应事件
	 */
	private View.OnClickListener clickHere = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The host decides which fragment to switch to.
			listener.changeState();
		}
	};
	
	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}
	/**
	 * 跟服务器交互 得到验证码
	 */
	private void sendIdentifyingCode() {
		// URL_BIND_PHONE_SEND_CODE is null until setServer has run.
		new SendVerifyAsyncTask().execute(new String[] { URLCons.URL_BIND_PHONE_SEND_CODE });
	}

	/*--------------------接口设计--------------------*/
	/**
	 * 这个接口可以在界面上点击后切换fgr
	 */
	public interface ChangeFragmentListener {
		void changeState();
	}
	
	/**
	 * 发送验证码
	 */
	class SendVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			String phoneString = etPhoneNum.getText().toString();
			// The request carries the bound account's uid and token along with the typed phone
			// number.
			RequestBody requestBody = BindCons.getCons()
					.getSendCodeRequestBody(getActivity(), user.getUid(),user.getToken(), phoneString);
			// Runs on the background thread because post blocks; a null result means a network
			// failure or a non-success HTTP status.
			return NetRequest.getRequest().post(getActivity(), reqUrl,
					requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; without an activity there
			// is nothing to show.
			if (getActivity() == null)
				return;
			// Three outcomes: a null result gives a generic server-error toast, getRC false shows
			// the server's own message, and anything else gives a success toast.
			if (null == result) {
				String server_exception = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), server_exception);
			} else {
				if (!JsonUtils.getRC(result)) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(getActivity(), msg);
				} else {
					String send_verify_code_success = ResUtils.getString("send_verify_code_success",getActivity());
					CommonUtils.showToast(getActivity(),send_verify_code_success);
				}
			}
		}
	}

	/**
	 * 发送验证码是否正确
	 */
	class CheckVerifyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog covers the request; onPostExecute dismisses it.
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String reqUrl = params[0];
			String phoneString = etPhoneNum.getText().toString();
			String code = etVerifyCode.getText().toString();
			// Sends the phone, uid, token and typed code to be checked.
			RequestBody requestBody = CheckCodeCons.getCons()
					.getCheckBindCodeRequestBody(getActivity(), phoneString,user.getUid(),user.getToken(),
							code);
			return NetRequest.getRequest().post(getActivity(),
					reqUrl, requestBody);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null)
				return;
			LogUtils.e("手机号绑定的检查验证码的返回信息 ="+result);
			// Dismissed before any outcome toast, whatever the result.
			dismissLoadingDialog();
			if (null == result) {
				String server_exception = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), server_exception);
			} else {
				if (!JsonUtils.getRC(result)) {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(getActivity(), msg);
				} else {
					// On success SetupPwdActivity receives the same user under bind_user, the
					// phone number, the verified code and bind_flag 257.
					Bundle extra = new Bundle();
					extra.putParcelable("bind_user", user);
					extra.putString("phone_num", etPhoneNum.getText().toString());
					extra.putString("code", etVerifyCode.getText().toString());
					extra.putInt("bind_flag", 257);
					CommonUtils.openActivity(getActivity(),SetupPwdActivity.class, extra);
					// The host is finished, so Back from SetupPwdActivity does not return to this
					// form.
					getActivity().finish();
				}
			}
		}
	}
}
