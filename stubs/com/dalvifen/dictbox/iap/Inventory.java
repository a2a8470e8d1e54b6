// Stand-in for the in-app billing helper class Inventory: the items the user owns. No store answers here, so it
// holds no purchase.
package com.dalvifen.dictbox.iap;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    /** The purchase of the given item, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
