/*
 * Holds the result of an inventory query: SKU details and purchases, each keyed by SKU, so a later
 * entry with the same key replaces an earlier one.
 */
package com.fenlerel.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns a new list, so callers can change it without touching the map.
     */
    List<Purchase> getPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails sd) {
        skuDetailsMap.put(sd.getProductId(), sd);
    }

    /**
     * Filters purchases by exact item type; an empty list means none of that type is owned.
     */
    List<String> getPurchaseIdsByType(String type) {
        List<String> inAppSkusOwned = new ArrayList<String>();
        for(Purchase p: purchaseMap.values()) {
            if (p.getItemType().equals(type)) {
                inAppSkusOwned.add(p.getSku());
            }
        }
        return inAppSkusOwned;
    }
}
