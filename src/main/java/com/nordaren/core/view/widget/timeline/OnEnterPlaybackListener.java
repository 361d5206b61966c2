/*
 * Callback receiving a timeline span, whose null BeginTime means open towards the past, and a
 * centre time in milliseconds.
 */
package com.nordaren.core.view.widget.timeline;

public interface OnEnterPlaybackListener {
    void onEnterPlayback(XmTimeRect rect, long centerTimeMs);
}
