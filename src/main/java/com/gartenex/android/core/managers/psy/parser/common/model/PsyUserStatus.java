/*
 * Holds a user's program status, program state and a locked value, with two enums that turn parsed
 * text into status and state. Both parsers match the display text ignoring case and throw on
 * anything else. A value outside the listed ones therefore stops parsing instead of leaving a
 * field empty. The class is Serializable, so its fields, including both enums, can be written out
 * with Java serialization.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PsyUserStatus implements Serializable {

    public static enum PsyProgramStatusEnum {
        INITIAL("Initial"),
        TRIAL("Trial"),
        VTEST("Vtest"),
        PRO("Pro"),
        VISION_CARE("Vision care");

        private String mTypeName;

        PsyProgramStatusEnum(String typeName) {
            mTypeName = typeName;
        }

        @Override
        public String toString() {
            return mTypeName;
        }

        /**
         * Matches display text, not constant names. "vision care", with its space, gives
         * VISION_CARE, while "VISION_CARE" throws. Empty or null text also throws a
         * RuntimeException.
         */
        public static PsyProgramStatusEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsyProgramStatusEnum t : PsyProgramStatusEnum.values()) {
                    if (text.equalsIgnoreCase(t.toString())) {
                        return t;
                    }
                }
            }

            throw new RuntimeException("ProgramStatus not identified: " + text);
        }
    }

    public static enum PsyProgramStateEnum {
        OPEN("Open"),
        WAIT("Wait"),
        BLOCKED("Blocked");

        private String mTypeName;

        PsyProgramStateEnum(String typeName) {
            mTypeName = typeName;
        }

        @Override
        public String toString() {
            return mTypeName;
        }

        /**
         * Follows the same rule as the status parser: "blocked" gives BLOCKED, and empty, null or
         * unknown text throws a RuntimeException.
         */
        public static PsyProgramStateEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsyProgramStateEnum t : PsyProgramStateEnum.values()) {
                    if (text.equalsIgnoreCase(t.toString())) {
                        return t;
                    }
                }
            }

            throw new RuntimeException("ProgramState not identified: " + text);
        }
    }

    private PsyProgramStatusEnum mProgramStatus;
    private PsyProgramStateEnum mState;
    /**
     * Kept as raw text rather than being parsed into an enum.
     */
    private String mLocked;

    public PsyProgramStatusEnum getProgramStatus() {
        return mProgramStatus;
    }

    public void setProgramStatus(PsyProgramStatusEnum programStatus) {
        this.mProgramStatus = programStatus;
    }

    public PsyProgramStateEnum getState() {
        return mState;
    }

    public void setState(PsyProgramStateEnum state) {
        this.mState = state;
    }

    public String getLocked() {
        return mLocked;
    }

    public void setLocked(String locked) {
        this.mLocked = locked;
    }

    @Override
    public String toString() {
        String retVal = "";
        retVal += "program status: " + mProgramStatus;
        retVal += "\nstate: " + mState;
        retVal += "\nlocked: " + mLocked;

        return retVal;
    }
}
