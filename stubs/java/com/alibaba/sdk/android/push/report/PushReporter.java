/* Stands in for the Aliyun push SDK's PushReporter. There is no push server to report to here, so
 * an arrival is written to the log. */
package com.alibaba.sdk.android.push.report;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

public class PushReporter {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:PushReporter");
    private static PushReporter instance;

    public static synchronized PushReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PushReporter();
        }
        return instance;
    }

    public void reportPushArrive(String deviceId, String messageId, int messageType) {
        logger.i("[AMS]push arrived: messageId=" + messageId + ", type=" + messageType + ", deviceId=" + deviceId);
    }
}
