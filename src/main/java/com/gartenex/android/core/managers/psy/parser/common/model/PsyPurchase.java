/*
 * Holds one purchase identifier string. toString prefixes it with "Identifier: " and prints "null"
 * when it is unset.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyPurchase {
    private String mIdentifier;

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String _identifier) {
        this.mIdentifier = _identifier;
    }

    public String toString(){
        return "Identifier: " + this.mIdentifier;
    }
}
