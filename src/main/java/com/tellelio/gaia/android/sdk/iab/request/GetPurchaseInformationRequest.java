package com.tellelio.gaia.android.sdk.iab.request;

/**
 * GET_PURCHASE_INFORMATION for the notified ids, with the nonce the answer must carry.
 */
public class GetPurchaseInformationRequest extends IabRequest {

    private long nonce;
    private String[] notifyIds;

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public String[] getNotifyIds() {
        return notifyIds;
    }

    public void setNotifyIds(String[] notifyIds) {
        this.notifyIds = notifyIds;
    }
}
