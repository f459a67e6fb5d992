/*
 * Stand-in (not the real service): stands in for the SDK's account, login-check, order and
 * pay-page server and for the SMS gateway behind the verification codes ("sent" by printing
 * them). Everything is kept in memory and served on localhost only.
 * Run on its own: java -cp target/classes standin.SdkServer [port]   (default 8765)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * 账号、登录校验、下单、支付页和短信验证码的内存替身服务器。
 */
public class SdkServer {

	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAKeflmDmLrRK9Fb/XKv7XhcYdrDmZAGD4vABDu1gs7GSRmbQZjov2QjP3Q3Ol4nIv+aXGFZUHVIgJa4NrrHnoeT7GfDEM4jzmghYdOfX7wF4mP5iOA9VoDZfPsyjxcFFs8X4cp+WhnJAojgMUVn6FoEVoM9GZLhtbyprXpZSlZu7AgMBAAECgYAMw5/BYDXVP9HsYASwCfOnwZKkNN8PqHna+dGnrNHyJyfaQ2tNagBWZfG4z+8FLHbEeeP+CuiyrMUBxIP1gyR2OkNLiv8BivU7DJm8RL9bnw3x+/sqws5LTyvwU0mvgKIYUkl10DTyFlUQyDuWqEZtOBAw663QTQOEnHcQ+n4hMQJBAMmRJrCowNEI+6C7ufBROAK9GOD60QXpj96C7Cj21TZ2A4bKc5y7Zme/NQpIuhgV3oeGk0hliBxVdzEE9H0bEKsCQQDU49Og3Tb9nk9I5/62Qv9GouCcFe/nk6jdQwUr4vbrElAbpGwDFyGIIv/dDgrEoWA6XS2pRF1JsnuzBK+7hEExAkBbXtz2/8hH+ZZ3CiIDeg210BpTAd92mqWI7Dg5aYrFIUH//A3kYl7NcLOOceFJwcAaFzr0enH0xhk9s01Q2M/5AkEAkc3bgmAfqoHDQWaKv5+RIHqrJJutrEgoLioZn54ZiJQJQ3VP+Knd8FQwMuDMJTF1K2PnwvcsgS35pHkANoh08QJBALVLK2ICIcpHC1zU7IxetAmKtGBm8EwEZ+cGaAV/3k6unKfvxKWy+2MQSz7bMiLXJR24j10jtfMw3TUj0xpAYOc=";
	private static final String PHONE_SUFFIX = "_rksgame_phone";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 一个账号：userName、密码（明文）、绑定手机、类型（1 游客，2 正式）和当前 token。 */
	private static final class Account {
		String uid, userName, password, mobile = "", token;
		int type;
	}

	private static HttpServer server;
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Set<String> checked = new HashSet<>();
	private static final Map<String, Map<String, String>> orders = new HashMap<>();
	private static long nextUid = 10001, nextOrder = 900001;

