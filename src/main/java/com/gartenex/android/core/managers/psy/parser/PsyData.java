/*
 * Groups twelve model objects into one container. Each object is created once in the constructor
 * and then reached through its own getter. The fields are private and have no setters, so each
 * getter returns the same non-null instance for the life of the PsyData. Changes made through a
 * returned object therefore show up in later getter calls and in toString. toString joins the text
 * of every part under an upper-case heading, in a fixed order.
 */
package com.gartenex.android.core.managers.psy.parser;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyAchievements;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyMessages;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyPurchases;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegments;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySettings;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySubscriptions;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyTrainingPaceDict;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserData;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyVTestChartData;
import com.gartenex.android.core.managers.psy.parser.regular.model.PsyRegular;
import com.gartenex.android.core.managers.psy.parser.visiontest.model.PsyVisionTest;

public class PsyData {

    private PsyRegular mRegular;
    private PsyVisionTest mVisionTest;
    private PsySessionsHistory mSessionsHistory;
    private PsySegments mSegments;
    private PsyUserData mUserData;
    private PsyPurchases mPurchases;
    private PsySubscriptions mSubscriptions;
    private PsyVTestChartData mVTestChartData;
    private PsySettings mSettings;
    private PsyMessages mMessages;
    private PsyAchievements mAchievements;
    private PsyTrainingPaceDict mTrainingPaceDict;

    /**
     * Builds every part eagerly, so no field is ever null and callers need no null check before
     * reading or filling a part.
     */
    public PsyData() {

        mRegular = new PsyRegular();
        mVisionTest = new PsyVisionTest();
        mSessionsHistory = new PsySessionsHistory();
        mSegments = new PsySegments();
        mUserData = new PsyUserData();
        mPurchases = new PsyPurchases();
        mSubscriptions = new PsySubscriptions();
        mVTestChartData = new PsyVTestChartData();
        mSettings = new PsySettings();
        mMessages = new PsyMessages();
        mAchievements = new PsyAchievements();
        mTrainingPaceDict = new PsyTrainingPaceDict();
    }

    /**
     * Returns the held reference itself rather than a copy, as every getter below does, so edits
     * to the result change this container.
     */
    public PsyRegular getRegular() {
        return mRegular;
    }

    public PsyVisionTest getVisionTest() {
        return mVisionTest;
    }

    public PsySessionsHistory getSessionsHistory() {
        return mSessionsHistory;
    }

    public PsyUserData getUserData() {
        return mUserData;
    }

    public PsySegments getSegments() {
        return mSegments;
    }

    public PsyPurchases getPurchases() {
        return mPurchases;
    }

    public PsySubscriptions getSubscriptions() {
        return mSubscriptions;
    }

    public PsyVTestChartData getVTestChartData() {
        return mVTestChartData;
    }

    public PsySettings getSettings() {
        return mSettings;
    }

    public PsyMessages getMessages() {
        return mMessages;
    }

    public PsyAchievements getAchievements() {
        return mAchievements;
    }

    public PsyTrainingPaceDict getTrainingPaceDict() {
        return mTrainingPaceDict;
    }

    @Override
    public String toString() {

        // Starts empty and then appends twelve sections. Each section is a newline, a label ending
        // in a colon, another newline, then that part's toString text, so the result always begins
        // with a newline.
        String result = "";

        // Relies on the constructor having set every part, since a null part would throw
        // NullPointerException on this toString call.
        result += "\nREGULAR:\n" + mRegular.toString();
        result += "\nVISON TEST:\n" + mVisionTest.toString();
        result += "\nSESSIONS HISTORY:\n" + mSessionsHistory.toString();
        result += "\nSEGMENTS:\n" + mSegments.toString();
        result += "\nUSER DATA:\n" + mUserData.toString();
        result += "\nPURCHASES:\n" + mPurchases.toString();
        result += "\nSUBSCRIPTIONS:\n" + mSubscriptions.toString();
        result += "\nVTESTCHARTDATA:\n" + mVTestChartData.toString();
        result += "\nSETTINGS:\n" + mSettings.toString();
        result += "\nMESSAGES:\n" + mMessages.toString();
        result += "\nACHIEVEMENTS:\n" + mAchievements.toString();
        // Adds the last section, so the result ends with the training pace text and gets no
        // trailing newline unless that text supplies one.
        result += "\nTRAINING PACE DICT:\n" + mTrainingPaceDict.toString();

        return result;
    }

}
