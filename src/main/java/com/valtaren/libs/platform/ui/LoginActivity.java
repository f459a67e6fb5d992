/*
 * Shows a sign-in screen that pre-fills name and password from the first stored account or from
 * launch extras, lets the user pick or delete stored accounts from a drop-down, and posts the
 * credentials on a background task. A successful reply is merged into the shared `user` field and
 * then branches three ways: a type 1 account gets a bind-now-or-later dialog, an account whose
 * phone flag is not 1 goes to phone binding unless that was declined today, and any other account
 * completes login. While a request runs, isLogining makes the back button and the back icon show a
 * toast instead of leaving.
 */
package com.valtaren.libs.platform.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.adapter.UserListAdapter;
import com.valtaren.libs.adapter.UserListAdapter.ManageUsersInterface;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public class LoginActivity extends BaseActivity {

	private EditText etUserName;
	private EditText etPwd;
	private ImageView btnSpinner;

	private PopupWindow userListWindow;
	LinearLayout llUserList;
	/**
	 * Set true in onPreExecute and false in onPostExecute; cancelLogin, onBackPressed and
	 * backClick all read it.
	 */
	private boolean isLogining = false;

	/**
	 * Read from Config.loginCallback in onCreate; only handleLoginSuccess calls it.
	 */
	private RKLoginCallback loginCallback = null;
	/**
	 * Loaded in initUsers and shared by the drop-down adapter, item clicks and delete, so list
	 * positions and adapter rows stay aligned.
	 */
	List<User> users = null;
	/**
	 * Built from the server reply in onPostExecute and handed to the login callback.
	 */
	RKUser rkUser = null;

	/**
	 * Sent as the "need_bind" extra when opening phone binding.
	 */
	public static final boolean NEED_BIND_PWD = true; 
	Context context;
	private UserListAdapter adapter = null;
	private TextView tvUserNameError;
	private TextView tvPwdError;
	/**
	 * Set by a drop-down pick, then replaced by a fresh User in doInBackground; after a successful
	 * reply it holds the merged account that gets saved.
	 */
	private User user;

	/**
	 * initViews must run before initUsers and initLogin because both write into the EditTexts;
	 * initLogin runs last so launch extras override the first stored account.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int viewId = ResUtils.getLayout("activity_login", LoginActivity.this);
		setContentView(viewId);
		setLoginCallback();
		initViews();
		initUsers();
		initLogin(getIntent());
	}

	/**
	 * The first stored account fills both fields; with none stored the spinner arrow is hidden, so
	 * the drop-down cannot open on an empty list.
	 */
	private void initUsers() {
		users = DBManager.getManager(context).getAllUsers(context);
		if(users.size()<=0){
			btnSpinner.setVisibility(View.GONE);
		}
		if(users.size()>0){
			User user = users.get(0);
			etUserName.setText(user.getUserName());
			etPwd.setText(user.getPassword());
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initLogin(intent);
		
	}
	
	/**
	 * Extras "userName" and "password" overwrite the fields; without extras the fields keep what
	 * initUsers set. Also called from onNewIntent so a reused instance takes new credentials.
	 */
	private void initLogin(Intent intent) {
		if(intent==null||intent.getExtras()==null){
			return;
		}
		String name = intent.getExtras().getString("userName");
		String password = intent.getExtras().getString("password");
		etUserName.setText(name);
		etPwd.setText(password);
	}

	/**
	 * Rebuilt on every spinner click, with the popup as wide as llUserList and shown from it; a
	 * background drawable is set along with outside-touchable so a tap outside closes it.
	 */
	private void initPopupWindow() {
		int width = llUserList.getWidth();
		ListView userListView =  new ListView(this);
		userListView.setCacheColorHint(Color.TRANSPARENT);
		userListWindow = new PopupWindow(userListView, width,LayoutParams.WRAP_CONTENT,true);
		userListWindow.setOutsideTouchable(true);
		int grayBgId = ResUtils.getDrawable("btn_gray_bg", context);
		userListWindow.setBackgroundDrawable(getResources().getDrawable(grayBgId));
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes users directly because the adapter was built on that same list.
				user = users.get(position);
				etUserName.setText(user.getUserName());
				etPwd.setText(user.getPassword());
				userListWindow.dismiss();
				
			}
		});
		// Asks for confirmation in a non-cancelable dialog, so only its two buttons close it.
		adapter.setOnDeleteListener(new ManageUsersInterface() {
			@Override
			public void delete(final User user) {
				int styleId = ResUtils.getStyle("MyDisclaimerDialogStyle", context);
				final Dialog dialog = new Dialog(context, styleId);
        		dialog.setCancelable(false);
        		
        		int layoutId = ResUtils.getLayout("delete_user_item", context);
        		View view = LayoutInflater.from(context).inflate(layoutId, null);
        		dialog.setContentView(view);
        		int btnDeleteConfirmId = ResUtils.getId("btnDeleteConfirm", context);
				view.findViewById(btnDeleteConfirmId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int delete = DBManager.getManager(context).deleteUser(user);
						// Only a database delete that reports at least one row removes the entry
						// from the in-memory list and refreshes the adapter.
						if(delete>0){
							users.remove(user); 
							adapter.notifyDataSetChanged();
							String name = etUserName.getText().toString();
							// If the deleted account is the one in the name field, both fields are
							// cleared so its password does not stay filled in.
							if(user.getUserName().equals(name)){
								etUserName.setText("");
								etPwd.setText("");
							}
							// Deleting the last account closes the popup and hides the spinner,
							// matching what initUsers does for an empty store.
							if(users.size()==0){
								userListWindow.dismiss();
								btnSpinner.setVisibility(View.GONE);
							}
						}
						dialog.dismiss();
					}
				});
				
				int btnCancelId = ResUtils.getId("btnCancel", context);
				view.findViewById(btnCancelId).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
			}
		});
	}

	/**
	 * Each click makes a new adapter over users and a new popup, shown directly below llUserList.
	 */
	public OnClickListener spinnerClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			adapter = new UserListAdapter(context, users);
			initPopupWindow();
			userListWindow.showAsDropDown(llUserList, 0, 0);
		}
	};

	private void setLoginCallback() {
		loginCallback = Config.loginCallback; 
	}

	private void resetErrorTextView() {
		tvUserNameError.setVisibility(View.GONE);
		tvPwdError.setVisibility(View.GONE);
	}

	/**
	 * Both checks always run so both error labels are updated in one pass; each passing field's
	 * label is hidden, and only when both pass is the keyboard hidden and login started.
	 */
	OnClickListener loginClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String userName = etUserName.getText().toString().trim();
			String password = etPwd.getText().toString().trim();
			boolean isNameOk = CommonUtils.checkUserName(userName, tvUserNameError);
			boolean isPwdOk = CommonUtils.checkPassword(password, tvPwdError);
			if(isNameOk){
				tvUserNameError.setVisibility(View.GONE);
			}
			if(isPwdOk){
				tvPwdError.setVisibility(View.GONE);
			}
			if (isNameOk&&isPwdOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(context);
				login(userName, password);
			}
		}
	};
	
	
	/**
	 * Without a connection a no_network toast is shown and no task starts, so isLogining stays
	 * false. The execute arguments must stay in the order url, name, password that doInBackground
	 * indexes.
	 */
	private void login(String userName, String password) {
		LogUtils.e("登录的账号 =" + userName);

		boolean isNetCon = NetUtils.checkConnected(context);
		if (isNetCon) {
			new LoginAsyncTask().execute(URLCons.URL_COMMON_LOGIN, userName, password);
		} else {
			String noNetwork = ResUtils.getString("no_network", context);
			CommonUtils.showToast(context, noNetwork);
		}

	}

	/**
	 * Takes [url, name, password] and returns the raw reply body, or null, which onPostExecute
	 * treats as a server error.
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			isLogining = true;
		}

		@Override
		protected String doInBackground(String... params) {
			String loginUrl = params[0];
			String name = params[1];
			String password = params[2];
			// A new User carrying name, password and sign replaces the field, so an account picked
			// from the drop-down is discarded here; the request body is built from it.
			user = setUserParames(name, password);
			RequestBody body = LoginCons.getCons().getLoginRequestBody(context, user);
			return NetRequest.getRequest().post(context, loginUrl, body);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("普通登录的返回 ="+result);
			// The loading dialog and flag are cleared before the outcome is checked, so after any
			// failure the user can retry or leave.
			dismissLoadingDialog();
			isLogining = false;
			// Three outcomes: null shows server_exception, a false result code shows the server's
			// message, anything else is a success.
			if (result == null) {
				String serverException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, serverException);
			} else if(!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(context, msg);
			}else{
				user = user.setUserContent(user, result);
				rkUser = user.setRKUser(result);
				LogUtils.e("登录完毕回调的用户信息 =" + user);
				LogUtils.e("登录完毕返回的用户信息 ="+ rkUser);
				// Type 1 is checked first, so such an account never reaches phone binding.
				// Otherwise a phone flag other than 1 leads to binding unless the stored
				// "bind_cancle_time" equals today; for example phone 0 with that value equal to
				// getToday goes straight to handleLoginSuccess.
				if(user.getType()==1){
					showSelectDialog(user, rkUser);
				}else if(user.getPhone()!=1&&!CommonUtils.getToday().equals(CommonUtils.getSPString(context, "bind_cancle_time"))){
					showBindPhone(result);
				}else{
					handleLoginSuccess();
				}
			}
		};
	}

	/**
	 * The reminder formats guest_select_hint with the user name. "Later" reports to analytics and
	 * completes login; "bind now" passes the user as "bind_user" to BindActivity and finishes this
	 * screen without saving the user or calling the callback.
	 */
	private void showSelectDialog(final User user, final RKUser rkUser) {
		int viewId = ResUtils.getLayout("guest_select_dialog", context);
		final View view = LayoutInflater.from(context).inflate(viewId, null);
		int styleId = ResUtils.getStyle("MyDisclaimerDialogStyle", context);
		final Dialog selectDialog = new Dialog(this,styleId);
		selectDialog.setCancelable(false);
		selectDialog.setContentView(view,new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int tvReminderId = ResUtils.getId("tvReminderContent", context);
		TextView tvReminderContent = (TextView) view
				.findViewById(tvReminderId);
		String content = ResUtils.getString("guest_select_hint", context);
		content = String.format(content, user.getUserName());
		tvReminderContent.setText(content);
		int tvDoItLaterId = ResUtils.getId("tvDoItLater", context);
		view.findViewById(tvDoItLaterId).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BIConfig.getBiConfig().touristLoginCancelBind(context);
						selectDialog.dismiss();
						handleLoginSuccess();
					}
				});
		int tvBindImmediatelyId = ResUtils.getId("tvBindImmediately", context);
		view.findViewById(tvBindImmediatelyId)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectDialog.dismiss();
						Bundle extras = new Bundle();
						extras.putParcelable("bind_user", user);
						CommonUtils.openActivity(context, BindActivity.class, extras);
						BIConfig.getBiConfig().touristLoginBindPhone(context);
						finish();

					}
				});
		selectDialog.show();
	}

	/**
	 * Marks the login, saves the user and reports success like handleLoginSuccess, but passes the
	 * raw reply to PhoneNumBindActivity and neither calls the login callback nor finishes any
	 * activity.
	 */
	private void showBindPhone(String response) {
		Config.isLogin = true;
		DBManager.getManager(context).saveUser(user, context);
		BIConfig.getBiConfig().loginSuccess(context, user.getUid());
		Bundle extras = new Bundle();
		extras.putString("response", response);
		extras.putBoolean("need_bind", NEED_BIND_PWD);
		CommonUtils.openActivity(context, PhoneNumBindActivity.class, extras);
	}

	/**
	 * Order: login flag, save, callback with rkUser, analytics, then the stack manager's
	 * finishAllActivity, which runs last.
	 */
	private void handleLoginSuccess() {
		Config.isLogin = true;
		DBManager.getManager(context).saveUser(user, context);
		loginCallback.onSuccess(rkUser);
		BIConfig.getBiConfig().loginSuccess(context, user.getUid());
		ActivityStackManager.getAppManager().finishAllActivity();
	}

	/**
	 * The sign is computed only after name and password are set, since getLoginSign receives this
	 * user.
	 */
	private User setUserParames(String userName, String password) {
		User user = new User();
		user.setUserName(userName);
		user.setPassword(password);
		user.setSign(LoginCons.getCons().getLoginSign(this, user));
		return user;
	}
	
	/**
	 * Opens password recovery, reports it and closes this screen.
	 */
	OnClickListener forgetPwdClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPwdMethodActivity.class);
			BIConfig.getBiConfig().forgetPassword(context);
			finish();
		}
	};

	/**
	 * Opens registration, reports it and closes this screen.
	 */
	OnClickListener quickRegisterClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, RegisterActivity.class);
			BIConfig.getBiConfig().openRegistAct(context);
			finish();
		}
	};
		/**
		 * Same path as onBackPressed: this screen is finished only when no request is running.
		 */
		private OnClickListener backClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLogin();
				if (!isLogining)
					finish();
			}
		};
	
	/**
	 * Resolves every view id by name through ResUtils and wires the click listeners.
	 */
	private void initViews() {
		int etLoginUserNameId = ResUtils.getId("etLoginUserName", context);
		etUserName = (EditText)  findViewById(etLoginUserNameId);
		int etLoginPwdId = ResUtils.getId("etLoginPwd", context);
		etPwd =  (EditText) findViewById(etLoginPwdId);
		int btnSpinnerId = ResUtils.getId("btnSpinner", context);
		btnSpinner = (ImageView)  findViewById(btnSpinnerId);
		btnSpinner.setOnClickListener(spinnerClick);
		int llUserListId = ResUtils.getId("llUserList", context);
		llUserList = (LinearLayout) findViewById(llUserListId);
		int tvUsernameErrorId = ResUtils.getId("tvUsernameError", context);
		tvUserNameError =  (TextView) findViewById(tvUsernameErrorId);
		int tvPwdErrorId = ResUtils.getId("tvPwdError", context);
		tvPwdError = (TextView) findViewById(tvPwdErrorId);
		int btnLoginId = ResUtils.getId("btnLogin", context);
		findViewById(btnLoginId).setOnClickListener(loginClick);
		int btnQuickRegisterId = ResUtils.getId("btnQuickRegister", context);
		findViewById(btnQuickRegisterId).setOnClickListener(quickRegisterClick);
		int btnForgotPwdId = ResUtils.getId("btnForgotPwd", context);
		findViewById(btnForgotPwdId).setOnClickListener(forgetPwdClick);
		int backId = ResUtils.getId("ivLoginBack", context);
		findViewById(backId).setOnClickListener(backClick);
	}
	
	@Override
	public void onBackPressed() {
		cancelLogin();
		if (!isLogining)
			super.onBackPressed();
	}
	
	/**
	 * While a request runs it only shows a toast; otherwise it reports the cancel and opens
	 * BasicActivity before the caller finishes this screen.
	 */
	private void cancelLogin() {
		if(isLogining){
			String loginning = ResUtils.getString("loginning", context);
			CommonUtils.showToast(context, loginning);
		}else{
			BIConfig.getBiConfig().clickCancelLogin(context);
			CommonUtils.openActivity(context, BasicActivity.class);
		}
	}
	
	/**
	 * Paired with onPause so the analytics agent sees each resume and pause of this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
}
