/*
 * Part of a billing stand-in for the Play Billing library, which no registry reachable here
 * serves. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
