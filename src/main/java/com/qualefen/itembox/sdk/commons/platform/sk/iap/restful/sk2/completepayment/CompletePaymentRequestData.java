package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.completepayment;

/**
 * The game's answer to a completed payment: the payment id p and result "OK" or "NG".
 */
public class CompletePaymentRequestData {

	private String p;
	private String result;

	public void setP(String p) {
		this.p = p;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
