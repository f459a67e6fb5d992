/*
 * Lets a user create an account with a username and password. onCreateView inflates the layout by
 * resource name and wires the views. The register button validates the three fields and the
 * disclaimer checkbox, then register() shows a loading dialog and runs registerRunnable on a new
 * thread. The runnable posts the request, saves the account locally on success and reports the
 * outcome to myHandler as message code 1, 2 or 9. The handler shows a toast and, on success, opens
 * LoginActivity with the entered credentials.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class UserNameRegisterFragment extends BaseFragment {

	/**
	 * Root of the inflated layout; initViews searches it, so it must be assigned before initViews
	 * runs.
	 */
	View view = null;

	private TextView btnDisclaimer;
	private Button btnRegisterImmediately;
	private CheckBox cbAgree;
	private EditText etUserName;
	private EditText etPassword;
	private EditText etPassword2;
	private TextView tvUserNameError;
	private TextView tvPasswordError;
	private TextView tvPasswordError2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by resource name at runtime through ResUtils instead of
		// through generated R constants.
		int layoutId = ResUtils.getLayout("fragment_user_name_register", getActivity());
		view = inflater.inflate(layoutId, container, false);
		initViews();
		return view;
	}

	/**
	 * 初始化成员
	 */
	private void initViews() {
		int btnDisclaimerId = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer = (TextView) view.findViewById(btnDisclaimerId);
		// Clicks are delivered only after onCreateView returns, and by then every view field below
		// has been looked up.
		btnDisclaimer.setOnClickListener(disclaimerClick);

		int btnRegisterImmediatelyId = ResUtils.getId("btnRegisterImmediately", getActivity());
		btnRegisterImmediately = (Button) view.findViewById(btnRegisterImmediatelyId);
		btnRegisterImmediately.setOnClickListener(registerImmediatelyClick);

		int etUserNameId = ResUtils.getId("etUserName", getActivity());
		etUserName = (EditText) view.findViewById(etUserNameId);

		int etPasswordId = ResUtils.getId("etPassword", getActivity());
		etPassword = (EditText) view.findViewById(etPasswordId);

		int etPassword2Id = ResUtils.getId("etPassword2", getActivity());
		etPassword2 = (EditText) view.findViewById(etPassword2Id);

		int tvUsernameErrorId = ResUtils.getId("tvUsernameError", getActivity());
		tvUserNameError = (TextView) view.findViewById(tvUsernameErrorId);

		int tvPasswordErrorId = ResUtils.getId("tvPasswordError", getActivity());
		tvPasswordError = (TextView) view.findViewById(tvPasswordErrorId);

		int tvPasswordError2Id = ResUtils.getId("tvPasswordError2", getActivity());
		tvPasswordError2 = (TextView) view.findViewById(tvPasswordError2Id);

		int cbAgreeId = ResUtils.getId("cbAgree", getActivity());
		cbAgree = (CheckBox) view.findViewById(cbAgreeId);

	}

	/**
	 * 重置错误提示
	 */
	private void resetErrorTextView() {
		// Only the name and password labels are hidden here; the click listener shows or hides the
		// mismatch label itself.
		tvUserNameError.setVisibility(View.GONE);
		tvPasswordError.setVisibility(View.GONE);
	}

	/**
	 * 分支
	 */
	public static final boolean NEED_BIND_PWD = false;

	/**
	 * 立即注册按钮的点击事件
	 */
	View.OnClickListener registerImmediatelyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each check receives its error label. All three results are computed before any early
			// return, so one tap refreshes the state of every field.
			boolean isNameOk = CommonUtils.checkUserName(etUserName.getText().toString().trim(), tvUserNameError);
			boolean isPwdOk = CommonUtils.checkPassword(etPassword.getText().toString().trim(), tvPasswordError);

			// Compares the trimmed password with the trimmed confirmation.
			boolean isTwoPwdEqual = CommonUtils.checkTwoPwd(etPassword.getText().toString().trim(), etPassword2
					.getText().toString().trim());

			if (isNameOk)
				tvUserNameError.setVisibility(View.GONE);

			if (isPwdOk)
				tvPasswordError.setVisibility(View.GONE);

			if (isTwoPwdEqual)
				tvPasswordError2.setVisibility(View.GONE);
			else {
				tvPasswordError2.setVisibility(View.VISIBLE);
				tvPasswordError2.setText("前后输入的密码不一致");
			}

			// Agreement is tested after the labels are updated, so field errors still appear when
			// the box is unchecked. Without agreement, nothing is sent.
			if (!cbAgree.isChecked()) {
				String text = ResUtils.getString("please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), text);
				return;
			}

			if (isNameOk && isPwdOk && isTwoPwdEqual) {
				resetErrorTextView();

				// A tap that CommonUtils.isFastClick() treats as a repeat only gets a toast, so no
				// second request is started.
				if (CommonUtils.isFastClick()) {
					String text = ResUtils.getString("please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), text);
				} else {
					CommonUtils.hideSoftKeyboard(getActivity());
					// The BIConfig call runs before the request on every attempt that passes
					// validation, whatever the server later answers.
					BIConfig.getBiConfig().commonUserNameRegister(getActivity());
					register();
				}
			}
		}
	};

	/**
	 * 免责声明的点击事件
	 */
	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	/**
	 * 执行注册
	 */
	private void register() {
		// The dialog is shown on the UI thread here and dismissed in myHandler once the worker
		// thread reports back.
		showLoadingDialog();

		new Thread(registerRunnable).start();
	}

	/**
	 * 用户名密码注册的Runnable
	 */
	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread and reads the fields again, so the values sent are those
			// present when the thread runs.
			String name = etUserName.getText().toString().trim();
			String pwd = etPassword.getText().toString().trim();
			RequestBody body = RegisterCons.getCons().getUserNameRegisterRequestBody(getActivity(), name, pwd);
			// A null response counts as no reply from the server and is reported as code 9.
			String response = NetRequest.getRequest().post(getActivity(), URLCons.URL_USER_NAME_REGISTER, body);
			Message msg = new Message();
			if (response != null) {

				// JsonUtils.getRC decides success. On success the raw response travels in msg.obj
				// to the handler; on failure only the server's message does.
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_REGISTER_SUCCESS;
					msg.obj = response;

					// setUserContent fills the account from the response, and the name and
					// password are then set from the form.
					User user = new User();
					user = user.setUserContent(user, response);
					user.setUserName(name);
					user.setPassword(pwd);
					user.setRegisterMode(1);

					DBManager.getManager(getActivity()).saveUser(user, getActivity());
				} else {
					msg.what = MSG_REGISTER_FAIL;
					msg.obj = JsonUtils.getMsg(response);
				}
				myHandler.sendMessage(msg);
			} else {
				// 服务器无响应
				myHandler.sendEmptyMessage(9);
			}
		}
	};

	/**
	 * Message codes shared by registerRunnable and myHandler; code 9, for no response, is written
	 * as a literal on both sides.
	 */
	private final int MSG_REGISTER_SUCCESS = 1;
	private final int MSG_REGISTER_FAIL = 2;

	/**
	 * 用于接收服务器的返回值
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply after the user left the screen is dropped; on success the account is saved already.
			if (getActivity() == null)
				return;
			// The dialog is dismissed before branching, so every code, including unknown ones,
			// closes it.
			dismissLoadingDialog();

			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				String response = msg.obj.toString();

				// The bundle carries the credentials to LoginActivity under the keys userName and
				// password.
				Bundle bundle = new Bundle();
				bundle.putString("userName", etUserName.getText().toString());
				bundle.putString("password", etPassword.getText().toString());

				// The account is rebuilt from the same response and saved again, this time on the
				// handler's thread.
				User user = new User();
				user = user.setUserContent(user, response);
				user.setUserName(etUserName.getText().toString().trim());
				user.setPassword(etPassword.getText().toString().trim());
				user.setRegisterMode(1);

				DBManager.getManager(getActivity()).saveUser(user, getActivity());

				String text = ResUtils.getString("register_success", getActivity());
				CommonUtils.showToast(getActivity(), text);

				CommonUtils.openActivity(getActivity(), LoginActivity.class, bundle);
				// Finishing the hosting activity after opening the login screen takes the register
				// screen off the back stack.
				getActivity().finish();
				break;

			case MSG_REGISTER_FAIL:
				String msgResponse = msg.obj.toString();
				CommonUtils.showToast(getActivity(), msgResponse);
				break;

			case 9:
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				break;

			default:
				break;
			}
		}
	};
}
