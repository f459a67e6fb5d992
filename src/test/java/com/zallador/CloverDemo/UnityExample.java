package com.zallador.CloverDemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: plays Unity's part and no more. With the stand-in server running, it
 * launches MainActivity, makes Unity's calls, and prints what Unity receives and the screen that opened.
 */
public class UnityExample extends GameTestBase {

	@Test
	public void play() {
		MainActivity game = startGame();
		game.GetPlatformId("Platform", "OnPlatformId");
		game.SetLoginListener();
		game.LoginPlatform();
		game.TestNetState();
		waitFor(() -> unity().size() >= 4);
		for (String message : unity()) {
			System.out.println("Unity received: " + message);
		}
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("Screen opened: " + screen.getComponent().getClassName());
	}
}
