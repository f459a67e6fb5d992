/*
 * Binds a caller-owned list of saved User accounts to dropdown rows, inflating the row layout by
 * resource name and reusing recycled views. Each row's delete button hands its User to the
 * ManageUsersInterface set through setOnDeleteListener. The adapter itself removes nothing, so the
 * caller updates the list and refreshes it.
 */
package com.valtaren.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtaren.libs.entity.User;
import com.valtaren.libs.utils.ResUtils;

import java.util.List;

/**
 * 登录页下拉的已保存账号列表，每行一个账号名和删除按钮
 */
public class UserListAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	private ManageUsersInterface listener;

	/**
	 * 点击删除时回调
	 */
	public interface ManageUsersInterface {
		void delete(User user);
	}

	public UserListAdapter(Context context, List<User> users) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.users = users;
	}

	public void setOnDeleteListener(ManageUsersInterface listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int layoutId = ResUtils.getLayout("user_list_item", context);
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		final User user = users.get(position);
		TextView tvUserName = (TextView) convertView.findViewById(ResUtils.getId("tvUserName", context));
		tvUserName.setText(user.getUserName());
		TextView tvDelete = (TextView) convertView.findViewById(ResUtils.getId("tvDelete", context));
		// A fresh listener is attached on every bind, so a recycled row deletes the user it now
		// shows, not the one it held before.
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.delete(user);
			}
		});
		return convertView;
	}
}
