package com.nordaren.core.view.decoderView;

/**
 * A view a controller plays into.
 */
public interface IXmGlView {
    void setOnPtzCtrlListener(OnPtzCtrlListener listener);
}
