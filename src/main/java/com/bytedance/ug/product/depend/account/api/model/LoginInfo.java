package com.bytedance.ug.product.depend.account.api.model;

/**
 * What the host's login hands back; the SDK reads the user through IAccountConfig afterwards.
 */
public class LoginInfo {
}
