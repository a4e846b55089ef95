/*
 * Keeps one static observer, set by register, and forwards each purchase result from
 * BillingService to it as a Runnable posted to the observer's Handler. A second register replaces
 * the first, and with no observer registered the result is dropped.
 */
package com.fenlarex.ddungf;

import com.fenlarex.ddungf.BillingService.RequestPurchase;
import com.fenlarex.ddungf.Consts.ResponseCode;

/** Hands the store's answers from BillingService to the registered PurchaseObserver. */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
        // The final local pins the observer current at this moment, even if register swaps it
        // before the Runnable runs.
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer == null) return;
        observer.mHandler.post(new Runnable() {
            public void run() {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }
}
