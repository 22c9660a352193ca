package com.tellelio.gaia.android.sdk.util;

/**
 * Hexadecimal text to bytes.
 */
public class GaiaHex {

	/**
	 * "0aff" gives {0x0a, (byte) 0xff}; null or "" gives an empty array. Odd length or a
	 * non-hex digit throws IllegalArgumentException.
	 */
	public static byte[] _decodeHex(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length hex: " + hex.length());
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
