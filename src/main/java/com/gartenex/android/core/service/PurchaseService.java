/*
 * Billing contract. connect takes a Handler; then code can query SKU details, start a purchase
 * from an Activity, consume a purchase and disconnect. handlePurchaseResponse takes
 * activity-result arguments and reports whether it handled them. The int constants are status
 * codes.
 */
package com.gartenex.android.core.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.gartenex.android.core.service.backend.response.PurchaseProduct;

import java.util.ArrayList;

public  interface PurchaseService {
    public static final int BILLING_SERVICE_NOT_SUPPORTED = 1;
    public static final int BILLING_SERVICE_NOT_AVAILABLE = 2;
    public static final int BILLING_SERVICE_CONNECTED = 3;
    public static final int BILLING_SERVICE_DISCONNECTED = 4;
    public static final int BILLING_SERVICE_USER_FAILD = 5;
    public static final int BILLING_SERVICE_FLOW_BROKEN = 6;
    public static final int PURCHASE_CONSUMED = 7;
    public static final int PURCHASE_FAILED = 8;
    public static final int PURCHASE_SUCCEED = 9;
    /**
     * The codes jump from 9 to 16, so they are not contiguous; a range check such as code <= 9
     * would miss this code and SKU_RETRIEVED.
     */
    public static final int PURCHASE_CANCELED = 16;
    public static final int SKU_RETRIEVED = 17;

	void connect(Handler purchaseServiceHandler);
	void getSKUDetails(ArrayList<String> extraSKUIds, ArrayList<String> extraSkuTypeIds);
	void consumePurchase(PurchaseProduct productItem);
	void purchase(Activity mainActivity, PurchaseProduct productItem, String paltformItemId);
    void disconnect();
	/**
	 * Its parameters match those of onActivityResult, so it can be fed straight from there; the
	 * boolean reports whether the result was handled.
	 */
	boolean handlePurchaseResponse(int requestCode, int resultCode, Intent data);
}
