/*
 * Posts the items of a new payment to the issue-payment URL through ItemboxSyncRequest and blocks
 * until done; a what 2 body carries the paymentId that IssuePaymentData reads.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.issuepayment;

import android.os.Message;

import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.ItemboxSyncRequest;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

/**
 * Issues a payment for items (issue_payment_url).
 */
public class IssuePaymentAPI {

	public Message getIssuePaymentSync(String appId, boolean isDevelop, String userAgent, IssuePaymentRequestData data) {
		return ItemboxSyncRequest.post(ItemboxSdkProperty.getIssuePaymentUrl(), appId, isDevelop, userAgent, data);
	}
}
