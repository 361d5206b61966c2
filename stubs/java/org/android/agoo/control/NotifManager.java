/* Stands in for Agoo's NotifManager (bundled with the Aliyun push SDK). There is no push server
 * here, so a vendor channel's token is kept in the push preferences by its type, and logged. */
package org.android.agoo.control;

import android.content.Context;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;

public class NotifManager {
    private static final AmsLogger logger = AmsLogger.getLogger("MPS:NotifManager");
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void reportThirdPushToken(String token, String type) {
        context.getSharedPreferences(SecurityBoxService.PREFS, Context.MODE_PRIVATE).edit().putString(type, token).apply();
        logger.i("[AMS]third push token " + type + "=" + token);
    }
}
