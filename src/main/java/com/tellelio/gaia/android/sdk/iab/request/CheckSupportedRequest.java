package com.tellelio.gaia.android.sdk.iab.request;

/**
 * CHECK_BILLING_SUPPORTED.
 */
public class CheckSupportedRequest extends IabRequest {
}
