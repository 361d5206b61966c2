/*
 * Single setter that attaches one StreamCallback.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.stream.StreamCallback;

public interface DecoderViewApi {
    void setStreamCallback(StreamCallback callback);
}
