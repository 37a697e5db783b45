/*
 * Holds a login message's id and whether it can be cancelled. toString joins the two fields
 * without a separator, so id 5 and true print as "Id: 5Cancellable: true".
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyLoginMessage{
    private int mId;
    private boolean mCancellable;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean getCancellable() {
        return mCancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.mCancellable = cancellable;
    }

    public String toString(){
        String output = "";
        output += "Id: " + mId;
        output += "Cancellable: " + String.valueOf(mCancellable);
        return output;
    }
}
