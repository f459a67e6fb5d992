/*
 * Runs purchases from MainActivity.OnRkPay through the SDK's pay screen and its web pay pages,
 * checking what Unity and the TalkingData log get on success, failure, cancel, a login made
 * elsewhere, and refused or broken order requests. Each test first logs in a newly registered
 * phone account through loggedInGame, which keeps the phone in a field for later checks. Page
 * outcomes come from followPageLink, which fetches the HTML the WebView was pointed at and hands
 * one of its links to the screen's WebViewClient, as a tap on that link would.
 */
package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.valtaren.factory.ExtraData;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.LoginCons;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.AliPayActivity;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.platform.ui.Mo9PayActivity;
import com.valtaren.libs.platform.ui.PayActivity;
import com.valtaren.net.NetConstants;
import com.valtaren.tsdk.entity.LoginUserInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** From Unity's OnRkPay to the pay page and back. */
public class PayTest extends GameTestBase {

	/**
	 * Set by loggedInGame; the pay screen must show it as the account.
	 */
	String phone;

	/** A game whose player logged in with a phone account. */
	MainActivity loggedInGame() {
		MainActivity game = startGame();
		phone = registerByPhone("secret1");
		login(openAccountLogin(game), phone, "secret1");
		AccountScreensTest.assertUnityLogin();
		return game;
	}

	static void pay(MainActivity game) {
		// Of these values, the product id "gem60", the product name "Gems" and the price 6.0f are
		// the ones the pay screen, the pay page and the TalkingData line are checked against.
		game.OnRkPay("r1", "Hero", "10", "500", "2", "Guild", "S1", "60 gems", 1, "gem60", "Gems", 6.0f, "s1", "ext");
	}

	@Test
	public void theOrderOpensThePayScreenAndAlipaySuccessReachesUnityAndTalkingData() throws Exception {
		MainActivity game = loggedInGame();
		pay(game);
		// awaitNext polls because the pay screen opens only after the order request has answered.
		PayActivity payScreen = awaitNext(PayActivity.class);
		assertEquals(phone, text(payScreen, "tvAccount"));
		assertEquals("Gems", text(payScreen, "tvProductName"));
		assertEquals("6.0", text(payScreen, "tvPrice"));
		click(payScreen, "btnAliPay");
		AliPayActivity page = next(AliPayActivity.class);
		assertTrue(webView(page).getUrl().contains("proId=gem60"));
		followPageLink(page, "result=success");
		assertUnity("OnRKPaySuccCallback", "success");
		// TalkingData must log the logged-in uid, the order id kept in game.OrderId and the price
		// 6.0 as amount 6.
		assertTrue(logs("TalkingData").contains("onPay uid=" + Config.getConfig().getCurrentLoginUser().getUid()
				+ " orderId=" + game.OrderId + " amount=6 currency=CNY payType=alipay"));
		// A successful payment must also close the pay screen.
		assertTrue(payScreen.isFinishing());
	}

	@Test
	public void theFailLinkReachesUnityAsFailed() throws Exception {
		MainActivity game = loggedInGame();
		pay(game);
		click(awaitNext(PayActivity.class), "btnAliPay");
		followPageLink(next(AliPayActivity.class), "result=fail");
		assertUnity("OnRKPayFailedCallback", "fail");
	}

	@Test
	public void backOnThePayScreenThenConfirmCancels() {
		MainActivity game = loggedInGame();
		pay(game);
		click(awaitNext(PayActivity.class), "btnBack");
		// Back on the pay screen asks for confirmation, and only confirming sends the cancel
		// callback.
		EntryTest.confirmLatestDialog();
		assertUnity("OnRKPayCancelCallback", "支付取消");
	}

	@Test
	public void mo9PaysThroughItsOwnPage() throws Exception {
		MainActivity game = loggedInGame();
		pay(game);
		click(awaitNext(PayActivity.class), "btnMo9Pay");
		Mo9PayActivity mo9 = next(Mo9PayActivity.class);
		assertTrue(webView(mo9).getUrl().contains("paytype=mo9pay"));
		followPageLink(mo9, "result=success");
		assertUnity("OnRKPaySuccCallback", "success");
	}

	@Test
	public void aPayPageForAnAccountLoggedInElsewhereSendsTheUserBackToLogin() throws Exception {
		MainActivity game = loggedInGame();
		pay(game);
		PayActivity payScreen = awaitNext(PayActivity.class);
		click(payScreen, "btnAliPay");
		AliPayActivity page = next(AliPayActivity.class);
		User elsewhere = new User();
		elsewhere.setUserName(phone);
		elsewhere.setPassword("secret1");
		// Logging the same phone in again through the SDK's login request makes the page's rc=1111
		// link apply to this session: the user must land on LoginActivity, the pay screen must
		// close and Config.isLogin must be false.
		elsewhere.setSign(LoginCons.getCons().getLoginSign(game, elsewhere));
		NetRequest.getRequest().post(game, URLCons.URL_COMMON_LOGIN, LoginCons.getCons().getLoginRequestBody(game, elsewhere));
		followPageLink(page, "rc=1111");
		next(LoginActivity.class);
		assertTrue(payScreen.isFinishing());
		assertFalse(Config.isLogin);
	}

	@Test
	public void anOrderThatTheServerRefusesFailsInUnity() {
		MainActivity game = loggedInGame();
		LoginUserInfo unknown = new LoginUserInfo();
		// With uid "0" in the login info kept by ExtraData, the server refuses the order and Unity
		// must get the failure callback.
		unknown.setUid("0");
		ExtraData.getinstance().setLoginInfo(unknown);
		pay(game);
		assertUnity("OnRKPayFailedCallback", "fail");

		// An answer that is not JSON, then none at all.
		NetConstants.orderUrl = NetConstants.orderUrl.replace("/order", "/wappay/relogin");
		// The first round sees a non-JSON answer; after "/gone" is appended the second round
		// reaches a path with no usable answer.
		for (int i = 0; i < 2; i++) {
			// Clearing the log each round means the failure found must come from this round's
			// order.
			ShadowLog.clear();
			pay(game);
			assertUnity("OnRKPayFailedCallback", "fail");
			NetConstants.orderUrl += "/gone";
		}
	}

	static WebView webView(AliPayActivity page) {
		// The pay screen's WebView is taken as the first child of its content view.
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Reads the pay page that the screen loaded and taps its link that holds the given text. */
	static void followPageLink(AliPayActivity page, String part) throws Exception {
		WebView web = webView(page);
		String html;
		// Robolectric's WebView does not load pages, so the page is fetched again from its URL to
		// find the links.
		try (InputStream in = new URL(web.getUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Pattern.quote makes characters such as "=" in the part match literally; the first href
		// holding the part is taken.
		Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		assertTrue(html, link.find());
		// Passing the link to the client's shouldOverrideUrlLoading runs the screen's own handling
		// of that URL, and the idle then runs whatever that handling posts.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
