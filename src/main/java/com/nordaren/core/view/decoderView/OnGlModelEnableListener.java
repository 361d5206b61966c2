/*
 * Callback that XmGlView calls with whether a frame is present.
 */
package com.nordaren.core.view.decoderView;

public interface OnGlModelEnableListener {
    void onGlModelEnable(boolean enable);
}
