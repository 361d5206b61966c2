/*
 * Receives the timeline time at which there is no recording file.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

public interface OnEnterNoFilePointListener {
    void onNoFile(Time time);
}
