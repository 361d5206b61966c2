/*
 * Reassembles framed packets from a byte stream, inflates each payload into JSON and turns that
 * JSON into typed callbacks on one listener. Callers hand raw chunks to postData, which queues
 * them on a dedicated looper thread. That thread appends each chunk to a shared 8 KB buffer, cuts
 * out every complete frame, inflates it with DeflateUtil and passes the text to dispatchJson.
 * dispatchJson branches on head.func, builds entities such as events, device pages, logs and
 * settings, and calls the matching listener method. The buffer and its cursors are changed only
 * inside handler messages on that thread, and a second, deprecated framing path keeps its own fill
 * counter over the same array.
 */
package com.selbenix.cloud.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.selbenix.cloud.crypto.DeflateUtil;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.AlarmEmailEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.MonitorInfo;
import com.selbenix.sdk.entity.OutletEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.SensorStatusEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.entity.TimingSwitchEntity;
import com.selbenix.sdk.entity.UserInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.entity.ZoneAttrEntity;
import com.selbenix.sdk.listener.DeviceInternalResponseListener;
import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.io.StringUtils;
import com.selbenix.sdk.util.ui.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据拆包：<br/>
 * 每个包前4字节为数据头"scr"，第6~9字节为包长（含10字节包头），包头之后的数据解包后为JSON。<br/>
 * 收到的数据先写入缓存，再循环从缓存中截取完整的包进行解析并回调。<br/>
 */
public class PacketParser {

    /**
     * The constructor is private, so getInstance is the only way to get a parser, and every caller
     * shares its buffer, cursors, parse thread and listener.
     */
    private static PacketParser instance;

    /**
     * Message codes handled on the parse thread. 0 feeds the framed parser and 1 the deprecated
     * one. 2 clears the deprecated parser's fill count and -1 clears the framed parser's cursors.
     * postData sends 0 and resetParser sends -1.
     */
    private static final int POST_PARSE_DATA = 0;
    private static final int POST_PASS_THROUGH_DATA = 1;
    private static final int POST_RESET_FLAG = 2;
    private static final int CLEAR_DATA_AREA = -1;

    /**
     * Shared 8192-byte receive buffer for both parsing paths. A frame whose declared length is
     * larger than this array is never accepted, and parseBuffer compacts unread bytes to the front
     * once writePos reaches half of it, 4096.
     */
    private byte[] buffer = new byte[8 * 1024];
    /**
     * Expected frame tag. Four header bytes are decoded and then trimmed before the comparison, so
     * for a frame to match, its fourth byte must be a character that String.trim removes, such as
     * a space or a control byte.
     */
    private final String header = "scr";
    /**
     * One past the last byte written by parseBuffer. Bytes in the range from readPos up to
     * writePos are received but not yet consumed.
     */
    private int writePos = 0;
    /**
     * Start of the next candidate frame for parseBuffer. It goes back to 0 after every consumed
     * frame and only grows when the loop skips a byte that does not start a valid header.
     */
    private int readPos = 0;

    /**
     * Number of valid bytes at the front of buffer for the deprecated path. That path always keeps
     * its next candidate frame at index 0, so it needs no separate read cursor.
     */
    private int bufferLen = 0;

    /**
     * 拆包回调
     */
    private DeviceInternalResponseListener listener;

    /**
     * The field is read on the parse thread each time a frame completes. A listener set later only
     * receives frames completed after that point, and parseBuffer logs and drops frames completed
     * while it is null.
     */
    public void setListener(DeviceInternalResponseListener listener) {
        this.listener = listener;
    }

    /**
     * 服务器参数设置异常回调
     *
     * @param wSD51_warncode
     */
    public void notifyParamSetError(int wSD51_warncode) {
        // Unlike parsed responses, this callback runs on the caller's own thread, not on the parse
        // thread. With no listener set, the code is silently discarded.
        if (listener != null) {
            listener.didSuperServerParamSetError(wSD51_warncode);
        }
    }

    /**
     * Looper thread that runs every parse and reset. It is created in the constructor and set to
     * null by release, after which resetParser sends nothing.
     */
    private HandlerThread parseThread;
    /**
     * Handler bound to parseThread's looper. Messages are handled one at a time in posting order,
     * which keeps appends, resets and parses from overlapping on the buffer.
     */
    private Handler parseHandler;

