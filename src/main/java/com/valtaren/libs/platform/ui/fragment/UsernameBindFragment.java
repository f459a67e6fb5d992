/*
 * Adds a username and password to an existing account that arrives in the hosting activity's
 * intent. onCreateView inflates the layout, wires the views and then reads that account into the
 * user field, which the bind request depends on. The bind button runs the same field and
 * disclaimer checks as the register screen, then starts a BindUsernameAsyncTask. The task posts
 * the new credentials together with the account's uid and token. On success it updates the
 * account, saves it through DBManager and opens LoginActivity with the new name and password.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.valtaren.libs.cons.BindCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class UsernameBindFragment extends BaseFragment {

	/**
	 * Account to bind, taken from the intent extra bind_user; the bind task reads its uid and
	 * token and, on success, updates this same object.
	 */
	User user = null;
	View view = null;

	private TextView btnDisclaimer;
	private Button btnBindImmediately;
	private CheckBox cbAgree;
	private EditText etUserName;
	private EditText etPassword;
	private EditText etPassword2;
	private TextView tvUserNameError;
	private TextView tvPasswordError;
	private TextView tvPasswordError2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = ResUtils.getLayout("fragment_user_name_bind", getActivity());
		view = inflater.inflate(layoutId, container, false);
		initViews();

		// Called after initViews but still inside onCreateView, so user is set before any click
		// can start the bind task.
		initData(getActivity().getIntent());
		return view;
	}

	private void initData(Intent intent) {
		// With no intent or no extras, user keeps its null value.
		if (intent != null && intent.getExtras() != null) {
			user = intent.getExtras().getParcelable("bind_user");
		}
	}

	/**
	 * 初始化成员
	 */
	private void initViews() {
		int btnDisclaimerId = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer = (TextView) view.findViewById(btnDisclaimerId);
		btnDisclaimer.setOnClickListener(disclaimerClick);

		int btnRegisterImmediatelyId = ResUtils.getId("btnRegisterImmediately", getActivity());
		// The bind layout reuses the register button's id name, btnRegisterImmediately, for its
		// bind button.
		btnBindImmediately = (Button) view.findViewById(btnRegisterImmediatelyId);
		btnBindImmediately.setOnClickListener(bindImmediatelyClick);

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
		// Only the name and password labels are hidden; the click listener handles the mismatch
		// label directly.
		tvUserNameError.setVisibility(View.GONE);
		tvPasswordError.setVisibility(View.GONE);
	}

	View.OnClickListener bindImmediatelyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each check gets its error label, and all three results are computed first so one tap
			// refreshes every field's state.
			boolean isNameOk = CommonUtils.checkUserName(etUserName.getText().toString().trim(), tvUserNameError);
			boolean isPwdOk = CommonUtils.checkPassword(etPassword.getText().toString().trim(), tvPasswordError);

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

			// Agreement is tested after the labels update, so field errors stay visible; without
			// agreement, no request is made.
			if (!cbAgree.isChecked()) {
				String text = ResUtils.getString("please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), text);
				return;
			}

			if (isNameOk && isPwdOk && isTwoPwdEqual) {
				resetErrorTextView();

				// A tap that CommonUtils.isFastClick() treats as a repeat only gets a toast, so a
				// second bind task is not started.
				if (CommonUtils.isFastClick()) {
					String text = ResUtils.getString("please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), text);
				} else {
					CommonUtils.hideSoftKeyboard(getActivity());
					// bindUsername is recorded on each attempt that passes validation;
					// bindUsernameSuccess is recorded only after the server confirms.
					BIConfig.getBiConfig().bindUsername(getActivity());
					new BindUsernameAsyncTask().execute();
				}
			}
		}
	};

	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	private void register() {
		showLoadingDialog();
		new Thread(registerRunnable).start();
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground posts on a worker
	 * thread, and onPostExecute handles the reply back on the UI thread. name and pwd are kept as
	 * task fields, so the success branch saves exactly the values that were sent.
	 */
	private class BindUsernameAsyncTask extends AsyncTask<String, Void, String> {

		String name;
		String pwd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			name = etUserName.getText().toString().trim();
			pwd = etPassword.getText().toString().trim();
			// The body combines the new name and password with the uid and token of the account
			// being bound, so user must have come in through the intent.
			RequestBody body = BindCons.getCons().getBindUsernameRequestBody(getActivity(), name, user.getUid(),
			        user.getToken(), pwd);
			return NetRequest.getRequest().post(getActivity(), URLCons.URL_USER_NAME_BIND, body);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the fragment is detached there is no activity, so the reply is dropped,
			// including a success that would have saved the account.
			if (getActivity() == null)
				return;
			dismissLoadingDialog();
			LogUtils.e("绑定用户名的返回信息 =" + result);
			// Null means the server gave no reply; a reply that fails the RC check shows the
			// server's own message instead.
			if (result == null) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
			} else {
				if (!JsonUtils.getRC(result)) {
					String response = JsonUtils.getMsg(result);
					CommonUtils.showToast(getActivity(), response);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("userName", name);
					bundle.putString("password", pwd);

					// The existing account object is updated with the sent credentials and type 2,
					// then saved, rather than being rebuilt from the response.
					user.setUserName(name);
					user.setPassword(pwd);
					user.setType(2);

					DBManager.getManager(getActivity()).saveUser(user, getActivity());

					String text = ResUtils.getString("register_success", getActivity());
					CommonUtils.showToast(getActivity(), text);

					// LoginActivity receives the new credentials, and finishing the host activity
					// takes the bind screen off the back stack.
					CommonUtils.openActivity(getActivity(), LoginActivity.class, bundle);
					BIConfig.getBiConfig().bindUsernameSuccess(getActivity());
					getActivity().finish();
				}
			}
		}
	}

	private final int MSG_REGISTER_SUCCESS = 1;
	private final int MSG_REGISTER_FAIL = 2;

	/**
	 * 绑定用户名密码的Runnable
	 */
	Runnable registerRunnable = new Runnable() {
		public void run() {
			String name = etUserName.getText().toString().trim();
			String pwd = etPassword.getText().toString().trim();
			RequestBody body = RegisterCons.getCons().getUserNameRegisterRequestBody(getActivity(), name, pwd);
			String response = NetRequest.getRequest().post(getActivity(), URLCons.URL_USER_NAME_BIND, body);
			Message msg = new Message();
			if (response != null) {
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_REGISTER_SUCCESS;
					msg.obj = response;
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
	 * 用于接收服务器的返回值
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			dismissLoadingDialog();

			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				String text = ResUtils.getString("register_success", getActivity());
				CommonUtils.showToast(getActivity(), text);

				String response = msg.obj.toString();
				JsonUtils.Content content = JsonUtils.getContent(response);

				Bundle bundle = new Bundle();
				bundle.putString("userName", content.userName);
				bundle.putString("password", content.password);

				User user = new User();
				user = user.setUserContent(user, response);
				user.setUserName(content.userName);
				user.setPassword(content.password);

				DBManager.getManager(getActivity()).saveUser(user, getActivity());

				CommonUtils.openActivity(getActivity(), LoginActivity.class, bundle);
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
