/*
 * Forwards each Beacon config update list, together with its owning BeaconConfigManager, to that
 * manager's static access$4300 method.
 */
package com.alibaba.sdk.android.push.beacon;

import com.alibaba.sdk.android.beacon.Beacon;

import java.util.List;

final class BeaconUpdateListener implements Beacon.OnUpdateListener {
    final BeaconConfigManager owner;

    BeaconUpdateListener(BeaconConfigManager control) {
        this.owner = control;
    }

    @Override
    public final void onUpdate(List<Beacon.Config> list) {
        BeaconConfigManager.access$4300(this.owner, list);
    }
}
