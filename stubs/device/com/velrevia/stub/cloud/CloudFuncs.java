/* Stands in for the vendor cloud's command handling: answers each request func of the Wi-Fi SDK from the
 * in-memory store (code, msg and every key the app's parser reads), applies the sets, and pushes the device
 * reports (eventdata_response) that a change makes, as the devices would. */
package com.velrevia.stub.cloud;

import com.velrevia.stub.cloud.CloudStore.Account;
import com.velrevia.stub.cloud.CloudStore.Device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Answers the Wi-Fi SDK's requests that a CloudTcp session passes to handle, reading and changing
 * the shared CloudStore, and sends each answer under the request's name with _request turned into
 * _response, carrying code and msg. handle holds requests back while silent; otherwise it runs one
 * request at a time under the store's lock and turns any exception into code 6. dispatch lets
 * heartbeat and login through without a login, then sends the two arm-state funcs to armState,
 * account funcs to their own cases and everything else to deviceFunc. Changes a device would
 * announce go through arm and report, which log an event in the store and, once tcp is set, push
 * it as eventdata_response to the device's users. Request handlers send their own answer before
 * the reports it causes, so the app sees the reply first.
 */
final class CloudFuncs {

    private final CloudStore store;
    /**
     * Request func names passed in at construction; dispatch compares them with equals because,
     * not being constants, they can't be switch labels.
     */
    private final String clearArming, getArmState;
    /**
     * Set from outside after construction; while it is null, report only logs the event in the
     * store and pushes nothing.
     */
    CloudTcp tcp;
    /**
     * handle reads this inside the held lock, so a request either goes into held or is answered,
     * never both.
     */
    volatile boolean silent;
    /* requests taken while silent, answered when the cloud answers again */
    final List<Object[]> held = new ArrayList<>();
    /**
     * Each non-heartbeat request as {func, data text}, in arrival order; a copy-on-write list, so
     * it can be read from another thread while requests keep coming.
     */
    final List<String[]> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    CloudFuncs(CloudStore store, String clearArming, String getArmState) {
        this.store = store;
        this.clearArming = clearArming;
        this.getArmState = getArmState;
    }

    /**
     * code and msg are put after the other pairs, so they replace any code or msg passed in kv.
     */
    private static JSONObject reply(int code, String msg, Object... kv) {
        JSONObject o = CloudStore.obj(kv);
        CloudStore.put(o, "code", code);
        CloudStore.put(o, "msg", msg);
        return o;
    }

    /**
     * "login_request" loses its 8-character suffix "_request" and becomes "login_response"; a name
     * without that suffix just gets "_response" appended.
     */
    private static String response(String func) {
        return (func.endsWith("_request") ? func.substring(0, func.length() - 8) : func) + "_response";
    }

    /**
     * Entry point for every decoded request; the answer or answers go back over the session s.
     */
    void handle(CloudTcp.Session s, String func, JSONObject d) {
        synchronized (held) {
            // While silent the request is stored with its session and nothing is answered, so the
            // app waits as on a cloud that stopped talking.
            if (silent) {
                System.out.println("cloud: (silent) " + func);
                held.add(new Object[]{s, func, d});
                return;
            }
        }
        // Holding the store's lock serializes all requests, so reads and writes of accounts,
        // devices and events never interleave between sessions.
        synchronized (store) {
            // Heartbeats are neither printed nor recorded, which keeps received to what the app
            // actually asked for.
            if (!func.startsWith("heartbeat")) {
                System.out.println("cloud: " + func + " " + d);
                received.add(new String[]{func, d.toString()});
            }
            try {
                dispatch(s, func, d);
            } catch (RuntimeException | JSONException e) {
                System.out.println("cloud: " + func + " failed: " + e);
                s.send(response(func), reply(6, "server error"));
            }
        }
    }

