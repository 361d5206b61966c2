package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The visible span has not been searched for recordings yet.
 */
public interface OnEnterNoSignZoneListener {
    void onEnterNoSignZone(Time begin, Time end);
}
