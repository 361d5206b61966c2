/* Stands in for the Aliyun push SDK's BeaconConfigManager: keeps the remote config values that the
 * in-tree BeaconUpdateListener hands over (through the accessor name that listener calls). */
package com.alibaba.sdk.android.push.beacon;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.beacon.Beacon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconConfigManager {
    static AmsLogger logger = AmsLogger.getLogger("MPS:BeaconConfig");

    private final Map<String, String> configs = new HashMap<String, String>();

    static void access$4300(BeaconConfigManager manager, List<Beacon.Config> list) {
        manager.update(list);
    }

    private synchronized void update(List<Beacon.Config> list) {
        if (list == null) {
            return;
        }
        for (Beacon.Config config : list) {
            configs.put(config.key, config.value);
            logger.d("beacon config " + config.key + "=" + config.value);
        }
    }
}
