/*
 * Mirrors the nested JSON of a payment answer, so the payment id is read as
 * getEntry().getPayment().getId(). Each level has only a getter.
 */
package com.tellelio.gaia.android.sdk.restful.extension.payment;

/**
 * The answer to a payment request: {"entry":{"payment":{"id":...}}}.
 */
public class ResultPaymentData {

    private Entry entry;

    public Entry getEntry() {
        return entry;
    }

    public static class Entry {
        private Payment payment;

        public Payment getPayment() {
            return payment;
        }
    }

    public static class Payment {
        private String id;

        public String getId() {
            return id;
        }
    }
}
