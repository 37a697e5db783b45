/*
 * Holds the list of parsed subscriptions and prints each one under its own SUBSCRIPTION heading.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import java.util.ArrayList;
import java.util.List;

public class PsySubscriptions {

    /**
     * Starts empty rather than null. setSubscriptions replaces the whole list, so a list taken
     * earlier from getSubscriptions no longer belongs to this object after that call.
     */
    private List<PsySubscription> mSubscriptions = new ArrayList<>();

    public List<PsySubscription> getSubscriptions() {
        return mSubscriptions;
    }

    public void setSubscriptions(List<PsySubscription> subscriptions) {
        mSubscriptions = subscriptions;
    }

    @Override
    public String toString() {
        String retVal = "";

        for (PsySubscription psySubscription : mSubscriptions) {
            retVal += "\nSUBSCRIPTION:\n";
            retVal += psySubscription.toString();
        }

        return retVal;
    }
}
