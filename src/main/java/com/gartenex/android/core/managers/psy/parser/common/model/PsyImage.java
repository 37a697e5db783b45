/*
 * Mutable holder for one image's metadata, its Base64 text payload and an optional decoded Bitmap.
 * Every field is a plain value set independently through its setter. Ints default to 0 and the
 * string and Bitmap to null until set, and no setter checks or derives another field.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.graphics.Bitmap;

public class PsyImage {
    private int mWidth;
    private int mHeight;
    /**
     * Read and written only through getGCenterX and setGCenterX, like mGCenterY below. No bounds
     * check ties them to width or height.
     */
    private int mGCenterX;
    private int mGCenterY;
    private int mColorScale;
    private float mImageAmp;
    /**
     * Stored as given, with no check against mRawSize or the length of mBase64Data.
     */
    private int mZipSize;
    private int mRawSize;
    /**
     * Kept separate from mBitmap. Setting the Base64 text does not decode it, and setting a bitmap
     * does not update this text or the width and height fields.
     */
    private String mBase64Data;
    private int mKey;
    private Bitmap mBitmap;
    /**
     * Like mContrast, this field is excluded from toString even though it has getters and setters.
     */
    private int mSize;
    private int mContrast;

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setGCenterX(int gCenterX) {
        this.mGCenterX = gCenterX;
    }

    public int getGCenterX() {
        return mGCenterX;
    }

    public void setGCenterY(int gCenterY) {
        this.mGCenterY = gCenterY;
    }

    public int getGCenterY() {
        return mGCenterY;
    }

    public void setColorScale(int colorScale) {
        this.mColorScale = colorScale;
    }

    public int getColorScale() {
        return mColorScale;
    }

    public void setImageAmp(float imageAmp) {
        this.mImageAmp = imageAmp;
    }

    public float getImageAmp() {
        return mImageAmp;
    }

    public void setZipSize(int zipSize) {
        this.mZipSize = zipSize;
    }

    public int getZipSize() {
        return mZipSize;
    }

    public void setRawSize(int rawSize) {
        this.mRawSize = rawSize;
    }

    public int getRawSize() {
        return mRawSize;
    }

    public void setBase64Data(String base64Data) {
        this.mBase64Data = base64Data;
    }

    public String getBase64Data() {
        return mBase64Data;
    }

    public void setKey(int key) {
        this.mKey = key;
    }

    public int getKey() {
        return mKey;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public int getContrast() {
        return mContrast;
    }

    public void setContrast(int contrast) {
        this.mContrast = contrast;
    }

    @Override
    public String toString(){
        // Prints nine fields, one per line, with no trailing newline after the key. It leaves out
        // the Base64 payload, the bitmap, size and contrast, so the output stays short even for
        // large images.
        String result = "";
        result += "width: " + mWidth + "\n";
        result += "height: " + mHeight + "\n";
        result += "gcenterx: " + mGCenterX + "\n";
        result += "gcentery: " + mGCenterY + "\n";
        result += "colorscale: " + mColorScale + "\n";
        result += "imageamp: " + mImageAmp + "\n";
        result += "zipsize: " + mZipSize + "\n";
        result += "rawsize: " + mRawSize + "\n";
        result += "key: " + mKey;
        return result;
    }
}
