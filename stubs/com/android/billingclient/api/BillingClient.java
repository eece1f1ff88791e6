/*
 * Billing stand-in for the Play Billing library, which no registry reachable here serves. It
 * connects, prices the asked products from its own small price list, never completes a payment
 * (launchBillingFlow reports an error to the listener) and holds no purchases.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    private static final Map<String, String> PRICES = new HashMap<>();

    static {
        PRICES.put("diamonds_3", "€0.99");
        PRICES.put("diamonds_10", "€2.49");
        PRICES.put("diamonds_30", "€5.99");
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a missing listener and does not require enablePendingPurchases, while the Play
         * Billing library's build() throws IllegalArgumentException when no purchases-updated
         * listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** Connects after a short while, as a billing service answers. */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        }, 50);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (PRICES.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRICES.get(sku)));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /** No payment can be made here: the listener is told that the purchase failed. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult failed = result(BillingResponseCode.ERROR);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(failed, null);
            }
        });
        return failed;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
    }

    /**
     * Answers OK for any token without contacting a service, so the same token can be consumed
     * again and again. The library passes on the service's answer, which can be an error.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }
}
