/* Stands in for the Aliyun push SDK's SecurityBoxServiceFactory: hands out the one SecurityBoxService
 * that PushServiceFactory.init set up; null before that. */
package com.alibaba.sdk.android.ams.common.securitybox;

import android.content.Context;

public class SecurityBoxServiceFactory {
    private static SecurityBoxService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new SecurityBoxService(context.getApplicationContext());
        }
    }

    public static synchronized SecurityBoxService getSecurityBoxService() {
        return service;
    }
}
