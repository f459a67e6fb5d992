/*
 * Shows the username and password retrieval screen: onCreateView looks up the layout
 * fragment_user_name_retrieve by name through ResUtils and inflates it, with no further wiring.
 */
package com.valtaren.libs.platform.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtaren.libs.utils.ResUtils;

public class UserNamePwdRetrieveFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = ResUtils.getLayout("fragment_user_name_retrieve", getActivity());
		View view = inflater.inflate(layoutId, container, false);
		return view;
	}
}
