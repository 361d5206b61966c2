/* Stands in for the Aliyun push SDK's Xiaomi channel registration. The channel needs a Xiaomi phone
 * with Xiaomi's push service; elsewhere (this host too) nothing registers, as with the SDK. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

public class MiPushRegister {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:MiPushRegister");

    public static void register(Context context, String appId, String appKey) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            logger.i("not a Xiaomi phone, Xiaomi channel not used");
            return;
        }
        logger.e("Xiaomi push service not available, Xiaomi channel not registered");
    }
}
