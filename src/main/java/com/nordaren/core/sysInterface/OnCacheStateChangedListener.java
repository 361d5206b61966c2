/*
 * Single callback that is given a camera id as an int.
 */
package com.nordaren.core.sysInterface;

public interface OnCacheStateChangedListener {
    void onCacheStateChanged(int cameraId);
}
