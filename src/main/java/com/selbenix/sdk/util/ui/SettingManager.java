/*
 * Keeps a process-wide singleton over the private preferences file "sp_setting". It stores the SDK
 * configuration, the server address, credentials, login flags, third-party tokens and device
 * passwords. Many keys are prefixed with getManagerId() or getUsername(), and those prefixes are
 * read again on every call. So the manager id or username must be stored before per-account values
 * are written or read, and changing either one switches every later call to that account's own set
 * of values. decideLoginWay combines the stored login way, the auto-login flag, the server, the
 * locale and token expiry times into one login choice.
 */
package com.selbenix.sdk.util.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.selbenix.sdk.util.net.NetworkUtils;

public class SettingManager {
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static SettingManager manager;
	private SharedPreferences sp;
	private SharedPreferences sp_w10c;

	private SettingManager(Context context) {
		sp = context.getSharedPreferences("sp_setting", Context.MODE_PRIVATE);
		sp_w10c = context.getSharedPreferences("sp_w10c_setting", Context.MODE_PRIVATE);
		// Runs on each instance creation and refreshes the stored phone serial from AndroidIdMaker
		// every time.
		setPhoneSerialNo();
	}

	/**
	 * Only the context from the first call is used; contexts passed on later calls are ignored.
	 */
	public static SettingManager getInstance(Context context) {
		if (manager == null) {
			manager = new SettingManager(context);
		}
		return manager;
	}

	/**
	 * Shares the AppKey and PushCloud keys with setSDKInfo, so whichever method writes last wins.
	 */
	public void setPushInfo(String pushCloud, String appKey) {
		Editor ed = sp.edit();
		ed.putString("PushCloud", pushCloud);
		ed.putString("AppKey", appKey);
		ed.apply();
	}

	/**
	 * Parameter mapping: t1 goes to LoginType, t2 to PushCloud, t3 to AppKey and f to LanDevice.
	 * apply() writes to disk in the background, but the getters see the new values at once.
	 */
	public void setSDKInfo(String t1, String t2, String t3, boolean f) {
		Editor ed = sp.edit();
		ed.putString("AppKey", t3);
		ed.putString("LoginType", t1);
		ed.putString("PushCloud", t2);
		ed.putBoolean("LanDevice", f);
		ed.apply();
	}
	
	/**
	 * Same as the four-argument overload, which leaves the paging keys untouched, so getPageSize
	 * and getPageIndex return 50 and 1 until this overload is called.
	 */
	public void setSDKInfo(String t1, String t2, String t3, boolean f, int ps, int pi) {
		Editor ed = sp.edit();
		ed.putString("AppKey", t3);
		ed.putString("LoginType", t1);
		ed.putString("PushCloud", t2);
		ed.putBoolean("LanDevice", f);
		ed.putInt("PageSize", ps);
		ed.putInt("PageIndex", pi);
		ed.apply();
	}

	public int getPageSize() {
		return sp.getInt("PageSize", 50);
	}

	public int getPageIndex() {
		return sp.getInt("PageIndex", 1);
	}

	public String getLoginType() {
		return sp.getString("LoginType", "KR-WD3");
	}

	public String getAppKey() {
		return sp.getString("AppKey", "YOUR_APP_KEY");
	}

	public String getPushCloud() {
		return sp.getString("PushCloud", "aliyun");
	}

	public boolean getLanDevice() {
		return sp.getBoolean("LanDevice", false);
	}

	public void setLastSearchInfo(int type, String info) {
		Editor ed = sp.edit();
		// One slot per type, for example type 2 uses the key "LastSearchInfo2".
		ed.putString("LastSearchInfo" + type, info).apply();
	}

	public String getLastSearchInfo(int type) {
		return sp.getString("LastSearchInfo" + type,"");
	}

	public void setManagerId(String managerId) {
		// Changing the manager id moves every "<managerId>_..." getter, such as the nickname, push
		// status and alarm settings, to that manager's own values.
		sp.edit().putString("managerId", managerId).commit();
	}

	public String getManagerId() {
		return sp.getString("managerId", "");
	}

	public void setUserNickName(String nickName) {
		// For manager id "m1" the key is "m1_nickName".
		sp.edit().putString(getManagerId() + "_nickName", nickName).commit();
	}

	public String getUserNickName() {
		return sp.getString(getManagerId() + "_nickName", "");
	}

	public void setAccountLoginWay(int way) {
		sp.edit().putInt(getManagerId() + "_LoginWay", way).commit();
	}

	public int getAccountLoginWay() {
		return sp.getInt(getManagerId() + "_LoginWay", 0);
	}

	public void setServerParam(String ip, String port) {
		Editor ed = sp.edit();
		ed.putString("serverIP", ip);
		// Integer.parseInt throws on a non-numeric port before commit runs, so nothing from this
		// call is stored.
		ed.putInt("serverPort", Integer.parseInt(port));
		ed.commit();
	}

