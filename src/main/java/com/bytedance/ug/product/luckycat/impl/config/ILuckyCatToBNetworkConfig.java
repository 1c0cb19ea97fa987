/*
 * Contract for the host's network layer. It supplies hosts and URL prefixes, runs GET and POST
 * requests that return a NetResponse, maps a request failure to an int code, and filters URLs on
 * the UI thread.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.Map;

import org.json.JSONObject;

public interface ILuckyCatToBNetworkConfig {

    String getHost();

    String getUrlPrefix();

    String getPageUrlPrefix();

    String getAccountHost();

    NetResponse executeGet(int timeOut, String url, Map<String, String> extraHeaders)
            throws Exception;


    NetResponse executeGet(String url, Map<String, String> headers)
            throws Exception;

    NetResponse executePost(int timeOut, String url, JSONObject postData,
            Map<String, String> extraHeaders) throws Exception;

    int checkResponseException(Throwable e);

    String filterUrlOnUIThread(Context context, String url);
}
