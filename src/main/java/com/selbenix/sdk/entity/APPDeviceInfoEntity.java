/*
 * Holds one device entry from a gateway's device list. It adds per-model settings to KRDevice and
 * carries them across Android IPC through Parcelable. Arm state lives in two linked fields: a word
 * in ustate and a code in armDisarmState. setArmDisarmState keeps them in step, and
 * getArmDisarmState picks one by ctype. WD3 flags sit at character positions of wd3_state's binary
 * digit string, and model strings in deviceType drive the type code, the monitor checks and the
 * display group. The parcel constructor, readFromParcel and writeToParcel must all keep one field
 * order.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbenix.sdk.util.io.ByteUtils;
import com.selbenix.sdk.util.io.StringUtils;

import java.util.ArrayList;

/**
 * 对应网关设备列表的中的 设备信息
 */
public class APPDeviceInfoEntity extends KRDevice implements Parcelable, Cloneable {
    /**
     * getArmDisarmState reads this for every ctype other than "imei", so it must be non-null
     * there. setWD3BCFState and setArmDisarmState both write it.
     */
    private String ustate;//设备布防状态：“alarming”，设备报警（但未处理);“disalarming”,设备撤防；"remainalarming"，未处理的报警
    /**
     * Returned as is only when ctype is "imei". Otherwise getArmDisarmState derives the code from
     * ustate and ignores this field.
     */
    private String armDisarmState;// ctype为“imei”：[0需要撤防 1不用撤防 2已撤防]
    /**
     * Starts as an empty string rather than null, so isOnline and getDeviceGroup can call equals
     * on a freshly built instance.
     */
    private String mstate = "";  //设备在线状态：“online”，设备在线;"offline",设备离线
    private String name;         //设备名称
    private String address;      //顾客地址
    /**
     * Only the value "imei" is tested. It switches both the unique id and the source of the
     * arm-state code.
     */
    private String ctype;        //设备识别码类型
    /**
     * getImeaOrMac and getUniqueDeviceId upper-case this on read, so callers see upper case
     * whatever was stored.
     */
    private String imeiOrMac;     //设备IMEI号或MAC
    private String account;      //账户名
    /**
     * Starts empty so the switches on getDeviceType do not hit a null. An empty or unknown model
     * falls to the default branches.
     */
    private String deviceType = "";// 设备类型
    private String datebaseId;//数据库ID
    private String useType;//设备使用类型
    private String owner;//设备用户
    private String director;      //设备负责人
    private String phone;
    private String lat;
    private String lng;
    private String calvizaOwner;
    /**
     * Alone this does not make isLan true; lanIP must also be non-empty.
     */
    private boolean isLan;
    private String lanIP;
    private boolean isBind;
    private boolean isConnectCloud;

    /**
     * Packed flags, read and written by character position in its binary digit string: index 4
     * door, 5 scene, 6 tone and 7 the inverted BCF flag.
     */
    private int wd3_state;
    private String wd3_pwd;
    private int wd3_delayArmTime;
    private int wd3_delayAlarmTime;
    private int wd3_alarmTime;
    private int wd3_volume;
    /**
     * All four auto-arm slots share this default until set or read from a parcel.
     */
    private String wd3_autoArm1 = "000000FF";
    private String wd3_autoArm2 = "000000FF";
    private String wd3_autoArm3 = "000000FF";
    private String wd3_autoArm4 = "000000FF";
    private int wd3_ver;
    private int wd3_battery;
    private String wd3_addr;
    private int wd3_pushstat;
    private int wd3_smsTimes;
    private int wd3_freeSmsTimes;
    private int wd3_callTimes;
    private int wd3_freeCallTimes;
    private double wd3_balance;
    private double wd3_timezone;
    private int wd3_heartBeatTime;

    /**
     * Starts as an empty list. The parcel constructor and readFromParcel replace it with a list
     * built from the stream.
     */
    private ArrayList<WD3CallPhone> wd3_phoneList = new ArrayList<>();

    /**
     * Plain stored string; nothing in this class interprets it.
     */
    private String wsd05_armstate;

