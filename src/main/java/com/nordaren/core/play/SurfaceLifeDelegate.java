/*
 * Forwards surface lifecycle events to the controller's decoder view: destroy destroys the view,
 * and pause and resume set its paused flag. Each callback acts only when the view passed in is the
 * exact instance currently held as decoderView, so events from any other view are ignored.
 */
package com.nordaren.core.play;

import com.nordaren.core.view.decoderView.SurfaceLifeListener;
import com.nordaren.common.log.LogPrinter;

class SurfaceLifeDelegate implements SurfaceLifeListener {
    final XmBasePlayController controller;

    SurfaceLifeDelegate(XmBasePlayController player) {
        controller = player;
    }

    @Override
    public void onDestroyed(Object pView) {
        LogPrinter.debug("LifeDele", "---surface delegate onDestoryed---" + (pView == controller.decoderView));
        // The identity check alone passes when both are null, so the null check keeps a missing
        // view from being dereferenced.
        if (pView == controller.decoderView && controller.decoderView != null)
            controller.decoderView.destroy();
    }

    @Override
    public void onPause(Object pView) {
        LogPrinter.debug("LifeDele", "---surface delegate onPause---" + (pView == controller.decoderView));
        if (pView == controller.decoderView && controller.decoderView != null)
            controller.decoderView.setPaused(true);
    }

    @Override
    public void onResume(Object pView) {
        LogPrinter.debug("LifeDele", "---surface delegate onResume---" + (pView == controller.decoderView));
        if (pView == controller.decoderView && controller.decoderView != null)
            controller.decoderView.setPaused(false);
    }
}
