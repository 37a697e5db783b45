/*
 * Serializable product record for in-app purchases, filled by Jackson from JSON keys such as
 * productId and price_amount_micros and by setters afterwards. It pairs these backend fields with
 * a billing library SkuDetails object attached later through setSkuDetails. Unknown JSON keys are
 * ignored.
 */
package com.gartenex.android.core.service.backend.response;

import android.support.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseProduct implements Serializable {

    @JsonProperty("productId")
    private String mSku;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("description")
    private String mDescription;

    @JsonProperty("price")
    private String mPrice;

    @JsonProperty("price_currency_code")
    private String mCurrencyCode;

    /**
     * Price in millionths of the currency unit, so 1990000 micros is 1.99.
     */
    @JsonProperty("price_amount_micros")
    private long mPriceAmountMicro;

    @JsonProperty("purchaseTime")
    private long mPurchaseTime;

    /**
     * Has no JsonProperty name, unlike the other fields; it is set through setSkuDetails and
     * printed by toString.
     */
    private SkuDetails skuDetails;


    @SuppressWarnings("unused")
    public PurchaseProduct() {
    }

    /**
     * Copies only the SKU and type from src; title, description, prices, purchase time and
     * SkuDetails stay at their defaults. A null src throws NullPointerException.
     */
    public PurchaseProduct(PurchaseProduct src) {
        mSku = src.getSku();
        mType = src.getType();
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        mPurchaseTime = purchaseTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getPriceAmountMicro() {
        return mPriceAmountMicro;
    }

    public void setPriceAmountMicro(long priceAmountMicro) {
        mPriceAmountMicro = priceAmountMicro;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the SKU, title, description and SkuDetails, leaving out type and prices.
        return "{" + "PurchaseProduct: " + mSku + ", " + mTitle + ", " + mDescription + ", " + skuDetails + "}";
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
