package com.tellelio.gaia.android.sdk.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the session that apps hand each other. Both ends derive the same
 * 128-bit key from a key string (the first 16 bytes of its SHA-256) and the same IV from an
 * initial-vector string (its MD5), so an app decrypts what another app encrypted with the same
 * strings.
 */
public class CryptUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** The key string an app's sessions are encrypted with: the hex SHA-256 of its package name. */
	public static String _getKeyString(String packageName) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest("SHA-256", packageName)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** null when the bytes do not decrypt with this key and IV. */
	public static String _decrypt(byte[] encrypted, String key, String iv) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(encrypted), "UTF-8");
		} catch (Exception e) {
			GaiaLogUtil.d("CryptUtils decrypt failed: " + e);
			return null;
		}
	}

	static byte[] _encrypt(String text, String key, String iv) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest("SHA-256", key), 16), "AES"),
				new IvParameterSpec(digest("MD5", iv)));
		return cipher;
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
