/*
 * Control interface for panorama capture: startPTZ starts a run for one camera with a save path
 * and mode, OnPTZProcessListener instances registered here receive its events, stopPTZ reports its
 * outcome through a simple listener, and playUnionPicture shows the picture file at absPicPath in
 * a play view.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Takes and shows 360 degree panoramas.
 */
public interface IXmPTZPlayCtrl extends INordaRenCtrl {
    boolean startPTZ(int cameraId, String savePath, XmPtzMode mode, boolean unionFlag);

    boolean stopPTZ(OnXmSimpleListener listener);

    boolean isPTZPlaying();

    boolean isCaptureTaskCompleted();

    boolean contineAtLastErrorStep();

    void setPtzSubPicSavePath(String path);

    boolean playUnionPicture(IXmGlView view, String absPicPath);

    void registerOnPTZProcessListener(OnPTZProcessListener listener);

    void unregisterOnPTZProcessListener(OnPTZProcessListener listener);

    boolean setRealPlayOwnerAccount(int cameraId, String account);

    boolean setRealPlaySecurityPsw(String psw);
}
