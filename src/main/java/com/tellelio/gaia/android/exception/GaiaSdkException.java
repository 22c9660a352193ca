package com.tellelio.gaia.android.exception;

/**
 * Error raised inside the Gaia SDK. The three numbers locate it: the category (0 SDK, 1
 * network), a sub code, and the error code (101-104 OAuth, 200 JSON, 301 protocol, 9000x
 * internal).
 */
public class GaiaSdkException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String level;
	private final int category;
	private final int subCode;
	private final int code;

	public GaiaSdkException(String level, int category, int subCode, int code, Throwable cause) {
		super(level + "-" + category + "-" + subCode + "-" + code
				+ (cause == null ? "" : ": " + cause), cause);
		this.level = level;
		this.category = category;
		this.subCode = subCode;
		this.code = code;
	}

	public String getLevel() {
		return level;
	}

	public int getCategory() {
		return category;
	}

	public int getSubCode() {
		return subCode;
	}

	public int getCode() {
		return code;
	}
}
