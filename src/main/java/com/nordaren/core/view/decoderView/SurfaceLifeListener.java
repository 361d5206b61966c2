package com.nordaren.core.view.decoderView;

/**
 * Life of a view's drawing surface; the argument is the view.
 */
public interface SurfaceLifeListener {
    void onDestroyed(Object view);

    void onPause(Object view);

    void onResume(Object view);
}
