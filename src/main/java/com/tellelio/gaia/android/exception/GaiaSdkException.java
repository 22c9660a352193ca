package com.tellelio.gaia.android.exception;

/**
 * Error raised inside the Gaia SDK. The three numbers locate it: the category (0 SDK, 1
 * network), a sub code, and the error code (101-104 OAuth, 200 JSON, 301 protocol, 9000x
 * internal).
 */
public class GaiaSdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public GaiaSdkException(String level, int category, int subCode, int code, Throwable cause) {
		super(level + "-" + category + "-" + subCode + "-" + code
				+ (cause == null ? "" : ": " + cause), cause);
	}
}
