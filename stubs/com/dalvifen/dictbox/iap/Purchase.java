// Stand-in for the in-app billing helper class Purchase: one owned item. No store answers here, so none exists.
package com.dalvifen.dictbox.iap;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    private Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
