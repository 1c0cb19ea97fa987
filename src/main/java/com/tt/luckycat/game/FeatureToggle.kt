/*
 * Holds a single process-wide flag that stays false until a caller sets it.
 */
package com.tt.luckycat.game

object FeatureToggle {
    var enabled = false
        set(v) {
            field = v
        }
}
