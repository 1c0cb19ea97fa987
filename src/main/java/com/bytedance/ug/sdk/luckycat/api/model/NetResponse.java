/*
 * An immutable pair of status code and body text; both are set once in the constructor and only
 * read afterwards, so the one shared DEFAULT can be handed out to every caller.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * What the host's network config answers: the HTTP status code and the body text. DEFAULT (code -1,
 * empty body) stands for "no request was sent".
 */
public class NetResponse {

    public static final NetResponse DEFAULT = new NetResponse(-1, "");

    private final int code;
    private final String content;

    public NetResponse(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
