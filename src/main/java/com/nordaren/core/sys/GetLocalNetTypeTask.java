/*
 * Runs on a worker thread, reports its result through the listener, and clears the system's
 * localNetTypeTask slot on both the success path and the lookup-failure path.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.NetTypeResolver;
import com.nordaren.log.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves the test host name and classifies the resulting address into a network type.
 */
class GetLocalNetTypeTask implements Runnable {
    final OnXmListener listener;

    final XmSystem system;

    GetLocalNetTypeTask(XmSystem xmSystem, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmGetLocalNetType thread");
        String host = NetTypeResolver.testHost;
        String hostAddress = "";
        try {
            // This is a blocking DNS lookup; getByName yields one address for the host, and only
            // that address is classified.
            hostAddress = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A failed lookup becomes XmErrInfo(184, 900001) carrying the exception message, and
            // the task returns without classifying anything.
            this.listener.onErr(new XmErrInfo(184L, 900001L, e.getLocalizedMessage()));
            this.system.localNetTypeTask = null;
            return;
        }
        this.listener.onSuc(new XmNetTypeInfo(NetTypeResolver.getNetType(hostAddress)));
        this.system.localNetTypeTask = null;
    }
}
