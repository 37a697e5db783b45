package com.gartenex.android.core.managers.psy.parser.common.model;

/**
 * A login message that also carries the page content (unpacked from the session data).
 */
public class PsyDrSharpMessage extends PsyLoginMessage {
    private String mData;

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public String toString(){
        return super.toString() + "Data: " + mData;
    }
}
