/*
 * xmRecord starts a recording under saveDir, xmStopRecord reports through its callback, and
 * record-event listeners register separately.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenRecordCtrl {
    boolean xmRecord(String saveDir, String recordName);

    void xmStopRecord(OnXmListener<String> callback);

    boolean isRecording();

    boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener listener);

    boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener);
}
