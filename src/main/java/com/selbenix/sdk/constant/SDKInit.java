/*
 * Holds the SDK's fixed settings: device and discovery ports, regional server domains with their
 * backup numeric addresses, HTTP URL templates whose %s slots are filled in order by
 * String.format, model and push-service names, and the SDK version. A few host and port fields are
 * read from system properties when the class loads and stay writable, so startup code or tests can
 * redirect them before anything uses them. translateDomain2IP is the one piece of logic: it turns
 * a known server domain into its stored address.
 */
package com.selbenix.sdk.constant;

/**
 * sdk默认的内置变量
 */

public class SDKInit {


    /**
     * 设备的端口号
     */
    public static final int DEVICE_PORT1 = 6501;
    /**
     * 设备的端口号
     */
    public static final int DEVICE_PORT2 = 6503;

    /**
     * 发现设备的端口号
     */
    public static final int DEFAULT__UDP_PORT = 48899;


    /**
     * 服务器地址
     */
    public static final String SERVER_ADDR_CN = "cn.server.example";
    /**
     * These domains must stay compile-time constants because translateDomain2IP uses them as
     * switch case labels. The CN domain is not a case label, so it is resolved in the default
     * branch.
     */
    public static final String SERVER_ADDR_US = "us.server.example";
    public static final String SERVER_ADDR_EU = "eu.server.example";


    //服务器对应域名解析后的IP 做备份用
    private static final String SERVER_ADDR_NUM_CN = "203.0.113.10";
    /**
     * The backup addresses are private, so translateDomain2IP is the only way to read them.
     */
    private static final String SERVER_ADDR_NUM_US = "203.0.113.20";
    private static final String SERVER_ADDR_NUM_EU = "203.0.113.30";
    /**
     * 服务器连接ip对应的port
     */
    public static final int SERVER_PORT = 2017;

    /**
     * Addresses the SDK reaches at run time. The defaults are the devices' own; the start and
     * the tests point them at 127.0.0.1 (system properties or these fields, set before use).
     */
    public static String AP_HOST = System.getProperty("selbenix.ap.host", "192.168.4.1");
    /**
     * Integer.getInteger returns the default when the property is missing or is not a valid
     * integer. The values are read once, at class initialization, so a property set later has no
     * effect; assign the field instead.
     */
    public static int AP_PORT = Integer.getInteger("selbenix.ap.port", 8899);
    public static String BROADCAST_HOST = System.getProperty("selbenix.broadcast.host", "255.255.255.255");
    /**
     * This host is kept separate from BROADCAST_HOST so the two can be redirected independently.
     */
    public static String ESPTOUCH_HOST = System.getProperty("selbenix.esptouch.host", "255.255.255.255");
    public static int ESPTOUCH_PORT = Integer.getInteger("selbenix.esptouch.port", 7001);
    public static int ESPTOUCH_LISTEN_PORT = Integer.getInteger("selbenix.esptouch.listen", 18266);

    /**
     * 默认页码
     */
    public static final int DEFAULT_PAGE_INDEX = 1;
    /**
     * 默认每页数量
     */
    public static final int DEFAULT_PAGE_SIZE = 50;
    /**
     * 注册 接口
     */
    public static final String URL_PHONE_REGIST = "http://%s/ChargeSys/registerserv?func=phone_reg&phone=%s&pwd=%s&verify=%s&language=%s&usertype=%s&ostype=android";
    /**
     * 注册验证码 接口
     */
    public static final String URL_PHONE_REGIST_VERIFY = "http://%s/ChargeSys/registerserv?func=phone_verify&phone=%s&usertype=%s&ostype=android";
    /**
     * 注册邮箱 接口
     */
    public static final String URL_EMAIL_REGIST = "http://%s/ChargeSys/registerserv?func=email_verify&mail=%s&pwd=%s&language=%s&usertype=%s&ostype=android";
    /**
     * 重置密码 接口
     */
    public static final String URL_PHONE_RESET = "http://%s/ChargeSys/resetpwd?func=phone_reset&phone=%s&pwd=%s&verify=%s&language=%s&usertype=%s&ostype=android";
    /**
     * 重置验证码 接口
     */
    public static final String URL_PHONE_RESET_VERIFY = "http://%s/ChargeSys/resetpwd?func=phone_verify&phone=%s&usertype=%s&ostype=android";
    /**
     * 重置邮箱 接口
     */
    public static final String URL_EMAIL_RESET = "http://%s/ChargeSys/resetpwd?func=email_verify&mail=%s&pwd=%s&language=%s&usertype=%s&ostype=android";


