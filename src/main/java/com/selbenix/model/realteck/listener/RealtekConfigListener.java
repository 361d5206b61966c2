package com.selbenix.model.realteck.listener;

import com.selbenix.model.realteck.message.DeviceModel.DeviceInfo;

import java.util.List;

/**
 * Results of RealtekConfiger, delivered on the thread that created it.
 */
public interface RealtekConfigListener {

    void onConfigFinish(List<DeviceInfo> devices);

    void onDiscoverFinish(List<DeviceInfo> devices);

    void onBindFinish(DeviceInfo device);

    void onDeleteFinish();

    void onRenameFinish();

    void onChangeAPFinish();
}
