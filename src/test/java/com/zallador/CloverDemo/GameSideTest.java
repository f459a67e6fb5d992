/*
 * Calls MainActivity's Unity-facing methods directly and checks what each produces: Unity
 * messages, log lines under the analytics and TalkingData tags, started services and activities, a
 * notification, the clipboard and an OK/cancel dialog. Most tests begin with startGame and read
 * results through GameTestBase's helpers. The push-service test changes the JVM-wide default time
 * zone so the service sees noon, and restores it in a finally block.
 */
package com.zallador.CloverDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's own calls, run as Unity makes them. */
public class GameSideTest extends GameTestBase {

	@Test
	public void startInitsTheSdkStartsThePushServiceAndTalkingData() {
		MainActivity game = startGame();
		// A normal start must report init code "0" to Unity, log the TalkingData init line and
		// start push_service.
		assertUnity("OnPlatformInit", "0");
		assertTrue(logs("TalkingData").contains("init appId=YOUR_TALKINGDATA_APP_ID channel=VALTAREN"));
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(push_service.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void getPlatformIdAnswersNineToTheAskingObject() {
		// The answer goes to the object and method named by the caller, not to Platform.
		startGame().GetPlatformId("Menu", "OnId");
		assertTrue(unity().contains("Menu.OnId(\"9\")"));
	}

	@Test
	public void screenOnAndOffReachUnity() {
		startGame();
		// Broadcasting through the application reaches the receiver that the game registered,
		// which sends "0" for screen off and "1" for screen on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertUnity("OnScreen", "0");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertUnity("OnScreen", "1");
	}

	@Test
	public void pushServicePostsTheNoonNotificationThatOpensTheGame() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		try {
			// Move the service's clock so that its local time is 12:00.
			if (System.currentTimeMillis() / 1000 % 60 > 50) {
				Thread.sleep(10000);
			}
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The offset is noon minus the current UTC time in minutes: at 09:30 UTC it is 720 -
			// 570 = 150, a zone of UTC+2:30; at 15:00 UTC it is 720 - 900 = -180, a zone of UTC-3.
			int minutes = 12 * 60 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
			TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "Noon"));
			// startCommand runs onStartCommand with flags 0 and start id 1.
			Robolectric.buildService(push_service.class).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The service posts notification 1000 on its own schedule, so waitFor polls until it
			// appears.
			waitFor(() -> shadowOf(nm).getNotification(1000) != null);
			Notification n = shadowOf(nm).getNotification(1000);
			assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("可以领取体力了"));
			// Tapping the notification must open MainActivity.
			assertEquals(MainActivity.class.getName(),
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		} finally {
			// The default time zone is JVM-wide, so it is restored even when an assert fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void testNewCopyPutsTheTextOnTheClipboard() {
		startGame().TestNewCopy("invite-42");
		// TestNewCopy starts MyDoCopy, which must put the text on the clipboard and then finish
		// itself.
		MyDoCopy copy = next(MyDoCopy.class);
		ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(copy.isFinishing());
	}

	@Test
	public void alertBoxAnswersZeroForOkAndOneForCancel() {
		MainActivity game = startGame();
		game.showAlertBoxOkCancel("t", "m", "ok", "cancel");
		// The dialog is shown through the main looper, so it must be idled before its buttons
		// exist; positive must send "0" and negative "1".
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertUnity("OnAlertDialogReturn", "0");
		game.showAlertBoxOkCancel("t", "m", "ok", "cancel");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertUnity("OnAlertDialogReturn", "1");
	}

	@Test
	public void netStateSendsTheActiveTypeOrThreeWithoutNetwork() {
		MainActivity game = startGame();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		game.TestNetState();
		// With a network, OnNetType carries the active network's type number; with no active
		// network it carries "3".
		assertUnity("OnNetType", String.valueOf(cm.getActiveNetworkInfo().getType()));
		shadowOf(cm).setActiveNetworkInfo(null);
		game.TestNetState();
		assertUnity("OnNetType", "3");
	}

	@Test
	public void analyticsAndTalkingDataCallsReachTheirServices() {
		// As on current Android, where the SDK may not read the phone's IMEI.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		// The game starts with the phone-state permission denied, and init must still succeed and
		// log its analytics event.
		MainActivity game = startGame();
		assertTrue(logs("Analytics").stream().anyMatch(m -> m.startsWith("onEvent VALTAREN_SDK_INIT_SUCCESS ")));
		// SendBIEvent must log its three arguments joined by spaces after "onEvent".
		game.SendBIEvent("level", "boss", 3);
		game.CreateRole_TD("r1");
		game.Regiter_TD("r2");
		assertTrue(logs("Analytics").contains("onEvent level boss 3"));
		assertTrue(logs("TalkingData").contains("onCreateRole r1"));
		assertTrue(logs("TalkingData").contains("onRegister r2"));
	}
}
