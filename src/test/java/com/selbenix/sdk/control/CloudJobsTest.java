package com.selbenix.sdk.control;

import com.selbenix.cloud.config.NetFunc;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.util.io.StringUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/* The Wi-Fi SDK's cloud jobs, called as the app calls them, against the cloud stand-in on 127.0.0.1. */
public class CloudJobsTest extends CloudTestBase {

    @Test
    public void loginWithTheRegisteredPassword() throws Exception {
        sdk.login("13800138000", StringUtils.encryptPwd("123456"));
        Object[] r = await("didSuperLogin");
        assertEquals(0, r[1]);
        assertEquals(cloud.demo().managerid, r[3]);
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnUnknownUser() throws Exception {
        sdk.login("13800138000", StringUtils.encryptPwd("123457"));
        assertEquals(2, await("didSuperLogin")[1]);
        sdk.login("13700000000", StringUtils.encryptPwd("123456"));
        assertEquals(1, await("didSuperLogin")[1]);
    }

    @Test
    public void deviceListHoldsTheBoundDevicesWithTheirState() throws Exception {
        login("13800138000", "123456");
        List<APPDeviceInfoEntity> list = devices();
        assertEquals(8, list.size());
        assertEquals("KR-WD3", list.get(0).getDeviceType());
        assertEquals("A0B1C2D3E401", list.get(0).getImeaOrMac());
        assertEquals("disalarming", list.get(0).getUstate());
        assertEquals("", list.get(1).getWsd05_armstate());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventLogPagesNewestFirst() throws Exception {
        int seeded = cloud.store.events.size();
        for (int i = 0; i < 150; i++) {
            cloud.deviceEvent("WD3 battery " + i);
        }
        login("13800138000", "123456");
        sdk.getRecentLogList(100, 2);
        Object[] r = await("didSuperGetRecentLogList");
        assertEquals(0, r[1]);
        assertEquals(2, r[3]);
        assertEquals(2, r[5]);
        assertEquals(seeded + 150, r[6]);
        List<ReportInfoEntity> page = (List<ReportInfoEntity>) r[9];
        assertEquals(seeded + 50, page.size());
        assertEquals(49, page.get(0).getUserId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventLogLongerThanOneFrameArrivesWhole() throws Exception {
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < 400; i++) {
            cloud.store.device("2001").name = Long.toHexString(random.nextLong());
            cloud.deviceEvent("WD3 battery " + i);
        }
        login("13800138000", "123456");
        sdk.getRecentLogList(1000, 1);
        Object[] r = await("didSuperGetRecentLogList");
        assertEquals(true, (int) r[7] > 1);
        assertEquals(r[6], ((List<ReportInfoEntity>) r[9]).size());
    }

    @Test
    public void bindAddsTheDeviceToTheList() throws Exception {
        login("13800138000", "123456");
        sdk.bindDevice("KR-WSD05", "a0b1c2d3e499", "KR-WSD05", "Hall");
        Object[] r = await("didSuperBindDevice");
        assertEquals(0, r[1]);
        assertEquals("A0B1C2D3E499", ((APPDeviceInfoEntity) r[3]).getImeaOrMac());
        assertEquals("KR-WSD05", device("KR-WSD05").getDeviceType());
        assertEquals(9, devices().size());
    }

    @Test
    public void bindRefusesADeviceOfAnotherUser() throws Exception {
        login("13900139000", "654321");
        sdk.bindDevice("KR-WD3", "A0B1C2D3E401", "KR-WD3", "Hall");
        assertEquals(2, await("didSuperBindDevice")[1]);
        assertEquals(0, devices().size());
    }

    @Test
    public void unbindTakesTheDeviceOffTheList() throws Exception {
        login("13800138000", "123456");
        devices();
        sdk.unbindDevice("KR-WD3", "A0B1C2D3E401");
        assertEquals(0, await("didSuperUnbindDevice")[1]);
        assertEquals(7, devices().size());
        assertEquals(null, device("KR-WD3"));
    }

    @Test
    public void shareShowsTheDeviceToTheOtherUser() throws Exception {
        login("13800138000", "123456");
        sdk.shareDevice("KR-WD3", device("KR-WD3").getDatebaseId(), "13700000000");
        assertEquals(1, await("didSuperShareDevice")[1]);
        sdk.shareDevice("KR-WD3", device("KR-WD3").getDatebaseId(), "13900139000");
        assertEquals(0, await("didSuperShareDevice")[1]);
        login("13900139000", "654321");
        assertEquals("A0B1C2D3E401", devices().get(0).getImeaOrMac());
    }

    @Test
    public void renameChangesNameAndAddress() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wd3 = device("KR-WD3");
        sdk.setCurrentDevice(wd3);
        sdk.setDeviceName(wd3, "Porch", "Garden side");
        Object[] r = await("didSuperSetDeviceName");
        assertEquals(0, r[1]);
        assertEquals("Porch", r[4]);
        assertEquals("Garden side", device("KR-WD3").getAddress());
    }

    @Test
    public void armSwitchArmsTheDeviceAndItReportsSo() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wd3 = device("KR-WD3");
        sdk.setDeviceStatusExt(wd3.getDatebaseId(), true);
        Object[] r = await("didSuperSetDeviceStatusExt");
        assertEquals(0, r[1]);
        assertEquals("alarming", r[4]);
        ReportInfoEntity e = (ReportInfoEntity) await("didSuperEventResponse")[1];
        assertEquals("009", e.getSno());
        e = (ReportInfoEntity) await("didSuperEventResponse")[1];
        assertEquals("401", e.getSno());
        assertEquals("alarming", sdk.getSuperDeviceCache().get(0).getUstate());
        assertEquals("alarming", device("KR-WD3").getUstate());
    }

    @Test
    public void doorSensorSettingsAreKept() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wd3 = device("KR-WD3");
        sdk.setCurrentDevice(wd3);
        sdk.getDoorSensorInfo(wd3);
        Object[] r = await("didSuperGetDoorSensorInfo");
        assertEquals(0, r[1]);
        APPDeviceInfoEntity info = (APPDeviceInfoEntity) ((APPDeviceInfoEntity) r[4]).clone();
        assertEquals(2, info.getWd3_volume());
        info.setWd3_volume(3);
        sdk.setDoorSensorInfo(info);
        assertEquals(0, await("didSuperGetDoorSensorInfo")[1]);
        sdk.getDoorSensorInfo(wd3);
        assertEquals(3, ((APPDeviceInfoEntity) await("didSuperGetDoorSensorInfo")[4]).getWd3_volume());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alarmNumbersAreKept() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wsd = device("KR-WSD05");
        sdk.setCurrentDevice(wsd);
        sdk.setDoorSensorCall(wsd, new WD3CallPhone(2, "13700000000", 1));
        assertEquals(0, await("didSuperSetDoorSensorCall")[1]);
        sdk.getDoorSensorCall(wsd);
        List<WD3CallPhone> numbers = (List<WD3CallPhone>) await("didSuperGetDoorSensorCall")[4];
        assertEquals("13700000000", numbers.get(1).getPhone());
        assertEquals(1, numbers.get(1).getIsCall());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void alarmCallsAreLoggedAndCharged() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wsd = device("KR-WSD05");
        sdk.setCurrentDevice(wsd);
        cloud.deviceEvent("WSD05 alarm");
        sdk.getDoorSensorCallLogs(wsd, 1);
        Object[] r = await("didSuperGetDoorSensorCallLogs");
        List<DoorSensorCallLog> calls = (List<DoorSensorCallLog>) r[9];
        assertEquals(4, calls.size());
        assertEquals(0, calls.get(0).getCallType());
        sdk.getDoorSensorTradeLogs(wsd, 1);
        r = await("didSuperGetDoorSensorTradeLogs");
        assertEquals(9.4, (double) r[9], 0.001);
        assertEquals("sms", ((List<DoorSensorTradeEntity>) r[10]).get(0).getTradeType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rechargeCountsOnlyOncePaid() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wsd = device("KR-WSD05");
        sdk.setCurrentDevice(wsd);
        String order = new JSONObject(new String(new URL("http://127.0.0.1:" + cloud.httpPort()
                + "/IWechatObj/wsd05?func=order&did=" + wsd.getDatebaseId() + "&mngid=" + cloud.demo().managerid
                + "&money=500&language=english").openStream().readAllBytes(), "UTF-8")).getString("orderid");
        sdk.getDoorSensorTradeLogs(wsd, 1);
        assertEquals(10.0, (double) await("didSuperGetDoorSensorTradeLogs")[9], 0.001);
        cloud.pay(order);
        assertEquals(15.0, (double) await("didSuperWechatPayUpload")[5], 0.001);
        sdk.getDoorSensorTradeLogs(wsd, 1);
        Object[] r = await("didSuperGetDoorSensorTradeLogs");
        assertEquals("wd3recharge", ((List<DoorSensorTradeEntity>) r[10]).get(0).getTradeType());
    }

    @Test
    public void n65SettingSetIsReadBack() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity n65 = device("KR-N65");
        HashMap<String, Object> set = new HashMap<>();
        set.put("id", n65.getDatebaseId());
        set.put("account", n65.getImeaOrMac());
        set.put("ctrltype", n65.getCtype());
        set.put("ringtime", 5);
        sdk.sendCustomCMD("setn65sirentime_request", set);
        ResponseEntity r = (ResponseEntity) await("didSuperCustom")[1];
        assertEquals("setn65sirentime_response", r.getFunc());
        assertEquals(5, r.getData().getInt("ringtime"));
        set.remove("ringtime");
        set.put("page", 1);
        sdk.sendCustomCMD("getn65page_request", set);
        r = (ResponseEntity) await("didSuperCustom")[1];
        assertEquals("getn65page1_response", r.getFunc());
        assertEquals(5, r.getData().getInt("ringtime"));
    }