	public String getServerIP() {
		// Without a stored IP, the default host comes from the time-zone server value: 1 gives the
		// first host, 2 the second, and any other value the third.
		int timeZoneServer = NetworkUtils.getCurrentTimeZoneServer();
		return sp.getString("serverIP",
				timeZoneServer == 1 ? "app.cloud-service.example"
				: timeZoneServer == 2 ? "usapp.cloud-service.example" : "euapp.cloud-service.example");
	}

	public int getServerPort() {
		// Defaults to port 2017 when no port has been stored.
		return sp.getInt("serverPort", 2017);
	}

	public void saveWifiPwd(String mac, String pwd) {
		// The MAC string itself is the key, in the same file as every other setting.
		sp.edit().putString(mac, pwd).apply();
	}

	public String getWifiPwd(String mac) {
		return sp.getString(mac, "");
	}

	public void setCurrentUserType(String type) {
		sp.edit().putString("CurrentUserType", type).apply();
	}

	public String getCurrentUserType() {
		return sp.getString("CurrentUserType", "");
	}

	public void setUserInfo(String username, String pwd) {
		Editor ed = sp.edit();
		ed.putString("username", username);
		ed.putString("password", pwd);
		// The backup copy is written by its own editor with apply, independently of this editor's
		// commit.
		backupPwd(pwd);
		ed.commit();
	}
	
	public void setUserName(String username) {
		Editor ed = sp.edit();
		ed.putString("username", username);
		ed.commit();
	}

	public void setUserPwd(String pwd) {
		sp.edit().putString("password", pwd).commit();
		backupPwd(pwd);
	}

	public void saveCurrentDevice(String info) {
		sp.edit().putString("CurrentAppDeviceEntity", info).commit();
	}

	public String getCurrentDevice() {
		return sp.getString("CurrentAppDeviceEntity", "");
	}

	private void backupPwd(String pwd) {
		// Read only by getUserPwd, as the fallback when the primary password is empty.
		sp.edit().putString("password_bak", pwd).apply();
	}

	private String getBackupPwd() {
		return sp.getString("password_bak", "");
	}

	public String getUsername() {
		return sp.getString("username", "");
	}

	public String getUserPwd() {
		String pwd = sp.getString("password", "");
		// TextUtils.isEmpty treats both null and "" as empty, so a cleared primary password falls
		// back to the backup copy.
		if (TextUtils.isEmpty(pwd)) {
			pwd = getBackupPwd();
		}
		return pwd;
	}

	public void setRemenberUserInfo(boolean flag) {
		sp.edit().putBoolean("isRemenber", flag).commit();
	}

	public boolean getRemenberUserInfo() {
		// Defaults to true, so credentials count as remembered until this is set false.
		return sp.getBoolean("isRemenber", true);
	}

	public void setLoginState(boolean flag) {
		sp.edit().putBoolean("isLogin", flag).apply();
	}

	public boolean getLoginState() {
		return sp.getBoolean("isLogin", false);
	}

	/**
	 * Clears the login and auto-login flags and the current manager's push status. The username,
	 * password and manager id stay stored.
	 */
	public void logout() {
		Editor ed = sp.edit();
		ed.putBoolean("isLogin", false);
		ed.putBoolean("autoLogin", false);
		ed.putBoolean(getManagerId() + "_pushStatus", false);
		ed.apply();
	}

	public void setPushStatus(boolean flag) {
		sp.edit().putBoolean(getManagerId() + "_pushStatus", flag).commit();
	}

	public boolean getPushStatus() {
		// Defaults to true, so a manager's push status reads as on until it is set or until logout
		// clears it.
		return sp.getBoolean(getManagerId() + "_pushStatus", true);
	}

	public void setEventPushStatus(int status) {
		sp.edit().putInt(getManagerId() + "_EventPushStatus", status).commit();
	}

	public int getEventPushStatus() {
		// Defaults to 255 when no value has been stored for the current manager.
		return sp.getInt(getManagerId() + "_EventPushStatus", 255);
	}
	
	public void setAlarmPushSoundAndTime(int soundType, int times) {
		Editor ed = sp.edit();
		ed.putInt(getManagerId() + "_AlarmSoundType", soundType);
		ed.putInt(getManagerId() + "_AlarmSoundTimes", times);
		ed.commit();
	}

	public int getAlarmSoundType() {
		return sp.getInt(getManagerId() + "_AlarmSoundType", 0);
	}

	public int getAlarmSoundTimes() {
		return sp.getInt(getManagerId() + "_AlarmSoundTimes", 0);
	}

	public void setCurrentTime(long time) {
		sp.edit().putLong(getManagerId() + "_currentTime", time).commit();
	}

