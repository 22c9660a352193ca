package com.qualefen.itembox.sdk.commons;

import java.net.URLDecoder;

/**
 * String and URL helpers.
 */
public class Utils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * The decoded value of the query parameter name in url; "" when the URL has no such
	 * parameter. For example ("http://h/fl?error=E001", "error") gives "E001".
	 */
	public static String getUrlParamValue(String url, String name) {
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0) {
			return "";
		}
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				try {
					return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}
}
