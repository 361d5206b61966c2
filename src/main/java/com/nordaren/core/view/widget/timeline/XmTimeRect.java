package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * A span of the timeline; a null BeginTime means open towards the past.
 */
public class XmTimeRect {
    public Time BeginTime;
    public Time EndTime;

    public XmTimeRect(Time beginTime, Time endTime) {
        BeginTime = beginTime;
        EndTime = endTime;
    }
}
