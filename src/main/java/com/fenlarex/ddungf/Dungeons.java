/*
 * Runs one in-app purchase and then closes. onCreate reads the product id from the starting
 * intent's "pid" extra, binds a new BillingService to this activity, sends the purchase request
 * and registers an observer with ResponseHandler. When the purchase response arrives, the observer
 * tells native game code about a success and shows a toast. For any response code it then finishes
 * this activity, so control returns to whatever started it.
 */
package com.fenlarex.ddungf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.fenlarex.ddungf.BillingService.RequestPurchase;
import com.fenlarex.ddungf.BillingService.RestoreTransactions;
import com.fenlarex.ddungf.Consts.PurchaseState;
import com.fenlarex.ddungf.Consts.ResponseCode;

public class Dungeons extends Activity {

    private static final String TAG = "graviamatgo";

    public static boolean chk = false;
    /**
     * Set from the intent in each onCreate. It is null when the starting intent carried no "pid"
     * extra.
     */
    public static String PID = null;

    private PurchaseDatabase mPurchaseDatabase;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private Handler mHandler;
    /**
     * Holds this activity so that the observer's callback can finish it once the purchase response
     * arrives.
     */
    private Context context;
    private Button mBuyButton;
    private BillingService mBillingService;

    //결제 업데이트 옵저버 클래스
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(Dungeons.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        }

        /**
         * Only RESULT_OK reaches native code, and it always passes the fixed value 1, not the
         * product id. Cancels and every other code fall through to finish() without notifying
         * native code.
         */
        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.e("1", "Id: "+request.mProductId+"  request: "+ responseCode);
                Natives.nativePayOK(1); 
                Toast.makeText(Dungeons.this, "구매가 완료되었습니다.",
                Toast.LENGTH_SHORT).show();
            }
            else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            }
            
            ((Activity)context).finish();
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
        }
        
    }
    
    //인앱 구매
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        PID = getIntent().getStringExtra("pid");
        Log.i(TAG, "supported: " + PID);
            mHandler = new Handler();
            mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(this);
        
        setupWidgets();
        ResponseHandler.register(mDungeonsPurchaseObserver);
        
    }

    private void setupWidgets() {
        // Requests the product in PID as type "inapp" with a null developer payload. It runs
        // during onCreate, so no button press is needed.
        mBillingService.requestPurchase(PID, "inapp", null);
    }
    
    
}