	/** 在本进程内启动（只启动一次），只绑定回环地址，线程都是守护线程。 */
	public static synchronized void start(int port) {
		if (server != null) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "sdk-standin"); t.setDaemon(true); return t; }));
			s.createContext("/", SdkServer::exchange);
			// 分发线程继承创建者的守护属性，所以从一个守护线程里启动
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed on port " + port, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("SdkServer stand-in on http://localhost:" + port);
		Thread.currentThread().join();
	}

	private static void exchange(HttpExchange ex) throws java.io.IOException {
		try {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				in.transferTo(buf);
				p.putAll(form(buf.toString(StandardCharsets.UTF_8)));
			}
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "localhost:" + ex.getLocalAddress().getPort();
			String answer;
			synchronized (SdkServer.class) {
				answer = path.startsWith("/wappay/") ? page(path, p, "http://" + host) : handle(path, p);
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (path.startsWith("/wappay/") ? "text/html" : "application/json") + "; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			ex.close();
		}
	}

	/** JSON 接口：每个回答都只由这次请求带来的参数和内存里的状态算出。 */
	private static String handle(String path, Map<String, String> p) {
		String account = p.getOrDefault("account", "");
		String code = p.getOrDefault("code", "");
		switch (path) {
		case "/user/login": {
			String sign = md5(sorted("gid=" + p.get("gid"), "account=" + account, "src=rksgame_phone", "from=android", "v=3.0.0"));
			if (!sign.equals(p.get("sign"))) return fail("1002", "签名错误");
			Account a = find(account);
			String pwd = decrypt(p.get("pwd"));
			if (a == null || !a.password.equals(pwd)) return fail("1003", "用户名或密码错误");
			return ok("登录成功", login(a));
		}
		case "/user/guest": {
			String name;
			do name = "yk" + random("0123456789", 8); while (find(name) != null);
			return ok("登录成功", login(create(name, random("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8), "", 1)));
		}
		case "/register/phone/sendcode": {
			String phone = phoneOf(p.get("sign"));
			if (phone == null) return fail("1002", "签名错误");
			if (find(phone) != null) return fail("1004", "该手机号已注册");
			return sendCode(phone);
		}
		case "/register/phone/checkcode":
		case "/password/checkcode":
			return checkCode(account, code);
		case "/register/phone": {
			String phone = phoneOf(p.get("sign"));
			if (phone == null) return fail("1002", "签名错误");
			if (!codeChecked(phone, p.get("smsvalue"))) return fail("1005", "验证码错误");
			if (find(phone) != null) return fail("1004", "该手机号已注册");
			forget(phone);
			return ok("注册成功", login(create(phone, p.getOrDefault("pwd", ""), phone, 2)));
		}
		case "/register/username": {
			String sign = md5(sorted("gid=" + p.get("gid"), "account=" + account, "pwd=" + p.get("pwd"), "src=rksgame_phone",
					"device=" + p.get("device"), "time=" + p.get("time"), "from=android", "v=3.0.0"));
			String pwd = decrypt(p.get("pwd"));
			if (!sign.equals(p.get("sign")) || pwd == null) return fail("1002", "签名错误");
			if (find(account) != null) return fail("1006", "用户名已存在");
			return ok("注册成功", login(create(account, pwd, "", 2)));
		}
		case "/bind/phone/sendcode": {
			Account a = authed(p.get("rkuid"), p.get("token"));
			if (a == null) return fail("1001", "登录已失效");
			String phone = p.getOrDefault("mobile", "");
			Account other = find(phone);
			if (other != null && other != a) return fail("1004", "该手机号已注册");
			return sendCode(phone);
		}
		case "/bind/phone/checkcode":
			if (authed(p.get("rkuid"), p.get("token")) == null) return fail("1001", "登录已失效");
			return checkCode(account, code);
		case "/bind/phone": {
			Account a = authed(p.get("rkuid"), p.get("token"));
			if (a == null) return fail("1001", "登录已失效");
			if (!code.equals(codes.get(account))) return fail("1005", "验证码错误");
			Account other = find(account);
			if (other != null && other != a) return fail("1004", "该手机号已注册");
			String pwd = decrypt(p.get("pwd"));
			if (pwd == null) return fail("1002", "签名错误");
			forget(account);
			a.mobile = account;
			a.type = 2;
			a.password = pwd;
			return ok("绑定成功", content(a));
		}
		case "/bind/username": {
			Account a = authed(p.get("rkuid"), p.get("token"));
			if (a == null) return fail("1001", "登录已失效");
			Account other = find(account);
			if (other != null && other != a) return fail("1006", "用户名已存在");
			String pwd = decrypt(p.get("pwd"));
			if (pwd == null) return fail("1002", "签名错误");
			a.userName = account;
			a.password = pwd;
			a.type = 2;
			return ok("绑定成功", content(a));
		}
		case "/password/sendcode":
			if (byMobile(account) == null) return fail("1007", "该手机号未绑定账号");
			return sendCode(account);
		case "/password/reset": {
			if (!codeChecked(account, code)) return fail("1005", "验证码错误");
			Account a = byMobile(account);
			if (a == null) return fail("1007", "该手机号未绑定账号");
			String pwd = decrypt(p.get("pwd"));
			if (pwd == null) return fail("1002", "签名错误");
			forget(account);
			a.password = pwd;
			return ok("密码重置成功", null);
		}
		case "/login/check":
			if (authed(p.get("uid"), p.get("sid")) == null) return fail("1001", "登录已失效");
			return ok("登录有效", null);
		case "/order": {
			String uid = p.get("uid");
			if (uid == null || !accounts.containsKey(uid)) return fail("2001", "用户不存在");
			String oid = String.valueOf(nextOrder++);
			orders.put(oid, new HashMap<>(p));
			return ok("下单成功", "{\"amount\":" + q(p.getOrDefault("cpmoney", "")) + ",\"oid\":" + q(oid) + "}");
		}
		default:
			return null;
		}
	}

	/** 支付页及其回跳页，链接都建在请求来的 Host 上。 */
	private static String page(String path, Map<String, String> p, String base) {
		switch (path) {
		case "/wappay/pay": {
			String oid = enc(p.getOrDefault("cporder", ""));
			String links = authed(p.get("uid"), p.get("token")) != null
					? "<a href=\"" + base + "/wappay/call_back?result=success&oid=" + oid + "\">支付</a>\n"
					+ "<a href=\"" + base + "/wappay/call_back?result=fail&oid=" + oid + "\">取消</a>"
					: "<a href=\"" + base + "/wappay/relogin?rc=1111\">重新登录</a>";
			return html("支付", "<p>" + h(p.getOrDefault("proName", "")) + "</p>\n<p>" + h(p.getOrDefault("price", ""))
					+ " 元（" + h(p.getOrDefault("paytype", "")) + "）</p>\n" + links);
		}
		case "/wappay/call_back":
			return html("支付结果", "success".equals(p.get("result")) ? "<p>支付成功</p>" : "<p>支付未完成</p>");
		case "/wappay/relogin":
			return html("重新登录", "<p>账号已在别处登录，请重新登录</p>");
		default:
			return null;
		}
	}

	private static Account create(String userName, String password, String mobile, int type) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.userName = userName;
		a.password = password;
		a.mobile = mobile;
		a.type = type;
		accounts.put(a.uid, a);
		return a;
	}

	/** 每次登录发一个新 token，旧的随即失效。 */
	private static String login(Account a) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		a.token = sb.toString();
		return content(a);
	}

	private static String content(Account a) {
		return "{\"uid\":" + q(a.uid) + ",\"token\":" + q(a.token) + ",\"userName\":" + q(a.userName)
				+ ",\"password\":" + q(encrypt(a.password)) + ",\"type\":" + a.type
				+ ",\"phone\":" + (a.mobile.isEmpty() ? 0 : 1) + ",\"mobile\":" + q(a.mobile) + "}";
	}

	/** 按用户名或绑定手机找账号。 */
	private static Account find(String name) {
		if (name == null || name.isEmpty()) return null;
		for (Account a : accounts.values()) if (name.equals(a.userName) || name.equals(a.mobile)) return a;
		return null;
	}

	private static Account byMobile(String phone) {
		if (phone == null || phone.isEmpty()) return null;
		for (Account a : accounts.values()) if (phone.equals(a.mobile)) return a;
		return null;
	}

	private static Account authed(String uid, String token) {
		Account a = uid == null ? null : accounts.get(uid);
		return a != null && a.token != null && a.token.equals(token) ? a : null;
	}

	/** 短信网关的部分：生成 6 位验证码并打印出来。 */
	private static String sendCode(String phone) {
		String code = random("0123456789", 6);
		codes.put(phone, code);
		checked.remove(phone);
		System.out.println("code for " + phone + ": " + code);
		return ok("验证码已发送", null);
	}

	private static String checkCode(String phone, String code) {
		if (!code.equals(codes.get(phone))) return fail("1005", "验证码错误");
		checked.add(phone);
		return ok("验证码正确", null);
	}

	private static boolean codeChecked(String phone, String code) {
		return checked.contains(phone) && code != null && code.equals(codes.get(phone));
	}

	private static void forget(String phone) {
		codes.remove(phone);
		checked.remove(phone);
	}

	/** RegisterCons 的 sign 是 RSA(手机号 + "_rksgame_phone")，解出手机号。 */
	private static String phoneOf(String sign) {
		String s = decrypt(sign);
		return s != null && s.endsWith(PHONE_SUFFIX) ? s.substring(0, s.length() - PHONE_SUFFIX.length()) : null;
	}

	private static String random(String chars, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	/** 排序后用 & 连接，和 SDK 算 sign 的方式一样。 */
	private static String sorted(String... parts) {
		List<String> list = new ArrayList<>(List.of(parts));
		Collections.sort(list);
		return String.join("&", list);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(mode, key);
		return c;
	}

	/** 用私钥解开 SDK 用公钥加密的 Base64 文本，失败返回 null。 */
	private static String decrypt(String base64) {
		if (base64 == null || base64.isEmpty()) return null;
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 用私钥加密（SDK 用 RSA.decodeByPublic 解开），Base64 不换行。 */
	private static String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String ok(String msg, String content) {
		return "{\"rc\":\"0\",\"msg\":" + q(msg) + (content == null ? "" : ",\"content\":" + content) + "}";
	}

	private static String fail(String rc, String msg) {
		return "{\"rc\":" + q(rc) + ",\"msg\":" + q(msg) + "}";
	}

	/** JSON 字符串字面量。 */
	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>";
	}
}
