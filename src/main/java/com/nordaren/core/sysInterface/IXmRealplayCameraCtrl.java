/*
 * Controller for live viewing of one camera in a play view. It adds stream switching, snapshots
 * and security events to the capture, record and audio control it inherits.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Live view of a camera.
 */
public interface IXmRealplayCameraCtrl extends INordaRenCtrl, INordaRenCaptureCtrl, INordaRenRecordCtrl, IXmPlayerCtrl {
    /**
     * The listener's onStartSuc carries an int playId, the kind of id that xmStop takes.
     */
    boolean xmStart(IXmGlView view, int cameraId, int streamType, OnXmStartResultListener listener);

    boolean xmStop(int playId);

    boolean isPlaying();

    boolean isPlayProcessing();

    /**
     * The outcome comes back through the simple listener; getStreamMode reads the current mode,
     * and registered mode listeners receive an XmStreamMode.
     */
    boolean xmSwitchStream(XmStreamMode mode, OnXmSimpleListener listener);

    XmStreamMode getStreamMode();

    void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    void registerOnStreamRateListener(OnStreamRateListener listener);

    void unregisterOnStreamRateListener(OnStreamRateListener listener);

    void setOnGetDetailStreamListener(OnGetDetailStreamListener listener);

    boolean xmThumbnail(String dirPath, String thumbName, String captureName, OnXmListener<String> listener);

    boolean xmCapture(String dirPath, String fileName, int width, int height, int quality, OnXmListener<String> listener);

    byte[] xmGetJpgTail();

    boolean xmAddSecurityListener(OnSecurityListener listener);

    boolean xmRemoveSecurityListener(OnSecurityListener listener);
}
