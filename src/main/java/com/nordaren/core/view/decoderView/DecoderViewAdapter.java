package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

/**
 * The side of a play view the controllers drive.
 */
public interface DecoderViewAdapter extends IXmGlView {
    PictureRenderer getPictureRenderer();

    void setSurfaceLifeListener(SurfaceLifeListener listener);

    void setDecoderType(DecoderConfig.DecoderType type);

    void showFrame(Bitmap frame);

    void setPaused(boolean paused);

    void destroy();
}
