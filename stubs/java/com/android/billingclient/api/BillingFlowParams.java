/* Stand-in for Google Play Billing (not served by any registry). */
package com.android.billingclient.api;

/**
 * build hands back the builder's own instance, which later setters still change; Play Billing
 * builds a new object.
 */
public class BillingFlowParams {

    private SkuDetails mSkuDetails;
    private String mObfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mParams.mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
