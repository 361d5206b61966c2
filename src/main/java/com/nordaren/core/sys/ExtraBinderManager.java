/*
 * Runs LAN camera search off the caller's thread through TaskScheduler and passes each found
 * camera to every registered listener. xmBeginSearchDevInLan and xmEndSearchDev return true once
 * the work is submitted, and the real outcome reaches the optional OnXmSimpleListener later.
 * Listeners sit in a copy-on-write list, so onSearchedLanDev can walk it while others are added or
 * removed.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.common.task.TaskScheduler;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LAN search of cameras. The native search reports each camera to onSearchedLanDev, which hands
 * it to every registered listener.
 */
class ExtraBinderManager implements IXmExtraBinderManager, IXmOnLanSearchDevListener {

    /**
     * xmAddLanSearchListener keeps null and duplicates out.
     */
    private final CopyOnWriteArrayList<IXmOnLanSearchDevListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSearchedLanDev(XmDevice device) {
        // Walks a snapshot, so a listener removed during the loop may still get this device.
        for (IXmOnLanSearchDevListener l : listeners) {
            l.onSearchedLanDev(device);
        }
    }

    @Override
    public boolean xmBeginSearchDevInLan(Context context, final OnXmSimpleListener listener) {
        TaskScheduler.submit(() -> {
            XmLanSearchInfo info = new XmLanSearchInfo();
            // The search is given a timeout of 10000 ms.
            info.setTimeoutMs(10000);
            int res = XmSysApi.getInstance().native_xmBeginSearchDevInLan(info);
            // A null listener is allowed: the search still runs and only the report is skipped.
            if (listener == null) return;
            // A zero or positive native result counts as success; a negative one is reported with
            // the system's last error.
            if (res >= 0) {
                listener.onSuc();
            } else {
                listener.onErr(XmSystem.getInstance().xmGetErrInfo());
            }
        });
        return true;
    }

    @Override
    public boolean xmEndSearchDev(final OnXmSimpleListener listener) {
        TaskScheduler.submit(() -> {
            boolean res = XmSysApi.getInstance().native_xmEndSearchDevInLan();
            if (listener == null) return;
            if (res) {
                listener.onSuc();
            } else {
                // A false native result is reported with code 500000, without asking the system
                // for its last error.
                listener.onErr(new XmErrInfo(0L, 500000L, "search not running"));
            }
        });
        return true;
    }
}
