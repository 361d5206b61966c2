package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Gestures on the picture that move the camera.
 */
public interface OnPtzCtrlListener {
    void onPTZMoveTo(Xm3DPoint point);

    void onPTZVideo(Xm3DPoint point);

    void onPTZMoveBy(Xm3DPoint point);
}
