/*
 * Hex MD5 digest helper. It hashes the UTF-8 bytes and formats each byte as two lowercase hex
 * digits, giving 32 characters.
 */
package com.valtaren.libs.encrypt_decrypt;

import com.valtaren.libs.utils.LogUtils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return UTF-8 字节的 MD5，小写十六进制；失败时为 null
	 */
	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, which prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtils.e("MD5 失败: " + e);
			return null;
		}
	}
}
