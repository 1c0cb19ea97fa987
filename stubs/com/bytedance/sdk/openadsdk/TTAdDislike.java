// Stand-in for the outside ad SDK (com.bytedance.sdk.openadsdk): not the real library, only the
// members this project calls.
package com.bytedance.sdk.openadsdk;

/** The "not interested" choice offered on an express ad. */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        /** The user picked the option at position, with its text; enforce is true when forced. */
        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
