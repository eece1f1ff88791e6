/*
 * Sells diamond packs through the Google Play Billing library and adds them to the player's saved
 * experience. onCreate builds the three local shop items and connects. Once setup succeeds, the
 * store details for those product IDs supply the prices and fill skuDetailsHashMap, and the list
 * is redrawn. buy launches the billing flow from a cached detail, and results arrive in
 * onPurchasesUpdated. onResume also queries owned purchases, and both paths go through
 * handlePurchase, which verifies a purchase, grants its diamonds and consumes it so the pack can
 * be bought again.
 */
package com.renbevio.addx.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.ShopItem;
import com.renbevio.addx.util.ShopListAdapter;
import com.renbevio.addx.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopActivity extends ImmersiveStickyActivity
        implements PurchasesUpdatedListener {

    private static final String SHOP_ACTIVITY = "ShopActivity";
    /**
     * connectToGooglePay increments connectionRetries on each call, and a disconnect reconnects
     * while the count is at most this limit. Counting from 1 after the first connect, disconnects
     * at counts 1 to 5 each reconnect, and a disconnect at 6 stops.
     */
    private static final int MAX_CONNECTION_RETRIES = 5;
    private ArrayList<ShopItem> shopItems;
    private ListView listView;
    private BillingClient billingClient;
    /**
     * Keyed by product ID. buy can only launch a flow for IDs found here.
     */
    private HashMap <String, SkuDetails> skuDetailsHashMap;
    /**
     * Set true only once product details have loaded, and passed to the list adapter. A disconnect
     * sets it false without redrawing the list.
     */
    private boolean connectedToGooglePay;
    private int connectionRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        skuDetailsHashMap = new HashMap<>();
        connectedToGooglePay = false;
        connectionRetries = 0;

        initShopItems();
        connectToGooglePay();

        listView = findViewById(R.id.diamond_purchase_list);
        // Drawn once before any prices arrive, with the flag still false. queryItems redraws the
        // list when the details load.
        updateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        redrawDiamondCount();
        // Reset so each visit gets the full retry allowance.
        connectionRetries = 0;
        if (billingClient == null || !billingClient.isReady()) {
            connectToGooglePay();
        }
        // Fetches owned in-app purchases that have not been consumed, such as ones completed while
        // this screen was away, and passes each to handlePurchase.
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = queryPurchase.getPurchasesList();

        if (purchases != null)
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection when the activity is destroyed.
        billingClient.endConnection();
    }

    private void redrawDiamondCount() {
        int totalNumberofDiamonds = Experience.readExperience(this).getTotalDiamonds();
        TextView diamondsText = findViewById(R.id.diamonds_count);
        diamondsText.setText(String.valueOf(totalNumberofDiamonds));
    }

    private void connectToGooglePay() {
        // Each call builds a new client that replaces the previous one. Pending purchases are
        // enabled, and this activity receives purchase updates.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Product details are requested only after a successful setup. Any other
                    // response code leaves the list without prices.
                    queryItems();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                connectedToGooglePay = false;
                if (connectionRetries <= MAX_CONNECTION_RETRIES) {
                    connectToGooglePay();
                }
            }
        });
        // Counted when an attempt starts, whether or not it later fails.
        connectionRetries++;
    }

    private void queryItems() {
        // Requests in-app details for every local product ID in a single call, and the answer
        // arrives asynchronously in the listener.
        List<String> productIds = new ArrayList<>();
        for (ShopItem item : shopItems) {
            productIds.add(item.getProductID());
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                // Details for an ID with no matching local item are skipped.
                                ShopItem item = ShopItem.getMatchingItem(shopItems, sku);
                                if (item != null) {
                                    item.setCost(price);
                                    skuDetailsHashMap.put(item.getProductID(), skuDetails);
                                }
                            }
                            connectedToGooglePay = true; // to denote that our hashmap is populated
                            updateList();
                        }

                    }
                });
    }

    private void updateList() {
        // A new adapter is set on each call, so updated costs and the current connection flag are
        // shown.
        ListAdapter adapter = new ShopListAdapter(this, shopItems, connectedToGooglePay);
        listView.setAdapter(adapter);
    }

    private void initShopItems() {
        shopItems = new ArrayList<>();

        // Each item pairs a diamond count with a store product ID. The ID must match a product
        // configured in the store, or no price or details are loaded for it.
        ShopItem diamond1 = new ShopItem(3, "diamonds_3");
        ShopItem diamond2 = new ShopItem(10, "diamonds_10");
        ShopItem diamond3 = new ShopItem(30, "diamonds_30");
        shopItems.add(diamond1);
        shopItems.add(diamond2);
        shopItems.add(diamond3);
    }

    public void buy(ShopItem item) {
        // Without cached details, buy shows an error toast and starts a fresh connection, which
        // reloads the details for a later tap.
        SkuDetails skuDetail = skuDetailsHashMap.get(item.getProductID());
        if (skuDetail != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            Log.e(SHOP_ACTIVITY, "product ID not found in the hashMap!");
            Toast.makeText(this, R.string.buy_item_not_found, Toast.LENGTH_SHORT).show();
            connectToGooglePay();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        // An OK result with a list passes each purchase to handlePurchase. A user cancel is only
        // logged, and any other code is logged and shows an error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e(SHOP_ACTIVITY, "Purchase cancelled by user!");
        } else {
            Log.e(SHOP_ACTIVITY, "Something went wrong with the purchase! Error code is "
                    + billingResult.getResponseCode());
            Toast.makeText(this, R.string.buy_item_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void grantPurchaseToUser(Purchase purchase) {
        // Adds the item's quantity to the saved total, so buying 10 diamonds with 25 already
        // stored saves 35, and then refreshes the counter. A SKU with no matching item grants
        // nothing.
        String sku = purchase.getSku();
        ShopItem item = ShopItem.getMatchingItem(shopItems, sku);
        if (item != null) {
            int diamonds = item.getQuantity();
            Experience experience = Experience.readExperience(this);
            experience.updateDiamonds(experience.getTotalDiamonds() + diamonds, this);
            redrawDiamondCount();
            Toast.makeText(this, getResources().getString(R.string.purchase_succesful,
                    diamonds), Toast.LENGTH_SHORT).show();
        } else {
            Log.e(SHOP_ACTIVITY, "Something went wrong with handling the purchase!");
            Toast.makeText(this, R.string.buy_item_error, Toast.LENGTH_SHORT).show();
        }
    }


    private void handlePurchase(Purchase purchase) {
        // Purchases in any state other than PURCHASED, such as pending ones, are skipped here.
        if  (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // grant the item only for a verified purchase, then consume it
            boolean isPurchaseVerified = Utils.verifyPurchase(purchase, this);
            // An unverified purchase is neither granted nor consumed.
            if (!isPurchaseVerified) {
                return;
            }
            grantPurchaseToUser(purchase);
            // Only purchases that are not yet acknowledged are consumed. The grant above runs
            // whether or not this check passes.
            if (!purchase.isAcknowledged()) {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(params, acknowledgePurchaseResponseListener);
            }
        }
    }

    @Override
    protected void setActionBarTitle() {
    }

    ConsumeResponseListener acknowledgePurchaseResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, String purchaseToken) {
            // this actually does nothing and we don't care about the response.
            Log.i(SHOP_ACTIVITY, "Acknowledging purchase!");
        }
    };
}
