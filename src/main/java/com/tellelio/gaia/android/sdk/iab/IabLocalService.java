/*
 * Runs as a started Android service that sits between the app and the Market in-app billing
 * service, which it reaches through IMarketBillingService. Commands arrive as start intents: the
 * app's own actions ask for a purchase, purchase information, notification confirmation or a
 * billing-support check, and the billing service's response-code, notify and state-change intents
 * are passed on. While the service is bound, each command is sent at once. While it is unbound,
 * the command is queued in pendingRequests and replayed in order once the connection comes up.
 * Accepted requests wait in iabSentRequests, keyed by request id, until their asynchronous
 * response code arrives, and every outcome goes back to the app as a broadcast limited to its own
 * package.
 */
package com.tellelio.gaia.android.sdk.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.vending.billing.IMarketBillingService;
import com.tellelio.gaia.android.sdk.iab.request.CheckSupportedRequest;
import com.tellelio.gaia.android.sdk.iab.request.ConfirmNotificationRequest;
import com.tellelio.gaia.android.sdk.iab.request.GetPurchaseInformationRequest;
import com.tellelio.gaia.android.sdk.iab.request.IabRequest;
import com.tellelio.gaia.android.sdk.iab.request.RequestPurchaseRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

public class IabLocalService extends Service {

    /**
     * Idle timeout for the watchdog thread in milliseconds: 60 * 10000 = 600,000 ms, which is ten
     * minutes.
     */
    private static long SLEEP_TIME = 60 * 10000;

    /**
     * Appended to getPackageName() to form the action of every result broadcast, so an app
     * "com.example.app" receives "com.example.app.iab.broadcast.info.action"; it is
     * package-visible so receivers in this package can build the same action.
     */
    static String BROADCAST_RECEIVER_SUFFIX = ".iab.broadcast.info.action";
    
    /**
     * Read by the watchdog thread started in onCreate; the loop continues only while this is true
     * when it wakes.
     */
    private boolean inService = true;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every request method
     * checks it to choose between sending now and queueing.
     */
    private IMarketBillingService marketService;

    /**
     * Holds only requests the billing service accepted synchronously, keyed by the REQUEST_ID it
     * returned; processResponseCode removes each entry once its asynchronous response code has
     * been broadcast.
     */
    private HashMap<Long, IabRequest> iabSentRequests = new HashMap<Long, IabRequest>();

    /**
     * FIFO of requests made while unbound; runPendingRequests drains it from the head after the
     * connection is established.
     */
    private LinkedList<IabRequest> pendingRequests = new LinkedList<IabRequest>();

    /**
     * Source of the random NONCE sent with GET_PURCHASE_INFORMATION and echoed back to the app.
     */
    private SecureRandom nonceCreator = new SecureRandom();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients talk to this service only through startService intents
        // handled in onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GaiaLogUtil.d("=====IabLocalService onCreate()======");

