/*
 * An immutable wrapper around the toast text; the text is set once and never changed.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * The text of a toast the SDK asks the host to show.
 */
public class ToastContent {

    private final String content;

    public ToastContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