    private int wsd05_armsound;
    private int ngd33_levels;

    /**
     * Leaves every field at its declared default, including the empty mstate and deviceType.
     */
    public APPDeviceInfoEntity() {
        super(-2);
    }

    /**
     * Copies each argument into its field. wd3_addr, wd3_pushstat, wd3_heartBeatTime,
     * wd3_phoneList and ngd33_levels are not parameters and keep their defaults.
     */
    public APPDeviceInfoEntity(String ustate, String armDisarmState, String mstate, String name, String address, String ctype, String imeiOrMac,
                               String account, String deviceType, String datebaseId, String useType, String owner, String director,
                               String phone, String lat, String lng, String calvizaOwner, boolean isLan, String lanIP, boolean isBind,
                               boolean isConnectCloud, int wd3_state, String wd3_pwd, int wd3_delayArmTime, int wd3_delayAlarmTime,
                               int wd3_alarmTime, int wd3_volume, String wd3_autoArm1, String wd3_autoArm2, String wd3_autoArm3,
                               String wd3_autoArm4, int wd3_ver, int wd3_battery, int wd3_smsTimes, int wd3_freeSmsTimes,
                               int wd3_callTimes, int wd3_freeCallTimes, double wd3_balance, double wd3_timezone, String wsd05_armstate, int wsd05_armsound) {
        super(-2);
        this.ustate = ustate;
        this.armDisarmState = armDisarmState;
        this.mstate = mstate;
        this.name = name;
        this.address = address;
        this.ctype = ctype;
        this.imeiOrMac = imeiOrMac;
        this.account = account;
        this.deviceType = deviceType;
        this.datebaseId = datebaseId;
        this.useType = useType;
        this.owner = owner;
        this.director = director;
        this.phone = phone;
        this.lat = lat;
        this.lng = lng;
        this.calvizaOwner = calvizaOwner;
        this.isLan = isLan;
        this.lanIP = lanIP;
        this.isBind = isBind;
        this.isConnectCloud = isConnectCloud;
        this.wd3_state = wd3_state;
        this.wd3_pwd = wd3_pwd;
        this.wd3_delayArmTime = wd3_delayArmTime;
        this.wd3_delayAlarmTime = wd3_delayAlarmTime;
        this.wd3_alarmTime = wd3_alarmTime;
        this.wd3_volume = wd3_volume;
        this.wd3_autoArm1 = wd3_autoArm1;
        this.wd3_autoArm2 = wd3_autoArm2;
        this.wd3_autoArm3 = wd3_autoArm3;
        this.wd3_autoArm4 = wd3_autoArm4;
        this.wd3_ver = wd3_ver;
        this.wd3_battery = wd3_battery;
        this.wd3_smsTimes = wd3_smsTimes;
        this.wd3_freeSmsTimes = wd3_freeSmsTimes;
        this.wd3_callTimes = wd3_callTimes;
        this.wd3_freeCallTimes = wd3_freeCallTimes;
        this.wd3_balance = wd3_balance;
        this.wd3_timezone = wd3_timezone;
        this.wsd05_armstate = wsd05_armstate;
        this.wsd05_armsound = wsd05_armsound;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with lng before lat. A change
     * on either side must be mirrored here and in readFromParcel, or every later field is misread.
     */
    protected APPDeviceInfoEntity(Parcel in) {
        ustate = in.readString();
        armDisarmState = in.readString();
        mstate = in.readString();
        name = in.readString();
        address = in.readString();
        ctype = in.readString();
        imeiOrMac = in.readString();
        account = in.readString();
        deviceType = in.readString();
        datebaseId = in.readString();
        useType = in.readString();
        owner = in.readString();
        director = in.readString();
        phone = in.readString();
        lng = in.readString();
        lat = in.readString();
        calvizaOwner = in.readString();
        // Each boolean travels as one byte, and any non-zero value reads as true.
        isLan = in.readByte() != 0;
        lanIP = in.readString();
        isBind = in.readByte() != 0;
        isConnectCloud = in.readByte() != 0;
        wd3_state = in.readInt();
        wd3_pwd = in.readString();
        wd3_delayArmTime = in.readInt();
        wd3_delayAlarmTime = in.readInt();
        wd3_alarmTime = in.readInt();
        wd3_volume = in.readInt();
        wd3_autoArm1 = in.readString();
        wd3_autoArm2 = in.readString();
        wd3_autoArm3 = in.readString();
        wd3_autoArm4 = in.readString();
        wd3_ver = in.readInt();
        wd3_battery = in.readInt();
        wd3_addr = in.readString();
        wd3_pushstat = in.readInt();
        wd3_smsTimes = in.readInt();
        wd3_freeSmsTimes = in.readInt();
        wd3_callTimes = in.readInt();
        wd3_freeCallTimes = in.readInt();
        wd3_balance = in.readDouble();
        wd3_timezone = in.readDouble();
        wd3_heartBeatTime = in.readInt();
        // Rebuilds the phone list from the typed entries writeTypedList wrote, using
        // WD3CallPhone's creator.
        wd3_phoneList = in.createTypedArrayList(WD3CallPhone.CREATOR);
        wsd05_armstate = in.readString();
        wsd05_armsound = in.readInt();
    }

    /**
     * Android's Parcelable contract needs this static creator to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Creator<APPDeviceInfoEntity> CREATOR = new Creator<APPDeviceInfoEntity>() {
        @Override
        public APPDeviceInfoEntity createFromParcel(Parcel in) {
            // Delegates to the protected parcel constructor, which does the field-by-field read.
            return new APPDeviceInfoEntity(in);
        }

        @Override
        public APPDeviceInfoEntity[] newArray(int size) {
            return new APPDeviceInfoEntity[size];
        }
    };

    public int getWd3_heartBeatTime() {
        return wd3_heartBeatTime;
    }

    public void setWd3_heartBeatTime(int wd3_heartBeatTime) {
        this.wd3_heartBeatTime = wd3_heartBeatTime;
    }

    public double getWd3_timezone() {
        return wd3_timezone;
    }

    public void setWd3_timezone(double wd3_timezone) {
        this.wd3_timezone = wd3_timezone;
    }

    public int getWd3_smsTimes() {
        return wd3_smsTimes;
    }

    public void setWd3_smsTimes(int wd3_smsTimes) {
        this.wd3_smsTimes = wd3_smsTimes;
    }

    public int getWd3_freeSmsTimes() {
        return wd3_freeSmsTimes;
    }

    public void setWd3_freeSmsTimes(int wd3_freeSmsTimes) {
        this.wd3_freeSmsTimes = wd3_freeSmsTimes;
    }

    public int getWd3_callTimes() {
        return wd3_callTimes;
    }

    public void setWd3_callTimes(int wd3_callTimes) {
        this.wd3_callTimes = wd3_callTimes;
    }

    public int getWd3_freeCallTimes() {
        return wd3_freeCallTimes;
    }

    public void setWd3_freeCallTimes(int wd3_freeCallTimes) {
        this.wd3_freeCallTimes = wd3_freeCallTimes;
    }

    public double getWd3_balance() {
        return wd3_balance;
    }

    public void setWd3_balance(double wd3_balance) {
        this.wd3_balance = wd3_balance;
    }

    public String getWd3_addr() {
        return wd3_addr;
    }

    public void setWd3_addr(String wd3_addr) {
        this.wd3_addr = wd3_addr;
    }

    /**
     * Returns the live list itself, so changes made through it change this entity.
     * setWd3_phoneList swaps the reference.
     */
    public ArrayList<WD3CallPhone> getWd3_phoneList() {
        return wd3_phoneList;
    }

    public void setWd3_phoneList(ArrayList<WD3CallPhone> wd3_phoneList) {
        this.wd3_phoneList = wd3_phoneList;
    }

    public int getWd3_pushstat() {
        return wd3_pushstat;
    }

    public void setWd3_pushstat(int wd3_pushstat) {
        this.wd3_pushstat = wd3_pushstat;
    }

    public void setWD3DoorState(boolean door_state) {
        // Turns wd3_state into a digit string with ByteUtils.int2Erjinzhi, rewrites only index 4,
        // and parses the result back as base 2. If the helper gives "00000000", door true yields
        // "00001000", which parses to 8. The index counts from the left, so the bit it hits
        // depends on the string's length.
        StringBuilder s = new StringBuilder(ByteUtils.int2Erjinzhi(wd3_state));
        s.replace(4, 5, door_state ? "1" : "0");
        wd3_state = Integer.parseInt(s.toString(), 2);
    }

    public void setWD3SceneState(boolean scene_state) {
        // Same rewrite as the door flag but at index 5. From "00000000", true gives "00000100",
        // which is 4.
        StringBuilder s = new StringBuilder(ByteUtils.int2Erjinzhi(wd3_state));
        s.replace(5, 6, scene_state ? "1" : "0");
        wd3_state = Integer.parseInt(s.toString(), 2);
    }

    public void setWD3ToneState(boolean tone_state) {
        // Same rewrite at index 6. From "00000000", true gives "00000010", which is 2.
        StringBuilder s = new StringBuilder(ByteUtils.int2Erjinzhi(wd3_state));
        s.replace(6, 7, tone_state ? "1" : "0");
        wd3_state = Integer.parseInt(s.toString(), 2);
    }

    public void setWD3BCFState(boolean b) {
        // Writes the inverse of b at index 7, so true clears that digit and false sets it. From
        // "00000001" (1), true gives "00000000" (0).
        StringBuilder s = new StringBuilder(ByteUtils.int2Erjinzhi(wd3_state));
        s.replace(7, 8, b ? "0" : "1");
        wd3_state = Integer.parseInt(s.toString(), 2);

        // Keeps the word state in step with the flag. Non-imei callers of getArmDisarmState then
        // see "0" after true and "1" after false.
        this.ustate = b ? "alarming" : "disalarming";
    }

    public boolean getWd3DoorOpenState() {
        // Reads index 4, the same position setWD3DoorState writes; true means that digit is '1'.
        StringBuilder s = new StringBuilder(ByteUtils.int2Erjinzhi(wd3_state));
        if (s.charAt(4) == '1') {
            return true;
        } else {
            return false;
        }
    }

    public int getWd3_ver() {
        return wd3_ver;
    }

    public void setWd3_ver(int wd3_ver) {
        this.wd3_ver = wd3_ver;
    }

    public int getWd3_battery() {
        return wd3_battery;
    }

    public void setWd3_battery(int wd3_battery) {
        this.wd3_battery = wd3_battery;
    }

    public int getWd3_state() {
        return wd3_state;
    }

    public void setWd3_state(int wd3_state) {
        this.wd3_state = wd3_state;
    }

    public String getWd3_pwd() {
        return wd3_pwd;
    }

    public void setWd3_pwd(String wd3_pwd) {
        this.wd3_pwd = wd3_pwd;
    }

    public int getWd3_delayArmTime() {
        return wd3_delayArmTime;
    }

    public void setWd3_delayArmTime(int wd3_delayArmTime) {
        this.wd3_delayArmTime = wd3_delayArmTime;
    }

    public int getWd3_delayAlarmTime() {
        return wd3_delayAlarmTime;
    }

    public void setWd3_delayAlarmTime(int wd3_delayAlarmTime) {
        this.wd3_delayAlarmTime = wd3_delayAlarmTime;
    }

    public int getWd3_alarmTime() {
        return wd3_alarmTime;
    }

    public void setWd3_alarmTime(int wd3_alarmTime) {
        this.wd3_alarmTime = wd3_alarmTime;
    }

    public int getWd3_volume() {
        return wd3_volume;
    }

    public void setWd3_volume(int wd3_volume) {
        this.wd3_volume = wd3_volume;
    }

    public String getWd3_autoArm1() {
        return wd3_autoArm1;
    }

    public void setWd3_autoArm1(String wd3_autoArm1) {
        this.wd3_autoArm1 = wd3_autoArm1;
    }

    public String getWd3_autoArm2() {
        return wd3_autoArm2;
    }

    public void setWd3_autoArm2(String wd3_autoArm2) {
        this.wd3_autoArm2 = wd3_autoArm2;
    }

    public String getWd3_autoArm3() {
        return wd3_autoArm3;
    }

    public void setWd3_autoArm3(String wd3_autoArm3) {
        this.wd3_autoArm3 = wd3_autoArm3;
    }

    public String getWd3_autoArm4() {
        return wd3_autoArm4;
    }

    public void setWd3_autoArm4(String wd3_autoArm4) {
        this.wd3_autoArm4 = wd3_autoArm4;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public boolean isConnectCloud() {
        return isConnectCloud;
    }

    public void setConnectCloud(boolean connectCloud) {
        isConnectCloud = connectCloud;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public boolean isLan() {
        // Needs both the flag and a lanIP that StringUtils.isEmpty accepts as non-empty, so a set
        // flag with no address reads as false. getDeviceGroup relies on this combined check.
        return isLan && !StringUtils.isEmpty(lanIP);
    }

    public void setLan(boolean lan) {
        isLan = lan;
    }

    public String getDatebaseId() {
        return datebaseId;
    }

    public void setDatebaseId(String datebaseId) {
        this.datebaseId = datebaseId;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getCalvizaOwner() {
        return calvizaOwner;
    }

    public void setCalvizaOwner(String calvizaOwner) {
        this.calvizaOwner = calvizaOwner;
    }

    /**
     * @return "0"需要撤防 "1"不用撤防 "2"已撤防（不需要撤防）
     */
    public String getArmDisarmState() {
        // For "imei" devices the stored code comes back unchanged, which is null if it was never
        // set.
        if (ctype != null && ctype.equals("imei")) {
            return armDisarmState;
        } else {
            // Other types derive the code from ustate, and a null ustate makes this switch throw
            // NullPointerException. Any word but the two listed, such as "remainalarming", maps to
            // "2".
            switch (ustate) {
                case "alarming":
                    return "0";
                case "disalarming":
                    return "1";
                default:
                    return "2";
            }
        }
    }

    /**
     * @param armDisarmState 0需要撤防 1 不用撤防
     */
    public void setArmDisarmState(String armDisarmState) {
        // Accepts either a word state or a numeric code. contains matches "alarming",
        // "disalarming" and "remainalarming" alike, and a null argument throws
        // NullPointerException.
        if (armDisarmState.contains("alarming")) {
            // For a word, the input is stored as ustate and translated to a code. For example,
            // "remainalarming" falls to the default and sets "2".
            this.ustate = armDisarmState;
            switch (armDisarmState) {
                case "alarming":
                    this.armDisarmState = "0";
                    break;
                case "disalarming":
                    this.armDisarmState = "1";
                    break;
                default:
                    this.armDisarmState = "2";
                    break;
            }
        } else {
            // For a code, the value is stored as given and translated back to a word. "0" gives
            // "alarming", "1" gives "disalarming", and anything else, "2" included, gives
            // "remainalarming".
            this.armDisarmState = armDisarmState;
            switch (armDisarmState) {
                case "0":
                    this.ustate = "alarming";
                    break;
                case "1":
                    this.ustate = "disalarming";
                    break;
                default:
                    this.ustate = "remainalarming";
                    break;
            }
        }
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getImeaOrMac() {
        // Upper-cases on every read; a null imeiOrMac throws NullPointerException here.
        return imeiOrMac.toUpperCase();
    }

    public void setImeaOrMac(String imeiOrMac) {
        this.imeiOrMac = imeiOrMac;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUstate() {
        return ustate;
    }

    public void setUstate(String ustate) {
        this.ustate = ustate;
    }

    public String getMstate() {
        return mstate;
    }

    public void setMstate(String mstate) {
        this.mstate = mstate;
    }

    /**
     * Overrides KRDevice's name with this entry's own name field.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isOnline() {
        // Exact, case-sensitive match on "online", so mstate must be non-null here.
        return mstate.equals("online");
    }

    public void setOnlineState(boolean isOnline) {
        // Writes one of the two words that isOnline and getDeviceGroup test for.
        this.mstate = isOnline ? "online" : "offline";
    }

    public String getWsd05_armstate() {
        return wsd05_armstate;
    }

    public void setWsd05_armstate(String wsd05_armstate) {
        this.wsd05_armstate = wsd05_armstate;
    }

    @Override
    public String getUniqueDeviceId() {
        // For "imei" devices the id is the upper-cased IMEI or MAC. Otherwise it is the account,
        // which may be null.
        String identification;
        if (ctype != null && ctype.equals("imei"))
            identification = imeiOrMac.toUpperCase();
        else
            identification = account;
        return identification;
    }

    @Override
    public int getDeviceGroup() {
        // Monitors are checked first and get group 9 whatever their online state.
        if (isMonitor()) {
            return 9;
        } else {
            // An empty or null mstate defers to KRDevice's grouping.
            if (TextUtils.isEmpty(mstate)) return super.getDeviceGroup();
            // Online and bound gives 3 on LAN or 2 otherwise, and online but unbound gives 5. Any
            // other non-empty state gives 7. For example, "online", bound, with isLan and lanIP
            // set, returns 3, while "offline" returns 7.
            if (mstate.equals("online")) {
                if (isBind()) {
                    if (isLan()) {
                        return 3;
                    } else {
                        return 2;
                    }
                } else return 5;
            } else return 7;
        }
    }

    @Override
    public int getKRDeviceType() {
        int mDeviceType;
        // Maps each model string to a type code by exact, case-sensitive match, and the KR-N
        // models get negative codes. Unknown and empty strings take KRDevice's value, and a null
        // deviceType throws.
        switch (getDeviceType()) {
            case "KR-W11":
                mDeviceType = 100;
                break;
            case "KR-WD3":
                mDeviceType = 200;
                break;
            case "KR-WP8":
                mDeviceType = 500;
                break;
            case "KR-WSD05":
                mDeviceType = 300;
                break;
            case "KR-WGD16":
                mDeviceType = 400;
                break;
            case "KR-NSD05":
                mDeviceType = 600;
                break;
            case "KR-NGD33":
                mDeviceType = 700;
                break;
            case "KR-N1":
                mDeviceType = -100;
                break;
            case "KR-N65":
                mDeviceType = -200;
                break;
            case "KR-N66":
                mDeviceType = -300;
                break;
            case "KR-N662":
                mDeviceType = -400;
                break;
            case "KR-N663":
                mDeviceType = -500;
                break;
            case "KR-N68":
                mDeviceType = -600;
                break;
            case "KR-N692":
                mDeviceType = -700;
                break;
            default:
                mDeviceType = super.getKRDeviceType();
                break;
        }
        return mDeviceType;
    }

    public boolean isMonitor() {
        // True for every model with a negative type code except KR-N1.
        switch (getDeviceType()) {
            case "KR-N65":
            case "KR-N66":
            case "KR-N662":
            case "KR-N663":
            case "KR-N68":
            case "KR-N692":
                return true;
            default:
                return false;
        }
    }

    public boolean isN68Solution() {
        // The same set as isMonitor minus KR-N66.
        switch (getDeviceType()) {
            case "KR-N65":
            case "KR-N662":
            case "KR-N663":
            case "KR-N68":
            case "KR-N692":
                return true;
            default:
                return false;
        }
    }

    public boolean isSelbenixSolution() {
        // Only KR-N1 matches. It has a negative type code but is not a monitor, so getDeviceGroup
        // groups it by online state.
        switch (getDeviceType()) {
            case "KR-N1":
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object clone() {
        // Delegates to super.clone. If CloneNotSupportedException is thrown, the trace is printed
        // and null is returned, so callers must handle null.
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Refills an existing instance in the same order as the parcel constructor. Both must change
     * together with writeToParcel.
     */
    protected void readFromParcel(Parcel in) {
        ustate = in.readString();
        armDisarmState = in.readString();
        mstate = in.readString();
        name = in.readString();
        address = in.readString();
        ctype = in.readString();
        imeiOrMac = in.readString();
        account = in.readString();
        deviceType = in.readString();
        datebaseId = in.readString();
        useType = in.readString();
        owner = in.readString();
        director = in.readString();
        phone = in.readString();
        lng = in.readString();
        lat = in.readString();
        calvizaOwner = in.readString();
        isLan = in.readByte() != 0;
        lanIP = in.readString();
        isBind = in.readByte() != 0;
        isConnectCloud = in.readByte() != 0;
        wd3_state = in.readInt();
        wd3_pwd = in.readString();
        wd3_delayArmTime = in.readInt();
        wd3_delayAlarmTime = in.readInt();
        wd3_alarmTime = in.readInt();
        wd3_volume = in.readInt();
        wd3_autoArm1 = in.readString();
        wd3_autoArm2 = in.readString();
        wd3_autoArm3 = in.readString();
        wd3_autoArm4 = in.readString();
        wd3_ver = in.readInt();
        wd3_battery = in.readInt();
        wd3_addr = in.readString();
        wd3_pushstat = in.readInt();
        wd3_smsTimes = in.readInt();
        wd3_freeSmsTimes = in.readInt();
        wd3_callTimes = in.readInt();
        wd3_freeCallTimes = in.readInt();
        wd3_balance = in.readDouble();
        wd3_timezone = in.readDouble();
        wd3_heartBeatTime = in.readInt();
        wd3_phoneList = in.createTypedArrayList(WD3CallPhone.CREATOR);
        wsd05_armstate = in.readString();
        wsd05_armsound = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the stream format, and the parcel constructor and readFromParcel
        // read fields back by position alone.
        dest.writeString(ustate);
        dest.writeString(armDisarmState);
        dest.writeString(mstate);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(ctype);
        dest.writeString(imeiOrMac);
        dest.writeString(account);
        dest.writeString(deviceType);
        dest.writeString(datebaseId);
        dest.writeString(useType);
        dest.writeString(owner);
        dest.writeString(director);
        dest.writeString(phone);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeString(calvizaOwner);
        // Booleans are written as a single byte of 1 or 0, matching the readers' non-zero test.
        dest.writeByte((byte) (isLan ? 1 : 0));
        dest.writeString(lanIP);
        dest.writeByte((byte) (isBind ? 1 : 0));
        dest.writeByte((byte) (isConnectCloud ? 1 : 0));
        dest.writeInt(wd3_state);
        dest.writeString(wd3_pwd);
        dest.writeInt(wd3_delayArmTime);
        dest.writeInt(wd3_delayAlarmTime);
        dest.writeInt(wd3_alarmTime);
        dest.writeInt(wd3_volume);
        dest.writeString(wd3_autoArm1);
        dest.writeString(wd3_autoArm2);
        dest.writeString(wd3_autoArm3);
        dest.writeString(wd3_autoArm4);
        dest.writeInt(wd3_ver);
        dest.writeInt(wd3_battery);
        dest.writeString(wd3_addr);
        dest.writeInt(wd3_pushstat);
        dest.writeInt(wd3_smsTimes);
        dest.writeInt(wd3_freeSmsTimes);
        dest.writeInt(wd3_callTimes);
        dest.writeInt(wd3_freeCallTimes);
        dest.writeDouble(wd3_balance);
        dest.writeDouble(wd3_timezone);
        dest.writeInt(wd3_heartBeatTime);
        // Written as a typed list so the readers can rebuild it with WD3CallPhone.CREATOR.
        dest.writeTypedList(wd3_phoneList);
        dest.writeString(wsd05_armstate);
        dest.writeInt(wsd05_armsound);
    }

    @Override
    public int describeContents() {
        // Zero declares no special objects, such as file descriptors, in the parcel.
        return 0;
    }

    public int getWsd05_armsound() {
        return wsd05_armsound;
    }

    public void setWsd05_armsound(int wsd05_armsound) {
        this.wsd05_armsound = wsd05_armsound;
    }

    public int getNgd33_levels() {
        return ngd33_levels;
    }

    public void setNgd33_levels(int ngd33_levels) {
        this.ngd33_levels = ngd33_levels;
    }
}
