/*
 * Single method; the example host's lambda keeps only the latest text.
 */
package com.bytedance.ug.product.luckycat.impl.config;

/**
 * Told the settings JSON each time the SDK fetches it.
 */
public interface ILuckyCatToBSettingUpdateListener {

    void onSettingUpdate(String settings);
}
