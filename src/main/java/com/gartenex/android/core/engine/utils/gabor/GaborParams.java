/*
 * Mutable set of settings that GaborsFactory.create reads to size and draw one patch; nothing is
 * checked here, and the factory enforces ranges only when it uses them.
 */
package com.gartenex.android.core.engine.utils.gabor;

import android.graphics.Point;

public class GaborParams {

    private float mSigmax;
    private float mSigmay;
    /**
     * Wavelength in pixels; 0 draws a plain Gaussian blob and changes which amp limits the factory
     * checks.
     */
    private float mLambda;
    private float mAmp;
    private float mOrient;
    private float mPhs;
    /**
     * Shift of the patch centre in units of lambda; it starts at (0, 0) rather than null.
     */
    private Point mOfst = new Point(0, 0);
    /**
     * Above zero it sets the extent, since fscl = gabsize/sigmax gives about gabsize pixels;
     * otherwise four sigmas are used.
     */
    private float mGabsize;

    public float getSigmax() {
        return mSigmax;
    }

    public void setSigmax(float mSigmax) {
        this.mSigmax = mSigmax;
    }

    public float getSigmay() {
        return mSigmay;
    }

    public void setSigmay(float mSigmay) {
        this.mSigmay = mSigmay;
    }

    public float getLambda() {
        return mLambda;
    }

    public void setLambda(float mLambda) {
        this.mLambda = mLambda;
    }

    public float getAmp() {
        return mAmp;
    }

    public void setAmp(float mAmp) {
        this.mAmp = mAmp;
    }

    public float getOrient() {
        return mOrient;
    }

    public void setOrient(float mOrient) {
        this.mOrient = mOrient;
    }

    public float getPhs() {
        return mPhs;
    }

    public void setPhs(float mPhs) {
        this.mPhs = mPhs;
    }

    public Point getOfst() {
        return mOfst;
    }

    public void setOfst(Point mOfst) {
        this.mOfst = mOfst;
    }

    public float getGabsize() {
        return mGabsize;
    }

    public void setGabsize(float mGabsize) {
        this.mGabsize = mGabsize;
    }

}
