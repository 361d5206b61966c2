/* Stands in for the Aliyun push SDK's Huawei channel registration. The channel needs a Huawei phone
 * with Huawei's push service; elsewhere (this host too) nothing registers, as with the SDK. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;

public class HuaWeiRegister {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:HuaWeiRegister");

    public static void register(Context context) {
        String maker = Build.MANUFACTURER;
        if (!"huawei".equalsIgnoreCase(maker) && !"honor".equalsIgnoreCase(maker)) {
            logger.i("not a Huawei phone, Huawei channel not used");
            return;
        }
        logger.e("Huawei push service not available, Huawei channel not registered");
    }
}
