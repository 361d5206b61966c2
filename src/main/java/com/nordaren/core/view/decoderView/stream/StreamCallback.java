package com.nordaren.core.view.decoderView.stream;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Receives the raw stream of the playing camera (IXmSystem's DecoderViewApi).
 */
public interface StreamCallback extends XmSysDataDef.XmPlayStreamCallback {
}
