package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment;

/**
 * The answer to issuing a payment: {"paymentId":...}.
 */
public class IssuePaymentData {

	private String paymentId;

	public String getPaymentId() {
		return paymentId;
	}
}
