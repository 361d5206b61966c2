/*
 * Drives pairing through XmSysApi with two kinds of work. One is a cyclic broadcast of an
 * XmBroadcastInfo, paused when smart, voice and mix linking are all off. The other is searches and
 * one-shot requests, each on a new daemon thread and reporting through the listener passed in.
 * Broadcast state is guarded by this object's lock and the polled-tag set by its own. Every search
 * loop captures the generation counter when it starts and stops once cancelLinking bumps it, so
 * cancel and release end all running searches and bind-state polls without any callback.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The LinkManager of the camera SDK on the native library: the Wi-Fi broadcast ("linking"), the
 * uuid searches and the bind-state polls. Searches and polls run on their own threads and end
 * with cancelLinking or release.
 */
class NativeLinkManager implements LinkManager {

    /**
     * How long a uuid search or a bind-state poll goes on, and its step.
     */
    static long searchTimeoutMs = 120 * 1000;
    /**
     * With these values a search makes about 120 queries (120000 ms over 1000 ms steps), fewer if
     * queries are slow. Both fields are static and non-final, so a change affects every instance.
     * Each loop reads the timeout once when its thread starts.
     */
    static long pollStepMs = 1000;

    private final XmSysApi api = XmSysApi.getInstance();
    /**
     * Last info given to startBroadcast. It is kept after stopLinking so startLinking can restart
     * with it, and is cleared only by release.
     */
    private XmSysDataDef.XmBroadcastInfo broadcastInfo;
    private boolean broadcasting = false;
    /**
     * All three start true; the broadcast is paused only when every one of them is false.
     */
    private boolean smartEnabled = true;
    private boolean voiceEnabled = true;
    private boolean mixEnabled = true;
    private LinkStatusListener statusListener;
    /**
     * Bumped by cancelLinking. A loop whose captured value no longer matches exits at its next
     * check, at most one step plus one query later.
     */
    private volatile int generation = 0;
    /**
     * Tags with a bind-state poll in progress, so a second setConfigCallback for the same tag is
     * refused until the first ends or is cancelled.
     */
    private final Set<String> polledTags = new HashSet<>();

