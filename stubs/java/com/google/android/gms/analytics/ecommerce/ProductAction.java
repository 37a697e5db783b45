/* Stand-in for Google Analytics of Google Play services (not served by any registry). */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    public static final String ACTION_CLICK = "click";

    private final String mAction;

    public ProductAction(String action) {
        mAction = action;
    }

    @Override
    public String toString() {
        return mAction;
    }
}
