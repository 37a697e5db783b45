/*
 * Describes the outcome of a vision test: scalar fields for type, pass flag, milestone,
 * improvement and user type, four VisionTestCategory objects, and flags for first evaluation and
 * whether a repeat is allowed. Jackson binds each field to the key in its @JsonProperty, and the
 * getters and setters only pass values through.
 */
package com.gartenex.android.core.managers.backend.model.VisionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VisionTestResult {
	
    @JsonProperty("type")
	private String mType;
    
    /**
     * Primitive boolean, so it reads false when the key is missing or when the object is built
     * without JSON; the same holds for first_evaluation and repeat_allowed.
     */
    @JsonProperty("passed")
	private boolean mPassed;
    
    @JsonProperty("milestone")
	private String mMilestone;
    
    @JsonProperty("improvement")
	private String mImprovement;
    
    @JsonProperty("usertype")
	private String mUsertype;
    
    /**
     * The four category keys are capitalised while the scalar keys above are lowercase; Jackson
     * matches key names case-sensitively by default, so "texting" would not bind here.
     */
    @JsonProperty("Texting")
	private VisionTestCategory mTextingCategory;
    
    @JsonProperty("Screen")
	private VisionTestCategory mScreenCategory;
    
    @JsonProperty("Article")
	private VisionTestCategory mArticleCategory;
    
    @JsonProperty("Books")
	private VisionTestCategory mBooksCategory;
    
    /**
     * Unlike the other keys, these two use underscores, while the Java fields and accessors use
     * camel case.
     */
    @JsonProperty("first_evaluation")
	private boolean mFirstEvaluation;
    
    @JsonProperty("repeat_allowed")
	private boolean mRepeatAllowed;

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public boolean getPassed() {
		return mPassed;
	}

	public void setPassed(boolean passed) {
		mPassed = passed;
	}

	public String getMilestone() {
		return mMilestone;
	}

	public void setMilestone(String milestone) {
		mMilestone = milestone;
	}

	public String getImprovement() {
		return mImprovement;
	}

	public void setImprovement(String improvement) {
		mImprovement = improvement;
	}

	public String getUsertype() {
		return mUsertype;
	}

	public void setUsertype(String usertype) {
		mUsertype = usertype;
	}

	public VisionTestCategory getTextingCategory() {
		return mTextingCategory;
	}

	public void setTextingCategory(VisionTestCategory textingCategory) {
		this.mTextingCategory = textingCategory;
	}

	public VisionTestCategory getScreenCategory() {
		return mScreenCategory;
	}

	public void setScreenCategory(VisionTestCategory screenCategory) {
		this.mScreenCategory = screenCategory;
	}

	public VisionTestCategory getArticleCategory() {
		return mArticleCategory;
	}

	public void setArticleCategory(VisionTestCategory articleCategory) {
		this.mArticleCategory = articleCategory;
	}

	public VisionTestCategory getBooksCategory() {
		return mBooksCategory;
	}

	public void setBooksCategory(VisionTestCategory booksCategory) {
		this.mBooksCategory = booksCategory;
	}
	
	public boolean getFirstEvaluation() {
		return mFirstEvaluation;
	}
	
	public void setFirstEvaluation(boolean firstEvaluation) {
		this.mFirstEvaluation = firstEvaluation;
	}

	public boolean getRepeatAllowed() {
		return mRepeatAllowed;
	}
	
	public void setRepeatAllowed(boolean repeatAllowed) {
		this.mRepeatAllowed = repeatAllowed;
	}
}
