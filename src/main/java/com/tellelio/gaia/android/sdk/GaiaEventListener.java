package com.tellelio.gaia.android.sdk;

import java.util.Map;

/**
 * Receives the outcome of a platform call such as a login: 2 success, 1 failure, 11 the window
 * was closed.
 */
public interface GaiaEventListener {

	void notify(Integer code, Map<String, Object> args);
}
