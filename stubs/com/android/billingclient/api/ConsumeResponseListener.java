/*
 * Part of a billing stand-in for the Play Billing library, which no registry reachable here
 * serves. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;


public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
