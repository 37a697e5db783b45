/*
 * Pairs a subscription identifier with a type. The type's text form is a short code, and
 * fromString converts that code back to the enum when parsing.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import android.text.TextUtils;

public class PsySubscription {

    public enum PsySubscriptionTypeEnum {
        INAPP("con"),
        SUBS("ren");

        private String mTypeName;

        PsySubscriptionTypeEnum(String typeName) {
            mTypeName = typeName;
        }

        /**
         * Matches against the short code from toString, not the constant name, ignoring case.
         * "REN" gives SUBS, while "SUBS" matches nothing. Empty, null or unknown input throws a
         * RuntimeException, so callers get an exception rather than null.
         */
        public static PsySubscriptionTypeEnum fromString(String text) {

            if (!TextUtils.isEmpty(text)) {
                for (PsySubscriptionTypeEnum psySubscriptionTypeEnum : PsySubscriptionTypeEnum.values()) {
                    if (text.equalsIgnoreCase(psySubscriptionTypeEnum.toString())) {
                        return psySubscriptionTypeEnum;
                    }
                }
            }

            throw new RuntimeException("Subscription type not identified: " + text);
        }

        @Override
        public String toString() {
            return mTypeName;
        }
    }

    private String mIdentifier;
    private PsySubscriptionTypeEnum mType;

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public PsySubscriptionTypeEnum getType() {
        return mType;
    }

    public void setType(PsySubscriptionTypeEnum type) {
        this.mType = type;
    }

    /**
     * Prints the type as its short code through toString, not as its constant name.
     */
    @Override
    public String toString() {
        return "PsySubscription{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mType=" + mType.toString() +
                '}';
    }
}
