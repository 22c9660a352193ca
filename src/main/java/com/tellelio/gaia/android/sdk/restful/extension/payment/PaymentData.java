package com.tellelio.gaia.android.sdk.restful.extension.payment;

import java.util.Map;

/**
 * The body of a payment request: where the platform calls back and returns to, and the items,
 * each a map of itemId, name, unitPrice, amount, description and imageUrl.
 */
public class PaymentData {

    private String callbackUrl;
    private String finishUrl;
    private String notifyPidUrl;
    private Map[] item;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setFinishUrl(String finishUrl) {
        this.finishUrl = finishUrl;
    }

    public String getNotifyPidUrl() {
        return notifyPidUrl;
    }

    public void setNotifyPidUrl(String notifyPidUrl) {
        this.notifyPidUrl = notifyPidUrl;
    }

    public Map[] getItem() {
        return item;
    }

    public void setItem(Map[] item) {
        this.item = item;
    }
}
