/*
 * Plain mutable holder for a web message: a URL, a data string and an authenticated flag. They
 * start as null, null and false, and the setters store values unchecked.
 */
package com.gartenex.android.core.ui.model;

public class WebMessageParams {

    private boolean mAuthenticated;
    private String mUrl;
    private String mData;

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    public void setAuthenticated(boolean isAuthenticated) {
        this.mAuthenticated = isAuthenticated;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

}
