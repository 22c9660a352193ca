package com.tellelio.gaia.android.sdk.restful.core.update.util;

/**
 * The update server could not be reached, or did not answer as expected.
 */
public class NotOnlineException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotOnlineException() {
		super();
	}

	public NotOnlineException(Throwable cause) {
		super(cause);
	}
}
