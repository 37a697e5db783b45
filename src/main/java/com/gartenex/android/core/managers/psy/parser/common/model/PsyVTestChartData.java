/*
 * Holds chart data for a test: one score object and a list of performance entries. Both are
 * created empty and filled in place through their getters, since there are no setters.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PsyVTestChartData {

    public enum PsyPerformanceEnum {
        BrainSpeed("BrainSpeed"),
        SlowReading("SlowReading"),
        FastReading("FastReading"),
        CS("CS"),
        RT("RT");

        private String mTypeName;

        PsyPerformanceEnum(String typeName) {
            mTypeName = typeName;
        }

        @Override
        public String toString() {
            return mTypeName;
        }

        /**
         * Matches the enum's text ignoring case; here the text equals the constant name, so "cs"
         * gives CS. Empty, null or unknown text returns null rather than throwing, so callers must
         * handle an unrecognised type.
         */
        public static PsyPerformanceEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsyPerformanceEnum psyPerformanceEnum : PsyPerformanceEnum.values()) {
                    if (text.equalsIgnoreCase(psyPerformanceEnum.toString())) {
                        return psyPerformanceEnum;
                    }
                }
            }

            return null;
        }
    }

    private PsyScore mScore = new PsyScore();
    private List<PsyPerformance> mPerformanceList = new ArrayList<>();

    public PsyScore getScore() {
        return mScore;
    }

    public List<PsyPerformance> getPerformanceList() {
        return mPerformanceList;
    }

    @Override
    public String toString() {
        String retVal = "";

        retVal += "\nSCORE:\n";
        retVal += mScore.toString();
        retVal += "\nPERFORMANCE LIST:\n";
        retVal += mPerformanceList != null ? mPerformanceList.toString() : "IS NULL";

        return retVal;
    }
}
