package com.dorvitra.busapp.billing;

/**
 * Gives screens the billing manager and whether premium is owned.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isPremiumPurchased();
}
