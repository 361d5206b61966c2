package com.selbenix.sdk.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selbenix.cloud.service.TCPClientService;
import com.selbenix.sdk.constant.SDKInit;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.AlarmEmailEntity;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.MonitorInfo;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.entity.TimingSwitchEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.entity.ZoneAttrEntity;
import com.selbenix.sdk.listener.AccountListener;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.ui.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 * SDK的入口类
 * 为安卓手机提供所有接口
 * <pre/>
 */
public class SelbenixWifiSDK {

    private TCPClientService tcp;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            tcp = null;
            isBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            tcp = ((TCPClientService.LocalBinder) service).getService();
            if (accountListener != null) tcp.setAccountListener(accountListener);
            if (deviceListener != null) tcp.setDeviceResponseListener(deviceListener);
        }
    };
    private boolean isBound;
    // kept for the service, which may bind after the first screen set them
    private AccountListener accountListener;
    private DeviceResponseListener deviceListener;

    /**
     * 【debug】模式。
     */
    public static boolean DEBUG = false;

    /**
     * debug mode 控制是否打印TCP报文。
     */
    public static boolean DEBUG_DATA_PARSE = false;


    /**
     * 命令通道，是否直接用控制命令建立通信通道，以区分现在新老版本，解决两种方式都能同时控制的问题
     */
    public static boolean isCMDChannel = false;

    /**
     * 登录方式 云平台账号登录
     */
    public static final int LoginType_CLOUD = 0;

    /**
     * 登录方式 QQ账号登录
     */
    public static final int LoginType_QQ = 1;

    /**
     * 登录方式 微信账号登录
     */
    public static final int LoginType_WECHAT = 2;

    /**
     * 当获取到微信的code后发一条广播，登录界面绑定该广播，根据这个code登录
     */
    public static String WX_GET_CODE_OK = "com.selbenix.cloud.ACTION_GET_CODE_OK";

    /**
     * 当获取到微信的token后发一条广播
     */
    public static String WX_GET_TOKEN_OK = "com.selbenix.cloud.ACTION_GET_TOKEN_OK";


    private static SelbenixWifiSDK sSelbenixWifiSDK;

    private Context mApplicationContext;


    public static SelbenixWifiSDK getInstance(Context context) {
        if (sSelbenixWifiSDK == null) {
            synchronized (SelbenixWifiSDK.class) {
                if (sSelbenixWifiSDK == null) {
                    sSelbenixWifiSDK = new SelbenixWifiSDK(context);
                }
            }
        }
        return sSelbenixWifiSDK;
    }

    private SelbenixWifiSDK(Context context) {
        mApplicationContext = context.getApplicationContext();
        Intent intent = new Intent(context, TCPClientService.class);
        isBound = context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);//绑定server
        spManager = SettingManager.getInstance(context);
        WX_GET_CODE_OK = context.getPackageName() + ".ACTION_GET_CODE_OK";
        WX_GET_TOKEN_OK = context.getPackageName() + ".ACTION_GET_TOKEN_OK";
    }


    private SettingManager spManager;

    /**
     * sdk提供对外的系统配置接口。
     *
     * @param address
     *            服务器ip或域名
     * @param password
     *            密码
     * @param username
     *            用户名
     * @param isDebug
     *            日志
     * @param pageSize
     *            查询每一页的内容数量
     * @param pageIndex
     *            默认第页码1页
     */
    public void init(String address, String password, String username,
                     boolean isDebug, int pageSize, int pageIndex) {
        if (pageSize < SDKInit.DEFAULT_PAGE_SIZE)
            pageSize = SDKInit.DEFAULT_PAGE_SIZE;

        if (pageIndex < SDKInit.DEFAULT_PAGE_INDEX)
            pageIndex = SDKInit.DEFAULT_PAGE_INDEX;

        spManager.setSDKInfo(username, password, address, isDebug, pageSize,
                pageIndex);
    }

    /**
     * sdk提供对外的系统配置接口。
     *
     * @param address
     *            服务器ip
     * @param password
     *            密码
     * @param username
     *            用户名
     * @param isDebug
     *            日志
     */
    public void init(String address, String password, String username,
                     boolean isDebug) {
        init(address, password, username, isDebug, SDKInit.DEFAULT_PAGE_SIZE,
                SDKInit.DEFAULT_PAGE_INDEX);
    }

    /**
     * sdk提供对外的系统配置接口。
     *
     * @param address
     *            服务器ip
     * @param password
     *            密码
     * @param username
     *            用户名
     * @param isDebug
     *            日志
     * @param pageSize
     *            查询每一页的内容数量
     * @param pageIndex
     *            默认第页码1页
     * @param isCMDChannel
     *            是否使用控制命令建立通信通道，以区分现在新老版本，解决两种方式都能同时控制的问题
     */
    public void init(String address, String password, String username,
                     boolean isDebug, int pageSize, int pageIndex, boolean isCMDChannel) {
        init(address, password, username, isDebug, pageSize, pageIndex);
        SelbenixWifiSDK.isCMDChannel = isCMDChannel;
    }

    /**
     * 反初始化
     */
    public void uninit() {
        if (isBound) {
            mApplicationContext.getApplicationContext().unbindService(conn);
            isBound = false;
            tcp = null;
        }
        synchronized (SelbenixWifiSDK.class) {
            if (sSelbenixWifiSDK == this) sSelbenixWifiSDK = null;
        }
    }

    /**
     * 动态的配置sdk调试模式，在sdk中，默认的调试模式为false。如果要开启sdk的调试功能，调用此接口。
     */
    public static void setDebugMode(boolean enable) {
        DEBUG = enable;
    }

    /**
     * 动态的配置sdk调试模式，在sdk中，默认的调试模式为false。如果要开启sdk的调试功能，调用此接口。
     */
    public static void setDebugMode(boolean enable, boolean isParseData) {
        DEBUG = enable;
        DEBUG_DATA_PARSE = isParseData;
    }

    /**
     * 创建一个账号管理回调函数，sdk内部所有与账号有关的数据会与此函数回调。
     */
    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
        if (tcp != null)
            tcp.setAccountListener(listener);
    }

    /**
     * 创建一个设备回调函数，sdk内部所有与设备有关的数据会与此函数回调。
     */
    public void setDeviceListener(DeviceResponseListener listener) {
        deviceListener = listener;
        if (tcp != null)
            tcp.setDeviceResponseListener(listener);

    }

    /**
     * 自行选定的播放sdk内部的默认提示音，这是sdk会有一个默认的提示音。
     */
    public void playDefaultSound() {
        if (tcp != null)
            tcp.playRingtone();
    }

    /**
     * 暂停播放sdk内部的默认提示音。
     */
    public void pauseDefaultSound() {
        if (tcp != null)
            tcp.stopRingtone();
    }

    /**
     * 重新播放sdk内部的默认提示音。
     */
    public void pausePlayCustomSound() {
        if (tcp != null)
            tcp.pauseSounds();
    }

    /**
     * @param times  播放次数
     * @param volume 音量
     */
    public void playCustomSound(int resId, int times, int volume) {
        if (tcp != null)
            tcp.playSound(resId, times, volume);
    }

    /**
     * <pre>
     *  从接口中获取数据。
     *  1、account --- 账号
     *  2、email --- 邮箱账号
     *  3、phone --- 电话号码
     *  4、super --- 超级权限
     *  5、isonline --- 是否在线
     *  6、status --- 是否连接中...
     * </pre>
     */
    public JSONObject getPageMap1() {
        if (tcp != null)
            return tcp.getDeviceJson();
        else
            return new JSONObject();
    }


    public ArrayList<APPDeviceInfoEntity> getSuperDeviceCache() {
        if (tcp != null)
            return tcp.getDeviceList();
        else
            return new ArrayList<APPDeviceInfoEntity>();
    }


    public ArrayList<DoorSensorTradeEntity> getSuperTradeLogCache() {
        if (tcp != null)
            return tcp.getTradeLogs();
        else
            return new ArrayList<DoorSensorTradeEntity>();
    }

    /**
     * 获取局域网内探测到的设备
     */
    public ArrayList<APPDeviceInfoEntity> getSuperLanESPDeviceCache() {
        if (tcp != null)
            return tcp.getLanDevices();
        else
            return new ArrayList<APPDeviceInfoEntity>();
    }

    public ArrayList<ReportInfoEntity> getSuperReportCache() {
        if (tcp != null)
            return tcp.getRecentEventLogs();
        else
            return new ArrayList<ReportInfoEntity>();
    }

    public ArrayList<MonitorInfo> getSuperMonitorCache() {
        if (tcp != null)
            return tcp.getMonitorList();
        else
            return new ArrayList<MonitorInfo>();
    }

    public ArrayList<APPDeviceInfoEntity> getSuperSingleDeviceCache() {
        if (tcp != null)
            return tcp.getSpecifiedDeviceList();
        else
            return new ArrayList<APPDeviceInfoEntity>();
    }

    public ArrayList<ReportInfoEntity> getSuperSingleReportCache() {
        if (tcp != null)
            return tcp.getSpecifiedEventLogs();
        else
            return new ArrayList<ReportInfoEntity>();
    }

    public ArrayList<MonitorInfo> getSuperSingleMonitorCache() {
        if (tcp != null)
            return tcp.getSpecifiedMonitorList();
        else
            return new ArrayList<MonitorInfo>();
    }

    /**
     * 发送自定义命令到tcp
     *
     * @param cmd          命令
     * @param mapFieldItem 内容
     */
    public void sendCustomCMD(String cmd,
                              Map<String, Object> mapFieldItem) {
        if (tcp != null)
            tcp.sendRequest(cmd, mapFieldItem);
    }

    /**
     * <pre>
     * 手机注册验证
     * 当注册时，需要先请求获取验证码，当确定验证码无误且正确时，在进行注册。
     * @param num：手机号
     * <\pre>
     */
    public void getRegistVerifyCode(String num) {
        if (tcp != null) {
            tcp.requestPhoneVerifyCode(num);
        }
    }

    /**
     * <pre>
     * 手机注册
     * @param num：手机号
     * @param pwd：密码
     * @param verify：验证码
     * <\pre>
     */
    public void registByPhone(String num, String pwd, String verify) {
        if (tcp != null) {
            tcp.requestPhoneRegister(num, pwd, verify);
        }
    }

    /**
     * <pre>
     * 邮箱注册
     * @param email：邮箱
     * @param pwd：密码
     * <\pre>
     */
    public void registByEmail(String email, String pwd) {
        if (tcp != null) {
            tcp.requestEmailRegister(email, pwd);
        }
    }

    /**
     * <pre>
     * 获取重置密码验证码接口
     * <\pre>
     */
    public void getResetVerifyCode(String phoneNum) {
        if (tcp != null) {
            tcp.requestResetPhoneVerifyCode(phoneNum);
        }
    }

    /**
     * <pre>
     * 通过手机重置密码接口
     * <\pre>
     */
    public void resetByPhone(String phoneNum, String newPwd, String verifyCode) {
        if (tcp != null) {
            tcp.resetPhonePassword(phoneNum, newPwd, verifyCode);
        }
    }

    /**
     * <pre>
     * 通过邮箱重置密码接口
     * @param email 注册的邮箱
     * @param newPwd 重置的密码
     * <\pre>
     */
    public void resetByEmail(String email, String newPwd) {
        if (tcp != null) {
            tcp.resetEmailPassword(email, newPwd);
        }
    }

    /**
     * <pre>
     * 恢复探测
     * <\pre>
     */
    public void resumeDiacover() {
        if (tcp != null) {
            tcp.startDiscover();//直接开启探测
        }
    }

    /**
     * <pre>
     * 恢复探测一次
     * <\pre>
     */
    public void resumeDiacoverOnce() {
        if (tcp != null) {
            tcp.pauseDiscoverOnce();//暂停探测一次，也就是执行了一次探测功能
        }
    }

    /**
     * <pre>
     * 暂停探测
     * <\pre>
     */
    public void pauseDiscover() {
        if (tcp != null) {
            tcp.stopDiscover();//停止探测
        }
    }

    /**
     * <pre>
     * 初始化tcp客户端
     * <\pre>
     */
    public void initTCP(String ip, int port, boolean isDefault) {
        if (tcp != null) {
            tcp.connectTcp(ip, port, isDefault);
        }
    }

    /**
     * <pre>
     * 保持心跳
     * <\pre>
     */
    public void pingServer() {
        if (tcp != null) {
            tcp.requestHeartbeat();
        }
    }

    /**
     * <pre>
     * 管理员登录。
     * <\pre>
     */
    public void login(String account, String password) {
        if (tcp != null) {
            tcp.login(account, password);
        }
    }

    /**
     * <pre>
     * 管理员退出。
     * <\pre>
     */
    public void logout() {
        if (tcp != null) {
            tcp.logout();
        }
    }

    /**
     * <pre>
     * 查询当前管理员下的所有设备。
     * <\pre>
     */
    public void getAllDeviceList(int pageIndex, int pageSize) {
        if (tcp != null) {
            tcp.requestUserRecords(pageIndex, pageSize);
        }
    }

    /**
     * <pre>
     * 查询指定用户下的所有设备。
     * <\pre>
     */
    public void getSpecifiedUserDeviceList(String account, int pageIndex,
                                           int pageSize) {
        if (tcp != null) {
            tcp.requestUserRecordsForAccount(account, pageIndex, pageSize);
        }
    }

    /**
     * <pre>
     * JSON设置布撤防-切换情景模式-推送回家模式-推送外出模式-外出模式布防。
     * <\pre>
     */
    public void setDeviceCMD(int sign, String account, String deviceId) {
        if (tcp != null) {
            tcp.setAlarmMode(sign, account, deviceId);
        }
    }

    /**
     * <pre>
     * 查询最近日志
     * <\pre>
     */
    public void getRecentLogList(int pageIndex, int pageSize) {
        if (tcp != null) {
            tcp.requestEventLogs(pageIndex, pageSize);
        }
    }

    /**
     * <pre>
     * 查询指定用户下的所有报告
     * <\pre>
     */
    public void getSpecifiedUserLogList(String account, int pageIndex,
                                        int pageSize) {
        if (tcp != null) {
            tcp.requestEventLogsForAccount(account, pageIndex, pageSize);
        }
    }

    /**
     * <pre>
     * 修改密码
     * @param oldpwd  旧密码
     * @param newpwd  新密码
     * <\pre>
     */
    public void setUserPwd(String oldpwd, String newpwd) {
        if (tcp != null) {
            tcp.changePassword(oldpwd, newpwd);
        }
    }

    /**
     * <pre>
     * 修改昵称
     * @param nickname  昵称
     * <\pre>
     */
    public void setUserNickname(String nickname) {
        if (tcp != null) {
            tcp.setManagerName(nickname);
        }
    }

    /**
     * <pre>
     * 发送CID给服务器
     *  cid cid参数
     *  enable 是否启用
     * <\pre>
     */
    public void sendCIDToService(String cid, boolean enable) {
        if (tcp != null) {
            tcp.setPushPhone(cid, enable);
        }
    }

    /**
     * <pre>
     *  修改事件状态
     *  id 报警id
     *  state 事件的状态
     * <\pre>
     */
    public void modifyEventlogState(String id, String state) {
        if (tcp != null) {
            tcp.modifyEventLogState(id, state);
        }
    }

    /**
     * <pre>
     *  获取监控列表
     *  pageIndex 页码
     *  pageSize  每页数据条数
     * <\pre>
     */
    public void getMonitorList(int pageIndex, int pageSize) {
        if (tcp != null) {
            tcp.requestVideoNodes(pageIndex, pageSize);
        }
    }

    /**
     * <pre>
     * 查询指定用户下的所有监控
     *  pageIndex 页码
     *  pageSize  每页数据条数
     *  serviceId 服务id
     * <\pre>
     */
    public void getSpecifiedMonitorList(int pageIndex, int pageSize,
                                        String serviceId) {
        if (tcp != null) {
            tcp.requestVideoNodesByName(pageIndex, pageSize, serviceId);
        }
    }

    /**
     * <pre>
     * 设置推送模式
     * typeTemp -1为普通推送，0为告警推送
     * fileName
     * <\pre>
     */
    public void setPushFile(int typeTemp, String fileName) {
        if (tcp != null)
            tcp.setSoundFile(typeTemp, fileName);
    }

    /**
     * <pre>
     * AJSON设置是否推送
     * index 0为不推送，1为推送普通信息，2为推送告警信息
     * <\pre>
     */
    public void setPushEnable(int index) {
        if (tcp != null)
            tcp.setPushState(index);
    }

    /**
     * <pre>
     * 绑定设备
     * config DDP配置信息
     * id 设备id
     * <\pre>
     */
    public void bindDevice(String config, String id) {
        if (tcp != null) {
            tcp.bindDevice(config, id);
        }
    }

    /**
     * <pre>
     * 绑定设备
     * config DDP配置信息
     * id 设备id
     * type 绑定设备，需要区分2.0版本，1.0不变
     * <\pre>
     */
    public void bindDevice(String config, String id, String type) {
        if (tcp != null) {
            tcp.bindDeviceWithType(config, id, type);
        }
    }

    /**
     * <pre>
     * 绑定设备
     * config DDP配置信息
     * id 设备id
     * type 绑定设备，需要区分2.0版本，1.0不变
     * serverAddress 用于服务器切换的绑定
     * <\pre>
     */
    public void bindDevice(String config, String id, String type, String serverAddress) {
        if (tcp != null) {
            tcp.bindDeviceWithAddress(config, id, type, serverAddress);
        }
    }

    /**
     * <pre>
     * 解除绑定设备
     * id 设备id
     * <\pre>
     */
    public void unbindDevice(String id) {
        if (tcp != null) {
            tcp.unbindDevice(id);
        }
    }

    /**
     * <pre>
     * 解除绑定设备
     * id 设备id
     * type 设备类型，用于区分NB
     * <\pre>
     */
    public void unbindDevice(String id, String type) {
        if (tcp != null) {
            tcp.unbindDeviceWithType(id, type);
        }
    }

    /**
     * <pre>
     * 分享设备
     * deviceId 设备id
     * userName 用户名
     * <\pre>
     */
    public void shareDevice(String deviceId, String userName) {
        if (tcp != null) {
            tcp.shareDevice(deviceId, userName);
        }
    }

    /**
     * <pre>
     * 分享设备
     * deviceId 设备id
     * userName 用户名
     * type 设备类型，用于区分NB
     * <\pre>
     */
    public void shareDevice(String deviceId, String userName, String type) {
        if (tcp != null) {
            tcp.shareDeviceWithType(deviceId, userName, type);
        }
    }

    /**
     * <pre>
     * 设置分享设备布撤防状态
     * account 账号
     * <\pre>
     */
    public void setDeviceStatusExt(String account, boolean isST) {
        if (tcp != null) {
            tcp.setArmExt(account, isST);
        }
    }

    /**
     * 获取service类内保留的当前设备。
     * 需要调用 setCurrentDevice(APPDeviceInfoEntity tempDevce)保留一个设备后才能使用该方法
     */
    public APPDeviceInfoEntity getCurrentDevice() {
        if (tcp != null) {
            return tcp.getCurrentDevice();
        }
        return null;
    }

    /**
     * 往service类内保留一个当前设备。
     */
    public boolean setCurrentDevice(String psd) {
        if (tcp != null) {
            return tcp.selectDevice(psd);
        }
        return false;
    }

    /**
     * 往service类内保留一个当前设备。
     */
    public void setCurrentDevice(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.setCurrentDevice(tempDevce);
        }
    }

    /**
     * <pre>
     * 封装w11报警器的接口
     * 更新状态，如果设备已经联网请求设备状态
     * <\pre>
     */
    public void getDeviceStatus(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestW10cState(tempDevce);
        }
    }

    /**
     * <pre>
     * 该方法用于控制布撤防的逻辑，可传递的布撤防参数都放在APPDeviceInfoEntity的status对象中，如果好久不一致，会引起无法预测的后果
     * <\pre>
     */
    public void setDeviceStatus(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.setW10cArmingState(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置sire的开关，如果n1也可以使用
     * 参数1：类型  params lastSiren  0-OFF，1-ON
     * <\pre>
     */
    public void setSirenStatus(APPDeviceInfoEntity tempDevce, int params) {
        if (tcp != null) {
            tcp.setW10cSiren(tempDevce, params);
        }
    }

    /**
     * <pre>
     * 设置插座的开关 可以根据下标改变部分插座的状态，如果n1也可以使用
     * params 0-Close 1-Open
     * number 8路插座的下标0~7
     * <\pre>
     */
    public void setOutletStatus(APPDeviceInfoEntity tempDevce, int params, int number) {
        if (tcp != null) {
            tcp.setW10cSwitch(tempDevce, params, number);
        }
    }

    /**
     * <pre>
     * 设置服务器的IP和端口号
     * 参数1：IP
     * 参数2：端口号
     * <\pre>
     */
    public void setServerInfo(APPDeviceInfoEntity tempDevce, String str1,
                              String str2) {
        if (tcp != null) {
            tcp.setW10cServer(tempDevce, str1, str2);
        }
    }

    /**
     * <pre>
     * 设置服务器的CID
     * 参数1：CID
     * <\pre>
     */
    public void setServerCID(APPDeviceInfoEntity tempDevce, String str1) {
        if (tcp != null) {
            tcp.setW10cCid(tempDevce, str1);
        }
    }


    /**
     * <pre>
     * 通过横竖屏切换获取rom
     * index 0为竖屏，1为横屏
     * <\pre>
     */
    public void getPage(APPDeviceInfoEntity tempDevce, int index) {
        if (tcp != null) {
            tcp.requestW10cPage(tempDevce, index);
        }
    }

    /**
     * <pre>
     * 设置设备自动布防
     * mode: 0:None, 1:Daily, 2:Everyday
     * aStr,bStr,cStr分别对应三组时间，格式 xx:xx
     * <\pre>
     */
    public void setAutoArm(APPDeviceInfoEntity tempDevce,
                           TimingArmEntity mTimingArm) {
        if (tcp != null) {
            tcp.setW10cArmTiming(tempDevce, mTimingArm);
        }

    }

    /**
     * <pre>
     * 设置开关定时器
     * mTimingSwitch 中：
     * SwitchEnable 总开关    布尔类型 启用 1   禁用0
     * Switch0~Switch7        1~8路   整型    无0   开1   关2
     * <\pre>
     */
    public void setAutoSwitch(APPDeviceInfoEntity tempDevce,
                              TimingSwitchEntity mTimingSwitch) {
        if (tcp != null) {
            tcp.setW10cSwitchTiming(tempDevce, mTimingSwitch);
        }

    }


    /**
     * <pre>
     * 设置设备的系统时间
     * time格式
     * year-month-date hour:minute:second
     * <\pre>
     */
    public void setDeviceTime(APPDeviceInfoEntity tempDevce,String time){
        if (tcp != null) {
            tcp.setW10cTime(tempDevce, time);
        }
    }


    /**
     * <pre>
     * 设置防区的属性
     * delay ：延时防区
     * follow : 跟随防区
     * home : 在家防区
     * silent : 静音防区
     * entrance ：入口防区
     * eolrzone ：末端电阻防区
     * <\pre>
     */
    public void setDeviceZoneAttr(APPDeviceInfoEntity tempDevce, ZoneAttrEntity mZoneAttr) {
        if (tcp != null) {
            tcp.setW10cZoneAttr(tempDevce, mZoneAttr);
        }

    }


    /**
     * <pre>
     * 键盘音设置
     * 参数1   类型        params      0:关   1:开
     * <\pre>
     */
    public void setKeyboardSound(APPDeviceInfoEntity tempDevce, int keyPush) {
        if (tcp != null) {
            tcp.setW10cKeySound(tempDevce, keyPush);
        }
    }

    /**
     * <pre>
     * 报警声音设置
     * 参数1   类型        params      0:关   1:开
     * <\pre>
     */
    public void setAlarmTone(APPDeviceInfoEntity tempDevce, int alarmPush) {
        if (tcp != null) {
            tcp.setW10cAlarmTone(tempDevce, alarmPush);
        }
    }

    /**
     * <pre>
     * 设置第1组(下标为0)/第2组(下标为1)等号码
     * setNumberItem 第几组  从0为起始
     * phone   电话
     * <\pre>
     */
    public void setAlarmNumber(APPDeviceInfoEntity mAtPage, int setNumberItem,
                               String phone) {
        if (tcp != null) {
            tcp.setW10cAlarmNumber(mAtPage, setNumberItem, phone);
        }
    }

    /**
     * <pre>
     * 设置Remote参数
     * 参数1   attribute        整型
     * <\pre>
     */
    public void setRemoteAttr(APPDeviceInfoEntity tempDevce, int attribute) {
        if (tcp != null) {
            tcp.setW10cRemoteAttr(tempDevce, attribute);
        }
    }

    /**
     * <pre>
     * 设置语音音量
     * 参数1   volume        音量大小  0~10
     * <\pre>
     */
    public void setVoiceVol(APPDeviceInfoEntity tempDevce, int volume) {
        if (tcp != null) {
            tcp.setW10cVoiceVol(tempDevce, volume);
        }
    }

    /**
     * <pre>
     * 设置报警音量
     * 参数1   volume        音量大小  0~10
     * <\pre>
     */
    public void setAlarmVol(APPDeviceInfoEntity tempDevce, int volume) {
        if (tcp != null) {
            tcp.setW10cAlarmVol(tempDevce, volume);
        }
    }

    /**
     * <pre>
     * 修改密码
     * 参数1   新密码newpwd
     * <\pre>
     */
    public void setDevicePwd(APPDeviceInfoEntity tempDevce, String newpwd) {
        if (tcp != null) {
            tcp.setW10cPassword(tempDevce, newpwd);
        }
    }

    /**
     * <pre>
     * 通过二维码添加遥控器和传感器 如果n92,遥控可以添加,门磁不可以添加.
     * 参数1   type  1.遥控器  2.门磁
     * 参数2   code 识别码
     * <\pre>
     */
    public void addRemoteOrSensorByQRCode(APPDeviceInfoEntity tempDevce,
                                          int type, String code) {
        if (tcp != null) {
            tcp.setW10cQrAddSensor(tempDevce, type, code);
        }
    }

    /**
     * <pre>
     * 设置语言
     * 1.中文  2.英语  3.法语 4.德语   5.意大利  6.西班牙语
     * <\pre>
     */
    public void setDeviceLanguage(APPDeviceInfoEntity tempDevce,
                                  int language) {
        if (tcp != null) {
            tcp.setW10cLanguage(tempDevce, language);
        }
    }


    /**
     * <pre>
     * ResLanTec 返回传感器信息
     * <\pre>
     */
    public void getSensorsStatus(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestW10cSensors(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置是否在准备状态
     * <\pre>
     */
    public void setReadyToArm(APPDeviceInfoEntity tempDevce, int onoff) {
        if (tcp != null) {
            tcp.setW10cReadyToArm(tempDevce, onoff);
        }
    }

    /**
     * <pre>
     * 设置主机是否推送
     * <\pre>
     */
    public void setPanelPush(APPDeviceInfoEntity tempDevce, int onoff) {
        if (tcp != null) {
            tcp.setW10cPush(tempDevce, onoff);
        }
    }

    /**
     * <pre>
     * 设置PSTN拨打次数
     * <\pre>
     */
    public void setRingTimes(APPDeviceInfoEntity tempDevce, int times) {
        if (tcp != null) {
            tcp.setW10cPstnRing(tempDevce, times);
        }
    }

    /**
     * <pre>
     * 设置tamper Alarm
     * <\pre>
     */
    public void setTramperAlarm(APPDeviceInfoEntity tempDevce, int onoff) {
        if (tcp != null) {
            tcp.setW10cTamper(tempDevce, onoff);
        }
    }

    /**
     * <pre>
     * 设置lock按键 是否锁定
     * <\pre>
     */
    public void setPanelLockKey(APPDeviceInfoEntity tempDevce, int onoff) {
        if (tcp != null) {
            tcp.setW10cLockKey(tempDevce, onoff);
        }
    }

    /**
     * <pre>
     * 设置传感器的添加或删除
     * <\pre>
     */
    public void setSensorAddOrDel(APPDeviceInfoEntity tempDevce, int type,
                                  int index) {
        if (tcp != null) {
            tcp.setW10cSensor(tempDevce, type, index);
        }
    }

    /**
     * <pre>
     * 修改防区名称
     * <\pre>
     */
    public void setZoneName(APPDeviceInfoEntity tempDevce, int zone, String name) {
        if (tcp != null) {
            tcp.modifyZoneName(tempDevce, zone, name);
        }
    }

    /**
     * <pre>
     * 修改传感器名称
     * <\pre>
     */
    public void setSensorName(APPDeviceInfoEntity tempDevce, int sensor,
                              String name) {
        if (tcp != null) {
            tcp.modifySensorName(tempDevce, sensor, name);
        }
    }

    /**
     * <pre>
     * 修改设备名称
     * <\pre>
     */
    public void setDeviceName(APPDeviceInfoEntity tempDevce, String name) {
        if (tcp != null) {
            tcp.modifyDeviceName(tempDevce, name);
        }
    }

    /**
     * <pre>
     * 修改设备名称
     * <\pre>
     */
    public void setDeviceName(APPDeviceInfoEntity tempDevce, String newName, String newDeviceNumber) {
        if (tcp != null) {
            tcp.modifyDeviceNameAndAddress(tempDevce, newName, newDeviceNumber);
        }
    }

    /**
     * <pre>
     * 获取防区名和传感器名称数组
     * <\pre>
     */
    public void getAllNames(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestZoneInfo(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置w11的插座某个名字
     * index-124id:1--20[0--19]
     * id-20id:0--20
     * name-name:1--8.名字每个字节用二个十六进制数字表示，最长20字节
     * bytearray-ide:1--20。每个下标用二个十六进制数字表示
     * <\pre>
     */
    public void setOutletName(APPDeviceInfoEntity tempDevce, int id, String name) {
        if (tcp != null) {
            tcp.setW11SwitchName(tempDevce, id, name);
        }
    }

    /**
     * <pre>
     * 获取w11的插座全部名字
     * <\pre>
     */
    public void getOutletNames(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestW11SwitchNames(tempDevce);
        }
    }

    /**
     * <pre>
     * 获取门磁的信息和模式
     * <\pre>
     */
    public void getDoorSensorInfo(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestDoorSensorInfo(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置门磁的信息和模式
     * mode   门磁模式(计数模式，刷卡模式，回家提醒模式)
     * upcount 上报计数次数
     * operator 操作员
     * stamp  服务器时间
     * company 公司主机CID
     * account 账户名
     * password 密码
     * sensitivity 门磁灵敏度
     *
     * mode:
     * "DEFEN_COUNT" ：计数模式
     * "DEFEN_PUNCH" ：打卡模式
     * "DEFEN_HOME_REMINDER" ：回家提醒模式
     * <\pre>
     */
    public void setDoorSensorInfo(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.setDoorSensorInfo(tempDevce);
        }
    }

    /**
     * <pre>
     * 获取门磁的电话本信息
     * <\pre>
     */
    public void getDoorSensorCall(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestDoorSensorCall(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置门磁的电话本信息
     * callOption 拨打选项
     * iscallin 是否开启可呼入
     * mAlarm 报警电话
     * mSos SOS电话
     * counts 电话拨打次数
     * <\pre>
     */
    public void setDoorSensorCall(APPDeviceInfoEntity tempDevce,
                                  WD3CallPhone callOption) {
        if (tcp != null) {
            tcp.setDoorSensorCall(tempDevce, callOption);
        }
    }

    /**
     * <pre>
     * 获取门磁的呼叫信息
     * ： 获取Call Log
     * <\pre>
     */
    public void getDoorSensorCallLogs(APPDeviceInfoEntity tempDevce, int page) {
        if (tcp != null) {
            tcp.requestDoorCallLog(tempDevce, page);
        }
    }

    /**
     * <pre>
     * 获取门磁的交易信息
     * ：获取打卡记录
     * <\pre>
     */
    public void getDoorSensorTradeLogs(APPDeviceInfoEntity tempDevce, int page) {
        if (tcp != null) {
            tcp.requestTradeRecord(tempDevce, page);
        }
    }

    /**
     * <pre>
     * 获取门磁的交易记录的当前页
     * <\pre>
     */
    public int getWD3TradeLogPageIndex() {
        if (tcp != null) {
            return tcp.getTradePageInfo();
        }
        return 1;
    }

    /**
     * <pre>
     * 获取门磁的绑定用户列表
     * ：bind user list
     * <\pre>
     */
    public void getBindUsers(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestBindUsers(tempDevce);
        }
    }

    /**
     * <pre>
     * 获取门磁的告警邮箱列表
     * ：邮箱列表
     * <\pre>
     */
    public void getAlarmEmails(APPDeviceInfoEntity tempDevce) {
        if (tcp != null) {
            tcp.requestArmingEmails(tempDevce);
        }
    }

    /**
     * <pre>
     * 设置门磁的告警邮箱
     * ：设置邮箱信息
     * <\pre>
     */
    public void setAlarmEmail(APPDeviceInfoEntity tempDevce, AlarmEmailEntity mEntity) {
        if (tcp != null) {
            tcp.setArmingEmail(tempDevce, mEntity);
        }
    }

    /**
     * <pre>
     * 更改设备用户的用户名和密码
     * ：更改设备用户的用户名和密码
     * <\pre>
     */
    public void modifyDevicePwd(APPDeviceInfoEntity tempDevce, String password) {
        if (tcp != null) {
            tcp.setDevicePassword(tempDevce, password);
        }
    }
}
