/*
 * Groups a login message and a PsyDrSharpMessage. toString prints each under its own heading by
 * calling their toString methods.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyMessages {
    private PsyLoginMessage mLoginMessage;
    private PsyDrSharpMessage mDrSharpMessage;

    /**
     * Both parts start as fresh empty objects, so the getters and toString never see null unless a
     * setter is later passed null. After that, toString throws NullPointerException.
     */
    public PsyMessages(){
        mLoginMessage = new PsyLoginMessage();
        mDrSharpMessage = new PsyDrSharpMessage();
    }

    public PsyLoginMessage getLoginMessage() {
        return mLoginMessage;
    }

    public void setLoginMessage(PsyLoginMessage loginMessage) {
        this.mLoginMessage = loginMessage;
    }

    public PsyDrSharpMessage getDrSharpMessage() {
        return mDrSharpMessage;
    }

    public void setDrSharpMessage(PsyDrSharpMessage drSharpMessage) {
        this.mDrSharpMessage = drSharpMessage;
    }

    public String toString(){
        String result = "";
        result += "\nLOGIN MESSAGE:\n";
        result += mLoginMessage.toString();
        result += "\nDR.SHARP MESSAGE:\n";
        result += mDrSharpMessage.toString();
        return result;
    }
}