    /**
     * Stores info even when already broadcasting, but then returns true without restarting, so the
     * running broadcast keeps the info it started with.
     */
    private synchronized boolean startBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        broadcastInfo = info;
        if (broadcasting) {
            return true;
        }
        broadcasting = api.native_xmStartCycleBroadcast(info);
        return broadcasting;
    }

    private synchronized void updatePause() {
        if (broadcasting) {
            api.native_xmPauseCycleBroadcast(!(smartEnabled || voiceEnabled || mixEnabled));
        }
    }

    @Override
    public synchronized void release() {
        // Searches are cancelled first, then the broadcast is stopped, then the status callback
        // and LAN bind are ended. Dropping broadcastInfo makes startLinking return false until a
        // send stores new info.
        cancelLinking();
        stopLinking();
        api.native_xmUnregisterIPCStatusCb();
        api.native_xmStopBindLanIpc();
        statusListener = null;
        broadcastInfo = null;
    }

    @Override
    public void setVoiceLinkEnabled(boolean enable) {
        voiceEnabled = enable;
        updatePause();
    }

    @Override
    public boolean setSmartLinkEnabled(boolean enable) {
        smartEnabled = enable;
        updatePause();
        return true;
    }

    @Override
    public void setMixLinkEnabled(boolean enable) {
        mixEnabled = enable;
        updatePause();
    }

    @Override
    public boolean startLinking() {
        XmSysDataDef.XmBroadcastInfo info;
        LinkStatusListener l;
        synchronized (this) {
            info = broadcastInfo;
            l = statusListener;
        }
        // False when no info is stored, without touching the native layer; the status listener is
        // still told either way.
        boolean res = info != null && startBroadcast(info);
        if (l != null) l.onLinkStatus();
        return res;
    }

    @Override
    public synchronized boolean stopLinking() {
        if (!broadcasting) {
            return true;
        }
        // The flag is cleared before the native stop and stays cleared whatever that call returns.
        broadcasting = false;
        return api.native_xmStopCycleBroadcast();
    }

    /**
     * Ends every search and poll that is running.
     */
    @Override
    public void cancelLinking() {
        generation++;
        synchronized (polledTags) {
            polledTags.clear();
        }
        api.native_xmEndSearchDevInLan();
    }

    @Override
    public boolean setConfigCallback(final String tag, final LinkConfigCallback callback) {
        synchronized (polledTags) {
            // Set.add returns false for a tag already present, so a duplicate returns false and
            // starts no thread.
            if (!polledTags.add(tag)) {
                return false;
            }
        }
        final int gen = generation;
        start("xm-bindstate", () -> {
            long end = System.currentTimeMillis() + searchTimeoutMs;
            while (gen == generation) {
                Integer state = api.native_xmGetDevBindState(tag);
                if (state != null) {
                    // The tag is freed before any callback, so the callback may start a new poll
                    // for the same tag.
                    synchronized (polledTags) { polledTags.remove(tag); }
                    // 0 free to bind, 1 bound to this account, 2 bound to another
                    if (state == 1) {
                        callback.onLinkSuccess();
                    } else if (state == 2) {
                        callback.onLinkCancel();
                    } else {
                        callback.onLinkDone();
                    }
                    return;
                }
                if (System.currentTimeMillis() >= end) {
                    synchronized (polledTags) { polledTags.remove(tag); }
                    // A timeout reports the native error data, unlike the uuid search, which
                    // builds its own error.
                    callback.onLinkError(api.native_getErrData());
                    return;
                }
                sleep();
            }
        });
        return true;
    }

    @Override
    public boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback callback) {
        return api.native_xmRegisterIPCStatusCb(callback);
    }

    @Override
    public synchronized void setStatusListener(LinkStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public boolean sendSmartLink(XmSysDataDef.XmBroadcastInfo info) {
        // Turns smart linking back on, which may unpause, before starting. If a broadcast is
        // already running, only the stored info changes.
        smartEnabled = true;
        updatePause();
        return startBroadcast(info);
    }

    @Override
    public boolean sendVoiceLink(XmSysDataDef.XmBroadcastInfo info) {
        voiceEnabled = true;
        updatePause();
        return startBroadcast(info);
    }

    @Override
    public boolean searchUuidBySsid(final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<String> listener) {
        return poll(() -> api.native_xmGetUuidBySsid(info.ssid), listener);
    }

    @Override
    public boolean searchUuidByLan(String tag, final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<String> listener) {
        // Uses originSsid as platform-default bytes, or an empty array when it is null, instead of
        // ssid.
        final byte[] ssid = info.originSsid == null ? new byte[0] : info.originSsid.getBytes();
        return poll(() -> api.native_xmGetUuidBySsid(ssid), listener);
    }

    @Override
    public boolean getUuidByLanKey(String tag, final String lanKey, final OnXmListener<String> listener) {
        return poll(() -> api.native_xmGetUuidBySsid(lanKey), listener);
    }

    @Override
    public boolean startLanBind(String tag, final String lanKey, final String deviceName, final XmSysDataDef.XmBroadcastInfo info,
                                final OnXmListener<XmLanBindInfo> listener) {
        start("xm-lanbind", () -> {
            XmLanBindInfo res = api.native_xmBindLanIpc(lanKey, info.curPsw, deviceName, info);
            if (res != null) {
                listener.onSuc(res);
            } else {
                listener.onErr(api.native_getErrData());
            }
        });
        return true;
    }

    @Override
    public boolean getDeviceDetail(String tag, final String uuid, final OnXmDetailListener<XmDevice, String> listener) {
        start("xm-devdetail", () -> {
            Integer cameraId = api.native_xmGetCameraId(uuid);
            XmDevice device = cameraId == null ? null : XmSystem.getInstance().xmFindDevice(cameraId);
            if (device != null) {
                listener.onSuc(device, uuid);
            } else {
                // A null camera id gives the native error; an id with no matching device gives
                // error 50001 instead.
                listener.onErr(cameraId == null ? api.native_getErrData() : new XmErrInfo(0L, 50001L, "device not exist"));
            }
        });
        return true;
    }

    private interface UuidQuery {
        String query();
    }

    /**
     * Asks every step until a uuid comes back, the search is cancelled or it times out.
     */
    private boolean poll(final UuidQuery q, final OnXmListener<String> listener) {
        final int gen = generation;
        start("xm-uuidsearch", () -> {
            long end = System.currentTimeMillis() + searchTimeoutMs;
            while (gen == generation) {
                String uuid = q.query();
                // An empty string counts as not found, so the loop keeps asking.
                if (uuid != null && uuid.length() > 0) {
                    listener.onSuc(uuid);
                    return;
                }
                if (System.currentTimeMillis() >= end) {
                    listener.onErr(new XmErrInfo(0L, 500003L, "search uuid time out"));
                    return;
                }
                sleep();
            }
        });
        return true;
    }

    private static void start(String name, Runnable r) {
        Thread t = new Thread(r, name);
        // Daemon threads do not keep the JVM alive, so an unfinished search does not block exit.
        t.setDaemon(true);
        t.start();
    }

    private static void sleep() {
        try {
            Thread.sleep(pollStepMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
