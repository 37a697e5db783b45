/*
 * Holds a display's pixel size, per-axis density and refresh rate, which DeviceInfo nests under
 * its "Screen" key. There is no NON_NULL rule here and every field is a primitive, so all five
 * keys are always written, with 0 for any value never set.
 */
package com.gartenex.android.core.managers.device.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceScreen {

    @JsonProperty( "Width" )
    private int mWidth;

    @JsonProperty( "Height" )
    private int mHeight;

    @JsonProperty( "YDPI" )
    private float mYDPI;

    @JsonProperty( "XDPI" )
    private float mXDPI;

    @JsonProperty( "RefreshRate" )
    private float mRefreshRate;


    public DeviceScreen() {

    }

    /**
     * Copies the five primitive values, so later setter calls on either object do not affect the
     * other. The argument must be non-null.
     */
    public DeviceScreen( DeviceScreen screen ) {

        mWidth = screen.getWidth();
        mHeight = screen.getHeight();
        mYDPI = screen.getYDPI();
        mXDPI = screen.getXDPI();
        mRefreshRate = screen.getRefreshRate();
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth( int width ) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight( int height ) {
        this.mHeight = height;
    }

    public float getYDPI() {
        return mYDPI;
    }

    public void setYDPI( float ydpi ) {
        this.mYDPI = ydpi;
    }

    public float getXDPI() {
        return mXDPI;
    }

    public void setXDPI( float xdpi ) {
        this.mXDPI = xdpi;
    }

    public float getRefreshRate() {
        return mRefreshRate;
    }

    public void setRefreshRate( float refreshRate ) {
        this.mRefreshRate = refreshRate;
    }

}
