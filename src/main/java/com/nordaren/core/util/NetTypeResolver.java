package com.nordaren.core.util;

import com.nordaren.core.httpServer.INetConfigManager;
import com.nordaren.core.httpServer.NetConfigManagerImpl;

public class NetTypeResolver {

    /**
     * 根据Ip匹配返回网络类型
     * 0:Common(net_world/net_edu), 1:net_tel, 2:net_cnc, 3:net_cmc
     */
    public static int getNetType(String netIp) {
        // netIp must be non-null, since ip.equals would throw.
        INetConfigManager netConfigManager = NetConfigManagerImpl.getInstance();

        String ip = netIp;
        // Checked in this order and the first match wins, so a shared IP resolves to the earlier
        // name.
        if (ip.equals(netConfigManager.getNetIp("net_world"))) {
            return 0;
        }
        if (ip.equals(netConfigManager.getNetIp("net_edu"))) {
            return 0;
        }
        if (ip.equals(netConfigManager.getNetIp("net_tel"))) {
            return 1;
        }
        if (ip.equals(netConfigManager.getNetIp("net_cnc"))) {
            return 2;
        }
        if (ip.equals(netConfigManager.getNetIp("net_cmc"))) {
            return 3;
        }
        // An unmatched IP falls back to 0, the same as net_world and net_edu.
        return 0;
    }

}
