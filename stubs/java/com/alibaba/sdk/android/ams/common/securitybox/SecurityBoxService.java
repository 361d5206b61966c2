/* Stands in for the Aliyun push SDK's SecurityBoxService: the app key from the manifest meta-data
 * "com.alibaba.app.appkey", and the push device id, made once on this machine and kept in preferences. */
package com.alibaba.sdk.android.ams.common.securitybox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class SecurityBoxService {
    public static final String PREFS = "ams_push";
    private static final String KEY_DEVICE_ID = "deviceId";

    private final Context context;

    SecurityBoxService(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("com.alibaba.app.appkey");
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public synchronized String getMpsDeviceId() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
