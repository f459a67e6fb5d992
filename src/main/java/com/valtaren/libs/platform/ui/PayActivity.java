/*
 * Shows the pending purchase (account name, product name, price) and lets the user open one of two
 * payment screens, handing over the PayInfo from the "PAY_INFO" extra under a key named for that
 * method. Leaving by the back button or back icon asks for confirmation; confirming calls the pay
 * callback's onCancel, reports to analytics and finishes. This screen stays open under the payment
 * screen and closes on a "closePayAct" broadcast, whose receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.valtaren.libs.platform.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKPayCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.ResUtils;

public class PayActivity extends BaseActivity {

	/**
	 * Extras keys under which payInfo is passed; the opened payment activity has to read the same
	 * key.
	 */
	public static final String ALIPAY = "alipay";
	public static final String MO9PAY = "mo9pay";

	RkPayInfo payInfo;
	RKPayCallback payCallback;
	User user;

	/**
	 * initDatas must run before initViews, since the views read user and payInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = ResUtils.getLayout("activity_pay", PayActivity.this);
		setContentView(layoutId);
		initDatas();
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closePayAct");
		registerReceiver(closePayActReceiver, intentFilter);
	}

	private void initViews() {
		int backId = ResUtils.getId("btnBack", PayActivity.this);
		findViewById(backId).setOnClickListener(backClick);
		int mo9payId = ResUtils.getId("btnMo9Pay", PayActivity.this);
		findViewById(mo9payId).setOnClickListener(mo9PayClick);
		int alipayId = ResUtils.getId("btnAliPay", PayActivity.this);
		findViewById(alipayId).setOnClickListener(alipayClick);
		int accountId = ResUtils.getId("tvAccount", PayActivity.this);
		((TextView)findViewById(accountId)).setText(user.getUserName());
		int productNameId = ResUtils.getId("tvProductName", PayActivity.this);
		((TextView)findViewById(productNameId)).setText(payInfo.getProName());
		int priceId = ResUtils.getId("tvPrice", PayActivity.this);
		((TextView)findViewById(priceId)).setText(payInfo.getPrice());
	}

	/**
	 * payInfo stays null when the launch intent has no extras; the user and the pay callback come
	 * from Config.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			payInfo = intent.getExtras().getParcelable("PAY_INFO");
		}
		user = Config.getConfig().getCurrentLoginUser();
		payCallback = Config.rkPayCallback;
	}

	private OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelClick();
		}
	};

	/**
	 * super is not called, so back never closes the screen directly; it always goes through the
	 * confirm dialog.
	 */
	@Override
	public void onBackPressed() {
		cancelClick();
	}

	/**
	 * The negative button has no listener, so it only closes the dialog and the user stays on this
	 * screen.
	 */
	private void cancelClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String cancel_pay_msg = ResUtils.getString("cancel_pay_msg", PayActivity.this);
		builder.setTitle(cancel_pay_msg);
		String confirm = ResUtils.getString("confirm", PayActivity.this);
		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				payCallback.onCancel();
				BIConfig.getBiConfig().cancelPay(PayActivity.this);
				finish();
			}
		});
		String cancel = ResUtils.getString("cancel", PayActivity.this);
		builder.setNegativeButton(cancel, null);
		builder.create().show();
	}

	private OnClickListener alipayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			extras.putParcelable(ALIPAY, payInfo);
			CommonUtils.openActivity(PayActivity.this, AliPayActivity.class, extras);
			BIConfig.getBiConfig().aliPay(PayActivity.this);
		}
	};

	private OnClickListener mo9PayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras = new Bundle();
			extras.putParcelable(MO9PAY, payInfo);
			CommonUtils.openActivity(PayActivity.this, Mo9PayActivity.class, extras);
			BIConfig.getBiConfig().mo9Pay(PayActivity.this);
		}
	};

	/**
	 * Matches the "closePayAct" action registered in onCreate and finishes this screen.
	 */
	private BroadcastReceiver closePayActReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("closePayAct")) {
				finish();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * The receiver is unregistered before super.onDestroy, pairing the registerReceiver call in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(closePayActReceiver);
		super.onDestroy();
	}
	
}
