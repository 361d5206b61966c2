/*
 * Callback that receives a video rate and an audio rate, both long.
 */
package com.nordaren.core.sysInterface;

public interface OnStreamRateListener {
    void onStreamRate(long videoRate, long audioRate);
}
