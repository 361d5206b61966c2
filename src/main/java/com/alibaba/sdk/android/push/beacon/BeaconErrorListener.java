/*
 * Logs each Beacon service error's code and message through BeaconConfigManager's static logger;
 * the stored owner is not read here.
 */
package com.alibaba.sdk.android.push.beacon;

import com.alibaba.sdk.android.beacon.Beacon;

final class BeaconErrorListener implements Beacon.OnServiceErrListener {
    final BeaconConfigManager owner;

    BeaconErrorListener(BeaconConfigManager control) {
        this.owner = control;
    }

    @Override
    public final void onErr(Beacon.Error error) {
        BeaconConfigManager.logger.e("beacon error. errorCode:" + error.errCode + ", errorMsg:" + error.errMsg);
    }
}