	public long getCurrentTime() {
		return sp.getLong(getManagerId() + "_currentTime", 0);
	}

	public void setRegistId(String registId) {
		sp.edit().putString("registId", registId).commit();
	}

	public String getRegistId() {
		return sp.getString("registId", "");
	}

	public void setAutoLogin(boolean flag) {
		sp.edit().putBoolean("autoLogin", flag).commit();
	}

	public void setLogoutState(boolean logoutState) {
		sp.edit().putBoolean("logoutState", logoutState).commit();
	}

	public boolean getLogoutState() {
		return sp.getBoolean("logoutState", false);
	}

	public boolean getAutoLogin() {
		return sp.getBoolean("autoLogin", false);
	}

	public void setSerialNo(String serialno) {
		sp.edit().putString("N62LoginNum", serialno).commit();
	}

	public String getSerialNo() {
		return sp.getString("N62LoginNum", "");
	}

	private void setPhoneSerialNo() {
		// A null serial removes the key, which makes getPhoneSerialNo fall back to calling
		// AndroidIdMaker again.
		sp.edit().putString("phoneSerialNo", AndroidIdMaker.getSerialNo()).commit();
	}

	public String getPhoneSerialNo() {
		return sp.getString("phoneSerialNo", AndroidIdMaker.getSerialNo());
	}

	public void setN62UserId(String id) {
		sp.edit().putString("n62UserId", id).commit();
	}

	public String getN62UserId() {
		// Defaults to the fixed id "02252292" when no user id is stored.
		return sp.getString("n62UserId", "02252292");
	}

	public void setEzvizAccessToken(String accessToken, long validTime) {
		Editor ed = sp.edit();
		ed.putString("EzvizAccessToken", accessToken);
		// validTime is stored as given, and nothing in this class reads it against the clock.
		ed.putLong("EzvizAccessTokenTime", validTime);
		ed.commit();
	}

	public String getEzvizAccessToken() {
		return sp.getString("EzvizAccessToken", "");
	}

	public long getEzvizAccessTokenTime() {
		return sp.getLong("EzvizAccessTokenTime", 0l);
	}
	
	public void setQQAccessTokenExpiryTime(long time) {
		// Keyed by the current username, so the username must be stored before any QQ or WeChat
		// values are set.
		sp.edit().putLong(getUsername() + "_QQAccessTokenExpiryTime", time).apply();
	}

	public long getQQAccessTokenExpiryTime() {
		// The default of 0 is always in the past, so decideLoginWay treats a never-stored QQ token
		// as expired.
		return sp.getLong(getUsername() + "_QQAccessTokenExpiryTime", 0l);
	}

	public void setQQTokenAndOpenID(String token, String openID) {
		Editor ed = sp.edit();
		ed.putString(getUsername() + "_QQToken", token);
		ed.putString(getUsername() + "_QQOpenID", openID);
		ed.apply();
	}

	public String getQQToken() {
		return sp.getString(getUsername() + "_QQToken", "");
	}

	public String getQQOpenID() {
		return sp.getString(getUsername() + "_QQOpenID", "");
	}

	public void setWXTokenAndOpenID(String token, String openID) {
		Editor ed = sp.edit();
		ed.putString(getUsername() + "_WXToken", token);
		ed.putString(getUsername() + "_WXOpenID", openID);
		ed.apply();
	}

	public void setWXRefreshToken(String refreshToken) {
		sp.edit().putString(getUsername() + "_WXRefreshToken", refreshToken).apply();
	}

	public String getWXRefreshToken() {
		return sp.getString(getUsername() + "_WXRefreshToken", "");
	}

	public String getWXToken() {
		return sp.getString(getUsername() + "_WXToken", "");
	}

	public String getWXOpenID() {
		return sp.getString(getUsername() + "_WXOpenID", "");
	}

	public void setWXAccessTokenExpiryTime(long time) {
		sp.edit().putLong(getUsername() + "_WXAccessTokenExpiryTime", time).apply();
	}
	
	public long getWXAccessTokenExpiryTime() {
		return sp.getLong(getUsername() + "_WXAccessTokenExpiryTime", 0l);
	}

	public void setWXRefreshTokenExpiryTime(long time) {
		sp.edit().putLong(getUsername() + "_WXRefreshTokenExpiryTime", time).apply();
	}

	public long getWXRefreshTokenExpiryTime() {
		// The default of 0 makes decideLoginWay treat a missing WeChat refresh token as expired.
		return sp.getLong(getUsername() + "_WXRefreshTokenExpiryTime", 0l);
	}

	public void setWXNickNameAndImageUrl(String NickName, String ImageUrl) {
		Editor ed = sp.edit();
		ed.putString(getUsername() + "_WXNickName", NickName);
		ed.putString(getUsername() + "_WXImageUrl", ImageUrl);
		ed.apply();
	}

