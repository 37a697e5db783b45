/*
 * Stores which of three message variants applies to the user, parsed from a one-letter code.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;

public class PsyUserStateMessageAB {

    public static enum PsyUserStateMessageABEnum {
        A("A"),
        B("B"),
        C("C");

        private String mTypeName;

        PsyUserStateMessageABEnum(String typeName) {
            mTypeName = typeName;
        }

        @Override
        public String toString() {
            return mTypeName;
        }

        /**
         * Matches the letter ignoring case, so "b" gives B. Unlike the parsers in PsyUserStatus,
         * empty, null or unknown text returns null instead of throwing, so the stored variant may
         * end up null.
         */
        public static PsyUserStateMessageABEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsyUserStateMessageABEnum t : PsyUserStateMessageABEnum.values()) {
                    if (text.equalsIgnoreCase(t.toString())) {
                        return t;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Null until set; toString then prints "mMessageOrdinal=null".
     */
    private PsyUserStateMessageABEnum mMessageOrdinal;

    public PsyUserStateMessageABEnum getMessageOrdinal() {
        return mMessageOrdinal;
    }

    public void setMessageOrdinal(PsyUserStateMessageABEnum messageOrdinal) {
        mMessageOrdinal = messageOrdinal;
    }

    @Override
    public String toString() {
        return "PsyUserStateMessageAB{" +
                "mMessageOrdinal=" + mMessageOrdinal +
                '}';
    }
}
