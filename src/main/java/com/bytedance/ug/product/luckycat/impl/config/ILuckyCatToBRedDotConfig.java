/*
 * It has a single method, so a host can pass it as a lambda.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import org.json.JSONObject;

public interface ILuckyCatToBRedDotConfig {

    void updateRedDot(JSONObject redDotInfo);
}
