/*
 * Offers a choice between account login and guest login, and completes guest login. The account
 * button opens LoginActivity. The guest button reuses a tourist account from DBManager when one is
 * found, passing its name and password to LoginActivity; otherwise GuestLogin posts a tourist
 * request off the main thread. A successful response is parsed into a User with its password run
 * through RSA.decodeByPublic, and the User is saved. A dialog that cannot be cancelled then shows
 * the user name and saves a screenshot of itself to the gallery. Only after that confirm is the
 * RKUser passed to Config.loginCallback. Back reports a cancel to the same callback.
 */
package com.valtaren.libs.platform.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.TouristCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class BasicActivity extends BaseActivity {

	/**
	 * This activity itself, set in onCreate; the listeners, the task and the dialog all use it.
	 */
	Context context;
	private RKLoginCallback loginCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("activity_basic", this);
		setContentView(layoutId);
		setLoginCallback();
		initViews();
	}

	private void setLoginCallback() {
		loginCallback = Config.loginCallback;
	}

	private void initViews() {
		int btnloginId = ResUtils.getId("btnValtarenLogin", context);
		findViewById(btnloginId).setOnClickListener(valtarenLoginClick);

		int btnGuestLoginId = ResUtils.getId("btnGuestLogin", context);
		findViewById(btnGuestLoginId).setOnClickListener(guestLoginClick);
	}

	/**
	 * 热酷登录
	 */
	private View.OnClickListener valtarenLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, LoginActivity.class);
			BIConfig.getBiConfig().clickAccountLogin(context);
			finish();
		}
	};

	boolean clickable = false;
	/**
	 * Shared by the guest click, handleLoginSuccess and the dialog text, which reads its name.
	 */
	User user;

	/**
	 * 游客登录
	 */
	private View.OnClickListener guestLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BIConfig.getBiConfig().clickGuestLogin(context);
			// A stored tourist goes to LoginActivity with its credentials in a bundle; null means
			// a new tourist must be requested from the server.
			user = DBManager.getManager(context).isTouristExist(context);
			LogUtils.e("" + user);
			if (user != null) {
				Bundle bundle = new Bundle();
				bundle.putString("userName", user.getUserName());
				bundle.putString("password", user.getPassword());
				CommonUtils.openActivity(context, LoginActivity.class, bundle);
				finish();
			} else {
				// A fresh task is built per click, since one AsyncTask instance can only be
				// executed once.
				new GuestLogin().execute(URLCons.URL_GUEST_LOGIN);
			}
		}
	};

	class GuestLogin extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			RequestBody formEncoding = TouristCons.getCons()
					.getTouristLoginRequestBody(context);
			return NetRequest.getRequest().post(context, url,
					formEncoding);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("游客登录返回 =" + result);
			// The loading dialog is dismissed before branching, so it closes on every outcome.
			dismissLoadingDialog();
			// A null result is shown as a server exception; a non-null one failing JsonUtils.getRC
			// shows the server's own message.
			if (result != null) {
				if (JsonUtils.getRC(result)) {
					handleLoginSuccess(result);
				} else {
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(context, msg);
				}
			} else {
				String serverException = ResUtils.getString("server_exception",
						context);
				CommonUtils.showToast(context, serverException);
			}
		}
	}

	private void handleLoginSuccess(String result) {
		// The global login flag is set before the response is parsed and stored.
		Config.isLogin = true;

		JsonUtils.Content content = JsonUtils.getContent(result);
		user = new User();
		user.setUserName(content.userName);
		user.setUserContent(user, result);
		user.setPassword(RSA.decodeByPublic(content.password));

		DBManager manager = DBManager.getManager(context);
		manager.saveUser(user, context);

		// Only uid, token and user name reach the callback; the password stays in the database
		// record.
		RKUser rkUser = new RKUser();
		rkUser.setUid(user.getUid());
		rkUser.setToken(user.getToken());
		rkUser.setUserName(user.getUserName());

		// The login callback is deferred until the user confirms this dialog.
		showScreenShotDialog(rkUser);
	}

	/**
	 * 显示用户截屏的提示。
	 */
	private void showScreenShotDialog(final RKUser rkUser) {
		int layoutRes = ResUtils.getLayout("guest_screen_shot_dialog",context);
		View layout = LayoutInflater.from(context).inflate(layoutRes, null);
	
		int styleRes = ResUtils.getStyle("MyDisclaimerDialogStyle", context);
		final Dialog screenShotDialog = new Dialog(this, styleRes);
		// Not cancellable, so confirming is the only way out, and that is the path that calls the
		// callback.
		screenShotDialog.setCancelable(false);
		screenShotDialog.setContentView(layout,new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));

		int tvReminderContentId = ResUtils.getId("tvReminderContent", context);
		TextView tvReminderContent = (TextView) layout.findViewById(tvReminderContentId);
		String reminderContent = ResUtils.getString("reminder_content", context);
		// The resource text is a format string whose placeholder receives the user name, e.g. "%s"
		// becomes the new tourist's name.
		reminderContent = String.format(reminderContent, user.getUserName());
		tvReminderContent.setText(reminderContent);

		int tvConfirmId = ResUtils.getId("tvConfirm", context);
		View tvConfirm = layout.findViewById(tvConfirmId);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//游客登陆成功
				BIConfig.getBiConfig().touristLoginSuccess(context);
				// Both branches end in afterShot, so login completes even when the image cannot be
				// saved.
				if (CommonUtils.isSDCardMount()) {
					View rootView = v.getRootView();
					rootView.setDrawingCacheEnabled(true);
					rootView.buildDrawingCache();
					Bitmap bitmap = rootView.getDrawingCache();
					if (bitmap != null) {
						try {
							MediaStore.Images.Media.insertImage(
									getContentResolver(), bitmap, "name","description");
						} catch (IllegalStateException e) {
							CommonUtils.showToast(context,"未找到相册路径，图片保存失败");
						}
					}
					afterShot(rkUser, screenShotDialog);
				} else {
					CommonUtils.showToast(context,"没有内存卡，图片保存失败");
					afterShot(rkUser, screenShotDialog);
				}
			}

			private void afterShot(final RKUser rkUser, final Dialog screenShotDialog) {
				// Order is callback, then dismiss, then finish, so the caller hears of the login
				// before the screen goes away.
				loginCallback.onSuccess(rkUser);
				screenShotDialog.dismiss();
				finish();
			}
		});
		screenShotDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The cancel is reported before super.onBackPressed finishes the activity.
		loginCallback.onCancel();
		super.onBackPressed();
	}

}
