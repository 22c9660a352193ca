/*
 * Holds the single status string parsed from the status API's body.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status;

/**
 * A payment's status: {"status":...}.
 */
public class GetstatusData {

	private String status;

	public String getStatus() {
		return status;
	}
}
