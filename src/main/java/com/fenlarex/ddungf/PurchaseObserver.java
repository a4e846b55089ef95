/*
 * Base for receivers of billing results: subclasses implement the four callbacks, and
 * ResponseHandler posts each call to mHandler. The callbacks therefore run on the Handler's
 * thread, not on the binder's thread. The activity argument is not kept.
 */
package com.fenlarex.ddungf;

import android.app.Activity;
import android.os.Handler;

import com.fenlarex.ddungf.BillingService.RequestPurchase;
import com.fenlarex.ddungf.BillingService.RestoreTransactions;
import com.fenlarex.ddungf.Consts.PurchaseState;
import com.fenlarex.ddungf.Consts.ResponseCode;

/**
 * Receives the store's answers; ResponseHandler calls it on its Handler, that is on the thread
 * that made the Handler.
 */
public abstract class PurchaseObserver {
    /**
     * Package-private so that ResponseHandler can post to it.
     */
    final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode);
}