    /**
     * Starts the parse thread right away, so the first getInstance call spawns a thread that lives
     * until release is called.
     */
    private PacketParser() {
        // For a newly constructed object parseThread is still null, so this branch runs on every
        // construction.
        if (parseThread == null) {
            parseThread = new HandlerThread("ParseDataThread");
            parseThread.start();

            parseHandler = new Handler(parseThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // msg.what selects the routine. For the two data codes, msg.obj is the
                    // received chunk and msg.arg1 is its valid length, which may be shorter than
                    // the array.
                    switch (msg.what) {
                        case POST_PARSE_DATA: {

                            // Any runtime failure while framing, such as a copy past the end of
                            // the buffer or a failed inflate, zeroes both cursors. All buffered
                            // bytes of the framed path are then dropped and parsing restarts with
                            // the next chunk.
                            try {
                                parseBuffer((byte[]) msg.obj, msg.arg1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                writePos = 0;
                                readPos = 0;
                                LogUtils.e("TAG_解析线程", "解析数据拆包出错，重置指针0");
                            }
                        }
                        break;

                        case POST_PASS_THROUGH_DATA: {
                            // The deprecated path recovers the same way: a failure empties its
                            // buffer by setting bufferLen to 0.
                            try {
                                parseLegacyBuffer((byte[]) msg.obj, msg.arg1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bufferLen = 0;
                                LogUtils.e("TAG_解析线程", "解析数据拆包出错，重置指针0");
                            }
                        }
                        break;

                        case POST_RESET_FLAG: {
                            // Only the deprecated path's counter is cleared here. writePos and
                            // readPos keep their values.
                            bufferLen = 0;
                        }
                        break;

                        case CLEAR_DATA_AREA: {
                            // Only the framed path's cursors are cleared. The old bytes stay in
                            // the array but are treated as free space and get overwritten by the
                            // next append.
                            writePos = 0;
                            readPos = 0;
                        }
                        break;

                        default:
                            break;
                    }
                }

            };
        }
    }

    /**
     * Creates the parser, and with it the parse thread, on the first call, then returns that same
     * object on every later call.
     */
    public static PacketParser getInstance() {
        if (instance == null) {
            instance = new PacketParser();
        }
        return instance;
    }


    /**
     * 新解包，投递数据到消息队列
     *
     * @param data
     * @param len
     */
    public void postData(byte[] data, int len) {
        // The chunk array is queued by reference, not copied. The parse thread copies len bytes
        // from it into buffer later, so the caller should not refill that array before then.
        // Chunks are parsed strictly in the order they were posted.
        Message.obtain(parseHandler, POST_PARSE_DATA, len, 0, data).sendToTarget();
    }

    /**
     * 重置解包
     */
    public void resetParser() {
        // The guard means a call after release, or after the thread has stopped, sends nothing.
        // The clear is queued behind any chunks already posted, so those are parsed before the
        // cursors are zeroed.
        if (parseThread != null && parseThread.isAlive()) {
            Message.obtain(parseHandler, CLEAR_DATA_AREA).sendToTarget();
        }
    }

    public void release() {
        // Pending chunks and resets are discarded first, then the looper quits. Buffered bytes and
        // cursor values are left as they were.
        parseHandler.removeCallbacksAndMessages(null);
        parseThread.quit();
        // Setting the thread to null turns resetParser into a no-op. The handler reference is
        // kept.
        parseThread = null;
    }

    /**
     * 解析数据拆包
     *
     * @param data
     * @param dataLen
     */
    private void parseBuffer(byte[] data, int dataLen) {
        // Compaction runs before the append. Once writePos reaches 4096, the unread span is moved
        // to index 0. Example: readPos 3000 and writePos 5000 become readPos 0 and writePos 2000,
        // which leaves 6192 bytes free.
        if (writePos >= buffer.length / 2) {
            //写指针超出缓存一半时，读指针为0且剩余空间不足以写入本次数据，说明数据出错，重置读写指针
            if (readPos == 0 && writePos + dataLen > buffer.length) {
                readPos = 0;
                writePos = 0;
                LogUtils.d("分包0-写指针超出缓存一半且读指针为0，数据出错，重置读写指针",
                        "读指针=" + readPos
                                + "；写指针=" + writePos);
            }
            //当写指针超出缓存大小一半时，在写数据之前进行整体前移。
            System.arraycopy(buffer, readPos, buffer, 0, writePos - readPos);
            // Subtracting the old readPos keeps the unread length the same. readPos may only be
            // zeroed after this line has used it.
            writePos = writePos - readPos;
            readPos = 0;
            LogUtils.d("分包0-写指针超出缓存一半，整体迁移",
                    "读指针=" + readPos
                            + "；写指针=" + writePos);
        }

        // Debug-only logging, controlled by the SDK flag, of the chunk's first four bytes shown as
        // text.
        if (SelbenixWifiSDK.DEBUG_DATA_PARSE) {
            byte[] header1 = new byte[]{data[0], data[1], data[2], data[3]};
            LogUtils.d("分包1", "收到数据长度=" + dataLen + "数据头：" + new String(header1));
        }

        //数据写到缓存中
        System.arraycopy(data, 0, buffer, writePos, dataLen);
        // From here the buffer holds all unconsumed bytes. The loop below may consume several
        // frames from one chunk, or none if the frame at readPos is still incomplete.
        writePos = writePos + dataLen;

        //循环解析数据，偏移测试来读取是否有完整数据可以进行一次解析。反复切包
        while (writePos - readPos > 10) {
            // Header layout read here: bytes 0 to 3 hold the tag, bytes 4 and 5 are not read, and
            // bytes 6 to 9 hold the total frame length including these 10 header bytes, converted
            // by ByteUtils.byte2Int. The loop runs only while more than 10 unread bytes remain, so
            // all ten header bytes can be read.
            byte[] byteHead = new byte[]{buffer[readPos], buffer[readPos + 1], buffer[readPos + 2], buffer[readPos + 3]};
            byte[] byteData = new byte[]{buffer[readPos + 6], buffer[readPos + 7], buffer[readPos + 8], buffer[readPos + 9]};
            String head = new String(byteHead).trim();//去除数据头的空格
            // Example: a declared length of 110 means 100 compressed payload bytes follow the
            // 10-byte header.
            int jsonDataLen = ByteUtils.byte2Int(byteData);

            if (SelbenixWifiSDK.DEBUG_DATA_PARSE) {
                LogUtils.d("分包2-循环判断前4字节",
                        "读指针=" + readPos
                                + "；写指针=" + writePos
                                + "；数据头=" + head
                                + "；数据长度=" + jsonDataLen);
            }

            // A candidate is accepted only if the tag matches and the length lies between 10 and
            // 8192. A longer frame could never fit in the buffer, and a shorter one could not hold
            // its own header, so either case is treated as noise.
            if (head.equals(header) && jsonDataLen >= 10 && jsonDataLen <= buffer.length) {
                // The header is valid but the body is only partly received. The loop stops with
                // readPos still on this header, so the same header is read again after the next
                // chunk arrives.
                if (writePos - readPos < jsonDataLen){
                    break;
                }

                // The payload has to be copied out before the compaction below, because the move
                // overwrites the start of the buffer where this frame may lie.
                byte[] jsonDataByte = new byte[jsonDataLen - 10];
                System.arraycopy(buffer, readPos + 10, jsonDataByte, 0, jsonDataLen - 10);
                //读指针偏移，写指针赋制
                readPos = readPos + jsonDataLen;
                System.arraycopy(buffer, readPos, buffer, 0, writePos - readPos);
                writePos = writePos - readPos;
                readPos = 0;
                if (SelbenixWifiSDK.DEBUG_DATA_PARSE) {
                    LogUtils.d("分包3-移动指针",
                            "读指针=" + readPos
                                    + "；写指针=" + writePos);
                }
                // Inflation happens after the cursors have already moved past the frame. If
                // inflate throws, the handler's reset drops the remaining bytes, but this frame is
                // not parsed again.
                byte[] data1 = DeflateUtil.inflate(jsonDataByte);
                // The inflated bytes are turned into text with the platform default charset.
                String jsonData = new String(data1);
                // dispatchJson catches its own JSON errors, so a malformed payload skips only that
                // frame and the loop goes on to the next one.
                if (listener != null) {
                    dispatchJson(jsonData);
                } else {
                    LogUtils.e("分包5-数据", "未设置 监听器 deviceResponseListener = null");
                }
            } else {
                // Resynchronises by sliding one byte. Repeated skips raise readPos until a header
                // matches or 10 or fewer unread bytes remain, and the compaction step on a later
                // chunk reclaims the skipped space.
                readPos++;
            }
        }
    }

    /**
     * Expects a root object holding head (count, index, func) and data. Any missing key or wrong
     * type throws JSONException, which the catch below swallows, so the whole message is dropped
     * and no callback fires. It calls listener without checking it; parseBuffer checks it for null
     * before calling here.
     */
    private void dispatchJson(String jsonData) {
        //解析收来的JSON数据
        if (!StringUtils.isEmpty(jsonData)) {
            try {
                //解析head
                String func;
                JSONObject root = new JSONObject(jsonData);
                JSONObject head = root.getJSONObject("head");
                JSONObject data = root.getJSONObject("data");
                // count and index describe a reply split into several parts (part index of count).
                // They are passed unchanged to the paged and log callbacks.
                int count = head.getInt("count");
                int index = head.getInt("index");
                func = head.getString("func");

                LogUtils.d("分包4-解析类回调", "(" + index + "/" + count + ")--func = [ " + func + " ]----------data = " + data.toString());
                //判断当前数据是什么协议的，根据协议解析实体
                if (head.get("func").equals("eventdata_response")) {
                    ReportInfoEntity reportInfoEntity = new ReportInfoEntity();
                    reportInfoEntity.setEventlogId(data.getString("id"));
                    reportInfoEntity.setRead(data.getString("pflag"));
                    reportInfoEntity.setImeiOrMac(data.getString("mac"));
                    reportInfoEntity.setAccount(data.getString("account"));
                    reportInfoEntity.setIp(data.getString("ip"));
                    // In pushed events the area number is read from the key arear, while the event
                    // log pages below read it from area.
                    reportInfoEntity.setArmAreaNum(data.getString("arear"));
                    reportInfoEntity.setDate(data.getString("date"));
                    reportInfoEntity.setTime(data.getString("time"));
                    reportInfoEntity.setSno(data.getString("sno"));
                    reportInfoEntity.setFlag(data.getString("flag"));
                    reportInfoEntity.setAddress(data.getString("addr"));
                    reportInfoEntity.setName(data.getString("uname"));
                    reportInfoEntity.setSubSystem(data.getInt("subsystem"));
                    reportInfoEntity.setUserId(data.getInt("userid"));
                    reportInfoEntity.setDirectorTelephone(data.getString("directortelephone"));
                    reportInfoEntity.setDirectorName(data.getString("directorname"));
                    // The presence of ctype marks the extended record. Only then are device id,
                    // zone and sensor names, operator code and name, and coordinates read, and all
                    // of them must then be present.
                    if (data.has("ctype")) {
                        reportInfoEntity.setDatebaseId(data.getString("deviceid"));
                        reportInfoEntity.setCtype(data.getString("ctype"));
                        reportInfoEntity.setZoneName(data.getString("zonename"));
                        reportInfoEntity.setSensorName(data.getString("sensorname"));
                        reportInfoEntity.setDeviceType(data.getString("devtype"));
                        reportInfoEntity.setOperaterAccount(data.getString("ctrlcode"));
                        reportInfoEntity.setOperaterAccountName(data.getString("ctrlname"));
                        reportInfoEntity.setLng(data.getString("lng"));
                        reportInfoEntity.setLat(data.getString("lat"));
                    }

                    listener.didSuperEventResponse(reportInfoEntity);
                } else if (head.get("func").equals("heartbeat_response")) {
                    // A heartbeat builds no entity. The time, the manager id and an integer login
                    // state are passed on as plain values.
                    listener.didSuperHeatBeatResponse(data.getString("time"), data.getString("managerid"), data.getInt("loginstat"));
                } else {
                    //解析data response
                    int code = data.getInt("code");
                    String msg = data.getString("msg");
                    ResponseEntity responseEntity = new ResponseEntity();
                    responseEntity.setHead(head);
                    responseEntity.setData(data);
                    switch (func) {
                        case "login_response":
                            String managerId = data.getString("managerid");
                            String mType = data.getString("mtype");
                            String userCode = data.getString("usercode");
                            // The extended login reply is recognised by apppushstate. When that
                            // key is present, appispush, username and evfile are also required,
                            // and the longer didSuperLogin overload is called instead of the short
                            // one.
                            if (data.has("apppushstate")) {
                                // appispush is an integer flag, and only the value 1 maps to true.
                                boolean appIsPush = data.getInt("appispush") == 1;
                                int appPushState = data.getInt("apppushstate");
                                String username = data.getString("username");
                                JSONArray jsonArray = data.getJSONArray("evfile");
                                SparseArray<String> eventSound = new SparseArray<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The element is cast directly. An evfile element that is not
                                    // an object throws ClassCastException, which the outer catch
                                    // also absorbs, dropping the whole login reply.
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    int ev = jsonObject1.getInt("ev");
                                    String name = jsonObject1.getString("name");
                                    // An empty sound name defaults to the event code followed by
                                    // _0_0, so ev 7 with an empty name stores 7_0_0. A repeated ev
                                    // replaces the earlier entry, because SparseArray.put
                                    // overwrites the value for an existing key.
                                    if (StringUtils.isEmpty(name))
                                        name = ev + "_0_0";
                                    eventSound.put(ev, name);
                                }
                                listener.didSuperLogin(responseEntity, code, msg, managerId, userCode, mType,
                                        username, appIsPush, appPushState, eventSound);
                            } else {
                                listener.didSuperLogin(responseEntity, code, msg, managerId, userCode, mType);
                            }
                            break;

                        case "logout_response":
                            String logoutManagerId = data.getString("managerid");
                            String logoutUserCode = data.getString("usercode");
                            listener.didSuperLogout(responseEntity, code, msg, logoutManagerId, logoutUserCode);
                            break;

                        // Page of bound devices. Each entry is marked bound, not on the LAN and
                        // connected to the cloud whatever the reply says. Optional fields are then
                        // filled in only when their keys are present.
                        case "app_getuserrecord_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray deviceList = data.getJSONArray("dlist");
                            ArrayList<APPDeviceInfoEntity> devices = new ArrayList<>();
                            APPDeviceInfoEntity device;
                            for (int i = 0; i < deviceList.length(); i++) {
                                JSONObject json = deviceList.getJSONObject(i);
                                device = new APPDeviceInfoEntity();
                                device.setAccount(json.getString("account"));
                                device.setName(json.getString("name"));
                                device.setMstate(json.getString("mstate"));
                                device.setUstate(json.getString("ustate"));
                                device.setAddress(json.getString("address"));
                                device.setBind(true);
                                device.setLan(false);
                                device.setConnectCloud(true);

                                // ctype marks the extended device record, and all ten of its
                                // fields must then be present or the whole page is dropped.
                                if (json.has("ctype")) {
                                    device.setCtype(json.getString("ctype"));
                                    device.setImeaOrMac(json.getString("imei"));
                                    device.setDeviceType(json.getString("devtype"));
                                    device.setDatebaseId(json.getString("deviceid"));
                                    device.setUseType(json.getString("usetype"));
                                    device.setOwner(json.getString("owner"));
                                    device.setLng(json.getString("lng"));
                                    device.setLat(json.getString("lat"));
                                    device.setPhone(json.getString("directortelephone"));
                                    device.setDirector(json.getString("directorname"));
                                }
                                if (json.has("puwellac"))
                                    device.setCalvizaOwner(json.getString("puwellac"));
                                // armsound is read under the armstate test, so any entry that has
                                // armstate must also carry armsound.
                                if (json.has("armstate")) {
                                    device.setWsd05_armsound(json.getInt("armsound"));
                                    device.setWsd05_armstate(json.getString("armstate"));
                                }
                                if (json.has("levels"))
                                    device.setNgd33_levels(json.getInt("levels"));
                                if (json.has("doorstate"))
                                    device.setWd3_state(json.getInt("doorstate"));
                                devices.add(device);
                            }
                            // The arguments are ordered page count, page size, page number, record
                            // count, then the head's count and index. This is not the order in
                            // which the values were read above.
                            listener.didSuperGetAllDecides_APP(responseEntity, code, msg, pageCount,
                                    pageSize, pageNum, recordCount, count, index, devices);
                        }
                        break;

                        // Filtered variant of the device page. Parsing is the same and only the
                        // callback differs, so a field added to one loop needs the same change in
                        // the other.
                        case "app_getuserrecordforcondition_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray deviceList = data.getJSONArray("dlist");
                            ArrayList<APPDeviceInfoEntity> devices = new ArrayList<>();
                            APPDeviceInfoEntity device;
                            for (int i = 0; i < deviceList.length(); i++) {
                                JSONObject json = deviceList.getJSONObject(i);
                                device = new APPDeviceInfoEntity();
                                device.setAccount(json.getString("account"));
                                device.setName(json.getString("name"));
                                device.setMstate(json.getString("mstate"));
                                device.setUstate(json.getString("ustate"));
                                device.setAddress(json.getString("address"));
                                device.setBind(true);
                                device.setLan(false);
                                device.setConnectCloud(true);

                                if (json.has("ctype")) {
                                    device.setCtype(json.getString("ctype"));
                                    device.setImeaOrMac(json.getString("imei"));
                                    device.setDeviceType(json.getString("devtype"));
                                    device.setDatebaseId(json.getString("deviceid"));
                                    device.setUseType(json.getString("usetype"));
                                    device.setOwner(json.getString("owner"));
                                    device.setLng(json.getString("lng"));
                                    device.setLat(json.getString("lat"));
                                    device.setPhone(json.getString("directortelephone"));
                                    device.setDirector(json.getString("directorname"));
                                }
                                if (json.has("puwellac"))
                                    device.setCalvizaOwner(json.getString("puwellac"));
                                if (json.has("armstate")) {
                                    device.setWsd05_armsound(json.getInt("armsound"));
                                    device.setWsd05_armstate(json.getString("armstate"));
                                }
                                if (json.has("levels"))
                                    device.setNgd33_levels(json.getInt("levels"));
                                if (json.has("doorstate"))
                                    device.setWd3_state(json.getInt("doorstate"));
                                devices.add(device);
                            }
                            listener.didSuperGetSpecifiedDecides_APP(responseEntity, code, msg, pageCount,
                                    pageSize, pageNum, recordCount, count, index, devices);
                        }
                        break;

                        // Event log page. dlist must be present even when it is empty. Entries are
                        // only walked when recordcount is above 0, so a reply with recordcount 0
                        // yields an empty list whatever dlist holds.
                        case "app_geteventlog_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray reportList = data.getJSONArray("dlist");
                            ArrayList<ReportInfoEntity> reportInfoEntities = new ArrayList<>();
                            if (recordCount > 0) {
                                for (int i = 0; i < reportList.length(); i++) {
                                    JSONObject json = reportList.getJSONObject(i);
                                    ReportInfoEntity reportInfoEntity = new ReportInfoEntity();
                                    reportInfoEntity.setEventlogId(json.getString("id"));
                                    reportInfoEntity.setImeiOrMac(json.getString("mac"));
                                    reportInfoEntity.setAccount(json.getString("account"));
                                    reportInfoEntity.setIp(json.getString("ip"));
                                    reportInfoEntity.setArmAreaNum(json.getString("area"));
                                    reportInfoEntity.setDate(json.getString("date"));
                                    reportInfoEntity.setTime(json.getString("time"));
                                    reportInfoEntity.setSno(json.getString("sno"));
                                    reportInfoEntity.setFlag(json.getString("flag"));
                                    reportInfoEntity.setAddress(json.getString("addr"));
                                    reportInfoEntity.setName(json.getString("uname"));
                                    reportInfoEntity.setSubSystem(json.getInt("subsystem"));
                                    reportInfoEntity.setUserId(json.getInt("userid"));
                                    reportInfoEntity.setRead(json.getString("pflag"));
                                    reportInfoEntity.setDirectorName(json.getString("directorname"));
                                    reportInfoEntity.setDirectorTelephone(json.getString("directortelephone"));
                                    // Unlike pushed events, log entries never set the database id,
                                    // even when ctype is present.
                                    if (json.has("ctype")) {
                                        reportInfoEntity.setCtype(json.getString("ctype"));
                                        reportInfoEntity.setZoneName(json.getString("zonename"));
                                        reportInfoEntity.setSensorName(json.getString("sensorname"));
                                        reportInfoEntity.setDeviceType(json.getString("devtype"));
                                        reportInfoEntity.setOperaterAccount(json.getString("ctrlcode"));
                                        reportInfoEntity.setOperaterAccountName(json.getString("ctrlname"));
                                        reportInfoEntity.setLng(json.getString("lng"));
                                        reportInfoEntity.setLat(json.getString("lat"));
                                    }
                                    reportInfoEntities.add(reportInfoEntity);
                                }
                            }
                            listener.didSuperGetRecentLogList(responseEntity, code, msg, pageCount, pageSize, pageNum, recordCount,
                                    count, index, reportInfoEntities);
                        }
                        break;

                        // Filtered event log page with the same field mapping and recordcount
                        // guard as the page above, delivered to a separate callback.
                        case "app_geteventlogforcondition_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray reportList = data.getJSONArray("dlist");
                            ArrayList<ReportInfoEntity> reportInfoEntities = new ArrayList<>();
                            if (recordCount > 0) {
                                for (int i = 0; i < reportList.length(); i++) {
                                    JSONObject json = reportList.getJSONObject(i);
                                    ReportInfoEntity reportInfoEntity = new ReportInfoEntity();
                                    reportInfoEntity.setEventlogId(json.getString("id"));
                                    reportInfoEntity.setImeiOrMac(json.getString("mac"));
                                    reportInfoEntity.setAccount(json.getString("account"));
                                    reportInfoEntity.setIp(json.getString("ip"));
                                    reportInfoEntity.setArmAreaNum(json.getString("area"));
                                    reportInfoEntity.setDate(json.getString("date"));
                                    reportInfoEntity.setTime(json.getString("time"));
                                    reportInfoEntity.setSno(json.getString("sno"));
                                    reportInfoEntity.setFlag(json.getString("flag"));
                                    reportInfoEntity.setAddress(json.getString("addr"));
                                    reportInfoEntity.setName(json.getString("uname"));
                                    reportInfoEntity.setSubSystem(json.getInt("subsystem"));
                                    reportInfoEntity.setUserId(json.getInt("userid"));
                                    reportInfoEntity.setRead(json.getString("pflag"));
                                    reportInfoEntity.setDirectorTelephone(json.getString("directortelephone"));
                                    reportInfoEntity.setDirectorName(json.getString("directorname"));
                                    if (json.has("ctype")) {
                                        reportInfoEntity.setCtype(json.getString("ctype"));
                                        reportInfoEntity.setZoneName(json.getString("zonename"));
                                        reportInfoEntity.setSensorName(json.getString("sensorname"));
                                        reportInfoEntity.setDeviceType(json.getString("devtype"));
                                        reportInfoEntity.setOperaterAccount(json.getString("ctrlcode"));
                                        reportInfoEntity.setOperaterAccountName(json.getString("ctrlname"));
                                        reportInfoEntity.setLng(json.getString("lng"));
                                        reportInfoEntity.setLat(json.getString("lat"));
                                    }

                                    reportInfoEntities.add(reportInfoEntity);
                                }
                            }
                            listener.didSuperGetSpecifiedUserLogList(responseEntity, code, msg, pageCount, pageSize,
                                    pageNum, recordCount, count, index, reportInfoEntities);
                        }
                        break;

                        // Camera page. Each entry becomes a MonitorInfo, with the integer usetype
                        // stored as the connection type and the login name and password copied as
                        // given.
                        case "app_getvedionode_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray cameraList = data.getJSONArray("dlist");
                            ArrayList<MonitorInfo> monitorEntities = new ArrayList<>();
                            if (recordCount > 0) {
                                for (int i = 0; i < cameraList.length(); i++) {
                                    JSONObject json = cameraList.getJSONObject(i);
                                    MonitorInfo monitorInfo = new MonitorInfo();
                                    monitorInfo.setDeviceType(json.getString("devtype"));
                                    monitorInfo.setDeviceName(json.getString("devname"));
                                    monitorInfo.setDeviceIp(json.getString("devip"));
                                    monitorInfo.setDeviceDNS(json.getString("devdns"));
                                    monitorInfo.setDeviceId(json.getString("devid"));
                                    monitorInfo.setChannelNum(json.getInt("channelnum"));
                                    monitorInfo.setChannelIndex(json.getInt("channelindex"));
                                    monitorInfo.setPort(json.getInt("port"));
                                    monitorInfo.setLoginName(json.getString("loginname"));
                                    monitorInfo.setDevicePwd(json.getString("password"));
                                    monitorInfo.setConnectType(json.getInt("usetype"));
                                    monitorEntities.add(monitorInfo);
                                }
                            }
                            listener.didSuperGetMonitorList(responseEntity, code, msg, pageCount, pageSize, pageNum,
                                    recordCount, count, index, monitorEntities);
                        }
                        break;

