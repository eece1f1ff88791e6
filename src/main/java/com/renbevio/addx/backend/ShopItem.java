/*
 * Pairs a store product id with a purchase quantity and a display price; the two-argument
 * constructor leaves cost null until setCost fills it. getMatchingItem finds an item by product id
 * with a linear scan.
 */
package com.renbevio.addx.backend;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopItem implements Serializable {

    private String cost;
    private int quantity;
    private String productID;

    public ShopItem(int q, String id) {
        quantity = q;
        productID = id;
    }

    public ShopItem(String c, int q, String id) {
        cost = c;
        quantity = q;
        productID = id;
    }

    public static ShopItem getMatchingItem(ArrayList<ShopItem> items, String id) {
        for (ShopItem item : items) {
            // The first item with a matching id wins if ids repeat; null is returned when none
            // match.
            if (item.productID.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public String getItemDescription() {
        // A quantity of 5 reads x5.
        return "x" + quantity;
    }

    public void setCost(String price) {
        this.cost = price;
    }

    public String getProductID() {
        return productID;
    }

    public String getCost() {
        return cost;
    }

    public int getQuantity() {
        return quantity;
    }
}
