package com.bytedance.ug.sdk.luckycat.api.view;

/**
 * A dialog or page the SDK shows for a reward; handed to the host once it is on screen.
 */
public interface IExposeView {
}