    /**
     * Routes a request: heartbeat and login first, then a login check, then arm state, account
     * funcs and finally deviceFunc for any other name.
     */
    private void dispatch(CloudTcp.Session s, String func, JSONObject d) throws JSONException {
        String out = response(func);
        switch (func) {
            case "heartbeat_request":
                // loginstat is 1 only when this session is logged in as the managerid the
                // heartbeat names, else 0.
                s.send(out, reply(0, "ok", "time", CloudStore.now("yy-MM-dd HH:mm:ss"), "managerid",
                        d.optString("managerid"), "loginstat",
                        s.managerid != null && s.managerid.equals(d.optString("managerid")) ? 1 : 0));
                return;
            case "login_request":
                login(s, d);
                return;
            default:
                break;
        }
        // The session's managerid, set by login, must still map to an account; otherwise every
        // remaining func gets code 3.
        Account a = s.managerid == null ? null : store.accountById(s.managerid);
        if (a == null) {
            s.send(out, reply(3, "not logged in"));
            return;
        }
        // Checked before the switch since the two names are runtime values held in fields.
        if (func.equals(clearArming) || func.equals(getArmState)) {
            armState(s, a, func, d);
            return;
        }
        switch (func) {
            case "logout_request":
                // The answer is built before managerid is cleared, so it still names the account
                // that logged out.
                s.send(out, reply(0, "ok", "managerid", a.managerid, "usercode", a.usercode));
                s.managerid = null;
                break;
            case "app_setjpushphone_request":
                a.phoneid = d.optString("phoneid");
                s.send(out, reply(0, "ok", "ispush", d.optInt("ispush")));
                break;
            case "app_changepwd_request":
                // A wrong old password leaves the stored password unchanged and answers code 2.
                if (!a.pwd.equals(d.optString("oldpwd"))) {
                    s.send(out, reply(2, "old password is wrong"));
                } else {
                    a.pwd = d.optString("newpwd");
                    s.send(out, reply(0, "ok"));
                }
                break;
            case "setmanagername_request":
                a.nickname = d.optString("username");
                s.send(out, reply(0, "ok", "username", a.nickname));
                break;
            case "app_setsoundfile_request":
                a.evfile.put(d.optInt("ev"), d.optString("filename"));
                s.send(out, reply(0, "ok", "ev", d.optInt("ev"), "filename", d.optString("filename")));
                break;
            case "app_setpushstate_request":
                a.pushstate = d.optInt("pushstate");
                s.send(out, reply(0, "ok", "pushstate", a.pushstate));
                break;
            case "app_getuserrecord_request":
            case "app_getuserrecordforcondition_request":
                deviceList(s, a, out, d);
                break;
            case "app_geteventlog_request":
            case "app_geteventlogforcondition_request":
                eventLog(s, a, out, d);
                break;
            case "app_modeventlogstate_request":
                // Every stored event whose id matches gets the new pflag; the answer echoes the
                // request whether or not any event matched.
                for (JSONObject e : store.events) {
                    if (e.optString("id").equals(d.optString("eventlogid"))) {
                        CloudStore.put(e, "pflag", d.optString("pflag"));
                    }
                }
                s.send(out, reply(0, "ok", "eventlogid", d.optString("eventlogid"), "phoneuniqueid",
                        d.optString("phoneuniqueid"), "pflag", d.optString("pflag")));
                break;
            case "bundlingdev_request":
                bind(s, a, out, d);
                break;
            case "unbundlingdev_request":
                unbind(s, a, out, d);
                break;
            case "setdeviceshare_request":
                share(s, a, out, d);
                break;
            default:
                deviceFunc(s, a, func, out, d);
                break;
        }
    }

    /**
     * Looks the account up by user code; an unknown or inactive one answers code 1, a wrong
     * password code 2, and only success ties the session to the account.
     */
    private void login(CloudTcp.Session s, JSONObject d) throws JSONException {
        Account a = store.account(d.optString("usercode"));
        String out = "login_response";
        // a refusal carries the push keys too: the app's screens hear only the answer that has them
        if (a == null || !a.active) {
            s.send(out, reply(1, "user does not exist", "managerid", "", "mtype", "", "usercode",
                    d.optString("usercode"), "appispush", 0, "apppushstate", 0, "username", "", "evfile",
                    new org.json.JSONArray()));
        } else if (!a.pwd.equals(d.optString("password"))) {
            s.send(out, reply(2, "wrong password", "managerid", "", "mtype", "", "usercode", a.usercode,
                    "appispush", 0, "apppushstate", 0, "username", "", "evfile", new org.json.JSONArray()));
        } else {
            // From here on dispatch treats this session as logged in as this account.
            s.managerid = a.managerid;
            // The phone id from the login replaces the one the account held before.
            a.phoneid = d.optString("phoneid");
            List<JSONObject> ev = new ArrayList<>();
            // The account's evfile map goes out as a list of {ev, name} objects in the map's key
            // order.
            for (Integer k : a.evfile.keySet()) {
                ev.add(CloudStore.obj("ev", k, "name", a.evfile.get(k)));
            }
            s.send(out, reply(0, "ok", "managerid", a.managerid, "mtype", "0", "usercode", a.usercode,
                    "appispush", a.appispush, "apppushstate", a.pushstate, "username", a.nickname, "evfile",
                    new org.json.JSONArray(ev)));
        }
    }

    /**
     * One device as the device list shows it; the arm-state, levels and door-state keys appear
     * only for devices that keep them.
     */
    private JSONObject listEntry(Device dev, Account a) {
        JSONObject o = CloudStore.obj("account", dev.imei, "name", dev.name, "mstate", dev.mstate, "ustate",
                dev.ustate, "address", dev.address, "ctype", "imei", "imei", dev.imei, "devtype", dev.devtype,
                "deviceid", dev.id, "usetype", "0", "owner", dev.owner == null ? "" : dev.owner, "lng", "0", "lat",
                "0", "directortelephone", "", "directorname", "");
        // puwellac carries the owner's camera account from cameraAccount.
        CloudStore.put(o, "puwellac", cameraAccount(dev));
        if (dev.hasArmState()) {
            CloudStore.put(o, "armstate", dev.info.optString("armstate"));
            CloudStore.put(o, "armsound", dev.info.optInt("armsound"));
        }
        if (dev.info.has("levels")) {
            CloudStore.put(o, "levels", dev.info.optInt("levels"));
        }
        // Only a KR-WD3 reports its info state as doorstate.
        if (dev.devtype.equals("KR-WD3")) {
            CloudStore.put(o, "doorstate", dev.info.optInt("state"));
        }
        return o;
    }

