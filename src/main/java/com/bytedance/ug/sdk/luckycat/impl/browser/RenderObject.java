/*
 * Carries one page request to place or remove a native ad, plus the listener for its outcome. The
 * fields are public and mutable, so a holder can change them after construction, and Bounds keeps
 * position and size as floats in the same pixel space. The listener reports each outcome with the
 * view_id and action it was for, so replies can be matched to requests.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser;

/**
 * A native ad the page asks to place over itself ("show") or remove ("destroy"), keyed by the
 * page's view_id. bounds are in pixels of the fragment's ad container; corners are the four corner
 * radii in pixels (top-left, top-right, bottom-right, bottom-left). ad_rit is needed only to show.
 */
public class RenderObject {
    public String view_id;
    public String action;
    public String ad_rit;
    public Bounds bounds;
    public float[] corners;

    public RenderObject(String view_id, String action, String ad_rit, Bounds bounds, float[] corners) {
        this.view_id = view_id;
        this.action = action;
        this.ad_rit = ad_rit;
        this.bounds = bounds;
        this.corners = corners;
    }

    public static class Bounds {
        public float x;
        public float y;
        public float width;
        public float height;

        public Bounds(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * code: 1 placed (or removed), 2 the ad failed to load, 3 placing it failed, 4 the view_id is
     * already placed.
     */
    public interface RenderResultListener {
        void result(String viewId, String action, int code);
    }
}
