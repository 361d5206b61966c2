/*
 * Parses an XmAllNetTfIndexFile into alarm files on a background thread through the native system
 * API. It reports the list, or the system's last error, to the listener, then clears
 * system.allNetTfIndexTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

import java.util.List;

class NetTfIndexTask implements Runnable {
    final XmSystem system;
    final XmAllNetTfIndexFile indexFile;
    final OnXmListener listener;

    NetTfIndexTask(XmSystem system, XmAllNetTfIndexFile parseIndexFile, OnXmListener listener) {
        this.system = system;
        this.indexFile = parseIndexFile;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmParseAllNetTfIndexFile thread");
        List<XmAlarmFile> files = system.sysApi.native_xmParseAllNetTfIndexFile(indexFile);
        // A null result is the only failure signal; an empty list still counts as success. The
        // listener is called without a null check, so it must be non-null.
        if (null != files) {
            this.listener.onSuc(files);
        } else {
            this.listener.onErr(system.xmGetErrInfo());
        }
        // Cleared after the listener has run, in both the success and the error case.
        this.system.allNetTfIndexTask=null;
    }
}
