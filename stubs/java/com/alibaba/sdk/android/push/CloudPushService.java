/* Stands in for the Aliyun push SDK's CloudPushService. There is no push server here: register
 * answers on the main thread with the device id made on this machine (it fails without the app key
 * meta-data, as the SDK does); pushes come in as the host delivers them to the app's MessageReceiver
 * (see AgooMessageReceiver). */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.notification.PushNotificationManager;

public class CloudPushService {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:CloudPushService");

    private final Context context;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public void setLogLevel(int level) {
        AmsLogger.setLevel(level);
    }

    public void register(Context ctx, final CommonCallback callback) {
        final SecurityBoxService box = SecurityBoxServiceFactory.getSecurityBoxService();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (box == null || StringUtil.isEmpty(box.getAppKey())) {
                    logger.e("register failed: no appkey");
                    if (callback != null) {
                        callback.onFailed("10003", "appkey is missing in the manifest meta-data");
                    }
                    return;
                }
                String deviceId = box.getMpsDeviceId();
                logger.i("[AMS]register success, deviceId=" + deviceId);
                if (callback != null) {
                    callback.onSuccess(deviceId);
                }
            }
        });
    }

    public String getDeviceId() {
        SecurityBoxService box = SecurityBoxServiceFactory.getSecurityBoxService();
        return box == null ? null : box.getMpsDeviceId();
    }

    public void onAppStart() {
        logger.i("[AMS]app start, deviceId=" + getDeviceId());
    }

    public void clearNotifications() {
        PushNotificationManager.clearNotifications(context);
    }
}
