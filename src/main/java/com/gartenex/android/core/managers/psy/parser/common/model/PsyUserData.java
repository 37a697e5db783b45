/*
 * Groups a user's profile, program status, message variant and locale into one object. The three
 * parts start as empty instances, so their getters return objects rather than null unless a setter
 * is passed null.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;

public class PsyUserData {

    private PsyUserProfile mUserProfile = new PsyUserProfile();
    private PsyUserStatus mUserStatus = new PsyUserStatus();
    private PsyUserStateMessageAB mUserStateMessageAB = new PsyUserStateMessageAB();

    private String mLocale;

    public PsyUserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(PsyUserProfile userProfile) {
        mUserProfile = userProfile;
    }

    public PsyUserStatus getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(PsyUserStatus userStatus) {
        this.mUserStatus = userStatus;
    }

    public PsyUserStateMessageAB getUserStateMessageAB() {
        return mUserStateMessageAB;
    }

    public void setUserStateMessageAB(PsyUserStateMessageAB userStateMessageAB) {
        this.mUserStateMessageAB = userStateMessageAB;
    }

    /**
     * Falls back to "en" when no locale was set or it is empty, so callers and toString always get
     * a value. The stored field stays null until setLocale is called.
     */
    public String getLocale() {
        return TextUtils.isEmpty(mLocale) ? "en" : mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    /**
     * Prints the locale through getLocale, so the "en" default appears instead of null.
     */
    @Override
    public String toString() {
        String retVal = "";
        retVal += "USER PROFILE:\n";
        retVal += mUserProfile.toString();
        retVal += "\nUSER STATUS:\n ";
        retVal += mUserStatus.toString();
        retVal += "\nUSER STATE MESSAGE AB:\n ";
        retVal += mUserStateMessageAB.toString();
        retVal += "\nLOCALE2USE:\n ";
        retVal += getLocale();
        return retVal;
    }
}
