package com.gartenex.android.core.ui.model;

import java.io.Serializable;

/**
 * One user on the testimonials screen: name, age, description and picture. Serializable because
 * it is passed in a fragment's arguments.
 */
public class TestimonialsUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mName;
    private String mAge;
    private String mDescription;
    private int mImageResource;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }
}
