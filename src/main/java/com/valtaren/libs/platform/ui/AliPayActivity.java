/*
 * Shows a web payment page in a WebView and turns the page's own navigation into a payment result.
 * onCreate reads the order from the launching Intent, alipayWebView builds the pay URL from the
 * order fields plus a paytype parameter, and the WebViewClient watches each URL the page tries to
 * open. A payment callback URL reports success or failure to the pay callback taken from Config,
 * shows a toast, broadcasts "closePayAct" and finishes. A URL carrying rc=1111 instead shows the
 * "accountonother" message, opens LoginActivity and clears stored app info. Overriding payType
 * changes both the extra key and the paytype value sent.
 */
package com.valtaren.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKPayCallback;
import com.valtaren.libs.config.BIConfig;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.pay.RkAliPayInfo;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.pay.RkTransPayInfo;
import com.valtaren.libs.utils.LogUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.ToastUtils;

@SuppressLint("SetJavaScriptEnabled")
public class AliPayActivity extends BaseActivity {

	/**
	 * Stays null when the Intent or its extras are missing, and alipayWebView dereferences it at
	 * once, so the launcher must supply this extra.
	 */
	RkPayInfo payInfo;
	private WebView wv;

	private View pay_view;
	private RKPayCallback payCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
		pay_view = alipayWebView();
		setContentView(pay_view);
		// Captured once at creation, so a later change to Config.rkPayCallback does not reach this
		// screen.
		payCallback = Config.rkPayCallback;
	}

	private void initDatas() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null) {
				// The extra key is payType() itself, so a subclass that overrides it must be
				// launched with its order under that same key.
				payInfo = intent.getExtras().getParcelable(
						payType());
			}
		}
	}

	/**
	 * 支付方式: 订单信息的 extra 名, 也告诉服务器选了哪种支付
	 */
	protected String payType() {
		return PayActivity.ALIPAY;
	}

	private View alipayWebView() {

		RkAliPayInfo alipay = new RkAliPayInfo();
		RkTransPayInfo.TransAlipay(payInfo, alipay, this);
		// The anonymous subclass makes Back step through page history first; with no history left,
		// the key goes to the default handling.
		wv = new WebView(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean result;
				// 监听到返回键，webview后退
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& wv.canGoBack()) {
					wv.goBack();
					result = true;
				} else {
					result = super.onKeyDown(keyCode, event);
				}
				return result;
			}
		};

		String price = payInfo.getPrice();
		String proName = payInfo.getProName();
		String proId = payInfo.getProId();
		String cpOrderid = payInfo.getCpOrderId();
		String prodes = payInfo.getProDes();
		String cpext = payInfo.getCpExt();
		// Appending "&paytype=" assumes the URL from Config.getPayUrl already carries a query
		// string.
		String payUrl = Config.getPayUrl(proName, proId,
				price, cpOrderid, prodes,
				cpext, this) + "&paytype=" + payType();

		LogUtils.e("支付宝=" + payUrl);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// With no cache, every load fetches the order page fresh from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.loadUrl(payUrl);

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtils.e("onPageFinished = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.e("errorCode = " + errorCode);
				LogUtils.e("description = " + description);
				LogUtils.e("failingUrl = " + failingUrl);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("shouldOverrideUrlLoading = " + url);
				// Any callback URL without "result=success" counts as failure, for example
				// ".../wappay/call_back?result=fail" leads to onFail("-1").
				if (url.contains("wappay/call_back")) {
					if (url.contains("result=success")) {
						BIConfig.getBiConfig().paySuccess(AliPayActivity.this);
						payCallback.onSuccess("0");
						ToastUtils.showToast(
								ResUtils.getString("paysuccessed",
										AliPayActivity.this), AliPayActivity.this,
								2000);
					} else {
						payCallback.onFail("-1");

						ToastUtils.showToast(
								ResUtils.getString("pagepayfailed",
										AliPayActivity.this), AliPayActivity.this,
								2000);
					}

					// The broadcast lets other screens listening for "closePayAct" close along
					// with this one.
					sendBroadcast(new Intent("closePayAct"));
					finish();
				}else if (url.contains("rc=1111")) {//异地登录

					ToastUtils.showToastCenter(
							AliPayActivity.this,
							ResUtils.getString("accountonother",
									AliPayActivity.this));

					Intent intent = new Intent(AliPayActivity.this,
							LoginActivity.class);
					startActivity(intent);

					// 设置token失效
					Config.clearAppInfo();
					sendBroadcast(new Intent("closePayAct"));
					finish();
				
				}

				// Both branches still return the default answer, so the WebView goes on handling
				// the URL while the activity finishes.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		return wv;
	}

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

}
