/*
 * Abstract RecyclerView adapter that sets out the calls a device list must accept: camera lookups
 * by UID or position, notices of alarm, snapshot, arm, name, state and removal changes, share and
 * delete results, and a DeviceCMDListener setter. It holds no state of its own.
 */
package com.elnodor.main;

import android.support.v7.widget.RecyclerView;

import com.selbenix.listener.DeviceCMDListener;
import com.elnodor.bean.MyCamera;

public abstract class BaseListAdapter extends RecyclerView.Adapter {
    public abstract void notifyRefresh();

    public abstract void notifyAlarm(MyCamera camera);

    public abstract void notifySnapshot(MyCamera camera);

    public abstract void generateList();

    /**
     * 通知设备已移除
     *
     * @param myCamera
     */

    public abstract void notifyRemoved(MyCamera myCamera);

    /**
     * 通知布撤防状态更改
     *
     * @param camera
     * @param status
     */
    public abstract void notifyArm(MyCamera camera, boolean status);

    /**
     * An overload of notifyArm that takes an integer message type instead of a boolean arm state;
     * the subclass decides how values are read.
     */
    public abstract void notifyArm(MyCamera myCamera, int msgType);

    public abstract void notifyName(MyCamera myCamera, String name);

    public abstract MyCamera findAdapterCamera(String uid);

    public abstract MyCamera findCameraByPos(int pos);

    public abstract void didSharePWDevice(boolean success);

    public abstract void didDeletePWDevice(boolean success);

    /**
     * 通知状态更新
     * @param myCamera
     */
    public abstract void notifyState(MyCamera myCamera);

    public abstract void setDeviceCMDListener(DeviceCMDListener deviceCMDListener);
}
