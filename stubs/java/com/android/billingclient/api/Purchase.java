/* Stand-in for Google Play Billing (not served by any registry): a purchase as the store signed it. */
package com.android.billingclient.api;

public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
