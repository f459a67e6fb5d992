/*
 * Base for SDK fragments. It gives one loading dialog, bound to the host activity, that is created
 * lazily and reused across show calls; dismissing it when not shown is harmless.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.valtaren.libs.utils.ResUtils;

/**
 * SDK 界面中 Fragment 的基类：加载框
 */
public class BaseFragment extends Fragment {

	private ProgressDialog loadingDialog = null;

	/**
	 * 显示加载框
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			// Must be called while the fragment is attached, since the dialog is built on
			// getActivity().
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setMessage(ResUtils.getString("loading", getActivity()));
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
}
