/*
 * Holds one generated Gabor patch: the params it was built from, its pixel width and height, and
 * the pixel array that GaborsFactory.create fills.
 */
package com.gartenex.android.core.engine.utils.gabor;

public class Gabor {

    private GaborParams mParams;
    private int mDX, mDY;
    /**
     * One packed ARGB int per pixel, filled row by row.
     */
    private int[] mData;

    public GaborParams getParams() {
        return mParams;
    }

    public void setParams(GaborParams mParams) {
        this.mParams = mParams;
    }

    public int getDx() {
        return mDX;
    }

    public void setDx(int mDX) {
        this.mDX = mDX;
    }

    public int getDy() {
        return mDY;
    }

    public void setDy(int mDY) {
        this.mDY = mDY;
    }

    public int[] getData() {
        return mData;
    }

    public void setData(int[] data) {
        this.mData = data;
    }

}