	public String getWXNickName() {
		return sp.getString(getUsername() + "_WXNickName", "");
	}

	public String getWXImageUrl() {
		return sp.getString(getUsername() + "_WXImageUrl", "");
	}

	public void setQQNickNameAndImageUrl(String NickName, String ImageUrl) {
		Editor ed = sp.edit();
		ed.putString(getUsername() + "_QQNickName", NickName);
		ed.putString(getUsername() + "_QQImageUrl", ImageUrl);
		ed.apply();
	}

	public String getQQNickName() {
		return sp.getString(getUsername() + "_QQNickName", "");
	}

	public String getQQImageUrl() {
		return sp.getString(getUsername() + "_QQImageUrl", "");
	}

	public void setW10CDevicePwd(String sn, String pwd) {
		// The W10C variants delegate to the generic device password keys, so both pairs of methods
		// read and write the same values.
		setDevicePwd(sn, pwd);
	}

	public String getW10CDevicePwd(String sn) {
		return getDevicePwd(sn);
	}

	public void setDevicePwd(String sn, String pwd) {
		// For username "u", sn "S1" and the default login type "KR-WD3", the key is
		// "uS1KR-WD3_DevicePwd", so changing the login type changes which password is found.
		sp.edit().putString(getUsername() + sn + getLoginType() + "_DevicePwd", pwd).apply();
	}

	public String getDevicePwd(String sn) {
		// Falls back to "123456" when no password is stored for this key.
		return sp.getString(getUsername() + sn + getLoginType() + "_DevicePwd", "123456");
	}

	/** The first four characters of the stored device password; a shorter one as it is. */
	public String getDevicePwdHead(String sn) {
		String pwd = getDevicePwd(sn);
		return pwd.length() > 4 ? pwd.substring(0, 4) : pwd;
	}

	public void setCustomStringKeyValue(String key, String value) {
		// The "_keyValue_" infix keeps custom keys apart from the fixed per-user keys, for example
		// "u_keyValue_k" for username "u" and key "k".
		sp.edit().putString(getUsername() + "_keyValue_" + key, value).apply();
	}

	public String getCustomStringKeyValue(String key) {
		return sp.getString(getUsername() + "_keyValue_" + key, "");
	}

	/**
	 * 决定当前是用哪一种登陆方式
	 * 
	 * @return 0，走账号登陆：手动登录页面；1，走账号登陆，已经是cloud自动登陆了；2，走QQ登陆；3，走微信登陆；
	 */
	public int decideLoginWay(Context context) {
		// The stored way and the returned code differ: a stored 1 (QQ) returns 2 and a stored 2
		// (WeChat) returns 3. Every other path ends in 0.
		int way = getAccountLoginWay();
		if (way == 0) {
			boolean autoLogin = getAutoLogin();
			if (!autoLogin) {
				return 0;
			} else {
				LogUtils.i("SettingManager", "Cloud自动登录");
				return 1;
			}
		} else {
			String ipAddr = getServerIP();
			// QQ and WeChat are considered only when the connected server is 1; any other value
			// falls through to the final return 0.
			int connectedServer = NetworkUtils.getCurrentConnectedServer(ipAddr);
			if (connectedServer == 1) {// 国内服的情况，直接登陆
				String language = context.getResources().getConfiguration().locale.getLanguage();
				// Locale.getLanguage() gives "zh" for Chinese, so only a Chinese locale continues
				// here.
				if (language.endsWith("zh")) {
					if (way == 1) {// QQ登陆
						// QQ checks the access token expiry, and the comparison is strict, so at
						// the exact expiry millisecond the method still returns 2.
						if (System.currentTimeMillis() > getQQAccessTokenExpiryTime()) {// 过期了
							LogUtils.i("SettingManager", "QQ账户token失效，返回0");
							return 0;
						} else {// 没过期
							LogUtils.i("SettingManager", "QQ登录");
							return 2;
						}
					} else if (way == 2) {// 微信登陆
						// WeChat checks the refresh token expiry instead of the access token
						// expiry.
						if (System.currentTimeMillis() < getWXRefreshTokenExpiryTime()) {// 没过期
							LogUtils.i("SettingManager", "WECHAT 登录");
							return 3;
						} else {
							LogUtils.i("SettingManager", "微信账户token失效，返回0");
							return 0;
						}
					}
				} else {
					LogUtils.i("SettingManager", "QQ微信登录，国内版但当前语言不是中文，返回0");
					return 0;
				}
			}
		}
		// Also reached with a Chinese locale when the stored way is neither 1 nor 2.
		LogUtils.i("SettingManager", "未知登录类型，返回0");
		return 0;
	}

}
