/* Stands in for the Aliyun push SDK's FCM channel registration. The channel needs Google Play
 * services; without them (this host) nothing registers, as with the SDK. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

public class GcmRegister {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:GcmRegister");

    public static void register(Context context, String sendId, String applicationId) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.i("no Google Play services, FCM channel not used");
            return;
        }
        logger.e("FCM not available, FCM channel not registered");
    }
}
