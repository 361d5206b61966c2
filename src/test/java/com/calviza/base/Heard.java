/*
 * Turns each SDK listener callback into one line, "name ok|code detail", kept in a list that tests
 * can wait on and compare as strings. Callbacks may arrive from other threads. add() appends under
 * the object's lock and calls notifyAll, while next() waits on the same lock until a matching line
 * appears or the time runs out. next() removes the line it returns, so rest() shows only callbacks
 * that no test has consumed yet, and unexpected extras show up there.
 */
package com.calviza.base;

import com.calviza.listener.CalviZaSDKAdapteListener;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What PuweiSDK reports to the app's listener, one line a callback ("name ok|code detail"), in order.
 */
class Heard extends CalviZaSDKAdapteListener {

    private final List<String> lines = new ArrayList<>();

    /**
     * Status is "ok" on success, otherwise the error's errCode, or "fail" when no error object
     * came. Example: ok false, errCode 5 and detail "x" give "name 5 x".
     */
    private synchronized void add(String name, boolean ok, XmErrInfo err, Object detail) {
        lines.add(name + " " + (ok ? "ok" : err == null ? "fail" : String.valueOf(err.errCode))
                + (detail == null ? "" : " " + detail));
        notifyAll();
    }

    /** Takes the first callback whose line starts with name, waiting at most seconds for it. */
    synchronized String next(String name, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // left is recomputed from a fixed deadline after every wakeup, so repeated notifications
        // never stretch the total wait beyond the given seconds.
        for (long left = seconds * 1000L; left > 0; left = end - System.currentTimeMillis()) {
            for (int i = 0; i < lines.size(); i++) {
                // The trailing space stops a name from matching a longer one. For example, "shared
                // ok" starts with "share" but not with "share ".
                if (lines.get(i).startsWith(name + " ")) {
                    // Takes the earliest matching line even if others came before it; those stay
                    // for later next or rest calls.
                    return lines.remove(i);
                }
            }
            // wait releases the lock so add can run, and each wakeup rescans the whole list.
            wait(left);
        }
        // Lists every pending line, showing what arrived instead.
        throw new AssertionError("no " + name + " in " + lines);
    }

    /** The callbacks not taken yet. */
    synchronized String rest() {
        return lines.toString();
    }

    String next(String name) throws InterruptedException {
        return next(name, 20);
    }

    static String uuids(List<XmDevice> devices) {
        StringBuilder sb = new StringBuilder();
        for (XmDevice d : devices) {
            // Comma-joined device ids in list order with no brackets; an empty list gives "".
            sb.append(sb.length() == 0 ? "" : ",").append(d.getmUuid());
        }
        return sb.toString();
    }

    @Override
    public void onSDKInit(boolean ok, XmErrInfo err) {
        add("init", ok, err, null);
    }

    @Override
    public void onLoginMgr(boolean ok, XmErrInfo err) {
        add("mgr", ok, err, null);
    }

    @Override
    public void onLoginAccount(boolean ok, XmAccount account, XmErrInfo err) {
        add("login", ok, err, account == null ? null : account.getmUsername());
    }

    @Override
    public void onLanSearchStart(boolean ok, XmErrInfo err) {
        add("lanstart", ok, err, null);
    }

    @Override
    public void onLanSearchResult(boolean ok, List<XmDevice> devices, XmErrInfo err) {
        add("lanresult", ok, err, uuids(devices));
    }

    @Override
    public void onSmartConfigBind(boolean ok, XmDevice device, int code, String info, String extra, XmErrInfo err) {
        // The detail is the code, then either the device's id and name, or info when no device
        // came. Example: code 1 with device U named N, failing without an error, gives "bind fail
        // 1 U N".
        add("bind", ok, err, code + " " + (device == null ? info : device.getmUuid() + " " + device.getmName()));
    }

    @Override
    public void onGetDevOnlineState(boolean ok, XmErrInfo err) {
        add("online", ok, err, null);
    }

    @Override
    public void onGetDevOnlineStateResult(boolean online, int cameraId) {
        // This callback carries no success flag, so it is always recorded as ok, with detail
        // "cameraId online".
        add("state", true, null, cameraId + " " + online);
    }

    @Override
    public void onDeleteShareDevice(boolean ok, XmErrInfo err) {
        add("unshare", ok, err, null);
    }

    @Override
    public void onGetDeviceSharedUsers(boolean ok, List<XmSharedUserInfo> users, XmErrInfo err) {
        StringBuilder sb = new StringBuilder("[");
        if (users != null) {
            for (XmSharedUserInfo u : users) {
                // A length of 1 means only "[" so far, so the first entry gets no comma. Entries
                // read "username#userid", and null users give "[]".
                sb.append(sb.length() == 1 ? "" : ",").append(u.getUsername()).append('#').append(u.getUserid());
            }
        }
        add("shared", ok, err, sb.append(']'));
    }

    @Override
    public void onDeleteDevice(boolean ok, XmErrInfo err) {
        add("delete", ok, err, null);
    }

    @Override
    public void onShareDevice(boolean ok, XmErrInfo err) {
        add("share", ok, err, null);
    }

    @Override
    public void onGetDeviceList(boolean ok, List<XmDevice> devices, XmErrInfo err) {
        // Null devices give no detail here, whereas lanresult always joins its list.
        add("list", ok, err, devices == null ? null : uuids(devices));
    }

    @Override
    public void onGetDeviceVersion(boolean ok, XmDeviceVersion v, XmErrInfo err) {
        add("version", ok, err, v == null ? null : v.getVersion());
    }
}
