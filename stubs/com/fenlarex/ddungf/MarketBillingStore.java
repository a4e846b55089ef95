package com.fenlarex.ddungf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app billing service (Android Market's IMarketBillingService),
 * which is not rebuilt. It answers every purchase unpaid (RESULT_USER_CANCELED, as when the user
 * cancels) unless a test calls answerPaid(). install() hands it to the app's bind, as the device
 * would.
 */
public class MarketBillingStore extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    /** The requests received, oldest first. */
    public final List<Bundle> requests = new ArrayList<>();
    private boolean paid = false;

    public static MarketBillingStore install(Application application) {
        MarketBillingStore store = new MarketBillingStore();
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "MarketBillingService"), store);
        return store;
    }

    /** For a test only: the next purchases are paid. */
    public void answerPaid() {
        paid = true;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        Bundle request = data.readTypedObject(Bundle.CREATOR);
        requests.add(request);
        Bundle response = new Bundle();
        // Every request, whatever its kind, gets only RESPONSE_CODE here; Market's real service
        // answered each kind differently.
        response.putInt("RESPONSE_CODE", paid ? RESULT_OK : RESULT_USER_CANCELED);
        reply.writeNoException();
        reply.writeTypedObject(response, 0);
        return true;
    }
}
