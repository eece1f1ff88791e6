/*
 * Part of a billing stand-in for the Play Billing library, which no registry reachable here
 * serves. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
