/*
 * Holds a version string and an array of answers under the JSON keys "Version" and "QAnswers". The
 * array is read with getQAnswers but written with setAnswers.
 */
package com.gartenex.android.core.managers.backend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserQuestionnaireAnswers {
	
    @JsonProperty("Version")
    private String mVersion;
    
    @JsonProperty("QAnswers")
    QAnswer[] mAnswers;

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public QAnswer[] getQAnswers() {
		return mAnswers;
	}

	public void setAnswers(QAnswer[] answers) {
		mAnswers = answers;
	}
}
