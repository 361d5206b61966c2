/*
 * Single no-argument callback, unlike its playback counterpart, which passes a span and a centre
 * time.
 */
package com.nordaren.core.view.widget.timeline;

public interface OnEnterRealTimeListener {
    void onEnterRealplay();
}
