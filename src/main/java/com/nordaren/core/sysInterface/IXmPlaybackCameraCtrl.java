/*
 * Controller that plays a camera's remote files into a play view. It also gets capture, recording
 * and audio control from the interfaces it extends.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Playback of a camera's TF-card recordings.
 */
public interface IXmPlaybackCameraCtrl extends INordaRenCtrl, INordaRenCaptureCtrl, INordaRenRecordCtrl, IXmPlayerCtrl {
    /**
     * The Integer handed to the listener and the pos argument are plain ints; the view is given
     * only here.
     */
    boolean xmStartPlayback(IXmGlView view, int cameraId, XmRemoteFile file, int pos, OnXmListener<Integer> listener);

    /**
     * Unlike xmStartPlayback it takes no view, only the playId of a playback already running, plus
     * the next file and its position.
     */
    boolean xmContinewPlayback(int playId, XmRemoteFile file, int pos, OnXmListener<Integer> listener);

    boolean xmStop(int playId);

    boolean isPlaying();

    void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback callback);

    void registerOnStreamRateListener(OnStreamRateListener listener);

    void unregisterOnStreamRateListener(OnStreamRateListener listener);

    boolean xmAddSecurityListener(OnSecurityListener listener);

    boolean xmRemoveSecurityListener(OnSecurityListener listener);
}
