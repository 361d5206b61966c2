/* Stands in for Baidu's auto-update SDK. Its silent update asks Baidu's app store for a newer build
 * of the installed version; that store can't be reached from here, so it logs the installed version
 * and that no update was found. */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class BDAutoUpdateSDK {

    public static void silenceUpdateAction(Context context, boolean wifiOnly) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        Log.i("BDAutoUpdateSDK", "update check for " + context.getPackageName() + " " + version
                + ": update service not reachable, no update");
    }
}
