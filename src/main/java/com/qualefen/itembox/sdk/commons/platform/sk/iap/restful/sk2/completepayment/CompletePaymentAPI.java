/*
 * Posts the game's OK or NG answer for a payment id to the complete-payment URL through
 * ItemboxSyncRequest, blocking the caller until an answer arrives or the request fails.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.completepayment;

import android.os.Message;

import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.ItemboxSyncRequest;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

/**
 * Tells the server whether the game took the paid item (complete_payment_url).
 */
public class CompletePaymentAPI {

	public Message getCompletePaymentSync(String appId, boolean isDevelop, String userAgent, CompletePaymentRequestData data) {
		return ItemboxSyncRequest.post(ItemboxSdkProperty.getCompletePaymentUrl(), appId, isDevelop, userAgent, data);
	}
}
