package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.platform.ui.PhoneNumBindActivity;
import com.valtaren.libs.utils.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The bind prompt that an account without a phone meets after its login. */
public class BindPromptTest extends GameTestBase {

	@Test
	public void laterLogsInAndTheNextLoginThatDayGoesStraightThrough() {
		MainActivity game = startGame();
		String name = newName();
		registerByName(name, "secret1");
		login(openAccountLogin(game), name, "secret1");
		PhoneNumBindActivity bind = awaitNext(PhoneNumBindActivity.class);
		assertEquals(name, text(bind, "tvUserName"));
		click(bind, "btnDoItLater");
		AccountScreensTest.assertUnityLogin();
		String uid = Config.getConfig().getCurrentLoginUser().getUid();
		assertTrue(logs("Analytics").stream().anyMatch(m -> m.startsWith("onEvent VALTAREN_SDK_LOGIN_SUCCESS ")
				&& m.matches(".*[{ ]uid=" + uid + "[,}].*")));

		ShadowLog.clear();
		login(openAccountLogin(game), name, "secret1");
		AccountScreensTest.assertUnityLogin();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void bindingAPhoneWithANewPasswordLogsInAndThatPhoneLogsInLater() {
		MainActivity game = startGame();
		String name = newName();
		registerByName(name, "secret1");
		login(openAccountLogin(game), name, "secret1");
		PhoneNumBindActivity bind = awaitNext(PhoneNumBindActivity.class);
		String phone = newPhone();
		type(bind, "etPhoneNum", phone);
		click(bind, "btnSendVerifyCode");
		awaitToast(ResUtils.getString("send_verify_code_success", bind));
		type(bind, "etVerifyCode", codeFor(phone));
		type(bind, "etBindPwd", "phonepw1");
		click(bind, "btnBindImmediately");
		awaitToast(ResUtils.getString("bind_success", bind));
		AccountScreensTest.assertUnityLogin();

		ShadowLog.clear();
		login(openAccountLogin(game), phone, "phonepw1");
		AccountScreensTest.assertUnityLogin();
	}

	@Test
	public void backLogsIn() {
		MainActivity game = startGame();
		String name = newName();
		registerByName(name, "secret1");
		login(openAccountLogin(game), name, "secret1");
		awaitNext(PhoneNumBindActivity.class).onBackPressed();
		AccountScreensTest.assertUnityLogin();
	}
}
