package com.qualefen.itembox.sdk.commons;

import com.qualefen.itembox.sdk.commons.codes.ItemboxCode;

import java.util.Map;

/**
 * Receives the end of an Itembox purchase: execute gets the result code; doOnItemQueryComplete
 * is asked when the payment page reports completion, and answers the purchase status.
 */
public interface ItemboxResultListener {

	void execute(ItemboxCode code, Map<String, Object> extras);

	ItemboxCode doOnItemQueryComplete();
}
