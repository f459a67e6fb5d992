/*
 * SQLite store of accounts that have logged in, one row per userName, which is a UNIQUE column.
 * saveUser stamps each write with a time one above the current maximum, so ordering by time DESC
 * puts the most recently saved first; getAllUsers and isTouristExist rely on that order. toUser
 * maps rows back to User, and deleteUser removes rows by name. The helper is a singleton bound to
 * the application context.
 */
package com.valtaren.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtaren.libs.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存登录过的账号。time 越大越新
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "valtaren_users.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_USERS = "users";

	private static DBManager manager = null;

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DBManager getManager(Context context) {
		if (manager == null) {
			synchronized (DBManager.class) {
				if (manager == null) {
					// The application context is kept so the long-lived singleton does not hold on
					// to the Activity that first asked for it.
					manager = new DBManager(context.getApplicationContext());
				}
			}
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userName TEXT UNIQUE, password TEXT, uid TEXT, token TEXT, "
				+ "type INTEGER, moblie TEXT, phone INTEGER, regisgerMode INTEGER, "
				+ "time INTEGER)");
	}

	/**
	 * Does nothing, so raising DB_VERSION alone leaves an existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第一版
	}

	/**
	 * 更新同名账号的记录，没有时插入；保存后它是最新的一条。同一 uid 的旧名字记录删除
	 */
	public synchronized void saveUser(User user, Context context) {
		SQLiteDatabase db = getWritableDatabase();
		// A counter instead of a clock: an empty table gives 1, and rows with times 3 and 5 give
		// 6.
		long time = DatabaseUtils.longForQuery(db,
				"SELECT IFNULL(MAX(time), 0) + 1 FROM " + TABLE_USERS, null);
		ContentValues values = new ContentValues();
		values.put("userName", user.getUserName());
		values.put("password", user.getPassword());
		values.put("uid", user.getUid());
		values.put("token", user.getToken());
		values.put("type", user.getType());
		values.put("moblie", user.getMobile());
		values.put("phone", user.getPhone());
		values.put("regisgerMode", user.getRegisterMode());
		values.put("time", time);
		// Skipped for users without a uid, so only rows that share a known uid but have a
		// different name are removed.
		if (user.getUid() != null) {
			// 账号改了名(绑定用户名或手机号)时, 旧名字的记录不再有效
			db.delete(TABLE_USERS, "uid = ? AND userName != ?",
					new String[] { user.getUid(), user.getUserName() });
		}
		// Updates first and inserts only when no row has this name, which keeps userName unique
		// without hitting the constraint.
		int rows = db.update(TABLE_USERS, values, "userName = ?",
				new String[] { user.getUserName() });
		if (rows == 0) {
			db.insert(TABLE_USERS, null, values);
		}
	}

	/**
	 * @return 所有保存的账号，最新的在前
	 */
	public List<User> getAllUsers(Context context) {
		List<User> users = new ArrayList<User>();
		Cursor cursor = getReadableDatabase().query(TABLE_USERS, null, null,
				null, null, null, "time DESC");
		try {
			while (cursor.moveToNext()) {
				users.add(toUser(cursor));
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	/**
	 * @return 删除的行数
	 */
	public int deleteUser(User user) {
		return getWritableDatabase().delete(TABLE_USERS, "userName = ?",
				new String[] { user.getUserName() });
	}

	/**
	 * @return 最新保存的游客账号，没有时为 null
	 */
	public User isTouristExist(Context context) {
		Cursor cursor = getReadableDatabase().query(TABLE_USERS, null,
				"type = ?", new String[] { "1" }, null, null, "time DESC", "1");
		try {
			return cursor.moveToFirst() ? toUser(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Column names must match those created in onCreate, spelling included, or
	 * getColumnIndexOrThrow throws.
	 */
	private User toUser(Cursor cursor) {
		User user = new User();
		user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
		user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
		user.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
		user.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
		user.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		user.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("moblie")));
		user.setPhone(cursor.getInt(cursor.getColumnIndexOrThrow("phone")));
		user.setRegisterMode(cursor.getInt(cursor.getColumnIndexOrThrow("regisgerMode")));
		return user;
	}
}
