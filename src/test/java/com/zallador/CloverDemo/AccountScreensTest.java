/*
 * End-to-end Robolectric tests that drive the SDK's account screens by tapping views found by
 * resource name. They cover login with bad input, a wrong password and back presses, the
 * saved-account drop-down, guest login and binding, registering by phone or by user name, password
 * recovery and the screenshot reminder. The helpers such as startGame, type, click, next and the
 * await methods are inherited from GameTestBase. A login counts as successful once a
 * Platform.OnPlatformLogin( message arrives in unity().
 */
package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.BasicActivity;
import com.valtaren.libs.platform.ui.BindActivity;
import com.valtaren.libs.platform.ui.FindPwdByPhoneActivity;
import com.valtaren.libs.platform.ui.FindPwdByServiceActivity;
import com.valtaren.libs.platform.ui.FindPwdMethodActivity;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.platform.ui.PhoneNumBindActivity;
import com.valtaren.libs.platform.ui.RegisterActivity;
import com.valtaren.libs.platform.ui.RetrieveConfirmActivity;
import com.valtaren.libs.platform.ui.RetrievePwdActivity;
import com.valtaren.libs.platform.ui.ScreenShotActivity;
import com.valtaren.libs.platform.ui.SetupPwdActivity;
import com.valtaren.libs.utils.ResUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's screens, tried as a new user would against the stand-in server. */
public class AccountScreensTest extends GameTestBase {

	@Test
	public void badNameOrPasswordShowsTheRuleAndSendsNothing() {
		LoginActivity login = openAccountLogin(startGame());
		// ab is below the six-character user name minimum, and has space contains whitespace, so
		// both rules fail before any request.
		login(login, "ab", "has space");
		assertEquals(View.VISIBLE, view(login, "tvUsernameError").getVisibility());
		assertEquals(ResUtils.getString("user_name_rule", login), text(login, "tvUsernameError"));
		assertEquals(ResUtils.getString("password_rule", login), text(login, "tvPwdError"));
		// This test takes the absence of any SDK-tagged log starting with 登录的账号 to mean nothing
		// was sent.
		assertTrue(ShadowLog.getLogsForTag("ValtarenSDK").stream().noneMatch(l -> l.msg.startsWith("登录的账号")));
	}

	@Test
	public void backWhileTheLoginRunsWaitsForIt() {
		MainActivity game = startGame();
		String phone = registerByPhone("secret1");
		LoginActivity login = openAccountLogin(game);
		type(login, "etLoginUserName", phone);
		type(login, "etLoginPwd", "secret1");
		// performClick starts the login, and the two presses below come while it is still running.
		view(login, "btnLogin").performClick();
		login.onBackPressed();
		view(login, "ivLoginBack").performClick();
		// Both the system back and the back icon are refused during login, and each shows the
		// loginning toast.
		assertFalse(login.isFinishing());
		assertEquals(ResUtils.getString("loginning", login), ShadowToast.getTextOfLatestToast());
		// The login started before the presses still finishes.
		assertUnityLogin();
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		MainActivity game = startGame();
		String name = newName();
		registerByName(name, "secret1");
		login(openAccountLogin(game), name, "secret2");
		// The toast shows the server's msg for a bad password, not an SDK string.
		awaitToast("用户名或密码错误");
	}

