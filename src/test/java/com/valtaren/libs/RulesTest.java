/*
 * Robolectric tests for the input rules and double-tap guard in CommonUtils, the account store in
 * DBManager, and reply parsing through JsonUtils and User. Every test runs against the Robolectric
 * application context. The store test resets DBManager's static manager first. The tap test sleeps
 * past the one-second window, because the guard's time is static and shared with other tests.
 */
package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules, the account store and the response parsing that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void inputRulesAcceptTheirFormAndShowTheirMessageOtherwise() {
		// One error view is reused, and a passing check leaves it as it is, so each text assertion
		// sees the message of the last failing check.
		TextView error = new TextView(context);
		error.setVisibility(View.GONE);
		assertTrue(CommonUtils.checkPhoneNum("13800138000", error));
		// These three fail in turn on the first digit, on having ten digits and on having twelve.
		assertFalse(CommonUtils.checkPhoneNum("23800138000", error));
		assertFalse(CommonUtils.checkPhoneNum("1380013800", error));
		assertFalse(CommonUtils.checkPhoneNum("138001380001", error));
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(ResUtils.getString("phone_num_rule", context), error.getText().toString());

		assertTrue(CommonUtils.checkIdentifyingCode("012345", error));
		assertFalse(CommonUtils.checkIdentifyingCode("12345", error));
		assertFalse(CommonUtils.checkIdentifyingCode("12345a", error));

		assertTrue(CommonUtils.checkUserName("abc_12", error));
		// Exactly 6 and exactly 20 characters, the bounds of the rule; the next two have 5 and 21.
		assertTrue(CommonUtils.checkUserName("a2345678901234567890", error));
		assertFalse(CommonUtils.checkUserName("abc12", error));
		assertFalse(CommonUtils.checkUserName("a23456789012345678901", error));
		assertFalse(CommonUtils.checkUserName("abc-123", error));
		assertEquals(ResUtils.getString("user_name_rule", context), error.getText().toString());

		assertTrue(CommonUtils.checkPassword("p@ss-1", error));
		assertFalse(CommonUtils.checkPassword("pass 1", error));
		assertFalse(CommonUtils.checkPassword("pass1", error));
		assertEquals(ResUtils.getString("password_rule", context), error.getText().toString());

		assertTrue(CommonUtils.checkTwoPwd("secret1", "secret1"));
		assertFalse(CommonUtils.checkTwoPwd("secret1", "secret2"));
	}

	@Test
	public void aSecondSubmitWithinASecondIsRefused() throws Exception {
		// Waits out any click time left by an earlier test, so the first call reads as slow.
		Thread.sleep(1100);
		assertFalse(CommonUtils.isFastClick());
		// This call comes right after the previous one, well within 1000 ms.
		assertTrue(CommonUtils.isFastClick());
		Thread.sleep(1100);
		assertFalse(CommonUtils.isFastClick());
	}

	@Test
	public void theAccountStoreKeepsOneRowPerAccountNewestFirst() throws Exception {
		Field manager = DBManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		// Sets DBManager's static manager field to null by reflection, so getManager doesn't hand
		// back a manager left by an earlier test.
		manager.set(null, null);
		DBManager db = DBManager.getManager(context);
		db.saveUser(user("guest0001", "1", 1), context);
		db.saveUser(user("alice_01", "2", 2), context);
		// isTouristExist finds the account that was saved with type 1.
		assertEquals("guest0001", db.isTouristExist(context).getUserName());
		// Saving the same account again must not add a row; it must move the account to the front.
		db.saveUser(user("guest0001", "1", 1), context);
		List<User> users = db.getAllUsers(context);
		assertEquals(2, users.size());
		assertEquals("guest0001", users.get(0).getUserName());

		// The guest binds a name: the account keeps one row, under its new name.
		db.saveUser(user("bob_0001", "1", 2), context);
		users = db.getAllUsers(context);
		assertEquals("bob_0001", users.get(0).getUserName());
		assertEquals(2, users.size());
		// The row that had type 1 now has type 2, so no guest remains.
		assertNull(db.isTouristExist(context));

		// deleteUser reports how many rows it removed.
		assertEquals(1, db.deleteUser(users.get(1)));
		assertEquals(1, db.getAllUsers(context).size());
	}

	@Test
	public void responsesAreReadAsTheServerWritesThem() {
		// Types are numbers, while ids and names are strings, in the form the parsers read them.
		String ok = "{\"rc\":\"0\",\"content\":{\"uid\":\"7\",\"token\":\"t\",\"userName\":\"n\",\"type\":1,\"phone\":0}}";
		assertTrue(JsonUtils.getRC(ok));
		assertFalse(JsonUtils.getRC("{\"rc\":\"1005\",\"msg\":\"验证码错误\"}"));
		assertEquals("验证码错误", JsonUtils.getMsg("{\"rc\":\"1005\",\"msg\":\"验证码错误\"}"));
		// This is not JSON at all, so the parse fails and getRC answers false.
		assertFalse(JsonUtils.getRC("<html>"));
		User user = new User().setUserContent(new User(), ok);
		assertEquals("7", user.getUid());
		assertEquals(1, user.getType());
		assertEquals("n", user.setRKUser(ok).getUserName());
	}

	/**
	 * Builds an account with a fixed password; the name, uid and type change from call to call.
	 */
	static User user(String name, String uid, int type) {
		User user = new User();
		user.setUserName(name);
		user.setPassword("secret1");
		user.setUid(uid);
		user.setType(type);
		return user;
	}
}
