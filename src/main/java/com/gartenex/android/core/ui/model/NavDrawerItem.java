/*
 * Holds one navigation drawer entry: an icon resource, a title given either as a resource id or as
 * a literal string, and an optional count. There are no setters, so the values are fixed at
 * construction.
 */
package com.gartenex.android.core.ui.model;

public class NavDrawerItem {
    private int mTitleRes;
    private String mTitle;
    private int mIconRes;
    private int mCount;

    public NavDrawerItem(int titleRes, int iconRes) {
        mTitleRes = titleRes;
        mTitle = null;
        mIconRes = iconRes;
        // -1 stands for no count. The count-taking constructors store any value they are given,
        // including -1.
        mCount = -1;
    }

    public NavDrawerItem(String title, int iconRes) {
        mTitleRes = -1;
        mTitle = title;
        mIconRes = iconRes;
        mCount = -1;
    }

    public NavDrawerItem(int titleRes, int iconRes, int count) {
        mTitleRes = titleRes;
        mTitle = null;
        mIconRes = iconRes;
        mCount = count;
    }

    public NavDrawerItem(String title, int iconRes, int count) {
        mTitleRes = -1;
        mTitle = title;
        mIconRes = iconRes;
        mCount = count;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getCount() {
        return mCount;
    }
}
