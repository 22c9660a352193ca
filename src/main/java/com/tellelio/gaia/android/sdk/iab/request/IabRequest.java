/*
 * Holds what every billing request shares: the method name, the request id and two response codes,
 * each stored through setters that subclasses inherit alongside their own arguments. The method
 * name is the only value this class also reads back.
 */
package com.tellelio.gaia.android.sdk.iab.request;

/**
 * A billing request sent to, or waiting for, Play's MarketBillingService.
 */
public class IabRequest {

    private long requestId;
    /**
     * Names the billing call to make, such as CHECK_BILLING_SUPPORTED; it is null until set.
     */
    private String requestMethodName;
    private int syncResponseCode;
    private int asyncResponseCode;

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getRequestMethodName() {
        return requestMethodName;
    }

    public void setRequestMethodName(String requestMethodName) {
        this.requestMethodName = requestMethodName;
    }

    public void setSyncResponseCode(int syncResponseCode) {
        this.syncResponseCode = syncResponseCode;
    }

    public void setAsyncResponseCode(int asyncResponseCode) {
        this.asyncResponseCode = asyncResponseCode;
    }
}
