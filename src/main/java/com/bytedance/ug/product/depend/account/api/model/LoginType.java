/*
 * The login kinds the host can be asked for; WECHAT is the only one.
 */
package com.bytedance.ug.product.depend.account.api.model;

public enum LoginType {
    WECHAT
}
