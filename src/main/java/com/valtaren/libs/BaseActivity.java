/*
 * Base for SDK screens. Each instance registers with ActivityStackManager in onCreate and
 * unregisters in onDestroy, so finishAllActivity can close every open SDK screen at once. It also
 * owns one loading dialog that is built lazily and reused.
 */
package com.valtaren.libs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.ResUtils;

/**
 * SDK 界面的基类：加载框，以及在 ActivityStackManager 中登记自己
 */
public class BaseActivity extends FragmentActivity {

	protected ImageView btnBack;

	private ProgressDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getAppManager().addActivity(this);
	}

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		// Created on first use and reused afterwards, so repeated calls show the same dialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(ResUtils.getString("loading", this));
		}
		loadingDialog.show();
	}

	/**
	 * 关闭加载框，没有显示时什么也不做
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before unregistering and before super.onDestroy, so the dialog does not
		// outlive its window.
		dismissLoadingDialog();
		ActivityStackManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
