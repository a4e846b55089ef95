/*
 * Binds the store's billing service, sends it one purchase request as a raw Binder transaction,
 * and passes the answer code to ResponseHandler. Calls must come in order: setContext, then
 * requestPurchase, which stores the request and binds, then onServiceConnected, which the platform
 * calls on connection. onServiceConnected runs the stored request, unbinds, and reports the
 * result. mContext and mRequest are the state that these steps share, and a second requestPurchase
 * made before the connection replaces the stored request.
 */
package com.fenlarex.ddungf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenlarex.ddungf.Consts.ResponseCode;

/**
 * Talks to the store's in-app billing service (Android Market's IMarketBillingService): binds
 * it, sends it a purchase request and hands its answer to ResponseHandler.
 */
public class BillingService implements ServiceConnection {
    /**
     * Set as the bind intent's package, so the intent resolves only to a service in the store's
     * package.
     */
    private static final String MARKET_PACKAGE = "com.android.vending";
    private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    /**
     * Written as the interface token ahead of each call, where the remote Binder stub checks it
     * against its interface name.
     */
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    /** sendBillingRequest(Bundle), the service's one method */
    private static final int TRANSACTION_SEND_BILLING_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Read by both requestPurchase and RequestPurchase.run, so setContext must come first.
     */
    private Context mContext;
    /**
     * Only the newest request is kept; onServiceConnected runs it.
     */
    private RequestPurchase mRequest;

    /** A request to buy one item. */
    public class RequestPurchase {
        public final String mProductId;
        public final String mItemType;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String itemType, String developerPayload) {
            mProductId = itemId;
            mItemType = itemType;
            mDeveloperPayload = developerPayload;
        }

        /** Sends the request to the store and gives its answer. */
        ResponseCode run(IBinder service) throws RemoteException {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
            request.putInt("API_VERSION", 2);
            request.putString("PACKAGE_NAME", mContext.getPackageName());
            request.putString("ITEM_ID", mProductId);
            request.putString("ITEM_TYPE", mItemType);
            // A null payload leaves the key out of the Bundle instead of storing a null value.
            if (mDeveloperPayload != null) {
                request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
            }
            // Both parcels come from the platform pool and go back to it in finally, even when
            // transact throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The service reads the token first and the Bundle second, so the order of these
                // writes must match.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedObject(request, 0);
                // Flag 0 makes a synchronous call that blocks until the service replies.
                service.transact(TRANSACTION_SEND_BILLING_REQUEST, data, reply, 0);
                // Rethrows any exception that the service wrote into the reply, before the Bundle
                // is read.
                reply.readException();
                Bundle response = reply.readTypedObject(Bundle.CREATOR);
                // A missing key yields RESULT_ERROR's ordinal, and Consts maps any code outside 0
                // to 6 to RESULT_ERROR, so code 1 gives RESULT_USER_CANCELED and code 9 gives
                // RESULT_ERROR.
                return ResponseCode.valueOf(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
    }

    /** A request to restore the purchases made before; none is sent yet. */
    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** Binds the store and sends it the request once it is connected. */
    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        mRequest = new RequestPurchase(productId, itemType, developerPayload);
        Intent intent = new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE);
        // False means the intent did not bind, and onServiceConnected then never runs;
        // BIND_AUTO_CREATE starts the service if it is not running.
        return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the main thread; a RemoteException, such as from a dead service, is reported as
     * RESULT_SERVICE_UNAVAILABLE.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        ResponseCode responseCode;
        try {
            responseCode = mRequest.run(service);
        } catch (RemoteException e) {
            responseCode = ResponseCode.RESULT_SERVICE_UNAVAILABLE;
        }
        // Unbinds after a single request, so each purchase binds again.
        mContext.unbindService(this);
        ResponseHandler.responseCodeReceived(mRequest, responseCode);
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
