/*
 * Hosts two password-recovery fragments, one by phone number and one by user name, in the
 * flContenter container. Two text tabs switch between them. Both fragments are created once in
 * initViews and reused; each tab click replaces the container's content and recolors the tabs,
 * making the active one green and the other gray. Leaving through the back button or system back
 * hides the keyboard and logs a cancel event. onResume and onPause forward to MobclickAgent.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.platform.ui.fragment.PhonePwdRetrieveFragment;
import com.valtaren.libs.platform.ui.fragment.UserNamePwdRetrieveFragment;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

public class RetrievePwdActivity extends BaseActivity {

	Context context;

	private TextView btnPhoneNumRetrieve;
	private TextView btnUsernameRetrieve;

	/**
	 * These are kept in fields so that tab switches reuse the same instance instead of building a
	 * new fragment on each click.
	 */
	private PhonePwdRetrieveFragment phoneNumRetrieveFragment;
	private UserNamePwdRetrieveFragment userNameRetrieveFragment ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		int viewId = ResUtils.getLayout("activity_retrieve", context);
		setContentView(viewId);

		initViews();
	}


	private void initViews() {

		int btnBackId = ResUtils.getId("btnBack", context);
		btnBack = (ImageView) findViewById(btnBackId);
		btnBack.setOnClickListener(backClick);

		int btnPhoneNumRetrieveId = ResUtils.getId("btnPhoneNumRetrieve",
				context);
		btnPhoneNumRetrieve = (TextView) findViewById(btnPhoneNumRetrieveId);
		btnPhoneNumRetrieve.setOnClickListener(phoneNumRetrieveClick);
		int btnUsernameRetrieveId = ResUtils.getId("btnUsernameRetrieve",
				context);
		btnUsernameRetrieve = (TextView) findViewById(btnUsernameRetrieveId);
		btnUsernameRetrieve.setOnClickListener(userNameRetrieveClick);

		// 用户名找回
		userNameRetrieveFragment = new UserNamePwdRetrieveFragment();
		// 手机找回
		phoneNumRetrieveFragment = new PhonePwdRetrieveFragment();
		int fragmentLayoutId = ResUtils.getId("flContenter", context);
		// The phone fragment is shown first; tab colors are not set here, so the initial colors
		// come from the layout.
		getSupportFragmentManager().beginTransaction()
				.replace(fragmentLayoutId, phoneNumRetrieveFragment)
				.commitAllowingStateLoss();

	}

	/**
	 * 手机号码找回
	 */
	View.OnClickListener phoneNumRetrieveClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// These are resource ids; getResources().getColor turns them into actual color values.
			int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
			int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);

			btnPhoneNumRetrieve.setTextColor(getResources().getColor(
					txtGreenColorId));
			btnUsernameRetrieve.setTextColor(getResources().getColor(
					txtGrayColorId));

			int fragmentLayoutId = ResUtils.getId("flContenter", context);
			// replace removes whatever fragment is in the container before adding this one; the
			// removed instance stays in its field for later reuse.
			getSupportFragmentManager().beginTransaction()
					.replace(fragmentLayoutId, phoneNumRetrieveFragment)
					.commitAllowingStateLoss();
		}
	};
	/**
	 * 用户名找回
	 */
	View.OnClickListener userNameRetrieveClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
			int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
			btnUsernameRetrieve.setTextColor(getResources().getColor(
					txtGreenColorId));
			btnPhoneNumRetrieve.setTextColor(getResources().getColor(
					txtGrayColorId));

			int fragmentLayoutId = ResUtils.getId("flContenter", context);
			getSupportFragmentManager().beginTransaction()
					.replace(fragmentLayoutId, userNameRetrieveFragment)
					.commitAllowingStateLoss();
		}
	};

	/**
	 * 返回上一层
	 */
	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Here backOrCancel starts no activity, so finish simply returns to whatever launched
			// this screen.
			RetrievePwdActivity.this.backOrCancel();
			RetrievePwdActivity.this.finish();
		}
	};

	@Override
	public void onBackPressed() {
		backOrCancel();
		super.onBackPressed();
	}

	private void backOrCancel() {
		CommonUtils.hideSoftKeyboard(context);
		BIConfig.getBiConfig().findPasswordCancelInputPhoneOrUserNameNum(
				context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent calls are paired with onPause below, following the activity's resume
		// and pause.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
