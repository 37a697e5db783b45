/* Stand-in for Google Analytics of Google Play services (not served by any registry). */
package com.google.android.gms.analytics.ecommerce;

/**
 * Google Analytics' Product also has id, brand, variant and position; this stub keeps four fields.
 */
public class Product {

    private String mName;
    private String mCategory;
    private double mPrice;
    private int mQuantity;

    public Product setName(String name) {
        mName = name;
        return this;
    }

    public Product setCategory(String category) {
        mCategory = category;
        return this;
    }

    public Product setPrice(double price) {
        mPrice = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        mQuantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return mName + "/" + mCategory + "/" + mPrice + "x" + mQuantity;
    }
}
