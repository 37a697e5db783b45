package com.gartenex.android.core.service.model;

/**
 * A pushed web message: its title and the link to open. Stored in the web_message table.
 */
public class WebMessage {

    private String mTitle;
    private String mLink;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
