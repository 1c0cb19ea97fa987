/*
 * The host answers through the given callback, with either the token JSON or an error code and
 * message.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import com.bytedance.ug.product.luckycat.callback.ILuckyCatToBAuthCallback;

/**
 * Host-side WeChat authorisation.
 */
public interface ILuckyCatToBAuthConfig {

    void authWechat(ILuckyCatToBAuthCallback callback);
}
