/*
 * Click callbacks for buying the first or second product.
 */
package com.gartenex.android.core.ui.control;

public interface IPaymentController {

    void onPurchaseProductOneClicked();

    void onPurchaseProductTwoClicked();

}
