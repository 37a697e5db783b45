/*
 * Mutable carrier that pairs a frame bitmap with its display duration and its PsyEngineFrame frame
 * type. It only stores what the setters give it, starting from null and 0.
 */
package com.gartenex.android.core.ui.model;

import android.graphics.Bitmap;

import com.gartenex.android.core.engine.business.PsyEngineFrame;

public class PsyPlayerFrameWrapper {

    /**
     * Stored by reference; the wrapper neither copies nor recycles the bitmap.
     */
    private Bitmap mFrameBitmap;
    private long mFrameDuration;
    private PsyEngineFrame.PsyFrameTypeEnum frameType;

    public Bitmap getFrameBitmap() {
        return mFrameBitmap;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        mFrameBitmap = frameBitmap;
    }

    public long getFrameDuration() {
        return mFrameDuration;
    }

    public void setFrameDuration(long frameDuration) {
        mFrameDuration = frameDuration;
    }

    public PsyEngineFrame.PsyFrameTypeEnum getFrameType() {
        return frameType;
    }

    public void setFrameType(PsyEngineFrame.PsyFrameTypeEnum frameType) {
        this.frameType = frameType;
    }
}
