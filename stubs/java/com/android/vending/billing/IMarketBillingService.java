package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing (v1) service interface, which Play itself provides
 * through AIDL. The billing service is not rebuilt: Stub answers as Play does for a user who
 * never pays. Billing is supported, a purchase request gets a request id and a purchase intent,
 * and no purchase is ever completed, so no PURCHASE_STATE_CHANGED ever follows.
 */
public interface IMarketBillingService {

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	class Stub extends Binder implements IMarketBillingService {

		private final Context context;
		private long nextRequestId = 1;

		/** The Play Store side: context is what its purchase intents are made in. */
		public Stub(Context context) {
			this.context = context;
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			return (binder instanceof IMarketBillingService) ? (IMarketBillingService) binder : null;
		}

		@Override
		public synchronized Bundle sendBillingRequest(Bundle request) {
			// RESULT_OK is 0 and RESULT_DEVELOPER_ERROR 5 in billing v1.
			Bundle response = new Bundle();
			String method = request.getString("BILLING_REQUEST");
			if (request.getInt("API_VERSION") != 1 || request.getString("PACKAGE_NAME") == null) {
				response.putInt("RESPONSE_CODE", 5);
				return response;
			}
			response.putInt("RESPONSE_CODE", 0);
			if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
				response.putLong("REQUEST_ID", nextRequestId++);
			}
			if ("REQUEST_PURCHASE".equals(method)) {
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0,
						new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			}
			return response;
		}
	}
}
