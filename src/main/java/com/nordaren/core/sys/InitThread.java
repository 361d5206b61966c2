/*
 * Calls native init with the prepared info on its own thread and stores the boolean result in the
 * AtomicBoolean that InitTask reads after join.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSysDataDef;

import java.util.concurrent.atomic.AtomicBoolean;

class InitThread extends Thread {
    final AtomicBoolean success;
    final InitTask parent;
    final XmSysDataDef.XmInitInfo info;

    InitThread(InitTask parent, AtomicBoolean atomicBoolean, XmSysDataDef.XmInitInfo xmInitInfo) {
        this.parent = parent;
        this.success = atomicBoolean;
        this.info = xmInitInfo;
    }

    @Override
    public void run() {
        super.run();
        this.success.set(parent.system.sysApi.native_xmInit(this.info));
    }
}
