/*
 * Bundles the parsed training data shown to the user: segments, session history, score, session
 * id, user status and performance list. It is a plain mutable holder. The constructors fill either
 * the first three fields or all six, and setters can replace any field later.
 */
package com.gartenex.android.core.ui.model;

import com.gartenex.android.core.managers.psy.parser.common.model.PsyPerformance;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyScore;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySegments;
import com.gartenex.android.core.managers.psy.parser.common.model.PsySessionsHistory;
import com.gartenex.android.core.managers.psy.parser.common.model.PsyUserStatus;

import java.util.List;

public class TrainingState {

    private PsySegments mSegments;
    private PsySessionsHistory mSessionsHistory;
    private PsyScore mScore;
    /**
     * Stays 0 unless the six-argument constructor or setSessionId sets it.
     */
    private int mSessionId;
    private PsyUserStatus mUserStatus;
    /**
     * Kept as the very list passed in, so later changes to that list show through here.
     */
    private List<PsyPerformance> mPerformanceList;

    public TrainingState() {
    }

    /**
     * Leaves session id 0, and user status and performance list null; toString relies on these
     * being filled.
     */
    public TrainingState(PsySegments segments,
                         PsySessionsHistory sessionsHistory, PsyScore score) {
        mSegments = segments;
        mSessionsHistory = sessionsHistory;
        mScore = score;
    }

    public TrainingState(PsySegments segments, PsySessionsHistory sessionsHistory,
                         PsyScore score, int sessionId, PsyUserStatus userStatus,
                         List<PsyPerformance> performanceList) {
        mSegments = segments;
        mSessionsHistory = sessionsHistory;
        mScore = score;
        mSessionId = sessionId;
        mUserStatus = userStatus;
        mPerformanceList = performanceList;
    }

    public PsySegments getSegments() {
        return mSegments;
    }

    public void setSegments(PsySegments segments) {
        mSegments = segments;
    }

    public PsySessionsHistory getSessionsHistory() {
        return mSessionsHistory;
    }

    public void setSessionsHistory(PsySessionsHistory sessionsHistory) {
        mSessionsHistory = sessionsHistory;
    }

    public PsyScore getScore() {
        return mScore;
    }

    public void setScore(PsyScore score) {
        mScore = score;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public void setSessionId(int sessionId) {
        mSessionId = sessionId;
    }

    public PsyUserStatus getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(PsyUserStatus userStatus) {
        mUserStatus = userStatus;
    }

    public List<PsyPerformance> getPerformanceList() {
        return mPerformanceList;
    }

    public void setPerformanceList(List<PsyPerformance> performanceList) {
        mPerformanceList = performanceList;
    }

    /**
     * Calls methods on segments, history, score and user status, so all four must be non-null or a
     * NullPointerException is thrown. An object built with the no-argument or three-argument
     * constructor needs its setters called first. The performance list is not printed.
     */
    @Override
    public String toString() {
        return "Segments: " + mSegments.toString()
                + "\nSession History: " + mSessionsHistory.toString()
                + "\nScore: " + mScore.toString()
                + "\nSession #: " + mSessionId
                + "\nUser program status #: "
                + mUserStatus.getProgramStatus().toString();
    }

}
