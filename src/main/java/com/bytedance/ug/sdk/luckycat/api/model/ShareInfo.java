/*
 * An immutable bundle of the four share fields, set once in the constructor and only read through
 * the getters; nothing here checks them, so any of them may be null.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * What a page asks the host to share.
 */
public class ShareInfo {

    private final String title;
    private final String content;
    private final String url;
    private final String imageUrl;

    public ShareInfo(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