                        // Filtered camera page. It does not read channelindex, so that field keeps
                        // MonitorInfo's default value.
                        case "app_getvedionodeforcondition_response": {
                            int pageNum = data.getInt("pagenum");
                            int pageSize = data.getInt("pagesize");
                            int pageCount = data.getInt("pagecount");
                            int recordCount = data.getInt("recordcount");
                            JSONArray cameraList = data.getJSONArray("dlist");
                            ArrayList<MonitorInfo> monitorEntities = new ArrayList<>();
                            if (recordCount > 0) {
                                for (int i = 0; i < cameraList.length(); i++) {
                                    JSONObject json = cameraList.getJSONObject(i);
                                    MonitorInfo monitorInfo = new MonitorInfo();
                                    monitorInfo.setDeviceType(json.getString("devtype"));
                                    monitorInfo.setDeviceName(json.getString("devname"));
                                    monitorInfo.setDeviceIp(json.getString("devip"));
                                    monitorInfo.setDeviceDNS(json.getString("devdns"));
                                    monitorInfo.setDeviceId(json.getString("devid"));
                                    monitorInfo.setChannelNum(json.getInt("channelnum"));
                                    monitorInfo.setPort(json.getInt("port"));
                                    monitorInfo.setLoginName(json.getString("loginname"));
                                    monitorInfo.setDevicePwd(json.getString("password"));
                                    monitorInfo.setConnectType(json.getInt("usetype"));
                                    monitorEntities.add(monitorInfo);
                                }
                            }
                            listener.didSuperGetSpecifiedMonitorList(responseEntity, code, msg, pageCount, pageSize, pageNum,
                                    recordCount, count, index, monitorEntities);
                        }
                        break;

