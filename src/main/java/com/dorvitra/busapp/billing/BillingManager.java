/*
 * Wraps a Play Billing client for one activity. The constructor builds the client and connects at
 * once. Once setup succeeds, the listener is told, and the owned in-app purchases are loaded and
 * reported. After that, every purchase flow started with initiatePurchaseFlow reports its result
 * through onPurchasesUpdated, which forwards the kept purchase list to the same listener.
 */
package com.dorvitra.busapp.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the billing client, reports the owned in-app purchases to the listener, and starts
 * purchase flows.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Holds the purchases reported so far. queryPurchases replaces its contents, and completed
     * flows append to it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Setup is asynchronous. The listener hears onBillingClientSetupFinished only on an OK
        // response, and only after that are purchases queried. A failed setup or a disconnect is
        // only logged.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    queryPurchases();
                } else {
                    Log.w(TAG, "Billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // A cancelled flow, an error, or a null list leaves the kept purchases unchanged. An OK
        // result appends the new purchases and hands the whole kept list, not just the new ones,
        // to the listener.
        if (resultCode == BillingResponse.OK && purchases != null) {
            mPurchases.addAll(purchases);
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else {
            Log.i(TAG, "Purchase flow ended without a purchase: " + resultCode);
        }
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // The response code of the launch is only logged, and the outcome of the purchase arrives
        // later through onPurchasesUpdated.
        int responseCode = mBillingClient.launchBillingFlow(mActivity, params);
        Log.d(TAG, "Purchase flow launched: " + responseCode);
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingResponse.OK) {
            // Clearing first makes the kept list equal the owned set the query returns. Routing
            // through onPurchasesUpdated tells the listener in the same way as a finished
            // purchase.
            mPurchases.clear();
            onPurchasesUpdated(BillingResponse.OK, result.getPurchasesList());
        } else {
            Log.w(TAG, "Querying purchases failed: " + result.getResponseCode());
        }
    }

    public void destroy() {
        // The connection is ended only when the client is ready. Once it has run with a ready
        // client, the field is null, so no other method may be called afterwards.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
