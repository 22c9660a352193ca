package com.tellelio.gaia.android.sdk.iab;

/**
 * Google Play in-app billing (version 1) constants.
 */
public class IabConstants {

    /** The response codes, in the order Play numbers them (RESULT_OK is 0). */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR
    }

    /** The request id Play never gives. */
    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