                        // The three arming replies share one callback and are told apart only by
                        // the integer 0, 1 or 2 passed before code.
                        case "setdevalarming_response":
                            //布防
                            listener.didSuperSetDeviceCMD(responseEntity, 0, code, msg);
                            break;
                        case "setdevdisalarming_response":
                            //撤防
                            listener.didSuperSetDeviceCMD(responseEntity, 1, code, msg);
                            break;
                        case "setdevremainalarming_response":
                            //留守
                            listener.didSuperSetDeviceCMD(responseEntity, 2, code, msg);
                            break;
                        // Extended arm reply: the device id, the new user state and the IMEI are
                        // passed on as strings.
                        case "setarm_ext_response":
                            listener.didSuperSetDeviceStatusExt(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getString("ustate"), data.getString("imei"));
                            break;
                        case "app_changepwd_response":
                            listener.didSuperSetUserPwd(responseEntity, code, msg);
                            break;
                        case "app_setjpushphone_response":
                            // ispush is passed on as a raw integer, not turned into a boolean as
                            // appispush is during login.
                            int jpushState = data.getInt("ispush");
                            listener.didSuperSendCIDToServer(responseEntity, code, msg, jpushState);
                            break;
                        case "app_modeventlogstate_response":
                            String eventLogId = data.getString("eventlogid");
                            String phoneUniqueId = data.getString("phoneuniqueid");
                            String pflag = data.getString("pflag");
                            listener.didSuperModifyEventlogState(responseEntity, code, msg, eventLogId,
                                    phoneUniqueId, pflag);
                            break;
                        case "app_setsoundfile_response":
                            int event_code = data.getInt("ev");//EV 事件代码
                            String event_sound = data.getString("filename");//声音文件名
                            listener.didSuperSetEventSound(responseEntity, code, msg, event_code, event_sound);
                            break;
                        case "app_setpushstate_response":
                            int pushState = data.getInt("pushstate");
                            listener.didSuperSetEventPushStatue(responseEntity, code, msg, pushState);
                            break;
                        case "setmanagername_response":
                            String username = data.getString("username");
                            listener.didSuperSetUserNickName(responseEntity, code, msg, username);
                            break;
                        case "bundlingdev_response":
                            // A bind reply becomes a device entity. The bind and LAN flags are
                            // both true only when code is 0, so a failed bind reports an unbound
                            // device.
                            APPDeviceInfoEntity deviceAdd = new APPDeviceInfoEntity();
                            deviceAdd.setName(data.getString("name"));
                            deviceAdd.setDatebaseId(data.getString("deviceid"));
                            deviceAdd.setUseType(data.getString("usetype"));
                            deviceAdd.setDeviceType(data.getString("devtype"));
                            deviceAdd.setAddress(data.getString("address"));
                            deviceAdd.setMstate(data.getString("mstate"));
                            deviceAdd.setUstate(data.getString("ustate"));
                            deviceAdd.setImeaOrMac(data.getString("imei"));
                            deviceAdd.setCtype(data.getString("ctype"));
                            deviceAdd.setAccount(data.getString("account"));
                            deviceAdd.setBind(code == 0);
                            deviceAdd.setLan(code == 0);
                            if (data.has("puwellac"))
                                deviceAdd.setCalvizaOwner(data.getString("puwellac"));

