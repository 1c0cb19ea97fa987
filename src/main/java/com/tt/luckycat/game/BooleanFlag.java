/*
 * Keeps one process-wide boolean in an eagerly created singleton. The flag starts false and can be
 * changed through setEnabled or the public field.
 */
package com.tt.luckycat.game;

public final class BooleanFlag {

    private BooleanFlag() {
    }

    public static BooleanFlag getInstance() {
        return Holder.getInstance();
    }

    public static final class Holder {
        private static BooleanFlag INSTANCE = new BooleanFlag();

        private Holder() {
        }

        public static BooleanFlag getInstance() {
            return INSTANCE;
        }
    }

    public boolean enabled = false;

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
