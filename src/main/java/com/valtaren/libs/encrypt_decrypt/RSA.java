/*
 * Encrypts and decrypts short strings with the SDK's embedded RSA public key, and results travel
 * as Base64. The key text is Base64-decoded into an X.509 spec on every call. Either method logs
 * the error and returns null on any failure.
 */
package com.valtaren.libs.encrypt_decrypt;

import android.util.Base64;

import com.valtaren.libs.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding，使用 SDK 的公钥；私钥只在服务器
 */
public class RSA {

	private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

	// 公钥，Base64 编码的 X.509
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnn5Zg5i60SvRW/1yr+14XGHaw5mQBg+LwAQ7tYLOxkkZm0GY6L9kIz90NzpeJyL/mlxhWVB1SICWuDa6x56Hk+xnwxDOI85oIWHTn1+8BeJj+YjgPVaA2Xz7Mo8XBRbPF+HKfloZyQKI4DFFZ+haBFaDPRmS4bW8qa16WUpWbuwIDAQAB";

	private static PublicKey getPublicKey() throws Exception {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	/**
	 * 公钥加密
	 * 
	 * @return Base64(NO_WRAP) 的密文，失败时为 null
	 */
	public static String encryptByPublic(String content) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
			// PKCS#1 padding is randomized, so the same input gives a different ciphertext each
			// time. Input longer than the key size minus 11 bytes throws, and the method returns
			// null.
			byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.e("RSA 加密失败: " + e);
			return null;
		}
	}

	/**
	 * 公钥解密服务器用私钥加密的 Base64 文本
	 * 
	 * @return 明文，失败时为 null
	 */
	public static String decodeByPublic(String content) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
			// Reverses a private-key encryption; a payload not made with the matching private key
			// fails the padding check and returns null.
			byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			LogUtils.e("RSA 解密失败: " + e);
			return null;
		}
	}
}