    /* pagenum is the page sent, pagecount the number of pages, recordcount the number of records. */
    private static <T> List<T> page(List<T> all, int size, int index, JSONObject data) {
        // A size of zero or less means 50. With 120 records and size 50 there are (120 + 49) / 50
        // = 3 pages, and index 3 gives records 100 to 119.
        size = size <= 0 ? 50 : size;
        int pages = (all.size() + size - 1) / size;
        CloudStore.put(data, "pagenum", index);
        CloudStore.put(data, "pagesize", size);
        CloudStore.put(data, "pagecount", pages);
        CloudStore.put(data, "recordcount", all.size());
        // An index of 0 or less still gives the first page, though pagenum reports the index as
        // asked; an index past the last page gives an empty list.
        int from = Math.max(0, (index - 1) * size);
        // The page is a subList view of the caller's list, not a copy.
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private void deviceList(CloudTcp.Session s, Account a, String out, JSONObject d) {
        // With an account key only the device with that imei is listed, compared without regard to
        // case; without it all the account's devices are.
        String filter = d.has("account") ? d.optString("account") : null;
        List<JSONObject> all = new ArrayList<>();
        for (Device dev : store.devicesOf(a)) {
            if (filter == null || filter.equalsIgnoreCase(dev.imei)) {
                all.add(listEntry(dev, a));
            }
        }
        JSONObject data = reply(0, "ok");
        // page both fills in the paging keys of data and returns the records that go into dlist; a
        // missing pageindex means page 1.
        s.sendList(out, data, "dlist", page(all, d.optInt("pagesize"), d.optInt("pageindex", 1), data));
    }

    private void eventLog(CloudTcp.Session s, Account a, String out, JSONObject d) {
        JSONObject data = reply(0, "ok");
        List<JSONObject> all = store.eventsOf(a, d.has("account") ? d.optString("account") : null);
        s.sendList(out, data, "dlist", page(all, d.optInt("pagesize"), d.optInt("pageindex", 1), data));
    }

    /**
     * When no device was found the answer takes name and devtype from the request and leaves the
     * other device keys empty or offline; imei and account are always the request's imei in upper
     * case.
     */
    private JSONObject bindReply(int code, String msg, Device dev, JSONObject d) {
        return reply(code, msg, "name", dev == null ? d.optString("name") : dev.name, "deviceid",
                dev == null ? "" : dev.id, "usetype", "0", "devtype", dev == null ? d.optString("devtype") : dev.devtype,
                "address", dev == null ? "" : dev.address, "mstate", dev == null ? "offline" : dev.mstate, "ustate",
                dev == null ? "" : dev.ustate, "imei", d.optString("imei").toUpperCase(Locale.US), "ctype", "imei",
                "account", d.optString("imei").toUpperCase(Locale.US), "puwellac",
                dev == null ? "" : cameraAccount(dev));
    }

    /* The owner as the app's camera SDK knows him (the camera cloud's account), or his user code. */
    private String cameraAccount(Device dev) {
        com.velrevia.stub.xm.XmCloud.Camera c = com.velrevia.stub.xm.XmCloud.camera(dev.imei);
        Account owner = store.accountById(dev.owner);
        // The camera cloud's record of the camera with this imei wins if it has an owner;
        // otherwise the owner's user code, or "" with no owner account.
        return c != null && c.owner != null ? c.owner : owner == null ? "" : owner.usercode;
    }

    /**
     * Checks in order: no imei (code 4), already a user of the device (code 1), owned by someone
     * else (code 2); otherwise the caller becomes owner and user.
     */
    private void bind(CloudTcp.Session s, Account a, String out, JSONObject d) {
        String imei = d.optString("imei");
        if (imei.isEmpty()) {
            s.send(out, bindReply(4, "no device id", null, d));
            return;
        }
        Device dev = store.device(imei);
        if (dev != null && dev.users.contains(a.managerid)) {
            s.send(out, bindReply(1, "already bound", dev, d));
            return;
        }
        // A device with no owner but listed users can still be taken here, as after its owner
        // unbound it and users was cleared.
        if (dev != null && dev.owner != null) {
            s.send(out, bindReply(2, "bound by another user", dev, d));
            return;
        }
        String type = d.optString("devtype", "");
        // An imei the store doesn't know creates a device of the requested type, or KR-WD3 when
        // none is named.
        if (dev == null) {
            dev = store.addDevice(type.isEmpty() ? "KR-WD3" : type, imei, d.optString("name"), null);
        }
        dev.owner = a.managerid;
        dev.users.add(a.managerid);
        // An empty name in the request keeps the device's current name.
        if (!d.optString("name").isEmpty()) {
            dev.name = d.optString("name");
        }
        if (d.has("address")) {
            dev.address = d.optString("address");
        }
        s.send(out, bindReply(0, "ok", dev, d));
    }

    /**
     * Answers code 1 when the device is missing, of another type or not bound to the caller; the
     * answer's other keys are filled either way.
     */
    private void unbind(CloudTcp.Session s, Account a, String out, JSONObject d) {
        Device dev = ofType(store.device(d.optString("imei")), d);
        String imei = d.optString("imei").toUpperCase(Locale.US);
        JSONObject r = reply(0, "ok", "ctype", "imei", "imei", imei, "account", imei, "ustate",
                dev == null ? "" : dev.ustate, "mstate", dev == null ? "" : dev.mstate, "deviceid",
                dev == null ? "" : dev.id, "devtype", dev == null ? d.optString("devtype") : dev.devtype);
        if (dev == null || !dev.users.contains(a.managerid)) {
            CloudStore.put(r, "code", 1);
            CloudStore.put(r, "msg", "device is not bound");
        } else if (a.managerid.equals(dev.owner)) {
            dev.users.clear();
            dev.owner = null;
        } else {
            // A user the device was shared with only removes himself.
            dev.users.remove(a.managerid);
        }
        s.send(out, r);
    }

    /* A request that names a device type finds only a device of that type. */
    private static Device ofType(Device dev, JSONObject d) {
        // A device whose type differs from the request's devtype counts as not found; without a
        // devtype any device matches.
        return dev != null && d.has("devtype") && !dev.devtype.equals(d.optString("devtype")) ? null : dev;
    }

    /**
     * Checks in order: device missing or not the caller's (code 3), caller not the owner (code 2),
     * share target unknown or inactive (code 1); only then is the target added as a user.
     */
    private void share(CloudTcp.Session s, Account a, String out, JSONObject d) {
        Device dev = ofType(store.device(d.optString("deviceid")), d);
        Account to = store.account(d.optString("sharecode"));
        if (dev == null || !dev.users.contains(a.managerid)) {
            s.send(out, reply(3, "no such device"));
        } else if (!a.managerid.equals(dev.owner)) {
            s.send(out, reply(2, "only the owner shares"));
        } else if (to == null || !to.active) {
            s.send(out, reply(1, "user does not exist"));
        } else {
            dev.users.add(to.managerid);
            s.send(out, reply(0, "ok"));
        }
    }

    /* The commands that name one device: by account (imei), deviceid or id. */
    private void deviceFunc(CloudTcp.Session s, Account a, String func, String out, JSONObject d)
            throws JSONException {
        // The device is named by account, else by deviceid, else by id, whichever key comes first
        // in that order.
        String key = d.has("account") ? d.optString("account") : d.has("deviceid") ? d.optString("deviceid")
                : d.optString("id");
        Device dev = store.device(key);
        // A device the caller is not a user of is treated as missing, so other users' devices
        // can't be read or changed.
        if (dev != null && !dev.users.contains(a.managerid)) {
            dev = null;
        }
        JSONObject r = reply(0, "ok");
        // The answer starts as a copy of the request, so the app gets back the keys it sent.
        for (Iterator<String> it = d.keys(); it.hasNext(); ) {
            String k = it.next();
            // a request's own "code" (a sensor's QR code) is no answer code
            if (!k.equals("code") && !k.equals("msg")) {
                r.put(k, d.get(k));
            }
        }
        // An unknown device answers code 4 with every key the app's parsers read filled with zero
        // or empty values.
        if (dev == null) {
            r.put("code", 4);
            r.put("msg", "no such device");
            fillMissing(func, r);
            s.send(out, r);
            return;
        }
        switch (func) {
            case "setdevalarming_request":
            case "setdevdisalarming_request":
            case "setdevremainalarming_request":
                // The answer goes out before arm, so it reaches the app ahead of the event pushes
                // arm makes.
                s.send(out, r);
                // setdevalarming gives mode 0, setdevdisalarming mode 1, and setdevremainalarming,
                // matching neither prefix, mode 2.
                arm(dev, func.startsWith("setdevalarming") ? 0 : func.startsWith("setdevdis") ? 1 : 2, a);
                return;
            case "setarm_ext_request":
                r.put("imei", dev.imei);
                s.send(out, r);
                // Any ustate other than "alarming" disarms.
                arm(dev, "alarming".equals(d.optString("ustate")) ? 0 : 1, a);
                return;
            case "getw10cstate_request":
                r.put("alarming", dev.alarming());
                break;
            case "setw10calarmingstate_request":
                s.send(out, r);
                // The request's alarming value is used as the mode itself; per arm, 0 arms, 2 is
                // stay and any other value disarms.
                arm(dev, d.optInt("alarming"), a);
                return;
            case "getw10cpage_request":
            case "getn65page_request": {
                // the page itself answers; getn65page_response only tells of a failure
                if (!func.startsWith("getn65")) {
                    s.send(out, r);
                }
                // The stored page is copied through its text, so the keys added below don't end up
                // in the store.
                JSONObject p = new JSONObject(dev.page.toString());
                p.put("account", dev.imei);
                p.put("ctrltype", "imei");
                p.put("name", dev.name);
                p.put("deviceid", dev.id);
                p.put("code", 0);
                p.put("msg", "ok");
                s.send(func.startsWith("getn65") ? "getn65page1_response" : "getw10cpage1_response", p);
                return;
            }
            case "getw10csensors_request":
            case "setw10csensor_request":
            case "setw10cqraddsensor_request":
            case "setn65sensorforqr_request":
                sensors(s, dev, func, out, d, r);
                return;
            case "setn65sensorattr_request":
                // Packs three fields into attr: attr 2, stype 1 and alarming 1 give 2 | 1 << 3 | 1
                // << 7 = 138.
                dev.page.put("sensorattr" + d.optInt("sensor"), CloudStore.obj("attr",
                        d.optInt("attr") | d.optInt("stype") << 3 | d.optInt("alarming") << 7, "delayarm",
                        d.optInt("delayarm"), "delayarming", d.optInt("delayarming"), "triggt", d.optInt("triggt"),
                        "trigdt", d.optInt("trigdt"), "sno", d.optString("sno")));
                break;
            case "setn65remoteattr_request":
                dev.page.put("remote" + d.optInt("remote"), d.optInt("sensor"));
                break;
            case "setn65autoarm_request":
            case "setn65autoswitch_request": {
                // time is "hour:min", "0:0" when absent; a value without a colon throws, which
                // handle answers with code 6.
                String[] hm = d.optString("time", "0:0").split(":");
                dev.page.put((func.startsWith("setn65autoarm") ? "armtiming" : "onofftiming") + d.optInt("group"),
                        CloudStore.obj("attr", d.optInt("attr"), "week", d.optInt("week"), "hour",
                                Integer.parseInt(hm[0].trim()), "min", Integer.parseInt(hm[1].trim())));
                break;
            }
            case "setw10calarmingtiming_request":
                dev.page.put("armtiming" + d.optInt("groupno"), new JSONObject(d.toString()));
                break;
            case "setw10cswitchtiming_request":
                dev.page.put("onofftiming" + d.optInt("groupno"), new JSONObject(d.toString()));
                break;
            case "setw10czoneattr_request":
                dev.page.put("zone" + d.optInt("zone"), new JSONObject(d.toString()));
                break;
            case "setw10cswitchonoff_request": {
                int which = d.optInt("which"), on = d.optInt("onoff");
                // which 5 or 9 sets linkswitchonoff; any other value sets or clears bit which - 1
                // of switchstatus, so which 3 on turns bit 2 (value 4) on.
                if (which == 5 || which == 9) {
                    dev.page.put("linkswitchonoff", on);
                } else {
                    int bits = dev.page.optInt("switchstatus");
                    dev.page.put("switchstatus", on == 1 ? bits | 1 << (which - 1) : bits & ~(1 << (which - 1)));
                }
                s.send(out, r);
                // which above 5 counts as 5: which 3 reports sno "003" with userid 27, which 9
                // reports "005" with userid 29; "r" when switched on, "e" when off.
                report(dev, "00" + Math.min(which, 5), on == 1 ? "r" : "e", 0, 24 + Math.min(which, 5), "", a);
                return;
            }
            case "appmodifydevicename_request":
                dev.name = d.optString("name");
                CloudStore.put(dev.info, "name", dev.name);
                if (d.has("address")) {
                    dev.address = d.optString("address");
                }
                r.put("address", dev.address);
                break;
            case "appmodifysensorname_request":
                // Sensor numbers are 1-based; a number outside slist throws and becomes code 6 in
                // handle.
                dev.slist.getJSONObject(d.optInt("sensor") - 1).put("name", d.optString("name"));
                break;
            case "appmodifyzonename_request":
                dev.zlist.getJSONObject(d.optInt("zone") - 1).put("name", d.optString("name"));
                break;
            case "appgetzoneinfo_request":
                r.put("zlist", dev.zlist);
                r.put("slist", dev.slist);
                s.send("appgetzoneinfo_response", r);
                return;
            case "appsetw11switchname_request":
                dev.outletNames.put(String.valueOf(d.optInt("idx")), d.optString("name"));
                // Outlet idx 1 names slist entry 24 (0-based), so outlets take the entries after
                // the first 24.
                dev.slist.getJSONObject(23 + d.optInt("idx")).put("name", d.optString("name"));
                r.put("managerid", a.managerid);
                r.put("usercode", a.usercode);
                break;
            case "appgetw11switchname_request": {
                List<JSONObject> names = new ArrayList<>();
                for (int i = 1; i <= 5; i++) {
                    // Always five entries, idx 1 to 5, with "" for an outlet that was never named.
                    names.add(CloudStore.obj("idx", i, "name", dev.outletNames.optString(String.valueOf(i))));
                }
                r.put("managerid", a.managerid);
                r.put("usercode", a.usercode);
                r.put("dlist", new org.json.JSONArray(names));
                break;
            }
            case "getdoorsensorinfo_request":
                // Answered with a fresh reply rather than the echo, carrying info from info().
                s.send(out, reply(0, "ok", "info", info(dev)));
                return;
            case "setdoorsensorinfo_request":
                setInfo(s, dev, out, d, a);
                return;
            case "getdoorsensorcall_request":
            case "getdevicecallnumber_request":
                r.put("dlist", new org.json.JSONArray(dev.numbers));
                break;
            case "setdoorsensorcall_request":
            case "setdevicecallnumber_request": {
                // number finds the entry for idx or adds an empty one, so a set always has an
                // entry to change.
                JSONObject n = number(dev, d.optInt("idx"));
                n.put("iscall", d.optInt("iscall"));
                n.put("phonenumber", d.optString("phonenumber"));
                if (func.startsWith("setdoorsensorcall")) {
                    // The door-sensor set also returns a copy of the changed entry; the
                    // device-number set returns only the echo.
                    r.put("info", new JSONObject(n.toString()));
                }
                break;
            }
            case "getdoorcalllog_request":
            case "gettraderecord_request": {
                boolean calls = func.startsWith("getdoorcalllog");
                JSONObject data = reply(0, "ok", "id", dev.id, "balance", dev.info.optDouble("balance", 0), "sms",
                        dev.info.optInt("sms"), "freesms", dev.info.optInt("freesms"), "call", dev.info.optInt("call"),
                        "freecall", dev.info.optInt("freecall"));
                // Call logs or trade records, paged like the device list; the balance and counters
                // come from the device's info with 0 when absent.
                List<JSONObject> part = page(calls ? dev.callLogs : dev.trades, d.optInt("pagesize"),
                        d.optInt("pageindex", 1), data);
                data.put("pageindex", d.optInt("pageindex", 1));
                s.sendList(out, data, "dlist", part);
                return;
            }
            case "getdevicebudlinguser_request": {
                List<JSONObject> users = new ArrayList<>();
                // Lists each user id of the device with the user code and nickname of its account
                // in the store.
                for (String m : dev.users) {
                    Account u = store.accountById(m);
                    users.add(CloudStore.obj("managerid", m, "usercode", u.usercode, "username", u.nickname));
                }
                r.put("dlist", new org.json.JSONArray(users));
                break;
            }
            case "getdevicearmingemail_request":
                r.put("dlist", new org.json.JSONArray(dev.emails));
                break;
            case "setdevicearmingemail_request": {
                int idx = d.optInt("idx");
                // idx is 1-based; an idx outside the list changes nothing and still answers ok.
                if (idx >= 1 && idx <= dev.emails.size()) {
                    dev.emails.get(idx - 1).put("issend", d.optInt("issend")).put("email", d.optString("email"));
                }
                break;
            }
            case "setdevicepassword_request":
                dev.devicePwd = d.optString("password");
                break;
            case "setdevicepush_request":
                dev.page.put("pushstat", d.optInt("pushstat"));
                break;
            default:
                // Any other func is looked up in setting's table; a func found nowhere answers
                // code 5.
                if (!setting(dev, func, d)) {
                    r.put("code", 5);
                    r.put("msg", "unknown func " + func);
                }
                break;
        }
        s.send(out, r);
    }

    /* The panel settings the w10c and n65 sets keep, under the names the page reports them. */
    private boolean setting(Device dev, String func, JSONObject d) throws JSONException {
        // Each row is {request func, request key, page key}: the value of the request key is
        // stored in the page under the page key.
        String[][] map = {
                {"setw10csiren_request", "onoff", "sirenonoff"}, {"setw10ckeysound_request", "onoff", "keysound"},
                {"setw10creadytoarm_request", "arm", "readytoarm"}, {"setw10clockkey_request", "onoff", "keylock"},
                {"setw10ctamper_request", "onoff", "tamperalarm"}, {"settamperalarm_request", "tamperalarm", "tamperalarm"},
                {"setw10cpush_request", "arm", "armpush"}, {"setw10cpstnring_request", "times", "ringtimes"},
                {"setw10ctime_request", "time", "time"}, {"setw10ccid_request", "cid", "userid"},
                {"setw10calarmtone_request", "tone", "tone"}, {"setw10cremoteattr_request", "sound", "rctrlattr"},
                {"setw10cvoicev_request", "voicev", "voicev"}, {"setw10calarmv_request", "voicev", "armvoicev"},
                {"setw10cpassword_request", "pwd", "password"}, {"setw10clanguage_request", "language", "language"},
                {"setn65sirentime_request", "ringtime", "ringtime"}, {"setn65timezone_request", "timezone", "timezone"},
                {"setmovestatus_request", "movestatus", "movestatus"}, {"setw10cserver_request", "srvip", "ip"},
                {"setn65server_request", "srvip", "ip"}, {"setw10calarmnum_request", "telephone", null},
        };
        for (String[] m : map) {
            if (m[0].equals(func)) {
                // The alarm-number row has no page key: its value goes to "telephone" plus the
                // request's group, as telephone2 for group 2.
                if (m[2] == null) {
                    dev.page.put("telephone" + d.optInt("group"), d.opt(m[1]));
                } else {
                    // A request without the key gives null from opt, and org.json's put with a
                    // null value removes the page key instead of storing one.
                    dev.page.put(m[2], d.opt(m[1]));
                }
                // Both server rows store the request's port next to ip.
                if (m[2] != null && m[2].equals("ip")) {
                    dev.page.put("port", d.optString("port"));
                }
                return true;
            }
        }
        return false;
    }

    /* Keys an answer to an unknown device still needs, so that the app's callback fires. */
    private static void fillMissing(String func, JSONObject r) throws JSONException {
        // Adds, only where the echo lacks them, zero for these number keys and "" for the string
        // keys below; detector1 to 8 and the three lists are always reset.
        String[] keys = {"alarming", "onoff", "which", "page", "groupno", "setup", "enable", "week", "zone", "attr",
                "armtime", "armingdelay", "armdelay", "tone", "group", "sound", "voicev", "language", "arm", "times",
                "remote", "sensor"};
        for (String k : keys) {
            if (!r.has(k)) {
                r.put(k, 0);
            }
        }
        for (int i = 1; i <= 8; i++) {
            r.put("detector" + i, 0);
        }
        for (String k : new String[]{"account", "ctrltype", "deviceid", "name", "address", "imei", "ustate",
                "srvip", "port", "cid", "time", "ekey", "pwd", "telephone", "id", "password", "email"}) {
            if (!r.has(k)) {
                r.put(k, "");
            }
        }
        r.put("zlist", new org.json.JSONArray());
        r.put("slist", new org.json.JSONArray());
        r.put("dlist", new org.json.JSONArray());
        // info carries the request's id, or "" when it had none.
        r.put("info", CloudStore.obj("id", r.optString("id"), "idx", 0, "phonenumber", "", "iscall", 0));
    }

    /**
     * Entries are matched by idx; a new one starts with iscall 0 and no number and is kept in the
     * device's list.
     */
    private JSONObject number(Device dev, int idx) {
        for (JSONObject n : dev.numbers) {
            if (n.optInt("idx") == idx) {
                return n;
            }
        }
        JSONObject n = CloudStore.obj("idx", idx, "iscall", 0, "phonenumber", "");
        dev.numbers.add(n);
        return n;
    }

    private JSONObject info(Device dev) throws JSONException {
        // A copy through the text of dev.info, so adding id and name leaves the stored info as it
        // was.
        JSONObject i = new JSONObject(dev.info.toString());
        i.put("id", dev.id);
        i.put("name", dev.name);
        return i;
    }

    /**
     * Copies the listed keys from the request into the device's info, answers, then reports what
     * changed in state bits 0 to 2.
     */
    private void setInfo(CloudTcp.Session s, Device dev, String out, JSONObject d, Account a) throws JSONException {
        int before = dev.info.optInt("state");
        for (String k : new String[]{"state", "pwd", "delayarming", "delayarm", "arm", "volume", "addr", "pushstat",
                "autoarm1", "autoarm2", "autoarm3", "autoarm4", "timezone", "hbtime"}) {
            if (d.has(k)) {
                dev.info.put(k, d.get(k));
            }
        }
        // bit 3 is the door as its sensor reads it: the app's copy of it changes nothing
        int after = dev.info.optInt("state") & ~8 | before & 8;
        // With the door bit set before (8) and a request state of 1, after is 1 & ~8 | 8 = 9: bit
        // 0 as asked, bit 3 as the sensor had it.
        dev.info.put("state", after);
        s.send(out, reply(0, "ok", "info", info(dev)));
        // Bit 0 clear means armed, the same meaning arm gives it, so a change of this bit arms or
        // disarms the device.
        if ((before & 1) != (after & 1)) {
            arm(dev, (after & 1) == 0 ? 0 : 1, a);
        }
        // Bit 1 reports sno 007 and bit 2 sno 008; a bit turning on gives flag "e", turning off
        // "r".
        String[] snos = {null, "007", "008"};
        for (int bit = 1; bit <= 2; bit++) {
            if ((before >> bit & 1) != (after >> bit & 1)) {
                report(dev, snos[bit], (after >> bit & 1) == 1 ? "e" : "r", 0, 0, "", a);
            }
        }
    }

    /**
     * Keeps the learned sensors in the page's sensor bits and answers with them split into remote
     * and detector bytes.
     */
    private void sensors(CloudTcp.Session s, Device dev, String func, String out, JSONObject d, JSONObject r)
            throws JSONException {
        int bits = dev.page.optInt("sensor");
        // The sensor number comes from number, idx or sensor, by func.
        int number = func.equals("setw10csensor_request") ? d.optInt("number")
                : func.equals("setn65sensorforqr_request") ? d.optInt("idx") : d.optInt("sensor");
        if (!func.equals("getw10csensors_request") && number >= 1 && number <= 24) {
            // Numbers 1 to 8 take bits 16 to 23, 9 to 16 bits 8 to 15, 17 to 24 bits 0 to 7:
            // number 3 is bit 18, 10 is bit 9, 20 is bit 3.
            int bit = number <= 8 ? 15 + number : number <= 16 ? number - 1 : number - 17;
            // Only setw10csensor with oper 1 clears a bit; every other set marks the sensor
            // learned. Numbers outside 1 to 24 change nothing.
            bits = d.optInt("oper") == 1 && func.equals("setw10csensor_request") ? bits & ~(1 << bit) : bits | 1 << bit;
            dev.page.put("sensor", bits);
        }
        // remote is the byte of numbers 1 to 8, detector1 that of 9 to 16, detector2 that of 17 to
        // 24; detector3 to 8 are 0.
        r.put("remote", bits >> 16 & 0xff);
        r.put("sensor", bits);
        for (int i = 1; i <= 8; i++) {
            r.put("detector" + i, i == 1 ? bits >> 8 & 0xff : i == 2 ? bits & 0xff : 0);
        }
        s.send(out, r);
        // An N65 also hears getn65sensors_response after setw10csensor, with the same bits.
        if (func.equals("setw10csensor_request") && dev.isN65()) {
            JSONObject learned = reply(0, "ok", "account", dev.imei, "ctrltype", "imei", "deviceid", dev.id, "sensor",
                    bits, "remote", bits >> 16 & 0xff);
            s.send("getn65sensors_response", learned);
        }
    }

    /**
     * getArmState answers the device's pwd, imei and armstate; clearArming empties armstate. Both
     * need a device the caller uses, else code 4.
     */
    private void armState(CloudTcp.Session s, Account a, String func, JSONObject d) throws JSONException {
        String out = response(func);
        Device dev = store.device(d.has("deviceid") ? d.optString("deviceid") : d.optString("id"));
        if (dev == null || !dev.users.contains(a.managerid)) {
            s.send(out, reply(4, "no such device", "pwd", "", "mac", "", "armstate", ""));
            return;
        }
        if (func.equals(getArmState)) {
            s.send(out, reply(0, "ok", "pwd", dev.info.optString("pwd"), "mac", dev.imei, "armstate",
                    dev.info.optString("armstate")));
            return;
        }
        // Only an armstate that was set before the clear leads to a restore report.
        boolean alarm = !dev.info.optString("armstate").isEmpty();
        dev.info.put("armstate", "");
        s.send(out, reply(0, "ok", "id", dev.id));
        if (alarm) {
            // KR-NGD33 reports sno 151 with its levels as subsystem, other types 111; flag "r"
            // marks the alarm as cleared.
            report(dev, dev.devtype.equals("KR-NGD33") ? "151" : "111", "r", dev.info.optInt("levels"), 0, "", a);
        }
    }

    /* 0 armed, 1 disarmed, 2 stay: the device takes it and reports it. */
    void arm(Device dev, int mode, Account by) {
        // Any mode other than 0 or 2 counts as disarmed.
        dev.ustate = mode == 0 ? "alarming" : mode == 2 ? "remainalarming" : "disalarming";
        if (dev.devtype.equals("KR-WD3")) {
            int state = dev.info.optInt("state");
            // A KR-WD3 also keeps the mode in bit 0 of its state, clear when armed, and reports
            // sno 009.
            CloudStore.put(dev.info, "state", mode == 0 ? state & ~1 : state | 1);
            report(dev, "009", mode == 0 ? "r" : "e", 0, 0, "", by);
        }
        // Stay reports sno 441, the others 401; flag "r" when armed, "e" otherwise, with userid 1.
        report(dev, mode == 2 ? "441" : "401", mode == 0 ? "r" : "e", 0, 1, "", by);
    }

    /* Logs a device report and pushes it to every user of the device that is connected. */
    void report(Device dev, String sno, String flag, int subsystem, int userid, String zone, Account by) {
        // The event is stored first, so it is in the log even when there is no tcp to push it.
        JSONObject e = store.addEvent(dev, sno, flag, subsystem, userid, zone, by);
        if (tcp == null) {
            return;
        }
        JSONObject push = reply(0, "ok");
        for (Iterator<String> it = e.keys(); it.hasNext(); ) {
            String k = it.next();
            // The push carries every key of the stored event, with area sent as "arear", on top of
            // code 0 and msg "ok".
            CloudStore.put(push, k.equals("area") ? "arear" : k, e.opt(k));
        }
        tcp.push(dev.users, "eventdata_response", push);
    }

    /* An alarm the device raises: the report, then the calls and messages to its alarm numbers. */
    void alarm(Device dev, int level) {
        // Devices that keep an arm state get armstate "arming", which clearArming later empties
        // and reports as restored.
        if (dev.hasArmState()) {
            CloudStore.put(dev.info, "armstate", "arming");
        }
        // KR-NGD33 stores the level and reports sno 151 with it; other devices with an arm state
        // report 111, the rest 130 with userid 9; none names a user who caused it.
        if (dev.devtype.equals("KR-NGD33")) {
            CloudStore.put(dev.info, "levels", level);
            report(dev, "151", "e", level, 0, "", null);
        } else if (dev.hasArmState()) {
            report(dev, "111", "e", 0, 0, "", null);
        } else {
            report(dev, "130", "e", 0, 9, "", null);
        }
        Account owner = store.accountById(dev.owner);
        // Numbers that are empty or have iscall 0 are skipped; iscall 1 charges only with false, 2
        // only with true, any other value both, each to the owner's account.
        for (JSONObject n : dev.numbers) {
            String phone = n.optString("phonenumber");
            int how = n.optInt("iscall");
            if (!phone.isEmpty() && how != 0) {
                if (how != 2) {
                    store.charge(dev, owner, phone, false);
                }
                if (how != 1) {
                    store.charge(dev, owner, phone, true);
                }
            }
        }
    }
}
