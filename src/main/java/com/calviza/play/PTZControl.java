/*
 * Wraps the SDK's PTZ play controller for one camera, fetched once in the constructor. startPTZ
 * begins a panorama capture only when the camera has the 360 union feature and nothing is already
 * running, and registers this object as the process listener before starting. stopPTZ stops a
 * running capture and unregisters the listener in either case. The listener callbacks are empty,
 * so progress, sub-pictures, errors and completion are received but not acted on. Saving
 * sub-pictures, playing a stitched picture and continuing after an error pass straight through to
 * the controller.
 */
package com.calviza.play;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.IXmGlView;

public class PTZControl implements OnPTZProcessListener {
    private IXmPTZPlayCtrl mIXmPTZPlayCtrl;
    private int cameraId;

    public PTZControl(int cameraId) {
        this.cameraId = cameraId;
        mIXmPTZPlayCtrl= XmSystem.getInstance().xmGetPTZPlayController();
    }

    public void setPtzSubPicSavePath(String path){
        mIXmPTZPlayCtrl.setPtzSubPicSavePath(path);
    }

    public void playUnionPicture(IXmGlView glView, String path){
        mIXmPTZPlayCtrl.playUnionPicture(glView,path);
    }

    /** 开启 360度全景*/
    public void startPTZ(String path, XmPtzMode mode){
        //检查360特性
        if(!XmSystem.getInstance().xmCheckFeature(XmFeatureAction.Feature_360union, cameraId))
            return;

        // A second start while one is running is ignored, so this method does not register the
        // listener twice.
        if(mIXmPTZPlayCtrl.isPTZPlaying())
            return;
        // Registered before the start call, so callbacks raised while the capture starts reach
        // this object.
        mIXmPTZPlayCtrl.registerOnPTZProcessListener(this);
        mIXmPTZPlayCtrl.startPTZ(cameraId, path, mode, true);
    }

    public void contineAtLastErrorStep(){
        mIXmPTZPlayCtrl.contineAtLastErrorStep();
    }

    public void stopPTZ(){
        // Stopping when not running only releases the listener.
        if(!mIXmPTZPlayCtrl.isPTZPlaying()){
            mIXmPTZPlayCtrl.unregisterOnPTZProcessListener(this);
            return;
        }
        // The stop result is ignored in both cases, and the listener is removed right after the
        // request without waiting for it to finish.
        mIXmPTZPlayCtrl.stopPTZ(new OnXmSimpleListener() {
            @Override
            public void onSuc(){
            }

            @Override
            public void onErr(XmErrInfo error){
            }
        });
        mIXmPTZPlayCtrl.unregisterOnPTZProcessListener(this);
    }

    /** 云台位置回调*/
    @Override
    public void onGetPTZPos(int pos) {}

    /** 安全事件监听*/
    @Override
    public void onSecurityEventCb(XmSecurityEvent evt) {}

    /** 获取到小图*/
    @Override
    public void onGetPTZSubPicture(android.graphics.Bitmap bitmap, byte[] bytes) {}

    /** 图片获取完成*/
    @Override
    public void onPictureFetchOver() {}

    /** 全景拼接出错*/
    @Override
    public void onPTZError(XmErrInfo error) {}

    /** 全景拼接成功*/
    @Override
    public void onUnionOver(String path) {}
}
