/*
 * Pairs one set of questionnaire answers with the owning user id and whether the backend accepted
 * them; the JsonProperty names are the keys used in the store's file.
 */
package com.gartenex.android.core.managers.questionnaire.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.gartenex.android.core.managers.backend.model.UserQuestionnaireAnswers;

public class QuestionnaireWrapper {
    /**
     * Zero until setUserId is called; the manager sets it before each upload.
     */
    @JsonProperty("userid")
    private int mUserId;

    @JsonProperty("sent")
    private boolean mSent;

    @JsonProperty("answers")
    private UserQuestionnaireAnswers mAnswers;

    public UserQuestionnaireAnswers getAnswers() {
        return mAnswers;
    }

    public void setAnswers(UserQuestionnaireAnswers answers) {
        mAnswers = answers;
    }

    public boolean isSent() {
        return mSent;
    }

    public void setSent(boolean sent) {
        mSent = sent;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
