/*
 * A timeline of camera recordings placed by its center time: addTimeRect fills in the spans that
 * were searched, and the set listeners receive its events, such as an unsearched span coming into
 * view or a drag beginning and ending.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

import java.util.List;

public interface ITimelineView {
    void CenterScrollToCurTime();

    void ScrollByCenterTime(int ms);

    void ScrollToCenterTime(Time time);

    Time getCenterTime();

    /**
     * Shows the recordings found in begin-end and marks that span searched.
     */
    void addTimeRect(List<XmTimeRect> rects, Time begin, Time end);

    void setOnEnterNosignZoneListener(OnEnterNoSignZoneListener l);

    void setOnEnterRealTimeListener(OnEnterRealTimeListener l);

    void setOnEnterPlaybackListener(OnEnterPlaybackListener l);

    void setOnEnterNoFilePointListener(OnEnterNoFilePointListener l);

    void setOnCtrlLifeListener(OnCtrlLifeListener l);
}
