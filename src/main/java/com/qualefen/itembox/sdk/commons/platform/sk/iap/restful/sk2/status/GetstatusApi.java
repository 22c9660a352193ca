/*
 * Posts a payment id to the status URL through ItemboxSyncRequest and blocks the caller; on what 2
 * the body holds the status that GetstatusData reads.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.status;

import android.os.Message;

import com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2.ItemboxSyncRequest;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

/**
 * Reads a payment's status (getstatus_url).
 */
public class GetstatusApi {

	public Message getStatusSync(String appId, boolean isDevelop, String userAgent, GetstatusRequestData data) {
		return ItemboxSyncRequest.post(ItemboxSdkProperty.getGetstatusUrl(), appId, isDevelop, userAgent, data);
	}
}
