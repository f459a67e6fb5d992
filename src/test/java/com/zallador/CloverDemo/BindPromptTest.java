/*
 * Drives the phone-bind prompt that a new user-name account reaches after logging in, through each
 * way out of it: postponing, binding a phone with a new password, a bind request that gets no
 * usable answer, and the back key. Each test reaches the prompt through promptAfterLogin, which
 * registers the name, logs in on the account screen and waits for PhoneNumBindActivity to start.
 * The checks then read Unity's login message, the analytics log, toasts and the queue of started
 * activities. Two tests clear the log and log in again, so the second login check can only pass on
 * messages from that second login.
 */
package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.PhoneNumBindActivity;
import com.valtaren.libs.utils.ResUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The bind prompt that an account without a phone meets after its login. */
public class BindPromptTest extends GameTestBase {

	@Test
	public void laterLogsInAndTheNextLoginThatDayGoesStraightThrough() {
		MainActivity game = startGame();
		String name = newName();
		PhoneNumBindActivity bind = promptAfterLogin(game, name);
		assertEquals(name, text(bind, "tvUserName"));
		click(bind, "btnDoItLater");
		AccountScreensTest.assertUnityLogin();
		// The analytics event must name the uid of the user now logged in, with "{" or a space
		// before it and "," or "}" after it, so a uid that is only a prefix of another does not
		// match.
		String uid = Config.getConfig().getCurrentLoginUser().getUid();
		assertTrue(logs("Analytics").stream().anyMatch(m -> m.startsWith("onEvent VALTAREN_SDK_LOGIN_SUCCESS ")
				&& m.matches(".*[{ ]uid=" + uid + "[,}].*")));

		// From here on the log holds only what the second login produces.
		ShadowLog.clear();
		login(openAccountLogin(game), name, "secret1");
		AccountScreensTest.assertUnityLogin();
		// No activity queued after the second login means the bind prompt was not opened again for
		// this account.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void bindingAPhoneWithANewPasswordLogsInAndThatPhoneLogsInLater() {
		MainActivity game = startGame();
		PhoneNumBindActivity bind = promptAfterLogin(game, newName());
		String phone = newPhone();
		type(bind, "etPhoneNum", phone);
		click(bind, "btnSendVerifyCode");
		// Waiting for the success toast means the send-code request has finished, so the code line
		// is already in the server's output when codeFor reads it.
		awaitToast(ResUtils.getString("send_verify_code_success", bind));
		type(bind, "etVerifyCode", codeFor(phone));
		type(bind, "etBindPwd", "phonepw1");
		click(bind, "btnBindImmediately");
		awaitToast(ResUtils.getString("bind_success", bind));
		AccountScreensTest.assertUnityLogin();

		ShadowLog.clear();
		// Logging in with the bound phone and the password set during the bind shows that the bind
		// stored both.
		login(openAccountLogin(game), phone, "phonepw1");
		AccountScreensTest.assertUnityLogin();
	}

	@Test
	public void aBindThatGetsNoAnswerFreesTheScreenToTryAgain() {
		MainActivity game = startGame();
		PhoneNumBindActivity bind = promptAfterLogin(game, newName());
		type(bind, "etPhoneNum", newPhone());
		// No code was sent for this phone; the test relies on the bind request failing at the
		// network step.
		type(bind, "etVerifyCode", "123456");
		type(bind, "etBindPwd", "phonepw1");
		// URL_BIND_PHONENUM is a static field, and appending "/gone" points the bind at a path
		// that gives no usable answer, which the screen reports with the server_exception toast.
		URLCons.URL_BIND_PHONENUM += "/gone";
		click(bind, "btnBindImmediately");
		awaitToast(ResUtils.getString("server_exception", bind));
		// After the failure the progress dialog must be closed and the bind button clickable
		// again, so the user can retry.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(view(bind, "btnBindImmediately").isClickable());
	}

	@Test
	public void backLogsIn() {
		MainActivity game = startGame();
		// Back on the prompt counts as declining, and the login still completes to Unity.
		promptAfterLogin(game, newName()).onBackPressed();
		AccountScreensTest.assertUnityLogin();
	}

	/** A new user-name account's login, up to the bind prompt. */
	static PhoneNumBindActivity promptAfterLogin(MainActivity game, String name) {
		registerByName(name, "secret1");
		login(openAccountLogin(game), name, "secret1");
		// awaitNext polls because the prompt opens only after the login request has answered.
		return awaitNext(PhoneNumBindActivity.class);
	}
}
