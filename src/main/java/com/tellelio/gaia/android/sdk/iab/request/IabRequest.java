package com.tellelio.gaia.android.sdk.iab.request;

/**
 * A billing request sent to, or waiting for, Play's MarketBillingService.
 */
public class IabRequest {

    private long requestId;
    private String reqeustMethodName;
    private int syncResponseCode;
    private int asyncResponseCode;

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getReqeustMethodName() {
        return reqeustMethodName;
    }

    public void setReqeustMethodName(String reqeustMethodName) {
        this.reqeustMethodName = reqeustMethodName;
    }

    public void setSyncResponseCode(int syncResponseCode) {
        this.syncResponseCode = syncResponseCode;
    }

    public void setAsyncResponseCode(int asyncResponseCode) {
        this.asyncResponseCode = asyncResponseCode;
    }
}
