/* Stand-in for Google Play Billing (not served by any registry). */
package com.android.billingclient.api;

/**
 * Unlike Play Billing, has no getDebugMessage or newBuilder.
 */
public final class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult " + mResponseCode + " " + mDebugMessage;
    }
}
