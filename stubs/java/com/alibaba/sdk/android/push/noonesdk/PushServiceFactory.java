/* Stands in for the Aliyun push SDK's PushServiceFactory: sets up the security box and the one
 * CloudPushService of this process. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        SecurityBoxServiceFactory.init(context);
        if (service == null) {
            service = new CloudPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
