package com.dorvitra.busapp.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Told when billing is set up, when the owned purchases change, and when a consumption ends.
 */
public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, int result);

    void onPurchasesUpdated(List<Purchase> purchases);
}
