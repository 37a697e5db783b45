/*
 * Tutorial page bound to JSON by Jackson, with each field tied to an explicit key.
 * Tutorial.getPage passes a stored page through the copy constructor, so callers get a separate
 * object whose fields were copied from it.
 */
package com.gartenex.android.core.service.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys in the JSON that match no property are skipped, so extra keys do not make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TutorialPage {
    @JsonProperty("id")
    private int mId;
    @JsonProperty("imageResource")
    private String mImageResource;
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("mediaResource")
    private String mMediaResource;
    @JsonProperty("isActOnMediaComplete")
    private boolean mIsActOnMediaComplete;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields.
     */
    public TutorialPage() {}

    /**
     * A null argument leaves every field at its default (id 0, null strings, false), so a missing
     * page becomes a blank page instead of an exception. The strings are copied by reference.
     */
    public TutorialPage(TutorialPage tutorialPage) {
        if(tutorialPage != null) {
            mId = tutorialPage.getId();
            mImageResource = tutorialPage.getImageResource();
            mDescription = tutorialPage.getDescription();
            mMediaResource = tutorialPage.getMediaResource();
            mIsActOnMediaComplete = tutorialPage.isActOnMediaComplete();
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getImageResource() {
        return mImageResource;
    }

    public void setImageResource(String mImageResource) {
        this.mImageResource = mImageResource;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getMediaResource() {
        return mMediaResource;
    }

    public void setMediaResource(String mMediaResource) {
        this.mMediaResource = mMediaResource;
    }

    public boolean isActOnMediaComplete() {
        return mIsActOnMediaComplete;
    }

    public void setActOnMediaComplete(boolean mIsActOnMediaComplete) {
        this.mIsActOnMediaComplete = mIsActOnMediaComplete;
    }
}
