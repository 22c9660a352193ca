package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status;

/**
 * The payment whose status is asked: its id p.
 */
public class GetstatusRequestData {

	private String p;

	public void setP(String p) {
		this.p = p;
	}
}
