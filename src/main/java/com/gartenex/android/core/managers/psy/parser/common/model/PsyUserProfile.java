/*
 * Carries a user's id, year of birth, nickname, email and questionnaire answers as plain fields
 * filled by setters.
 */
package com.gartenex.android.core.managers.psy.parser.common.model;

import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;

public class PsyUserProfile {

    private int mUserId;
    private int mYearOfBirth;
    private String mNickname;
    private String mEmail;
    /**
     * Has no default instance, so it stays null until setQuestionnaireAnswers is called.
     */
    private UserQuestionnaireAnswers mQuestionnaireAnswers;

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setQuestionnaireAnswers(UserQuestionnaireAnswers questionnaireAnswers) {
        mQuestionnaireAnswers = questionnaireAnswers;
    }

    public UserQuestionnaireAnswers getQuestionnaireAnswers() {
        return mQuestionnaireAnswers;
    }

    public void setYearOfBirth(int yearOfBirth) {
        mYearOfBirth = yearOfBirth;
    }

    public int getYearOfBirth() {
        return mYearOfBirth;
    }

    /**
     * Prints only the user id. Nickname, email, year of birth and answers stay out of the text
     * that PsyUserData.toString builds from this.
     */
    @Override
    public String toString() {
        String retVal = "";
        retVal += "user id: " + mUserId;
        return retVal;
    }
}