        // Stops the service after it has been idle for SLEEP_TIME
        new Thread(new Runnable() {

            public void run() {
                while (inService) {

                    // The flag is cleared before each sleep, so only a true written during the
                    // sleep keeps the loop going. Within this class nothing sets it to true after
                    // initialization, so the body runs once and stopSelf follows about 600,000 ms
                    // after onCreate.
                    inService = false;

                    GaiaLogUtil.d("=====IabLocalService start sleep()======");
                    SystemClock.sleep(SLEEP_TIME);
                    GaiaLogUtil.d("=====IabLocalService stop sleep()======");
                }

                GaiaLogUtil.d("=====IabLocalService start stopSelf()======");

                // stopSelf leads to onDestroy, which unbinds; any entries still waiting in
                // iabSentRequests go with this instance.
                IabLocalService.this.stopSelf();
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Under START_STICKY the system may restart the service with a null intent, which this
        // check turns into a no-op.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                // A missing id defaults to -1, which matches no stored request, so
                // processResponseCode then does nothing.
                long requestId = intent.getLongExtra("request_id", -1L);
                int responseCodeIndex = intent.getIntExtra("response_code",
                        IabConstants.ResponseCode.RESULT_ERROR.ordinal());
                processResponseCode(requestId, responseCodeIndex);
            } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                // A notify carries a single id, so it is wrapped in a one-element array and
                // fetched like an app-initiated GET_PURCHASE_INFORMATION.
                getPurchaseInformation(new String[] { notifyId });

            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                processPurchaseStateChanged(signedData, signature);
            } else if ("com.tellelio.android.sdk.iab.REQUEST_PURCHASE".equals(action)) {
                String itemId = intent.getStringExtra("ITEM_ID");
                String developerPayload = intent.getStringExtra("DEVELOPER_PAYLOAD");
                requestPurchase(itemId, developerPayload);
            } else if ("com.tellelio.android.sdk.iab.GET_PURCHASE_INFORMATION".equals(action)) {
                // Must be non-null, because getPurchaseInformation and confirmNotification iterate
                // it for logging before anything else.
                String[] notifyIdS = intent.getStringArrayExtra("notification_id");
                getPurchaseInformation(notifyIdS);
            } else if ("com.tellelio.android.sdk.iab.CONFIRM_NOTIFICATION".equals(action)) {
                String[] notifyIdS = intent.getStringArrayExtra("notification_id");
                confirmNotification(notifyIdS);
            } else if ("com.tellelio.android.sdk.iab.CHECK_BILLING_SUPPORTED".equals(action)) {
                checkSupported();
            } else if ("com.tellelio.android.sdk.iab.RESTORE_TRANSACTIONS".equals(action)) {
                // restoring transactions is not handled

            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // is why a null intent must be tolerated above.
        return START_STICKY;
    }

    /**
     * Asks whether billing is supported and broadcasts the synchronous RESPONSE_CODE. The request
     * is never stored in iabSentRequests, so a later asynchronous response code for it is dropped
     * by processResponseCode.
     */
    private void checkSupported() {
        GaiaLogUtil.d(" checkSupported start  ");
        if (marketService != null) {

            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = null;
            try {
                response = marketService.sendBillingRequest(request);
            } catch (RemoteException e) {
                GaiaLogUtil.e("======checkSupported sendBillingRequest Failed!" + e.getMessage());
            }

            Intent i = new Intent();
            i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
            i.setPackage(getPackageName());
            i.putExtra("iab_message_type", "iab_message_type_check_billing_supported");
            // RESULT_ERROR is put first and overwritten only when a response Bundle came back, so
            // a RemoteException still yields a broadcast. Response codes are carried as enum
            // ordinals, so reordering ResponseCode changes the values sent and compared.
            i.putExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
            if (response != null) {
                // The request id is read only for logging here.
                Long reqId = response.getLong("REQUEST_ID",
                        IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
                Integer resCode = response.getInt("RESPONSE_CODE",
                        IabConstants.ResponseCode.RESULT_ERROR.ordinal());
                i.putExtra("RESPONSE_CODE", resCode);
                
                GaiaLogUtil.d(" checkSupported marketService is on "
                        + " resCode=" + resCode + " reqId=" + reqId);
            }
            sendBroadcast(i);


        } else {
            GaiaLogUtil.d(" checkSupported marketService is null  ");
            // Queued with just its method name; runPendingRequests uses that name to call
            // checkSupported again once bound.
            CheckSupportedRequest req = new CheckSupportedRequest();
            req.setRequestMethodName("CHECK_BILLING_SUPPORTED");
            pendingRequests.add(req);
            bindToMarketBillingService();
        }
    }

    /**
     * Handles the billing service's asynchronous RESPONSE_CODE intent. It finds the request sent
     * earlier under reqId, broadcasts the code together with that request's own data, and then
     * forgets the request.
     */
    private void processResponseCode(long reqId, int resCode) {

        GaiaLogUtil.d(" processResponseCode start "
                + " reqId=" + reqId
                + " resCode=" + resCode);

        IabRequest request = iabSentRequests.get(reqId);

        // Ids never stored, such as the -1 default, a CHECK_BILLING_SUPPORTED id or one already
        // handled, are ignored without a broadcast.
        if (request != null) {
            GaiaLogUtil.d(" processResponseCode request is not null");
            request.setAsyncResponseCode(resCode);

            Intent i = new Intent();
            i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
            i.setPackage(getPackageName());
            i.putExtra("iab_message_type", "iab_message_type_response_code");
            i.putExtra("BILLING_REQUEST", request.getRequestMethodName());
            i.putExtra("REQUEST_ID", reqId);
            i.putExtra("RESPONSE_CODE", resCode);

            // The casts hold because each method name is set in this class only on its matching
            // subclass: REQUEST_PURCHASE on RequestPurchaseRequest, GET_PURCHASE_INFORMATION on
            // GetPurchaseInformationRequest, CONFIRM_NOTIFICATIONS on ConfirmNotificationRequest.
            if ("REQUEST_PURCHASE".equals(request.getRequestMethodName())) {

                i.putExtra("ITEM_ID", ((RequestPurchaseRequest) request).getItemId());
                i.putExtra("DEVELOPER_PAYLOAD", ((RequestPurchaseRequest) request).getDeveloperPayload());

                GaiaLogUtil.d(" processResponseCode REQUEST_PURCHASE "
                        + " itme_id = " + ((RequestPurchaseRequest) request).getItemId()
                        + " payload=" + ((RequestPurchaseRequest) request).getDeveloperPayload());

            } else if ("GET_PURCHASE_INFORMATION".equals(request.getRequestMethodName())) {
                // Echoing the nonce lets the receiver match it against the one inside the signed
                // purchase data that arrives later.
                i.putExtra("NONCE", ((GetPurchaseInformationRequest) request).getNonce());
                i.putExtra("NOTIFY_IDS", ((GetPurchaseInformationRequest) request).getNotifyIds());

                String list = "";
                for (String n : ((GetPurchaseInformationRequest) request).getNotifyIds()) {
                    list += n + ",";
                }

                GaiaLogUtil.d(" processResponseCode GET_PURCHASE_INFORMATION "
                        + " nonce = " + ((GetPurchaseInformationRequest) request).getNonce()
                        + " BILLING_REQUEST_NOTIFY_IDS=" + list);
            } else if ("CONFIRM_NOTIFICATIONS".equals(request.getRequestMethodName())) {
                i.putExtra("NOTIFY_IDS", ((ConfirmNotificationRequest) request).getNotifyIds());

                String list = "";
                for (String n : ((ConfirmNotificationRequest) request).getNotifyIds()) {
                    list += n + ",";
                }

                GaiaLogUtil.d(" processResponseCode CONFIRM_NOTIFICATIONS "
                        + " BILLING_REQUEST_NOTIFY_IDS=" + list);
            } else if ("RESTORE_TRANSACTIONS".equals(request.getRequestMethodName())) {
                // restoring transactions is not handled
            }

            sendBroadcast(i);
            // Removing after the broadcast means a repeated response code for the same id is
            // ignored.
            iabSentRequests.remove(reqId);
        }
    }

    /**
     * Passes the billing service's signed purchase data and signature to the app unchanged, always
     * tagged RESULT_OK; this method does no parsing or checking.
     */
    private void processPurchaseStateChanged(String signedData, String signature) {

        GaiaLogUtil.d(" processPurchaseStateChanged start "
                + " signedData=" + signedData
                + " signature=" + signature);

        Intent i = new Intent();
        i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
        i.setPackage(getPackageName());
        i.putExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_OK.ordinal());
        i.putExtra("iab_message_type",
                "iab_message_type_purchase_state_changed");
        i.putExtra("inapp_signed_data", signedData);
        i.putExtra("inapp_signature", signature);

        sendBroadcast(i);

    }

    /**
     * Sends REQUEST_PURCHASE when bound and broadcasts the outcome, including the PendingIntent
     * the app must launch to show the purchase screen; when unbound it queues the request and
     * binds.
     */
    private void requestPurchase(String itemId, String developerPayload) {
        GaiaLogUtil.d(" requestPurchase start "
                + " itemId=" + itemId
                + " developerPayload=" + developerPayload);

        if (marketService != null) {

            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", itemId);
            // The payload key is left out entirely when no payload was given, rather than being
            // sent as null.
            if (developerPayload != null) {
                request.putString("DEVELOPER_PAYLOAD", developerPayload);
            }

            Bundle response = null;
            try {
                response = marketService.sendBillingRequest(request);
            } catch (RemoteException e) {
                GaiaLogUtil.e("======requestPurchase sendBillingRequest Failed!" + e.getMessage());
            }

            Intent i = new Intent();
            i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
            i.setPackage(getPackageName());
            i.putExtra("iab_message_type", "iab_message_type_request_purchase");
            // The broadcast reports RESULT_ERROR unless all three checks below pass.
            i.putExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
            if (response != null) {

                Long reqId = response.getLong("REQUEST_ID",
                        IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
                Integer resCode = response.getInt("RESPONSE_CODE",
                        IabConstants.ResponseCode.RESULT_ERROR.ordinal());
                PendingIntent pendingIntent = response
                        .getParcelable("PURCHASE_INTENT");

                // All three must hold before the request is stored; for example, a valid id and a
                // non-error code with a null PURCHASE_INTENT still broadcasts RESULT_ERROR, and
                // nothing is registered.
                if (reqId != IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID
                        && resCode != IabConstants.ResponseCode.RESULT_ERROR.ordinal()
                        && pendingIntent != null) {
                    RequestPurchaseRequest req = new RequestPurchaseRequest();
                    req.setItemId(itemId);
                    req.setDeveloperPayload(developerPayload);
                    req.setRequestMethodName("REQUEST_PURCHASE");
                    req.setRequestId(reqId);
                    req.setSyncResponseCode(resCode);
                    // Registered under the returned id so the later RESPONSE_CODE intent can be
                    // answered with this item id and payload.
                    iabSentRequests.put(reqId, req);

                    // The app needs this PendingIntent to launch the purchase UI; without it the
                    // purchase cannot proceed.
                    i.putExtra("PURCHASE_INTENT", pendingIntent);

                    i.putExtra("RESPONSE_CODE", resCode);


                    GaiaLogUtil.d(" requestPurchase marketService is on "
                            + " resCode=" + resCode);
                }
            }

            sendBroadcast(i);
        } else {
            GaiaLogUtil.d(" requestPurchase marketService is null  ");
            RequestPurchaseRequest req = new RequestPurchaseRequest();
            req.setItemId(itemId);
            req.setDeveloperPayload(developerPayload);
            req.setRequestMethodName("REQUEST_PURCHASE");
            pendingRequests.add(req);
            bindToMarketBillingService();
        }
    }

    /**
     * Fetches purchase details for notification ids under a fresh random nonce, using the same
     * send-or-queue pattern as requestPurchase; the request is stored only when both its id and
     * its code are valid.
     */
    private void getPurchaseInformation(String[] notifyIds) {

        String list = "";
        // Throws NullPointerException if notifyIds is null; an empty array gives an empty list and
        // is still sent.
        for (String n : notifyIds) {
            list += n + ",";
        }
        GaiaLogUtil.d(" getPurchaseInformation start "
                + " notifyIds=" + list);

        if (marketService != null) {
            // A new nonce is drawn for each send, including a replay from the queue, because
            // runPendingRequests passes only the ids.
            long nonce = nonceCreator.nextLong();
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS", notifyIds);

            Bundle response = null;
            try {
                response = marketService.sendBillingRequest(request);
            } catch (RemoteException e) {
                GaiaLogUtil.e("======getPurchaseInformation sendBillingRequest Failed!" + e.getMessage());
            }

            Intent i = new Intent();
            i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
            i.setPackage(getPackageName());
            i.putExtra("iab_message_type", "iab_message_type_get_purchase_information");
            i.putExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
            if (response != null) {

                Long reqId = response.getLong("REQUEST_ID",
                        IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
                Integer resCode = response.getInt("RESPONSE_CODE",
                        IabConstants.ResponseCode.RESULT_ERROR.ordinal());

                if (reqId != IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID
                        && resCode != IabConstants.ResponseCode.RESULT_ERROR.ordinal()) {
                    GetPurchaseInformationRequest req = new GetPurchaseInformationRequest();
                    req.setRequestId(reqId);
                    req.setSyncResponseCode(resCode);
                    req.setRequestMethodName("GET_PURCHASE_INFORMATION");
                    req.setNonce(nonce);
                    req.setNotifyIds(notifyIds);
                    // Storing the nonce and ids lets processResponseCode return them to the app
                    // with the asynchronous response code.
                    iabSentRequests.put(reqId, req);

                    i.putExtra("RESPONSE_CODE", resCode);


                    GaiaLogUtil.d(" getPurchaseInformation marketService is on "
                            + " resCode=" + resCode);
                }
            }

            sendBroadcast(i);

        } else {
            GaiaLogUtil.d(" getPurchaseInformation marketService is null  ");

            GetPurchaseInformationRequest req = new GetPurchaseInformationRequest();
            req.setNonce(nonceCreator.nextLong());
            req.setNotifyIds(notifyIds);
            req.setRequestMethodName("GET_PURCHASE_INFORMATION");
            pendingRequests.add(req);
            bindToMarketBillingService();
        }

    }

    /**
     * Acknowledges notification ids to the billing service; it has the same send-or-queue
     * structure and storage rule as getPurchaseInformation, without a nonce.
     */
    private void confirmNotification(String[] notifyIds) {
        String list = "";
        for (String n : notifyIds) {
            list += n + ",";
        }
        GaiaLogUtil.d(" confirmNotification start "
                + " notifyIds=" + list);
        if (marketService != null) {

            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");

            request.putStringArray("NOTIFY_IDS", notifyIds);

            Bundle response = null;
            try {
                response = marketService.sendBillingRequest(request);
            } catch (RemoteException e) {
                GaiaLogUtil.e("======confirmNotification sendBillingRequest Failed!" + e.getMessage());
            }

            Intent i = new Intent();
            i.setAction(getPackageName() + BROADCAST_RECEIVER_SUFFIX);
            i.setPackage(getPackageName());
            i.putExtra("iab_message_type", "iab_message_type_confirm_notification");
            i.putExtra("RESPONSE_CODE", IabConstants.ResponseCode.RESULT_ERROR.ordinal());
            if (response != null) {

                Long reqId = response.getLong("REQUEST_ID",
                        IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
                Integer resCode = response.getInt("RESPONSE_CODE",
                        IabConstants.ResponseCode.RESULT_ERROR.ordinal());

                if (reqId != IabConstants.BILLING_RESPONSE_INVALID_REQUEST_ID
                        && resCode != IabConstants.ResponseCode.RESULT_ERROR.ordinal()) {
                    ConfirmNotificationRequest req = new ConfirmNotificationRequest();
                    req.setRequestId(reqId);
                    req.setSyncResponseCode(resCode);
                    req.setRequestMethodName("CONFIRM_NOTIFICATIONS");
                    req.setNotifyIds(notifyIds);
                    iabSentRequests.put(reqId, req);

                    i.putExtra("RESPONSE_CODE", resCode);


                    GaiaLogUtil.d(" confirmNotification marketService is on "
                            + " resCode=" + resCode);
                }
            }
            sendBroadcast(i);
        } else {
            GaiaLogUtil.d(" confirmNotification marketService is null  ");
            ConfirmNotificationRequest req = new ConfirmNotificationRequest();
            req.setNotifyIds(notifyIds);
            req.setRequestMethodName("CONFIRM_NOTIFICATIONS");
            pendingRequests.add(req);
            bindToMarketBillingService();
        }
    }

    /**
     * Fills the fields every billing call carries: the method name, API version 1 and this app's
     * package; callers add their method-specific keys afterwards.
     */
    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

    @Override
    public void onDestroy() {
        GaiaLogUtil.d("IabLocalService onDestroy() start");
        // Unbind from the MarketBillingService at this point.
        try {
            GaiaLogUtil.d("IabLocalService onDestroy() unbindService from MarketService");
            // unbindService throws IllegalArgumentException when this connection was never bound,
            // for example when no billing request arrived before the watchdog stopped the service.
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            GaiaLogUtil.e("unbindService from MarketService Failed! " + e.getMessage());
        }
        super.onDestroy();
        GaiaLogUtil.d("IabLocalService onDestroy() end");
    }

    /**
     * Shared by every bindService call and by unbindService in onDestroy, so the same object must
     * be passed to both.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // marketService must be set before the queue is replayed; otherwise each replayed call
            // would take the unbound branch, append a new request and rebind, and the drain loop
            // would never empty the queue.
            marketService = IMarketBillingService.Stub.asInterface(service);
            runPendingRequests();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, later requests queue again and trigger a new bind.
            marketService = null;
        }
    };

    /**
     * Binds by explicit intent to the Market package with BIND_AUTO_CREATE; a SecurityException is
     * logged and reported as false. If binding fails, queued requests stay queued, because only
     * onServiceConnected drains them.
     */
    private boolean bindToMarketBillingService() {
        boolean bindResult;
        GaiaLogUtil.d("bindToMarketBillingService() start");
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");
            bindResult = bindService(intent, mConnection, BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            GaiaLogUtil.e("bindToMarketBillingService Failed. " + e.getMessage());
            bindResult = false;
        }

        return bindResult;
    }

    /**
     * Replays queued requests in FIFO order through the same public entry points, which now send
     * directly because marketService is set.
     */
    private void runPendingRequests() {

        IabRequest request;
        // peek rather than poll keeps the request at the head while it is dispatched;
        // RESTORE_TRANSACTIONS entries match no call and are simply discarded.
        while ((request = pendingRequests.peek()) != null) {

            GaiaLogUtil.d("runPendingRequests " + request.getRequestMethodName());
            if ("REQUEST_PURCHASE".equals(request.getRequestMethodName())) {
                requestPurchase(((RequestPurchaseRequest) request).getItemId(),
                        ((RequestPurchaseRequest) request).getDeveloperPayload());
            } else if ("CHECK_BILLING_SUPPORTED".equals(request.getRequestMethodName())) {
                checkSupported();
            } else if ("CONFIRM_NOTIFICATIONS".equals(request.getRequestMethodName())) {
                confirmNotification(((ConfirmNotificationRequest) request).getNotifyIds());
            } else if ("GET_PURCHASE_INFORMATION".equals(request.getRequestMethodName())) {
                getPurchaseInformation(((GetPurchaseInformationRequest) request).getNotifyIds());
            } else if ("RESTORE_TRANSACTIONS".equals(request.getRequestMethodName())) {
                // restoring transactions is not handled
            }

            // Removes the head only after dispatch, which is correct because the replayed method,
            // seeing a bound service, does not append to the queue.
            pendingRequests.remove();
        }

    }

}
