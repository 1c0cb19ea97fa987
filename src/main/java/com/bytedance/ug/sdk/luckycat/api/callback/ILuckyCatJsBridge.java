package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * The SDK's JS bridge as handed to the host. The SDK exposes none (LuckyCatSdk.getJsBridge returns
 * null), so it declares no members.
 */
public interface ILuckyCatJsBridge {
}
