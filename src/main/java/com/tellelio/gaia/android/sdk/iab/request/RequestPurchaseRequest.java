/*
 * Names the one item a REQUEST_PURCHASE call buys and the developer payload sent with it; both
 * strings are stored and returned as set, and are null until set.
 */
package com.tellelio.gaia.android.sdk.iab.request;

/**
 * REQUEST_PURCHASE of one item.
 */
public class RequestPurchaseRequest extends IabRequest {

    private String itemId;
    private String developerPayload;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
