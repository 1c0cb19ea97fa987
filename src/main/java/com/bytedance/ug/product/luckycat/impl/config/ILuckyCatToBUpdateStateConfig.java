/*
 * It takes only the new state flag and has a single method, so a lambda can implement it.
 */
package com.bytedance.ug.product.luckycat.impl.config;

/**
 * Told when the host switches the SDK's state (see updateLuckyCatStatues).
 */
public interface ILuckyCatToBUpdateStateConfig {

    void updateLuckyCatState(boolean status);
}