                            listener.didSuperBindDevice(responseEntity, code, msg, deviceAdd);
                            break;
                        case "unbundlingdev_response":
                            // For unbind, success (code 0) clears both the bind and LAN flags. On
                            // failure bind stays true and the LAN flag keeps the entity's default
                            // value.
                            APPDeviceInfoEntity deviceDelete = new APPDeviceInfoEntity();
                            deviceDelete.setCtype(data.getString("ctype"));
                            deviceDelete.setImeaOrMac(data.getString("imei"));
                            deviceDelete.setAccount(data.getString("account"));
                            deviceDelete.setUstate(data.getString("ustate"));
                            deviceDelete.setMstate(data.getString("mstate"));
                            deviceDelete.setDatebaseId(data.getString("deviceid"));
                            if (data.has("devtype"))
                                deviceDelete.setDeviceType(data.getString("devtype"));
                            deviceDelete.setBind(code != 0);
                            if (code == 0)
                                deviceDelete.setLan(false);
                            listener.didSuperUnbindDevice(responseEntity, code, msg, deviceDelete);
                            break;
                        case "setdeviceshare_response":
                            // The sharing reply carries no entity, so null is passed in its place.
                            listener.didSuperShareDevice(responseEntity, code, msg, null);
                            break;
                        // The query and the set of the alarming state share one callback; the
                        // account, the control type and alarming as an integer are passed on.
                        case "getw10cstate_response":
                        case "setw10calarmingstate_response":
                            listener.didSuperGetDeviceStatus(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("alarming"));
                            break;
                        case "setw10csiren_response":
                            listener.didSuperSetSirenStatus(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("onoff"));
                            break;
                        case "setw10cswitchonoff_response":
                            // which selects the outlet and onoff gives its new state, both as
                            // integers.
                            listener.didSuperSetOutletStatus(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("which"), data.getInt("onoff"));
                            break;
                        case "setw10cserver_response":
                            listener.didSuperSetServerInfo(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getString("srvip"), data.getString("port"));
                            break;
                        case "setw10ccid_response":
                            listener.didSuperSetServerCID(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getString("cid"));
                            break;
                        case "getw10cpage_response":
                            listener.didSuperGetPageOffline(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("page"));
                            break;
                        // Page 1 is passed on as the raw data object, and the listener parses it
                        // itself.
                        case "getw10cpage1_response":
                            listener.didSuperGetPage1(responseEntity, data);
                            break;
                        case "getw10cpage2_response":
                        case "getw10cpage3_response":

