/*
 * Collects purchase entries in a list, plus a separate flag saying whether anything was purchased.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.ArrayList;
import java.util.List;

public class PsyPurchases {
    /**
     * Starts as an empty list. setPurchases swaps in the caller's list itself, and a null list
     * makes toString throw when it iterates.
     */
    private List<PsyPurchase> mPurchases = new ArrayList<>();
    /**
     * Independent of the list. It is not derived from whether mPurchases is empty.
     */
    private boolean mAnyPurchased;

    public List<PsyPurchase> getPurchases() {
        return mPurchases;
    }

    public void setPurchases(List<PsyPurchase> purchases) {
        this.mPurchases = purchases;
    }

    public boolean isAnyPurchased() {
        return mAnyPurchased;
    }

    public void setAnyPurchased(boolean anyPurchased) {
        this.mAnyPurchased = anyPurchased;
    }

    public String toString(){
        String result = "";
        // Each purchase gets a "PURCHASE:" heading. An empty list yields an empty string.
        for(PsyPurchase purchase : mPurchases) {
            result += "\nPURCHASE:\n";
            result += purchase.toString();
        }
        return result;
    }
}
