/*
 * Requests cloud storage credentials for the camera at a given time, passed to the native call as
 * whole epoch seconds. A failure goes to onErr. On success the listener gets the info first, and
 * then the info is stored in system.cloudCredential. With a null listener neither callback runs
 * and nothing is stored. No task slot is cleared.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.log.CallerLogger;
import com.nordaren.common.log.LogPrinter;

class GetCloudCredentialTask implements Runnable {

    final CameraSystem system;
    final Time time;
    final OnXmListener listener;

    GetCloudCredentialTask(CameraSystem system, Time time, OnXmListener listener) {
        this.system = system;
        this.time = time;
        this.listener = listener;
    }

    @Override
    public void run() {
        CallerLogger.logDebug("AAAAA begin download CloudCredentialInfo!");
        LogPrinter.d("AAAAAEEEEE", "begin download CloudCredentialInfo!");
        XmCloudCredentialInfo cloudCredentialInfo = system.api.native_xmGetCloudCredentialInfo(
                system.playId, (int) (time.toMillis(false) / 1000));
        if (cloudCredentialInfo == null) {
            if (listener != null) {
                listener.onErr(system.sysInterface.xmGetErrInfo());
            }
        } else if (listener != null) {
            listener.onSuc(cloudCredentialInfo);
            system.cloudCredential = cloudCredentialInfo;
        }
    }
}
