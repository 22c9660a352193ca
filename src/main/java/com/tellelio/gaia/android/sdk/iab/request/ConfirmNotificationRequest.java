/*
 * Holds the notification ids that a CONFIRM_NOTIFICATIONS call acknowledges; the setter keeps the
 * caller's array itself, not a copy.
 */
package com.tellelio.gaia.android.sdk.iab.request;

/**
 * CONFIRM_NOTIFICATIONS for the delivered ids.
 */
public class ConfirmNotificationRequest extends IabRequest {

    private String[] notifyIds;

    public String[] getNotifyIds() {
        return notifyIds;
    }

    public void setNotifyIds(String[] notifyIds) {
        this.notifyIds = notifyIds;
    }
}
