package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One questionnaire answer: the question's name and the chosen answer's code.
 */
public class QAnswer {

    @JsonProperty("Question")
    private String mQuestion;

    @JsonProperty("Answer")
    private int mAnswer;

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public int getAnswer() {
        return mAnswer;
    }

    public void setAnswer(int answer) {
        mAnswer = answer;
    }
}
