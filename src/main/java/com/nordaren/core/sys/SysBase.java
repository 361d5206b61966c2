/*
 * Base class whose constructor gives each instance the XmSystem instance, the XmSysApi singleton
 * and the system logger, each fetched once per instance.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sysInterface.IXmSystem;

public class SysBase {
    protected IXmSystem sysInterface;
    protected XmSysApi api;
    /**
     * 获取日志对象
     */
    public IXmLogger logger;

    public SysBase() {
        sysInterface = XmSystem.getInstance();
        api = XmSysApi.getInstance();
        logger = XmSystem.getSysInterface().getLogger();
    }
}
