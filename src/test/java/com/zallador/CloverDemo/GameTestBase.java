package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valtaren.libs.cons.CheckCodeCons;
import com.valtaren.libs.cons.RegisterCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ui.BasicActivity;
import com.valtaren.libs.platform.ui.LoginActivity;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/**
 * Runs the game as Unity would, against the stand-in server, and drives the SDK's screens as a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/** What the stand-in server printed: the SMS gateway's "code for <phone>: <code>" lines. */
	static final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServer() {
		if (!(System.out instanceof Tee)) {
			System.setOut(new Tee(System.out));
		}
		SdkServer.start(8765);
	}

	/** Each test starts as a new install: no log, and the SDK's account store opened on this test's files. */
	@Before
	public void newInstall() throws Exception {
		ShadowLog.clear();
		Field manager = DBManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	static class Tee extends PrintStream {
		Tee(PrintStream out) {
			super(out, true);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			super.write(b, off, len);
			synchronized (serverOut) {
				serverOut.write(b, off, len);
			}
		}
	}

	/** The code that the stand-in last "sent" to the phone. */
	static String codeFor(String phone) {
		String out;
		synchronized (serverOut) {
			out = serverOut.toString();
		}
		Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(out);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull("no code sent to " + phone, code);
		return code;
	}

	/** A new phone number for each use. */
	static String newPhone() {
		return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
	}

	/** A new valid user name for each use. */
	static String newName() {
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	/** Each message Unity received, as "object.method("text")". */
	static List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (!item.msg.startsWith("UnityPlayerActivity")) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void assertUnity(String method, String text) {
		String expected = "Platform." + method + "(\"" + text + "\")";
		waitFor(() -> unity().contains(expected));
	}

	/** Runs the main looper and lets the background threads work until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out; Unity got " + unity(), System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static MainActivity startGame() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the screen that the app started last, as Android would, and checks which one it is. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits until the app starts a screen, then opens it. */
	static <T extends Activity> T awaitNext(Class<T> screen) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A user-name account made through the SDK's own register request. */
	static void registerByName(String name, String password) {
		Context ctx = RuntimeEnvironment.getApplication();
		String response = NetRequest.getRequest().post(ctx, URLCons.URL_USER_NAME_REGISTER,
				RegisterCons.getCons().getUserNameRegisterRequestBody(ctx, name, password));
		assertTrue(response, JsonUtils.getRC(response));
	}

	/** A phone account made through the SDK's own send-code, check and register requests. */
	static String registerByPhone(String password) {
		Context ctx = RuntimeEnvironment.getApplication();
		String phone = newPhone();
		NetRequest net = NetRequest.getRequest();
		assertTrue(JsonUtils.getRC(net.post(ctx, URLCons.URL_PHONE_REGISTER_SEND_CODE,
				RegisterCons.getCons().getSendVerifyCodeRequestBody(ctx, phone))));
		String code = codeFor(phone);
		assertTrue(JsonUtils.getRC(net.post(ctx, URLCons.URL_CHECK_CODE_REGISTER,
				CheckCodeCons.getCons().getCheckCodeRequestBody(ctx, phone, code))));
		assertTrue(JsonUtils.getRC(net.post(ctx, URLCons.URL_PHONE_REGISTER,
				RegisterCons.getCons().getPhoneRegisterRequestBody(ctx, phone, code, password))));
		return phone;
	}

	/** Unity's login call, up to the SDK's account login screen. */
	static LoginActivity openAccountLogin(MainActivity game) {
		game.SetLoginListener();
		game.LoginPlatform();
		click(next(BasicActivity.class), "btnValtarenLogin");
		return next(LoginActivity.class);
	}

	/** Types the account into account login and presses login. */
	static void login(LoginActivity login, String name, String password) {
		type(login, "etLoginUserName", name);
		type(login, "etLoginPwd", password);
		click(login, "btnLogin");
	}

	/** Waits until a dialog holding the named view shows, and returns it. */
	static Dialog awaitDialogWith(String name) {
		final int id = ResUtils.getId(name, RuntimeEnvironment.getApplication());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void clickIn(Dialog dialog, String name) {
		assertTrue(name, dialog.findViewById(ResUtils.getId(name, dialog.getContext())).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void awaitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The SDK refuses a second submit within a second of the last (CommonUtils.isFastClick). */
	static void pauseLikeAUser() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static View view(Activity activity, String name) {
		View view = activity.findViewById(ResUtils.getId(name, activity));
		assertNotNull(name, view);
		return view;
	}

	static void type(Activity activity, String name, String text) {
		((TextView) view(activity, name)).setText(text);
	}

	static String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	static void click(Activity activity, String name) {
		assertTrue(name, view(activity, name).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