	@Test
	public void savedAccountsDropDownAndOneCanBeDeleted() {
		MainActivity game = startGame();
		String phone = registerByPhone("secret1");
		// A successful login stores the account, so the next account login screen opens already
		// filled.
		login(openAccountLogin(game), phone, "secret1");
		assertUnityLogin();
		LoginActivity login = openAccountLogin(game);
		assertEquals(phone, text(login, "etLoginUserName"));
		click(login, "btnSpinner");
		// The drop-down opened by btnSpinner is the application's latest popup window.
		PopupWindow dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) dropDown.getContentView();
		// getView builds row 0 straight from the adapter, so its views can be clicked without
		// laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(phone, ((TextView) row.findViewById(ResUtils.getId("tvUserName", login))).getText().toString());
		row.findViewById(ResUtils.getId("tvDelete", login)).performClick();
		// Deleting needs a second confirmation in a dialog.
		clickIn(awaitDialogWith("btnDeleteConfirm"), "btnDeleteConfirm");
		assertTrue(DBManager.getManager(login).getAllUsers(login).isEmpty());
		assertEquals("", text(login, "etLoginUserName"));
		// With no saved accounts left, the name field empties and the spinner button is hidden.
		assertEquals(View.GONE, view(login, "btnSpinner").getVisibility());
	}

	@Test
	public void guestLoginRemindsAndLogsInThenASecondGuestLoginFillsAccountLogin() {
		MainActivity game = startGame();
		game.SetLoginListener();
		game.LoginPlatform();
		click(next(BasicActivity.class), "btnGuestLogin");
		Dialog reminder = awaitDialogWith("tvConfirm");
		// The guest button creates and stores a guest account, and the reminder names it.
		User guest = DBManager.getManager(game).isTouristExist(game);
		assertTrue(((TextView) reminder.findViewById(ResUtils.getId("tvReminderContent", game))).getText()
				.toString().contains(guest.getUserName()));
		clickIn(reminder, "tvConfirm");
		// A guest login hands the game its uid and token, joined by a semicolon.
		assertUnity("OnPlatformLogin", guest.getUid() + ";" + guest.getToken());

		game.LoginPlatform();
		click(next(BasicActivity.class), "btnGuestLogin");
		// With a guest already stored, the guest button opens account login, filled with the
		// guest's name and password, instead of creating another guest.
		LoginActivity login = next(LoginActivity.class);
		assertEquals(guest.getUserName(), text(login, "etLoginUserName"));
		assertEquals(guest.getPassword(), text(login, "etLoginPwd"));
	}

	@Test
	public void aGuestWhoBindsLaterIsLoggedIn() {
		MainActivity game = startGame();
		clickIn(guestAtBindOffer(game), "tvDoItLater");
		assertUnityLogin();
	}

	@Test
	public void aGuestBindsAPhoneAndLogsInUnderIt() {
		MainActivity game = startGame();
		clickIn(guestAtBindOffer(game), "tvBindImmediately");
		BindActivity bind = next(BindActivity.class);
		String phone = newPhone();
		type(bind, "etBindPhoneNum", phone);
		click(bind, "btnSendVerifyCode");
		// The code must be requested, and its success toast seen, before the code is typed.
		awaitToast(ResUtils.getString("send_verify_code_success", bind));
		type(bind, "etVerifyCode", codeFor(phone));
		((CheckBox) view(bind, "cbAgree")).setChecked(true);
		pauseLikeAUser();
		click(bind, "btnRegisterImmediately");
		// Setting a password follows a successful phone bind, and the account shown is the new
		// phone.
		SetupPwdActivity setup = awaitNext(SetupPwdActivity.class);
		assertEquals(phone, text(setup, "tvAccount"));
		type(setup, "etPwd1", "newpass1");
		type(setup, "etPwd2", "newpass1");
		click(setup, "btnRegister");
		// Saving the password returns to account login filled with the phone, and logging in from
		// there completes the flow.
		LoginActivity login = awaitNext(LoginActivity.class);
		assertEquals(phone, text(login, "etLoginUserName"));
		click(login, "btnLogin");
		assertUnityLogin();
	}

	@Test
	public void aGuestBindsAUserNameAndLogsInUnderIt() {
		MainActivity game = startGame();
		clickIn(guestAtBindOffer(game), "tvBindImmediately");
		BindActivity bind = next(BindActivity.class);
		click(bind, "btnUsernameBind");
		String name = fillNameForm(bind, "newpass1");
		click(bind, "btnRegisterImmediately");
		LoginActivity login = awaitNext(LoginActivity.class);
		assertEquals(name, text(login, "etLoginUserName"));
		click(login, "btnLogin");
		// A user-name account is offered a phone bind after login, and postponing it lets the
		// login finish.
		click(awaitNext(PhoneNumBindActivity.class), "btnDoItLater");
		assertUnityLogin();
		// The guest's row now carries the new name and no guest remains, the same store rule
		// RulesTest checks.
		assertEquals(name, DBManager.getManager(game).getAllUsers(game).get(0).getUserName());
		assertEquals(null, DBManager.getManager(game).isTouristExist(game));
	}

	@Test
	public void registerByPhoneEndsOnLoginFilled() {
		LoginActivity login = openAccountLogin(startGame());
		click(login, "btnQuickRegister");
		RegisterActivity register = next(RegisterActivity.class);
		// The disclaimer button shows an alert whose message is the disclaimer_content string.
		click(register, "btnDisclaimer");
		assertEquals(ResUtils.getString("disclaimer_content", register),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String phone = newPhone();
		type(register, "etRegisterPhoneNum", phone);
		click(register, "btnSendVerifyCode");
		awaitToast(ResUtils.getString("send_verify_code_success", register));
		// Chooses a six-digit code that differs from codeFor(phone), so the server must reject it.
		type(register, "etVerifyCode", "000000".equals(codeFor(phone)) ? "111111" : "000000");
		((CheckBox) view(register, "cbAgree")).setChecked(true);
		pauseLikeAUser();
		click(register, "btnRegisterImmediately");
		// The server's message for a wrong code is shown as a toast.
		awaitToast("验证码错误");
		// Retyping the right code on the same screen must still work, because a failed try doesn't
		// end the flow.
		type(register, "etVerifyCode", codeFor(phone));
		pauseLikeAUser();
		click(register, "btnRegisterImmediately");
		SetupPwdActivity setup = awaitNext(SetupPwdActivity.class);
		type(setup, "etPwd1", "secret1");
		type(setup, "etPwd2", "secret1");
		click(setup, "btnRegister");
		LoginActivity filled = awaitNext(LoginActivity.class);
		assertEquals(phone, text(filled, "etLoginUserName"));
		assertEquals("secret1", text(filled, "etLoginPwd"));
	}

	@Test
	public void registerByUserNameEndsOnLoginFilled() {
		LoginActivity login = openAccountLogin(startGame());
		click(login, "btnQuickRegister");
		RegisterActivity register = next(RegisterActivity.class);
		click(register, "btnUsernameRegister");
		String name = fillNameForm(register, "secret1");
		click(register, "btnRegisterImmediately");
		LoginActivity filled = awaitNext(LoginActivity.class);
		assertEquals(name, text(filled, "etLoginUserName"));
		assertEquals("secret1", text(filled, "etLoginPwd"));
	}

	@Test
	public void leavingUserNameRegisterMidRequestKeepsTheAccount() throws Exception {
		MainActivity game = startGame();
		// The screen is built directly, not opened from the game, so the test can drive its
		// lifecycle through the controller.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = screen.get();
		click(register, "btnUsernameRegister");
		String name = fillNameForm(register, "secret1");
		view(register, "btnRegisterImmediately").performClick();
		// The answer is in, and its reply waits on the main thread while the user leaves.
		long end = System.currentTimeMillis() + 15000;
		// Polls every 20 ms until the account is stored; assertTrue fails the test once 15 seconds
		// have passed.
		while (DBManager.getManager(game).getAllUsers(game).isEmpty()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		Thread.sleep(200);
		screen.pause().stop().destroy();
		// Runs the work posted to the main thread only after the screen is destroyed, so the reply
		// is handled by a destroyed activity.
		shadowOf(Looper.getMainLooper()).idle();
		// The saved account must survive that late reply.
		assertEquals(name, DBManager.getManager(game).getAllUsers(game).get(0).getUserName());
	}

	@Test
	public void aForgottenPasswordIsResetByPhoneAndTheNewOneLogsIn() {
		MainActivity game = startGame();
		String phone = registerByPhone("secret1");
		LoginActivity login = openAccountLogin(game);
		click(login, "btnForgotPwd");
		click(next(FindPwdMethodActivity.class), "btnFindByPhone");
		FindPwdByPhoneActivity find = next(FindPwdByPhoneActivity.class);
		type(find, "etPhoneNum", phone);
		click(find, "btnSendVerifyCode");
		awaitToast(ResUtils.getString("send_verify_code_success", find));
		type(find, "etVerifyCode", codeFor(phone));
		click(find, "btnNextStep");
		// A correct code leads to the screen where the new password is typed twice.
		RetrieveConfirmActivity confirm = awaitNext(RetrieveConfirmActivity.class);
		type(confirm, "etNewPwd", "secret9");
		type(confirm, "etNewPwd2", "secret9");
		click(confirm, "btnCofirm");
		LoginActivity filled = awaitNext(LoginActivity.class);
		// The reset password comes back filled in, and it logs in.
		assertEquals("secret9", text(filled, "etLoginPwd"));
		click(filled, "btnLogin");
		assertUnityLogin();
	}

	@Test
	public void customerServiceRecoveryShowsItsInformationScreen() {
		click(openAccountLogin(startGame()), "btnForgotPwd");
		click(next(FindPwdMethodActivity.class), "btnFindByService");
		click(next(FindPwdByServiceActivity.class), "ivBack");
		next(FindPwdMethodActivity.class);
	}

	@Test
	public void theRetrieveScreenRecoversByPhoneAndExplainsUserNameAccounts() {
		startGame();
		String phone = registerByPhone("secret1");
		RetrievePwdActivity retrieve = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
		type(retrieve, "etPhoneNum", phone);
		// Any six digits pass the local rule, so this try reaches the server.
		type(retrieve, "etVerifyCode", "123456");
		String check = URLCons.URL_CHECK_CODE_RESET_PWD;
		// Pointing the check at a path that doesn't exist makes the request fail, which must show
		// the server_exception toast and close the latest dialog.
		URLCons.URL_CHECK_CODE_RESET_PWD = check + "/gone";
		click(retrieve, "btnNextStep");
		awaitToast(ResUtils.getString("server_exception", retrieve));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The real URL is restored before the real attempt, because URL_CHECK_CODE_RESET_PWD is
		// static and later tests share it.
		URLCons.URL_CHECK_CODE_RESET_PWD = check;
		click(retrieve, "btnSendVerifyCode");
		awaitToast(ResUtils.getString("send_verify_code_success", retrieve));
		type(retrieve, "etVerifyCode", codeFor(phone));
		click(retrieve, "btnNextStep");
		// The confirm screen names the account that the phone belongs to.
		assertEquals(phone, text(awaitNext(RetrieveConfirmActivity.class), "tvAccountName"));
		click(retrieve, "btnUsernameRetrieve");
		// The user name mode replaces the phone form, so etPhoneNum is no longer on the screen.
		assertNull(retrieve.findViewById(ResUtils.getId("etPhoneNum", retrieve)));
	}

	@Test
	public void theScreenShotReminderNamesTheAccountAndCloses() {
		// The account name reaches the screen through the userName extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenShotActivity.class).putExtra("userName", "yk12345678");
		ScreenShotActivity shot = Robolectric.buildActivity(ScreenShotActivity.class, intent).setup().get();
		assertTrue(text(shot, "tvReminderContent").contains("yk12345678"));
		click(shot, "tvConfirm");
		assertTrue(shot.isFinishing());
	}

	/** Types a new user name and the password twice, agrees and waits as a user would; returns the name. */
	static String fillNameForm(Activity screen, String password) {
		String name = newName();
		type(screen, "etUserName", name);
		type(screen, "etPassword", password);
		type(screen, "etPassword2", password);
		((CheckBox) view(screen, "cbAgree")).setChecked(true);
		pauseLikeAUser();
		return name;
	}

	/** A guest made by the guest button, logging in again from account login, up to the bind offer. */
	static Dialog guestAtBindOffer(MainActivity game) {
		game.SetLoginListener();
		game.LoginPlatform();
		click(next(BasicActivity.class), "btnGuestLogin");
		// This is the first guest login, and confirming the reminder finishes it.
		clickIn(awaitDialogWith("tvConfirm"), "tvConfirm");
		assertUnityLogin();
		// Clears the captured logs so the checks that follow start from the second login.
		ShadowLog.clear();
		game.LoginPlatform();
		click(next(BasicActivity.class), "btnGuestLogin");
		// The second time, the guest button leads to the filled account login, and logging in
		// there brings up the bind offer.
		click(next(LoginActivity.class), "btnLogin");
		Dialog offer = awaitDialogWith("tvBindImmediately");
		String name = DBManager.getManager(game).isTouristExist(game).getUserName();
		assertTrue(((TextView) offer.findViewById(ResUtils.getId("tvReminderContent", game))).getText()
				.toString().contains(name));
		return offer;
	}

	static void assertUnityLogin() {
		// Waits until the game has received a message starting with Platform.OnPlatformLogin(;
		// waitFor sets how long.
		waitFor(() -> unity().stream().anyMatch(m -> m.startsWith("Platform.OnPlatformLogin(")));
	}
}
