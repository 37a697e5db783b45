/*
 * Holds session scheduling settings: a session state, a next-session value, and a frequency
 * expressed as a quantity per period. The frequency can arrive as a single integer code, which
 * setSessionsFrequency splits into quantity and period. The quantity and period can also be set
 * separately, with no check that they match.
 */
package com.gartenex.android.core.ui.model;

import com.gartenex.android.R;
import com.gartenex.android.core.CommonApplication;

public class OVCParams {

    public enum SessionStateEnum {
        /**
         * Each state carries a fixed int code, returned by getValue.
         */
        NORMAL(0),
        DELAYED(1),
        EXPIRED(2);

        private int value;

        SessionStateEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum SessionPeriodEnum {
        /**
         * Labels are read from string resources once, when the enum class is first initialised.
         * CommonApplication's context must already exist by then, and the stored text does not
         * follow a later locale change.
         */
        MONTH(CommonApplication.getAppContext().getResources().getString(R.string.ovc_month)),
        WEEK(CommonApplication.getAppContext().getResources().getString(R.string.ovc_week));

        private String value;

        SessionPeriodEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private SessionStateEnum mSessionState;
    private long mNextSession;
    private int mSessionQuantity;
    private SessionPeriodEnum mSessionPeriod;

    /**
     * Leaves state and period null, and next session and quantity 0, until setters run.
     */
    public OVCParams() {
    }

    public OVCParams(SessionStateEnum sessionState, long nextSession,
                     int sessionFrequency) {
        mSessionState = sessionState;
        mNextSession = nextSession;
        // Only the four codes handled in setSessionsFrequency fill in quantity and period. Any
        // other code leaves quantity 0 and period null.
        setSessionsFrequency(sessionFrequency);
    }

    public SessionStateEnum getSessionState() {
        return mSessionState;
    }

    public void setSessionState(SessionStateEnum sessionState) {
        mSessionState = sessionState;
    }

    public long getNextSession() {
        return mNextSession;
    }

    public void setNextSession(long nextSession) {
        this.mNextSession = nextSession;
    }

    public int getSessionQuantity() {
        return mSessionQuantity;
    }

    public void setSessionQuantity(int sessionQuantity) {
        mSessionQuantity = sessionQuantity;
    }

    public SessionPeriodEnum getSessionPeriod() {
        return mSessionPeriod;
    }

    public void setSessionPeriod(SessionPeriodEnum sessionPeriod) {
        mSessionPeriod = sessionPeriod;
    }

    public void setSessionsFrequency(int frequency) {
        switch (frequency) {
            case 30://QUANTITY=1,PERIOD=MONTH
                mSessionQuantity = 1;
                mSessionPeriod = SessionPeriodEnum.MONTH;
                break;
            case 14://QUANTITY=2,PERIOD=MONTH
                mSessionQuantity = 2;
                mSessionPeriod = SessionPeriodEnum.MONTH;
                break;
            case 7://QUANTITY=1,PERIOD=WEEK
                mSessionQuantity = 1;
                mSessionPeriod = SessionPeriodEnum.WEEK;
                break;
            case 3://QUANTITY=2,PERIOD=WEEK
                mSessionQuantity = 2;
                mSessionPeriod = SessionPeriodEnum.WEEK;
                break;
            // Unknown codes change nothing, so the previous quantity and period stay. For example,
            // after 7 and then 5, the object still holds 1 per WEEK.
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "OVCParams{" +
                "mSessionState=" + mSessionState +
                ", mNextSession=" + mNextSession +
                ", mSessionQuantity=" + mSessionQuantity +
                ", mSessionPeriod=" + mSessionPeriod +
                '}';
    }
}
