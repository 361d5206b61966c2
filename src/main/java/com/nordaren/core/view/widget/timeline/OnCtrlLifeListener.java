package com.nordaren.core.view.widget.timeline;

/**
 * The user starts and ends dragging the timeline.
 */
public interface OnCtrlLifeListener {
    void onCtrlBegin();

    void onCtrlEnd();
}
