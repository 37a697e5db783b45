/*
 * Forwards four funnel events to the AppsFlyer SDK under each event's label. Only purchases carry
 * revenue and may set the SDK currency, and any other event is ignored.
 */
package com.gartenex.android.core.managers.tracking;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.service.backend.response.PurchaseProduct;

public class AppsflyerTracker implements ITracker {

    @Override
    public void trackEvent(Event event, Object... params) {
        CommonApplication appContext = CommonApplication.getAppContext();
        String revenueValue = ""; // Revenue amount sent with the event, empty when there is none

        switch (event) {

            case PURCHASE_COMPLETE:
                PurchaseProduct purchasedProduct = new PurchaseProduct();
                // The product is read only when exactly two parameters arrive; otherwise the
                // freshly built default product is used.
                if (params != null && params.length == 2) {
                    purchasedProduct = (PurchaseProduct) params[0];
                }
                if (purchasedProduct != null) {
                    if (!TextUtils.isEmpty(purchasedProduct.getCurrencyCode())) {
                        AppsFlyerLib.setCurrencyCode(purchasedProduct.getCurrencyCode());
                    }
                    // Integer division drops the fraction: 4990000 micros gives "4".
                    revenueValue = String.valueOf(purchasedProduct.getPriceAmountMicro() / 1000000L);
                }
            // The purchase case has no break and falls through to here, so it is sent with the
            // revenue just computed.
            case VE_COMPLETE:
            case REG_COMPLETE:
            case TRIAL_COMPLETE:
                AppsFlyerLib.sendTrackingWithEvent(appContext, event.toString(), revenueValue);
                break;

        }
    }

}
