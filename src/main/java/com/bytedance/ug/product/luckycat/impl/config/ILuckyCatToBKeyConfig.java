/*
 * It has a single method, so a host can pass it as a lambda.
 */
package com.bytedance.ug.product.luckycat.impl.config;

/**
 * Host-side keys: the WeChat app id.
 */
public interface ILuckyCatToBKeyConfig {

    String getWeiXinKey();
}