    @Test
    public void deviceAlarmIsPushedAndClearedFromTheApp() throws Exception {
        login("13800138000", "123456");
        APPDeviceInfoEntity wsd = device("KR-WSD05");
        cloud.deviceEvent("WSD05 alarm");
        ReportInfoEntity e = (ReportInfoEntity) await("didSuperEventResponse")[1];
        assertEquals("111", e.getSno());
        assertEquals("e", e.getFlag());
        assertEquals(wsd.getDatebaseId(), e.getDatebaseId());
        assertEquals("arming", sdk.getSuperDeviceCache().get(1).getWsd05_armstate());
        HashMap<String, Object> clear = new HashMap<>();
        clear.put("managerid", cloud.demo().managerid);
        clear.put("id", wsd.getDatebaseId());
        clear.put("iscleararming", 1);
        sdk.sendCustomCMD(NetFunc.CLEAR_ARMING.getRequestFunc(), clear);
        assertEquals(NetFunc.CLEAR_ARMING.getResponseFunc(), ((ResponseEntity) await("didSuperCustom")[1]).getFunc());
        assertEquals("r", ((ReportInfoEntity) await("didSuperEventResponse")[1]).getFlag());
        assertEquals("", sdk.getSuperDeviceCache().get(1).getWsd05_armstate());
    }
}
