/*
 * Plain mutable entry for the tutorial navigation tree, holding a title, a page id, a go-back flag
 * and a timeout value, with no checks on any of them.
 */
package com.gartenex.android.core.service.model;

public class TutorialNavigationItem {
    private String mTitle;
    private int mPageId;
    private boolean mCanGoBack;
    private int mTimeOut;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        // Each setter's parameter shadows its field, so the "this." prefix in every setter is what
        // makes the assignment reach the field.
        this.mTitle = mTitle;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int mPageId) {
        this.mPageId = mPageId;
    }

    public boolean canGoBack() {
        return mCanGoBack;
    }

    public void setCanGoBack(boolean mCanGoBack) {
        this.mCanGoBack = mCanGoBack;
    }

    public int getTimeOut() {
        return mTimeOut;
    }

    public void setTimeOut(int mTimeOut) {
        this.mTimeOut = mTimeOut;
    }
}
