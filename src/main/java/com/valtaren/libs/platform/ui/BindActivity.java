/*
 * Hosts two binding forms in one container, flContenter: phone binding, shown first, and username
 * binding. Each tab button recolours both buttons green or gray and replaces the fragment in the
 * container. Implementing PhoneBindFragment.ChangeFragmentListener gives changeState, which
 * switches to the username tab through the same method as its button. Leaving by the back button
 * or the system Back key runs cancelOrBack. It hides the keyboard, then either cancels a payment
 * flow and closes every activity, or returns to LoginActivity.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.platform.ui.fragment.PhoneBindFragment;
import com.valtaren.libs.platform.ui.fragment.UsernameBindFragment;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

public class BindActivity extends BaseActivity implements PhoneBindFragment.ChangeFragmentListener {

	Context context;
	private TextView btnPhoneNumBind;
	private TextView btnUserNameBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("activity_bind", context);
		setContentView(layoutId);
		initViews();
	}

	private void initViews() {
		int btnBackId = ResUtils.getId("btnBack", context);
		View btnBack = findViewById(btnBackId);
		btnBack.setOnClickListener(backClick);

		int btnPhoneNumBindId = ResUtils.getId("btnPhoneNumBind", context);
		btnPhoneNumBind = (TextView) findViewById(btnPhoneNumBindId);
		btnPhoneNumBind.setOnClickListener(phoneNumBindClick);

		int btnUsernameBindId = ResUtils.getId("btnUsernameBind", context);
		btnUserNameBind = (TextView) findViewById(btnUsernameBindId);
		btnUserNameBind.setOnClickListener(usernameBindClick);

		// Both fragments are created once and reused; each tab switch swaps the same instances
		// into the container.
		userNameBindFragment = new UsernameBindFragment();
		phoneBindFragment = new PhoneBindFragment();

		int flContenterId = ResUtils.getId("flContenter", context);
		// commitAllowingStateLoss lets the swap go through even after state was saved, though such
		// a change may not survive a restore.
		getSupportFragmentManager().beginTransaction()
				.replace(flContenterId, phoneBindFragment)
				.commitAllowingStateLoss();
	}

	View.OnClickListener phoneNumBindClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ResUtils returns resource ids, which getResources().getColor turns into actual
			// colour values.
			int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
			int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
			btnPhoneNumBind.setTextColor(getResources().getColor(
					txtGreenColorId));
			btnUserNameBind.setTextColor(getResources().getColor(
					txtGrayColorId));
			int flContenterId = ResUtils.getId("flContenter", context);
			getSupportFragmentManager().beginTransaction()
					.replace(flContenterId, phoneBindFragment)
					.commitAllowingStateLoss();
		}
	};

	View.OnClickListener usernameBindClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeToUserBindFragment();
		}
	};

	private UsernameBindFragment userNameBindFragment;
	private PhoneBindFragment phoneBindFragment;

	public void changeToUserBindFragment() {
		int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
		int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
		btnUserNameBind.setTextColor(getResources().getColor(txtGreenColorId));
		btnPhoneNumBind.setTextColor(getResources().getColor(txtGrayColorId));
		int flContenterId = ResUtils.getId("flContenter", context);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(flContenterId, userNameBindFragment)
				.commitAllowingStateLoss();
	}

	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button finishes directly, while the system Back key relies on
			// super.onBackPressed.
			cancelOrBack();
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		cancelOrBack();
		super.onBackPressed();
	}

	private void cancelOrBack() {
		CommonUtils.hideSoftKeyboard(context);
		
		// With Config.BIND at 1, the pay callback gets onCancel, every stacked activity is
		// finished and the flag is reset to 0. Any other value opens LoginActivity and records the
		// cancelled phone binding.
		if(Config.BIND == 1){
			Config.rkPayCallback.onCancel();
			ActivityStackManager.getAppManager().finishAllActivity();
			Config.BIND = 0;
		}else{
			CommonUtils.openActivity(context, LoginActivity.class);
			BIConfig.getBiConfig().cancelBindPhone(context);
		}
		
	}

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

	/**
	 * 切换到用户名绑定
	 */
	@Override
	public void changeState() {
		changeToUserBindFragment();
	}

}
