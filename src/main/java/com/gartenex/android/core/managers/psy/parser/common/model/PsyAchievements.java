/*
 * Holds one achievement result as a main type plus a slot for each of the four achievement kinds.
 * The slots are independent fields, set and read separately, and each stays null until set.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

public class PsyAchievements {

    /**
     * NONE plus one value per kind. COLOR, SEGMENT, SCORE and SESSION match the four slots below.
     */
    public enum AchievementType {
        NONE,
        COLOR,
        SEGMENT,
        SCORE,
        SESSION
    }

    /**
     * Nothing links this type to which slot is filled. Setting SCORE here does not require or
     * create mScore, so keep them consistent when changing either.
     */
    private AchievementType mMainAchievementType;
    private PsyColorAchievement mColor;
    private PsySegmentAchievement mSegment;
    private PsyScoreAchievement mScore;
    private PsySessionAchievement mSession;

    public AchievementType getMainAchievementType() {
        return mMainAchievementType;
    }

    public void setMainAchievementType(AchievementType mainAchievementType) {
        this.mMainAchievementType = mainAchievementType;
    }

    public PsyColorAchievement getColor() {
        return mColor;
    }

    public void setColor(PsyColorAchievement color) {
        this.mColor = color;
    }

    public PsySegmentAchievement getSegment() {
        return mSegment;
    }

    public void setSegment(PsySegmentAchievement segment) {
        this.mSegment = segment;
    }

    public PsyScoreAchievement getScore() {
        return mScore;
    }

    public void setScore(PsyScoreAchievement score) {
        this.mScore = score;
    }

    public PsySessionAchievement getSession() {
        return mSession;
    }

    public void setSession(PsySessionAchievement session) {
        this.mSession = session;
    }
}
