package com.tellelio.gaia.android.sdk.util;

/**
 * Stand-in: the SDK's decryption of the platform keys that KeyManager hands out. Those keys and
 * the way to read them are hidden and stay so; this class decrypts nothing and always answers an
 * empty key, which is what the stand-in server expects as consumer key and secret.
 */
public class GaiaCipher {

	public static String _decryptByAES(String packageName, byte[] encrypted) {
		return "";
	}
}
