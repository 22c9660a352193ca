/*
 * Sends billing requests to IabLocalService as explicit Intents and handles its replies in a
 * receiver registered on the application context. Each start first makes sure that receiver is
 * registered, so it is listening before the service can reply. Replies are sorted by
 * iab_message_type into support check, purchase request and purchase-state change. A state change
 * leads to a CONFIRM_NOTIFICATION request back to the service.
 */
package com.tellelio.gaia.android.sdk.iab;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts IabLocalService's billing requests and takes the broadcasts it sends back (action:
 * package name + ".iab.broadcast.info.action"): the billing-support answer sets Gaia's
 * isInAppBillingSupport, a purchase answer's PURCHASE_INTENT is started, and a purchase-state
 * change is confirmed to Play.
 */
public class IabManager {

    private static final String ACTION_PREFIX = "com.tellelio.android.sdk.iab.";

    /**
     * The context the receiver was last registered with, compared by identity, so a different
     * application context gets a second receiver.
     */
    private static Context registeredWith;

    public static void startCheckBillingSupported(Context ctx) {
        startService(ctx, new Intent(ACTION_PREFIX + "CHECK_BILLING_SUPPORTED"));
    }

    public static void startPurchase(Context ctx, String productId, String payload) {
        Intent i = new Intent(ACTION_PREFIX + "REQUEST_PURCHASE");
        i.putExtra("ITEM_ID", productId);
        i.putExtra("DEVELOPER_PAYLOAD", payload);
        startService(ctx, i);
    }

    private static void startService(Context ctx, Intent intent) {
        // Registers before starting the service, so the service's broadcast reply finds a
        // receiver.
        register(ctx.getApplicationContext());
        // setClass makes the intent explicit; the action only names the request.
        intent.setClass(ctx, IabLocalService.class);
        ctx.startService(intent);
    }

    /**
     * synchronized, so two threads that start requests at the same moment cannot both register.
     */
    private static synchronized void register(Context app) {
        if (registeredWith == app) {
            return;
        }
        registeredWith = app;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handle(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter(app.getPackageName() + IabLocalService.BROADCAST_RECEIVER_SUFFIX);
        // API level 33 added the flag form; RECEIVER_NOT_EXPORTED accepts only broadcasts from
        // within the app.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    private static void handle(Context context, Intent intent) {
        String type = intent.getStringExtra("iab_message_type");
        // A missing RESPONSE_CODE defaults to RESULT_ERROR's ordinal 6, so it counts as a failure.
        int code = intent.getIntExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
        GaiaLogUtil.d("IabManager " + type + " RESPONSE_CODE=" + code);
        if ("iab_message_type_check_billing_supported".equals(type)) {
            // Only code 0 (RESULT_OK) stores true; for example, code 3 (billing unavailable)
            // stores false.
            GaiaFactory.getGaia().setInAppBillingSupport(code == IabConstants.ResponseCode.RESULT_OK.ordinal());
        } else if ("iab_message_type_request_purchase".equals(type)) {
            PendingIntent purchase = intent.getParcelableExtra("PURCHASE_INTENT");
            if (purchase != null) {
                try {
                    // Starts Play's purchase screen with request code 0 and an empty fill-in
                    // intent.
                    purchase.send(context, 0, new Intent());
                } catch (PendingIntent.CanceledException e) {
                    GaiaLogUtil.e("IabManager purchase intent canceled " + e.getMessage());
                }
            }
        } else if ("iab_message_type_purchase_state_changed".equals(type)) {
            String[] ids = notificationIds(intent.getStringExtra("inapp_signed_data"));
            // No orders or unreadable data give an empty array, and then no confirmation is sent.
            if (ids.length > 0) {
                Intent confirm = new Intent(ACTION_PREFIX + "CONFIRM_NOTIFICATION");
                confirm.putExtra("notification_id", ids);
                startService(context, confirm);
            }
        }
    }

    /** The notificationId of each order in Play's signed purchase data. */
    private static String[] notificationIds(String signedData) {
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            // A missing orders array gives n = 0.
            int n = orders == null ? 0 : orders.length();
            String[] ids = new String[n];
            for (int i = 0; i < n; i++) {
                // getString throws for an order without notificationId, and the catch then drops
                // the whole list, not just that order.
                ids[i] = orders.getJSONObject(i).getString("notificationId");
            }
            return ids;
        } catch (Exception e) {
            GaiaLogUtil.e("IabManager unreadable purchase data " + e.getMessage());
            return new String[0];
        }
    }
}
