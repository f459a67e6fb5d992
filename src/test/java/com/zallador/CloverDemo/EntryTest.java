/*
 * Checks the SDK entry points that MainActivity exposes to Unity: init, opening the login chooser,
 * the server check of a login, cancel, logout, exit, and login before init. Unity's messages are
 * read back from the "Unity" log through assertUnity, which polls until the expected Platform call
 * appears. Login checks reach the server either through the account screens or by calling
 * Config.loginCallback directly with a hand-built user, and the refusal test changes
 * NetConstants.baseUrl to steer that check at different endpoints. Tests that confirm a dialog
 * share confirmLatestDialog, which runs the main looper before and after the click.
 */
package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.platform.ui.BasicActivity;
import com.valtaren.net.GetResultCallback;
import com.valtaren.net.NetConstants;
import com.valtaren.net.RKNetUtils;
import com.valtaren.tsdk.manager.RKPlatformManager;
import com.valtaren.tsdk.platform.RkCommplatform;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK entry as Unity reaches it through MainActivity: init, login hand-off and check, logout, exit. */
public class EntryTest extends GameTestBase {

	@Test
	public void initFailsWhenTheManifestLacksTheGameId() {
		// With RK_GAMEID removed from the package's metadata before start, init must report "1" to
		// Unity rather than the "0" seen on a normal start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.zallador.CloverDemo").applicationInfo.metaData.remove("RK_GAMEID");
		startGame();
		assertUnity("OnPlatformInit", "1");
	}

	@Test
	public void loginPlatformOpensTheChooserAndSendsTheChannelOnce() {
		MainActivity game = startGame();
		game.SetLoginListener();
		game.LoginPlatform();
		next(BasicActivity.class);
		// A second LoginPlatform opens the chooser again, but the channel id "9" must reach Unity
		// only once across both calls.
		game.LoginPlatform();
		next(BasicActivity.class);
		assertEquals(1, unity().stream().filter(m -> m.equals("Platform.OnPlatfromChannelId(\"9\")")).count());
	}

	@Test
	public void aLoginThatTheServerAcceptsReachesUnityWithItsUidAndToken() {
		MainActivity game = startGame();
		String phone = registerByPhone("secret1");
		login(openAccountLogin(game), phone, "secret1");
		waitFor(() -> unity().stream().anyMatch(m -> m.startsWith("Platform.OnPlatformLogin(")));
		User user = Config.getConfig().getCurrentLoginUser();
		// The login message joins uid and token with ";", both taken from the SDK's current user
		// after the login.
		assertUnity("OnPlatformLogin", user.getUid() + ";" + user.getToken());
	}

	@Test
	public void aLoginThatTheServerRefusesOrAnswersUnusablyFailsInUnity() {
		MainActivity game = startGame();
		game.SetLoginListener();
		game.LoginPlatform();
		next(BasicActivity.class);
		// A hand-built user whose token is not the server's; passing it to loginCallback skips the
		// login screens and goes straight to the server check.
		RKUser stale = new RKUser();
		stale.setUid("10001");
		stale.setToken("not-the-current-token");
		// The server's refusal, an answer that is not JSON, and no server at all.
		for (String check : new String[] {NetConstants.baseUrl, NetConstants.baseUrl.replace("/login/check", "/wappay/relogin"),
				"http://localhost:1/login/check?"}) {
			// Clearing the log each round means the failure message found must come from this
			// round.
			ShadowLog.clear();
			// baseUrl is static, so each round points the check elsewhere: first the normal check,
			// then a path whose answer is not JSON, then a closed port on localhost.
			NetConstants.baseUrl = check;
			Config.loginCallback.onSuccess(stale);
			assertUnity("OnPlatformLoginFailed", "");
		}
	}

	@Test
	public void eachLoginCheckSendsItsOwnValuesEncoded() throws Exception {
		MainActivity game = startGame();
		login(openAccountLogin(game), registerByPhone("secret1"), "secret1");
		waitFor(() -> unity().stream().anyMatch(m -> m.startsWith("Platform.OnPlatformLogin(")));
		User user = Config.getConfig().getCurrentLoginUser();
		String gid = String.valueOf(NetConstants.gid);
		String[] answers = new String[2];
		// Both checks use the same uid; the second token "a b&c" holds a space and '&', which must
		// be encoded so the server reads it as one value and answers rc 1001, while the real token
		// gets rc 0.
		RKNetUtils valid = new RKNetUtils(answerInto(answers, 0), "9", gid, user.getToken(), user.getUid());
		RKNetUtils spaced = new RKNetUtils(answerInto(answers, 1), "9", gid, "a b&c", user.getUid());
		// Each join waits for that thread's callback before the next request starts and before the
		// answers are read.
		valid.start();
		valid.join();
		spaced.start();
		spaced.join();
		assertTrue(answers[0], answers[0].contains("\"rc\":\"0\""));
		assertTrue(answers[1], answers[1].contains("\"rc\":\"1001\""));
	}

	/**
	 * Each callback writes into its own slot of the shared array, and onFail writes "failed", so
	 * an assert message shows which request failed and how.
	 */
	static GetResultCallback answerInto(String[] answers, int i) {
		return new GetResultCallback() {
			@Override
			public void onSuccess(String result) {
				answers[i] = result;
			}

			@Override
			public void onFail() {
				answers[i] = "failed";
			}
		};
	}

	@Test
	public void backOnTheLoginChooserCancels() {
		MainActivity game = startGame();
		game.SetLoginListener();
		game.LoginPlatform();
		// Back on the login chooser must send OnPlatformCancel to Unity.
		next(BasicActivity.class).onBackPressed();
		assertUnity("OnPlatformCancel", "");
	}

	@Test
	public void logoutAfterConfirmReachesUnity() {
		MainActivity game = startGame();
		game.SetLoginListener();
		// Logout first shows a confirm dialog; Unity gets OnPlatformLogout only after its positive
		// button.
		game.LogoutPlatform();
		confirmLatestDialog();
		assertUnity("OnPlatformLogout", "");
	}

	@Test
	public void exitAfterConfirmCallsTheQuitCallback() {
		MainActivity game = startGame();
		// A one-element array lets the quit lambda set a flag that the test can read afterwards.
		final boolean[] exited = {false};
		RkCommplatform.getInstance().rkExit(game, () -> exited[0] = true);
		confirmLatestDialog();
		assertTrue(exited[0]);
	}

	@Test
	public void loginBeforeInitOnlyToasts() throws Exception {
		// isInit is a private field of the RKPlatformManager singleton; setting it to false by
		// reflection makes the login call run as if init never happened, so it must only show a
		// toast and start no activity.
		Field isInit = RKPlatformManager.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.set(RKPlatformManager.getInstance(), false);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RkCommplatform.getInstance().rkLogin(host, "login");
		assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static void confirmLatestDialog() {
		// The first idle lets a dialog that was posted to the main looper show; the second runs
		// whatever the click posts.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
