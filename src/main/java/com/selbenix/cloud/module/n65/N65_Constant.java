/*
 * Holds the string keys, command names and JSON field names shared by the n65 screens. Many
 * command names come in pairs that end in _request and _response. A request is sent under its
 * request name with a map keyed by these field names. Its reply is matched by comparing its func
 * value to the response name, as N65_PhoneActivity does for the call-number pair. Constants
 * without the public modifier are visible only inside this package.
 */
package com.selbenix.cloud.module.n65;

public class N65_Constant {
    static final String STYPE = "stype";
    /**
     * Key of the integer result in the replies N65_PhoneActivity reads; any non-zero value is
     * treated as failure and the reply's msg is shown instead.
     */
    static final String CODE = "code";
    static final String USER_CODE = "usercode";
    /**
     * Key of the JSON array of entries in the call-number list reply; each element carries IDX,
     * IS_CALL and PHONE_NUMBER.
     */
    static final String DLIST = "dlist";
    static final String DEVICE_NAME = "name";
    static final String GROUP = "group";
    static final String EVENT_NO = "sno";
    static final String TRIGDT = "trigdt";
    /**
     * Same string as TIMEZONE below, so both name the same field; only TIMEZONE is public.
     */
    static final String TIME_ZONE = "timezone";
    /**
     * Same value as SENSOR_STATE, so both read or write the same key.
     */
    static final String SENSOR_NUM = "sensor";
    static final String SET_IP = "srvip";
    static final String WEEK = "week";
    static final String HOUR = "hour";

    static final String LOADING_ACTION="com.selbenix.n65.action.LOADING_ACTION";

    static final String SET_N65_TIME_ZONE_REQUEST = "setn65timezone_request";
    static final String ARMING_DELAY_TIME = "delayarm";
    static final String ALARM_DELAY_TIME = "delayarming";
    public static final String TIMEZONE = "timezone";

    static final String SET_N65_TIME_ZONE_RESPONSE = "setn65timezone_response";
    static final String SET_PUSH_REQUEST = "setdevicepush_request";
    static final String SET_PUSH_RESPONSE = "setdevicepush_response";
    static final String ATTR = "attr";

    static final String SET_N65_SENSOR_NAME_REQUEST = "appmodifysensorname_request";
    /**
     * Slot index of a phone entry, sent with set requests and read back from list and set replies;
     * new entries get slots 1 to 10.
     */
    static final String IDX = "idx";

    static final String MIN = "min";
    public static final String ACCOUNT = "account";
    public static final String PAGE = "page";
    /**
     * Paired with MANAGER_ID in requests; N65_PhoneActivity fills it with the device's database
     * id.
     */
    public static final String ID = "id";
    static final String SET_N65_AUTO_SOCKET_REQUEST = "setn65autoswitch_request";
    static final String SET_N65_AUTO_SOCKET_RESPONSE = "setn65autoswitch_response";
    static final String TRIGGT = "triggt";
    public static final String SENSOR = "sensorattr";
    static final String SET_N65_REMOTE_ATTR_REQUEST = "setn65remoteattr_request";
    static final String SET_N65_REMOTE_ATTR_RESPONSE = "setn65remoteattr_response";
    static final String SET_N65_SENSOR_ATTR_REQUEST = "setn65sensorattr_request";
    static final String SET_N65_SENSOR_ATTR_RESPONSE = "setn65sensorattr_response";
    static final String SET_N65_AUTO_ARM_REQUEST = "setn65autoarm_request";
    static final String SET_N65_AUTO_ARM_RESPONSE = "setn65autoarm_response";
    static final String SET_N65_SERVER_REQUEST = "setn65server_request";
    static final String SET_N65_SERVER_RESPONSE = "setn65server_response";
    /**
     * An empty value together with IS_CALL 0 is what N65_PhoneActivity sends to clear a slot.
     */
    static final String PHONE_NUMBER = "phonenumber";
    /**
     * Integer flag: 0 marks an empty slot, 2 is shown as SMS only, 1 as call only, and any other
     * non-zero value as both.
     */
    static final String IS_CALL = "iscall";
    public static final String GET_N65_PAGE_REQUEST = "getn65page_request";
    public static final String GET_N65_PAGE_RESPONSE = "getn65page_response";
    static final String GET_N65_SENSORS_RESPONSE = "getn65sensors_response";
    public static final String CTRL_TYPE = "ctrltype";

    /**
     * Sent with only MANAGER_ID and ID; the matching response carries DLIST.
     */
    static final String GET_N65_CALL_NUMBER_REQUEST = "getdevicecallnumber_request";
    static final String GET_N65_CALL_NUMBER_RESPONSE = "getdevicecallnumber_response";
    /**
     * Carries IDX, IS_CALL and PHONE_NUMBER; the response echoes those three fields for the
     * changed slot.
     */
    static final String SET_N65_CALL_NUMBER_REQUEST = "setdevicecallnumber_request";
    static final String SET_N65_CALL_NUMBER_RESPONSE = "setdevicecallnumber_response";

    static final String GET_N65_SENSOR_NAME_REQUEST = "appgetzoneinfo_request";

    public static final String GET_N65_PAGE1_RESPONSE = "getn65page1_response";
    public static final String SWITCH_STATUS = "switchstatus";
    public static final String ALARMING = "alarming";
    public static final String SENSOR_STATE = "sensor";
    public static final String TIMING_ARM = "armtiming";
    public static final String TIMING_SWITCH = "onofftiming";
    public static final String SIREN_ON_OFF = "sirenonoff";
    public static final String LINK_SWITCH_ON_OFF = "linkswitchonoff";
    public static final String MOVE_ON_OFF = "movestatus";
    public static final String REMOTE_NUM = "remote";
    public static final String TAMPER_ALARM = "tamperalarm";
    public static final String ILLEGAL_ARMING = "readytoarm";

    public static final String SET_N65_ALARMING_STATE_REQUEST = "setw10calarmingstate_request";

    public static final String PUSH = "pushstat";
    public static final String KEY_LOCK = "keylock";

    static final String SET_N65_SIREN_TIME_REQUEST = "setn65sirentime_request";
    static final String SET_N65_SIREN_TIME_RESPONSE = "setn65sirentime_response";

    public static final String RING_TIME = "ringtime";

    static final String SET_N65_SOCKET_NAME_REQUEST = "appsetw11switchname_request";

    public static final String VERSION = "version";

    public static final String SET_N65_MOVE_REQUEST = "setmovestatus_request";
    public static final String SET_N65_MOVE_RESPONSE = "setmovestatus_response";

    static final String SET_N65_SENSOR_QR_REQUEST = "setn65sensorforqr_request";
    static final String SET_N65_SENSOR_QR_RESPONSE = "setn65sensorforqr_response";
    public static final String SET_N65_TAMPER_REQUEST = "settamperalarm_request";
    public static final String SET_N65_TAMPER_RESPONSE = "settamperalarm_response";
    public static final String DEVICE_ID = "deviceid";
    /**
     * Filled from the setting manager's id in every request built by N65_PhoneActivity.
     */
    public static final String MANAGER_ID = "managerid";
    public static final String TIME = "time";
    public static final String KEY_SOUND = "keysound";
    public static final String PORT = "port";
    public static final String GET_IP = "ip";
}
