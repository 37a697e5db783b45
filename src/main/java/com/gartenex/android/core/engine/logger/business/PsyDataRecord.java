/*
 * Groups extra per-block measurements that BlockRecord nests as its PsyData element, mapped for
 * the Simple XML framework. Every value except tdu is boxed and optional, so it stays null and is
 * left out of the XML until its setter runs. tdu is a primitive and is always written, as 0 if
 * never set.
 */
package com.gartenex.android.core.engine.logger.business;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PsyData")
public class PsyDataRecord {
    @Element(name = "gx", required = false)
    private Float mGx;

    @Element(name = "tamp", required = false)
    private Integer mTamp;

    @Element(name = "mdist", required = false)
    private Float mDist;

    @Element(name = "vdist", required = false)
    private Float mVdist;

    @Element(name = "tor", required = false)
    private Integer mTor;

    @Element(name = "tgor", required = false)
    private Integer mTgor;

    /**
     * The only required element here, so XML lacking tdu cannot be read into this class.
     */
    @Element(name = "tdu")
    private int mTdu;

    @Element(name = "tlambda", required = false)
    private Integer mTlambda;

    @Element(name = "tsigma", required = false)
    private Integer mTsigma;

    /**
     * Like every getter for a boxed field here, this unboxes, so it throws NullPointerException
     * while the value is null. The setters take primitives, so a value cannot be cleared once set.
     */
    public float getGx() {
        return mGx;
    }

    public void setGx(float gx) {
        this.mGx = gx;
    }

    public int getTamp() {
        return mTamp;
    }

    public void setTamp(int tamp) {
        this.mTamp = tamp;
    }

    public float getMdist() {
        return mDist;
    }

    public void setMdist(float mdist) {
        this.mDist = mdist;
    }

    public float getVdist() {
        return mVdist;
    }

    public void setVdist(float vdist) {
        this.mVdist = vdist;
    }

    public int getTor() {
        return mTor;
    }

    public void setTor(int tor) {
        this.mTor = tor;
    }

    public int getTgor() {
        return mTgor;
    }

    public void setTgor(int tgor) {
        this.mTgor = tgor;
    }

    public int getTdu() {
        return mTdu;
    }

    public void setTdu(int tdu) {
        this.mTdu = tdu;
    }

    public int getTlambda() {
        return mTlambda;
    }

    public void setTlambda(int tlambda) {
        this.mTlambda = tlambda;
    }

    public int getTsigma() {
        return mTsigma;
    }

    public void setTsigma(int tsigma) {
        this.mTsigma = tsigma;
    }
}