    /**
     * 获取域名与ip地址对应关系的映射
     */
    public static String translateDomain2IP(String domain) {
        // A switch on a String throws NullPointerException for a null domain, so callers must pass
        // a non-null value.
        switch (domain) {
            case SERVER_ADDR_US:
                return SERVER_ADDR_NUM_US;
            case SERVER_ADDR_EU:
                return SERVER_ADDR_NUM_EU;
            default:
                //现在用中国的服务; an address typed as digits is already one
                return domain.matches("[0-9.]+") ? domain : SERVER_ADDR_NUM_CN;
        }
    }


    /**
     * sdk当前版本
     */
    private static final String SDK_VERSION = "V2.20.181005";

    /**
     * 获取sdk的版本号
     */
    public static String getSdkVersion() {
        // Returns the fixed version string; it cannot be changed at run time.
        return SDK_VERSION;
    }


    //----------------------------------------------------
    //------------------可区分的类型------------------------
    //----------------------------------------------------

    /**
     * 平台账号类型
     */

    //表示云平台账号
    public static final String ACCOUNT_TYPE_KRCLOUD = "";
    //表示QQ账号
    public static final String ACCOUNT_TYPE_QQ = "qq";
    //表示微信
    public static final String ACCOUNT_TYPE_WECHAT = "wx";


    /**
     * 设备类型
     */
    public static final String TYPE_IOT = "KR-IOT";
    /**
     * These are plain model-name strings sharing one prefix; nothing in this class reads them.
     */
    public static final String TYPE_W11 = "KR-W11";
    public static final String TYPE_NSD05 = "KR-NSD05";
    public static final String TYPE_WSD05 = "KR-WSD05";
    public static final String TYPE_N65 = "KR-N65";
    public static final String TYPE_WGD16 = "KR-WGD16";
    public static final String TYPE_NGD33 = "KR-NGD33";
    public static final String TYPE_N66 = "KR-N66";
    public static final String TYPE_N662 = "KR-N662";
    public static final String TYPE_N663 = "KR-N663";
    public static final String TYPE_N68 = "KR-N68";
    public static final String TYPE_N692 = "KR-N692";
    public static final String TYPE_N1 = "KR-N1";
    public static final String TYPE_WP8 = "KR-WP8";
    public static final String TYPE_T2 = "KR-T2";

    /**
     * TYPE_WD3 is declared like the others, only set apart by a blank line.
     */
    public static final String TYPE_WD3 = "KR-WD3";


    /**
     * 推送SDK服务器类型
     */

    //表示阿里云
    public static final String PUSH_CLOUD_ALIYUN = "aliyun";
    //表示百度
    public static final String PUSH_CLOUD_BAIDU = "baidu";
    //表示信鸽
    public static final String PUSH_CLOUD_XINGE = "xinge";
    //表示极光
    public static final String PUSH_CLOUD_JIGUANG = "jpush";

    /**
     * 板子类型
     */
    public enum SkrAgentType {
        /**
         * Enum constant order sets ordinal(), so adding a constant before these shifts their
         * ordinal values.
         */
        SkrAgent_REALTEK,//realtek板子
        SkrAgent_ESP8266 //8266
    }


}
