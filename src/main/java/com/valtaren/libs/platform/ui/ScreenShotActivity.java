/*
 * Shows a reminder containing the user name from the launching Intent. On confirm, it captures the
 * whole window as a bitmap, saves it to the device gallery through MediaStore, and closes.
 */
package com.valtaren.libs.platform.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.utils.ResUtils;

public class ScreenShotActivity extends BaseActivity {

	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int layoutId = ResUtils.getLayout("guest_screen_shot_dialog", context);
		setContentView(layoutId);

		String name = getIntent().getStringExtra("userName");

		int rootId = ResUtils.getId("rootId", context);
		final RelativeLayout rlRoot = (RelativeLayout) findViewById(rootId);

		int tvReminderId = ResUtils.getId("tvReminderContent", context);
		TextView tvReminderContent = (TextView) findViewById(tvReminderId);
		String content = ResUtils.getString("reminder_content", context);
		// The userName extra fills the placeholder in the reminder_content format string.
		content = String.format(content, name);
		tvReminderContent.setText(content);

		int tvConfirmId = ResUtils.getId("tvConfirm", context);
		TextView tvConfirm = (TextView) findViewById(tvConfirmId);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getRootView climbs to the window's top view, so the capture covers the whole
				// dialog and not only rlRoot.
				View rootView = rlRoot.getRootView();
				rootView.setDrawingCacheEnabled(true); // 开启缓冲
				rootView.buildDrawingCache();

				// If getDrawingCache returns null, nothing is saved, but the screen still closes.
				Bitmap bitmap = rootView.getDrawingCache();
				if (bitmap != null) {
					// The image is stored with the fixed title "name" and description
					// "description".
					MediaStore.Images.Media.insertImage(getContentResolver(),
							bitmap, "name", "description");// 保存到相册中
				}
				ScreenShotActivity.this.finish();
			}
		});
	}
}
