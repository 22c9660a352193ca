package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment;

import java.util.Map;

/**
 * The items of a payment to issue, each a map of itemId, amount and (optional) name.
 */
public class IssuePaymentRequestData {

	private Map[] item;

	public void setItem(Map[] item) {
		this.item = item;
	}
}
