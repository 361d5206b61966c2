/*
 * Downloads one alarm picture from the camera into a local directory on a worker thread. It
 * creates the directory if needed, forces a .jpg extension, and calls the native download with the
 * full file path. The integer result is then turned into one listener callback. On every path it
 * clears system.alarmPicTask before returning, which frees the slot for another download.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.log.LogUtil;

import java.io.File;

class DownloadAlarmPicTask implements Runnable {

    final CameraSystem system;
    final String path;
    final String fileName;
    final XmAlarm alarm;
    final OnXmAlarmDownloadListener listener;

    DownloadAlarmPicTask(CameraSystem system, String path, String fileName,
                         XmAlarm alarm, OnXmAlarmDownloadListener listener) {
        this.system = system;
        this.path = path;
        this.fileName = fileName;
        this.alarm = alarm;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d("xmDownloadAlarmPic thread");

        File file = new File(path);

        // mkdirs also creates missing parent directories, so a nested path works on first use.
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = this.fileName;

        // Example: "alarm_12" becomes "alarm_12.jpg", while "alarm_12.jpg" is left unchanged.
        if (!this.fileName.endsWith(".jpg")) {
            fileName = fileName + ".jpg";
        }

        Integer res = system.api.native_xmDownloadAlarmPic(
                path + File.separator + fileName, alarm, system.playId
        );

        system.logger.log("==native_xmDownloadAlarmPic,res:" + res);

        // A null result means the native call failed outright, so the error info is sent and the
        // slot is cleared before the early return.
        if (res == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
            system.alarmPicTask = null;
            return;
        }

        // Code 0 means no picture, 1 means success and 2 means no TF card; any other value is
        // reported as an error and logged.
        if (res == 0) {
            listener.onPicNotExist();
        } else if (res == 1) {
            listener.onSuccess();
        } else if (res == 2) {
            listener.onTfCardNotExist();
        } else {
            listener.onErr(system.sysInterface.xmGetErrInfo());
            system.logger.log("--xmDownloadAlarmPic not expect value--{}", res);
        }

        system.alarmPicTask = null;
    }
}
