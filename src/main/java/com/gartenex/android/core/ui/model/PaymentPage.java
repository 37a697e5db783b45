package com.gartenex.android.core.ui.model;

import java.io.Serializable;

/**
 * One page of the payment pager: title, description, image and the titles of the two products.
 * Serializable because it is passed in a fragment's arguments.
 */
public class PaymentPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mTitle;
    private String mDescription;
    private int mImageResource;
    private String mProductOneTitle;
    private String mProductTwoTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }

    public String getProductOneTitle() {
        return mProductOneTitle;
    }

    public void setProductOneTitle(String productOneTitle) {
        mProductOneTitle = productOneTitle;
    }

    public String getProductTwoTitle() {
        return mProductTwoTitle;
    }

    public void setProductTwoTitle(String productTwoTitle) {
        mProductTwoTitle = productTwoTitle;
    }
}