                            break;
                        case "setw10calarmingtiming_response":
                            // Timed arming group: group number, target arm state, week, setup and
                            // enable flags and the time string are copied into one
                            // TimingArmEntity.
                            TimingArmEntity armingEntity = new TimingArmEntity();
                            armingEntity.setGroupNum(data.getInt("groupno"));
                            armingEntity.setArmStatus(data.getInt("alarming"));
                            armingEntity.setWeek(data.getInt("week"));
                            armingEntity.setIsSet(data.getInt("setup"));
                            armingEntity.setIsEnable(data.getInt("enable"));
                            armingEntity.setTime(data.getString("time"));
                            listener.didSuperSetAutoArm(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), armingEntity);
                            break;
                        case "setw10cswitchtiming_response":
                            // Timed switch group: the same layout as timed arming, plus a zone
                            // number, with onoff as the target state.
                            TimingSwitchEntity switchEntity = new TimingSwitchEntity();
                            switchEntity.setGroupNum(data.getInt("groupno"));
                            switchEntity.setOnoffStatus(data.getInt("onoff"));
                            switchEntity.setWeek(data.getInt("week"));
                            switchEntity.setZone(data.getInt("zone"));
                            switchEntity.setIsSet(data.getInt("setup"));
                            switchEntity.setIsEnable(data.getInt("enable"));
                            switchEntity.setTime(data.getString("time"));
                            listener.didSuperSetAutoSwitch(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), switchEntity);
                            break;
                        case "setw10ctime_response":
                            listener.didSuperSetDeviceTime(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getString("time"));
                            break;
                        case "setw10czoneattr_response":
                            // Zone attributes: the delays, siren time and event key are copied
                            // directly, while attr is a bit field that is unpacked below.
                            ZoneAttrEntity zoneAttrEntity = new ZoneAttrEntity();
                            zoneAttrEntity.setZoneNum(data.getInt("zone"));
                            zoneAttrEntity.setAlarmDelayTime(data.getInt("armdelay"));
                            zoneAttrEntity.setArmDelayTime(data.getInt("armingdelay"));
                            zoneAttrEntity.setSirenTime(data.getInt("armtime"));
                            zoneAttrEntity.setZoneEventKey(data.getString("ekey"));
                            int attr = data.getInt("attr");
                            // attr is written as binary digits and left-padded to 8, so index 0 is
                            // bit 7. Example: attr 37 gives 00100101, and its first three digits,
                            // 001, are bits 7 to 5 and become the attribute code.
                            StringBuilder hexZoneAttr = new StringBuilder(Integer.toBinaryString(attr));
                            for (int i = hexZoneAttr.length(); i < 8; i++) {
                                hexZoneAttr.insert(0, "0");
                            }
                            zoneAttrEntity.setZoneAttrCode(hexZoneAttr.substring(0, 3));
                            // After the reverse, index n is bit n. For 37 the string is 10100100,
                            // so outSiren is bit 0 = '1', innerSiren is bit 1 = '0' and the
                            // arm/disarm status is bit 4 = '0'. Values above 255 are not padded,
                            // so the three-digit prefix then comes from the longer string.
                            hexZoneAttr.reverse();
                            zoneAttrEntity.setOutSiren(hexZoneAttr.charAt(0));
                            zoneAttrEntity.setInnerSiren(hexZoneAttr.charAt(1));
                            zoneAttrEntity.setArmDisarmStatus(hexZoneAttr.charAt(4));
                            listener.didSuperSetDeviceZoneAttr(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), zoneAttrEntity);
                            break;
                        case "setw10ckeysound_response":
                            listener.didSuperSetKeyboardSound(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("onoff"));
                            break;
                        case "setw10calarmtone_response":
                            listener.didSuperSetAlarmTone(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("tone"));
                            break;
                        case "setw10calarmnum_response":
                            listener.didSuperSetAlarmNumber(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("group"), data.getString("telephone"));
                            break;
                        case "setw10cremoteattr_response":
                            listener.didSuperSetRemoteAttr(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("sound"));
                            break;
                        case "setw10cvoicev_response":
                            listener.didSuperSetVoiceVol(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("voicev"));
                            break;
                        case "setw10calarmv_response":
                            listener.didSuperSetAlarmVol(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("voicev"));
                            break;
                        case "setw10cpassword_response":
                            listener.didSuperSetDevicePwd(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getString("pwd"));
                            break;
                        case "setw10clanguage_response":
                            listener.didSuperSetDeviceLanguage(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("language"));
                            break;
                        case "setw10creadytoarm_response":
                            listener.didSuperSetReadyToArm(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("arm"));
                            break;
                        case "setw10cpush_response":
                            listener.didSuperSetPanelPush(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("arm"));
                            break;
                        case "setw10cpstnring_response":
                            listener.didSuperSetRingTimes(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("times"));
                            break;
                        case "setw10ctamper_response":
                            listener.didSuperSetTramperAlarm(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("onoff"));
                            break;
                        case "setw10clockkey_response":
                            listener.didSuperSetPanelLockKey(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), data.getInt("onoff"));
                            break;
                        // Sensor query, QR-code add and sensor set all return the same layout: one
                        // remote value and eight detector values, copied into a
                        // SensorStatusEntity.
                        case "getw10csensors_response":
                        case "setw10cqraddsensor_response":
                        case "setw10csensor_response":
                            SensorStatusEntity sensorStatusEntity = new SensorStatusEntity();
                            sensorStatusEntity.setRemote(data.getInt("remote"));
                            sensorStatusEntity.setDetector1(data.getInt("detector1"));
                            sensorStatusEntity.setDetector2(data.getInt("detector2"));
                            sensorStatusEntity.setDetector3(data.getInt("detector3"));
                            sensorStatusEntity.setDetector4(data.getInt("detector4"));
                            sensorStatusEntity.setDetector5(data.getInt("detector5"));
                            sensorStatusEntity.setDetector6(data.getInt("detector6"));
                            sensorStatusEntity.setDetector7(data.getInt("detector7"));
                            sensorStatusEntity.setDetector8(data.getInt("detector8"));
                            listener.didSuperSensorStatusUpdate(responseEntity, code, msg, data.getString("account"),
                                    data.getString("ctrltype"), sensorStatusEntity);
                            break;
                        // Rename replies for a device, a sensor and a zone are keyed by deviceid;
                        // sensor and zone numbers are read as integers.
                        case "appmodifydevicename_response":
                            listener.didSuperSetDeviceName(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getString("name"), data.getString("address"));
                            break;
                        case "appmodifysensorname_response":
                            listener.didSuperSetSensorName(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getInt("sensor"), data.getString("name"));
                            break;
                        case "appmodifyzonename_response":
                            listener.didSuperSetZoneName(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getInt("zone"), data.getString("name"));
                            break;
                        case "appgetzoneinfo_response":
                            // The zone and sensor name lists are passed on as raw JSON arrays,
                            // without being turned into entities.
                            listener.didSuperGetAllNames(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getJSONArray("zlist"), data.getJSONArray("slist"));
                            break;
                        case "appsetw11switchname_response":
                            // Single outlet rename: idx becomes the outlet position, and the
                            // manager, user and device ids are passed on alongside it.
                            OutletEntity outletTop = new OutletEntity();
                            outletTop.setName(data.getString("name"));
                            outletTop.setPos(data.getInt("idx"));
                            listener.didSuperSetW11OutletName(responseEntity, code, msg, data.getString("managerid"),
                                    data.getString("usercode"), data.getString("deviceid"), outletTop);
                            break;
                        case "appgetw11switchname_response":
                            JSONArray arrayTop1 = data.getJSONArray("dlist");
                            ArrayList<OutletEntity> entities = new ArrayList<>();
                            for (int i = 0; i < arrayTop1.length(); i++) {
                                JSONObject jsonObject1 = arrayTop1.getJSONObject(i);
                                OutletEntity entity = new OutletEntity();
                                entity.setPos(jsonObject1.getInt("idx"));
                                entity.setName(jsonObject1.getString("name"));
                                entities.add(entity);
                            }
                            // Both the raw dlist and the parsed entities are passed on, so the
                            // listener may use either one.
                            listener.didSuperGetW11OutletNames(responseEntity, code, msg, data.getString("managerid"),
                                    data.getString("usercode"), data.getString("deviceid"), arrayTop1, entities);
                            break;
                        case "getdoorsensorinfo_response":
                        case "setdoorsensorinfo_response":
                            // Door sensor info, from either the get or the set reply, is passed on
                            // as the raw info object, with null for the last argument.
                            listener.didSuperGetDoorSensorInfo(responseEntity, code, msg, data.getJSONObject("info"), null);
                            break;
                        case "setdoorsensorcall_response": {
                            JSONObject jsonObject = data.getJSONObject("info");
                            // The echoed call entry is built through the three-argument
                            // constructor from idx, phone number and iscall.
                            WD3CallPhone entity = new WD3CallPhone(jsonObject.getInt("idx"),
                                    jsonObject.getString("phonenumber"), jsonObject.getInt("iscall"));
                            listener.didSuperSetDoorSensorCall(responseEntity, code, msg, data.getString("id"), entity);
                        }
                        break;

                        case "getdoorsensorcall_response":
                            // Each call entry is filled through setters rather than through the
                            // constructor used for the set reply.
                            JSONArray jsonArray = data.getJSONArray("dlist");
                            ArrayList<WD3CallPhone> entities1 = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String phoneNumber = jsonObject.getString("phonenumber");
                                WD3CallPhone callPhone = new WD3CallPhone();
                                callPhone.setIdx(jsonObject.getInt("idx"));
                                callPhone.setIsCall(jsonObject.getInt("iscall"));
                                callPhone.setPhone(phoneNumber);
                                entities1.add(callPhone);
                            }
                            listener.didSuperGetDoorSensorCall(responseEntity, code, msg, data.getString("id"), entities1);
                            break;

                        case "getdoorcalllog_response":
                            // Call log page. The account-wide counters and balance are read from
                            // the top level of data and copied into each entry, so all entries of
                            // one reply carry the same totals. With recordcount 0 those keys are
                            // not read at all.
                            int recordCount = data.getInt("recordcount");
                            JSONArray jsonArray2 = data.getJSONArray("dlist");
                            ArrayList<DoorSensorCallLog> list = new ArrayList<>();
                            if (recordCount > 0) {
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                                    DoorSensorCallLog log = new DoorSensorCallLog();
                                    log.setCallType(jsonObject.getString("calltype"));
                                    log.setPhone(jsonObject.getString("phone"));
                                    log.setRequestTime(jsonObject.getString("time"));
                                    log.setStartCallTime(jsonObject.getString("starttime"));
                                    log.setAnswerTime(jsonObject.getString("answertime"));
                                    log.setEndCallTime(jsonObject.getString("endtime"));
                                    log.setCallResponse(jsonObject.getString("disp"));
                                    log.setCallResponseCode(jsonObject.getString("discode"));
                                    log.setSmsTimes(data.getInt("sms"));
                                    log.setFreeSmsTimes(data.getInt("freesms"));
                                    log.setCallTimes(data.getInt("call"));
                                    log.setFreeCallTimes(data.getInt("freecall"));
                                    log.setBalance(data.getDouble("balance"));
                                    list.add(log);
                                }
                            }
                            // Paging here uses pageindex rather than pagenum, and count and index
                            // come from head.
                            listener.didSuperGetDoorSensorCallLogs(responseEntity, code, msg, count, index, recordCount,
                                    data.getInt("pagesize"), data.getInt("pageindex"), data.getString("id"), list);
                            break;

                        case "wechatpaynoti_response":
                            // Payment notification reply: the order id, the device id and the
                            // resulting balance as a double.
                            listener.didSuperWechatPayUpload(responseEntity, code, msg, data.getString("id"),
                                    data.getString("deviceid"), data.getDouble("balance"));
                            break;

                        case "gettraderecord_response":
                            // Trade record page. Each entry carries the amount and the balances
                            // before and after as doubles, and the account balance from data is
                            // passed on separately.
                            int recordCount1 = data.getInt("recordcount");
                            JSONArray jsonArray3 = data.getJSONArray("dlist");
                            ArrayList<DoorSensorTradeEntity> list1 = new ArrayList<>();
                            if (recordCount1 > 0) {
                                for (int i = 0; i < jsonArray3.length(); i++) {
                                    JSONObject jsonObject = jsonArray3.getJSONObject(i);
                                    DoorSensorTradeEntity entity = new DoorSensorTradeEntity();
                                    entity.setTradeType(jsonObject.getString("tradetype"));
                                    entity.setManagerId(jsonObject.getString("managerid"));
                                    entity.setUsercode(jsonObject.getString("usercode"));
                                    entity.setUsername(jsonObject.getString("username"));
                                    entity.setTime(jsonObject.getString("time"));
                                    entity.setPhone(jsonObject.getString("phone"));
                                    entity.setMoney(jsonObject.getDouble("money"));
                                    entity.setLastBalance(jsonObject.getDouble("lastbalance"));
                                    entity.setCurrentBalance(jsonObject.getDouble("currentbalance"));
                                    list1.add(entity);
                                }
                            }
                            listener.didSuperGetDoorSensorTradeLogs(responseEntity, code, msg, count, index, recordCount1,
                                    data.getInt("pagesize"), data.getInt("pageindex"), data.getString("id"),
                                    data.getDouble("balance"), list1);
                            break;

                        case "setdevicepassword_response":
                            // Device password change reply, passing on the device id and the
                            // password from the reply.
                            listener.didSuperModifyDevicePwdNew(responseEntity, code, msg, data.getString("deviceid"),
                                    data.getString("password"));
                            break;

                        case "setdevicearmingemail_response": {
                            // Single alarm e-mail slot: idx becomes the group number, together
                            // with the send flag and the address.
                            AlarmEmailEntity entity = new AlarmEmailEntity();
                            entity.setGroupNum(data.getInt("idx"));
                            entity.setIsSend(data.getInt("issend"));
                            entity.setEmail(data.getString("email"));
                            listener.didSuperSetArmingEmail(responseEntity, code, msg, data.getString("deviceid"), entity);
                        }
                        break;

                        case "getdevicearmingemail_response":
                            // Full list of e-mail slots. There is no recordcount guard here, so
                            // every dlist entry is parsed.
                            JSONArray jsonArray4 = data.getJSONArray("dlist");
                            ArrayList<AlarmEmailEntity> list2 = new ArrayList<>();
                            for (int i = 0; i < jsonArray4.length(); i++) {
                                JSONObject jsonObject = jsonArray4.getJSONObject(i);
                                AlarmEmailEntity entity = new AlarmEmailEntity();
                                entity.setGroupNum(jsonObject.getInt("idx"));
                                entity.setIsSend(jsonObject.getInt("issend"));
                                entity.setEmail(jsonObject.getString("email"));
                                list2.add(entity);
                            }
                            listener.didSuperGetArmingEmails(responseEntity, code, msg, data.getString("deviceid"), list2);
                            break;

                        case "getdevicebudlinguser_response":
                            // Users bound to a device, each with manager id, user code and user
                            // name.
                            JSONArray jsonArray5 = data.getJSONArray("dlist");
                            ArrayList<UserInfoEntity> list3 = new ArrayList<>();
                            for (int i = 0; i < jsonArray5.length(); i++) {
                                JSONObject jsonObject = jsonArray5.getJSONObject(i);
                                UserInfoEntity entity = new UserInfoEntity();
                                entity.setManagerid(jsonObject.getString("managerid"));
                                entity.setUsercode(jsonObject.getString("usercode"));
                                entity.setUsername(jsonObject.getString("username"));
                                list3.add(entity);
                            }
                            listener.didSuperGetBindUsers(responseEntity, code, msg, data.getString("deviceid"), list3);
                            break;
                        default:
                            // An unknown func is not an error: the raw ResponseEntity goes to
                            // didSuperCustom, so the listener can handle replies that are not
                            // decoded here.
                            listener.didSuperCustom(responseEntity);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any JSON or cast failure ends up here. The message is dropped after the stack
                // trace is printed, and no listener method is called for it.
                e.printStackTrace();
            }

        } else {
            // Reached for an empty string, including the empty result that decodePacket returns
            // when the tag does not match.
            LogUtils.w("TAG", "json为空");
        }
    }

    /**
     * 从收到的数据中解析包长度，看是否是一个完整的数据包，如果是的话，调用其它方法解包
     */
    @Deprecated
    private void parseLegacyBuffer(byte[] data, int dataLen) {

        // Deprecated framing path. It keeps the next candidate frame at index 0 with bufferLen
        // valid bytes, and shifts the buffer left after every frame or skipped byte.
        LogUtils.i("TAG03 解析前", "本次收到数据头：" + new String(new byte[]{data[0], data[1], data[2], data[3]}) + ";本次收到数据长度=" + dataLen);
        //本次收到数据的长度加上存在缓存中数据length的长度 > 缓存总长度时。
        int tempLen = bufferLen + dataLen;
        // When the combined length exceeds 8192 this only logs. The copy below then throws, and
        // the handler's catch sets bufferLen to 0, dropping all buffered bytes.
        if (tempLen > buffer.length) {
            //获取到有错误可能性的数据

            LogUtils.i("TAG 数据要超上限", "缓存数据=" + bufferLen + ";收到数据=" + dataLen);
        }
        System.arraycopy(data, 0, buffer, bufferLen, dataLen);
        // Example: 6 bytes already buffered plus a 20-byte chunk gives bufferLen 26.
        bufferLen += dataLen;

        // 缓冲数据不足一个包头，返回，继续接收
        if (bufferLen < 10) {
            // A header needs 10 bytes, so shorter data just waits in the buffer for the next
            // chunk.
            return;
        }
        int packetLength = 0;

        do {
            // 获取包长度
            packetLength = readPacketLength(buffer);
            LogUtils.i("TAG04 本包数据长度", "数据包长度为：" + packetLength);
            // A bad tag makes readPacketLength return 0, so it takes the same branch as a length
            // under 10 or over 8192. The first byte is dropped by shifting everything one place
            // left, and the search goes on.
            if (packetLength < 10 || packetLength > buffer.length) {
                // 包头或包长度无效，丢弃一个字节后继续查找数据头
                System.arraycopy(buffer, 1, buffer, 0, bufferLen - 1);
                bufferLen -= 1;
            } else if (bufferLen < packetLength) {
                // 缓冲数据不足一包，返回，继续接收
                LogUtils.i("TAG04 while循环判断数据包长度", "缓冲数组数据不足一包，返回，继续接收，缓冲有效数据len="
                        + bufferLen);
                // Leaving here also ends the do-while, and the partial frame stays at index 0 for
                // the next chunk.
                return;
            } else {
                // 缓存数据多余一包，分包解析
                String json = decodePacket(buffer);

                // The text is decoded before this shift, because decodePacket reads the frame at
                // index 0, which the shift overwrites. Example: bufferLen 26 and a 20-byte frame
                // leave 6 bytes at index 0.
                System.arraycopy(buffer, packetLength, buffer, 0, bufferLen - packetLength);
                bufferLen -= packetLength;
                LogUtils.i("TAG05 while循环解包", "解包后缓冲有效数据len="
                        + bufferLen);

                // Dispatch happens after the buffer has already been shifted, so the frame is
                // consumed even if its JSON turns out to be unusable.
                dispatchJson(json);
            }
        } while (hasCompletePacket(bufferLen));
    }

    @Deprecated
    private boolean hasCompletePacket(int bufferLen) {
        // Parsing continues only while more than 10 bytes remain, the same threshold the framed
        // path uses.
        if (bufferLen <= 10) {
            LogUtils.i("TAG04 while循环判断数据包长度", "不足一个包头，返回，继续接收，缓冲有效数据len="
                    + bufferLen);
            return false;
        }
        LogUtils.i("TAG04 while循环判断数据包长度", "多余一个包头，继续解析");
        return true;
    }


    @Deprecated
    private int readPacketLength(byte[] buffer) {

        // Only the header at index 0 is read, so callers must already have shifted the candidate
        // frame to the front.
        byte[] byteHead = new byte[]{buffer[0], buffer[1], buffer[2], buffer[3]};
        String headStr = new String(byteHead).trim();

        if (header.equals(headStr)) {
            byte[] byteData = new byte[]{buffer[6], buffer[7], buffer[8], buffer[9]};
            int packetLen = ByteUtils.byte2Int(byteData);
            return packetLen;
        } else {
            LogUtils.i("TAG04 数据头有误", "解出数据头为：" + new String(byteHead));
            // 0 signals a bad tag, and the caller treats it like any length below 10.
            return 0;
        }
    }

    @Deprecated
    private String decodePacket(byte[] data) {

        // The tag and length are checked again here, apart from readPacketLength. In
        // parseLegacyBuffer this runs only after that check has passed, so the else branch is not
        // reached from there.
        byte[] byteHead = new byte[]{data[0], data[1], data[2], data[3]};
        String head = new String(byteHead).trim();//去除数据头的空格
        if (header.equals(head)) {
            byte[] byteData = new byte[]{data[6], data[7], data[8], data[9]};
            int jsonDataLen = ByteUtils.byte2Int(byteData);

            //buffer中截取到对应的json数据,内容分别是从byte[]从10开始到jsonDataLen的数据. 这个数据的索引就是从10开始，10-（jsonDataLen-1）
            LogUtils.i("TAG05 while循环解包", "使用数据长度：" + jsonDataLen);
            // jsonDataLen comes from bytes 6 to 9 and includes the 10 header bytes, so a value of
            // 10 gives an empty payload.
            byte[] jsonDataByte = new byte[jsonDataLen - 10];
            System.arraycopy(data, 10, jsonDataByte, 0, jsonDataLen - 10);
            byte[] data1 = DeflateUtil.inflate(jsonDataByte);
            return new String(data1);

        } else {
            LogUtils.i("TAG 数据头有误", "得到数据头为：" + new String(byteHead));
            // An empty result is logged by dispatchJson as empty JSON instead of being parsed.
            return "";
        }
    }

}
