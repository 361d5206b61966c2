/*
 * Carries the connection details of one monitor device (address, port, channel count and index,
 * login credentials, connection type and on/off status) and can be passed through Android as a
 * Parcelable. writeToParcel emits the twelve fields in a fixed order. Both the Parcel constructor
 * and readFromParcel read them back in that same order. Adding, removing or reordering a field
 * must therefore be done in all three places at once, or later values will be read into the wrong
 * fields.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MonitorInfo implements Parcelable {

	private String deviceType;// 监视器类型
	private String deviceName;
	private String deviceIp;
	private String deviceDNS;
	private int channelNum;// 通道总数
	private int channelIndex;// 默认0
	private int port;// 端口号
	private String deviceId;
	private String loginName;
	private String devicePwd;// 密码
	private int connectType;
	private int onOffStatus;

	/**
	 * Leaves the strings null and the ints 0, so channelIndex starts at its documented default of
	 * 0 without an explicit assignment.
	 */
	public MonitorInfo() {

	}

	/**
	 * Arguments follow the field declaration order, which is also the parcel order.
	 */
	public MonitorInfo(String deviceType, String deviceName, String deviceIp, String deviceDNS, int channelNum,
			int channelIndex, int port, String deviceId, String loginName, String devicePwd, int connectType,int onOffStatus) {
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.deviceIp = deviceIp;
		this.deviceDNS = deviceDNS;
		this.channelNum = channelNum;
		this.channelIndex = channelIndex;
		this.port = port;
		this.deviceId = deviceId;
		this.loginName = loginName;
		this.devicePwd = devicePwd;
		this.connectType = connectType;
		this.onOffStatus = onOffStatus;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public String getDeviceDNS() {
		return deviceDNS;
	}

	public void setDeviceDNS(String deviceDNS) {
		this.deviceDNS = deviceDNS;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public int getConnectType() {
		return connectType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}
	

	public int getOnOffStatus() {
		return onOffStatus;
	}

	public void setOnOffStatus(int onOffStatus) {
		this.onOffStatus = onOffStatus;
	}

	/**
	 * Concatenates all twelve fields in declaration order; a null string appears as the text null.
	 */
	@Override
	public String toString() {
		return "MonitorInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceIp=" + deviceIp
				+ ", deviceDNS=" + deviceDNS + ", channelNum=" + channelNum + ", channelIndex=" + channelIndex
				+ ", port=" + port + ", deviceId=" + deviceId + ", loginName=" + loginName + ", devicePwd=" + devicePwd
				+ ", connectType=" + connectType + ", onOffStatus=" + onOffStatus + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings and ints are interleaved, and a Parcel stores no field names. A reader must
		// therefore call readString or readInt in exactly this sequence.
		dest.writeString(deviceType);
		dest.writeString(deviceName);
		dest.writeString(deviceIp);
		dest.writeString(deviceDNS);
		dest.writeInt(channelNum);
		dest.writeInt(channelIndex);
		dest.writeInt(port);
		dest.writeString(deviceId);
		dest.writeString(loginName);
		dest.writeString(devicePwd);
		dest.writeInt(connectType);
		dest.writeInt(onOffStatus);
	}

	/**
	 * The named helper methods do the work; the overridden createFromParcel and newArray only
	 * delegate to them.
	 */
	public static final Parcelable.Creator<MonitorInfo> CREATOR = new Parcelable.Creator<MonitorInfo>() {
		public MonitorInfo createMonitorInfoFromParcel(Parcel in) {
			return new MonitorInfo(in);
		}

		public MonitorInfo[] newMonitorInfoArray(int size) {
			return new MonitorInfo[size];
		}


		@Override
		public MonitorInfo createFromParcel(Parcel source) {
			return createMonitorInfoFromParcel(source);
		}

		@Override
		public MonitorInfo[] newArray(int size) {
			return newMonitorInfoArray(size);
		}
	};

	/**
	 * Public, unlike the protected Parcel constructors of the other entities, so callers outside
	 * the package can rebuild an instance from a Parcel positioned where this object's data
	 * begins.
	 */
	public MonitorInfo(Parcel in) {
		deviceType = in.readString();
		deviceName = in.readString();
		deviceIp = in.readString();
		deviceDNS = in.readString();
		channelNum = in.readInt();
		channelIndex = in.readInt();
		port = in.readInt();
		deviceId = in.readString();
		loginName = in.readString();
		devicePwd = in.readString();
		connectType = in.readInt();
		onOffStatus = in.readInt();
	}

	/**
	 * Overwrites the fields of an existing instance instead of creating one. It reads from the
	 * Parcel's current position, so it must be called where writeToParcel's data begins.
	 */
	public void readFromParcel(Parcel in) {
		deviceType = in.readString();
		deviceName = in.readString();
		deviceIp = in.readString();
		deviceDNS = in.readString();
		channelNum = in.readInt();
		channelIndex = in.readInt();
		port = in.readInt();
		deviceId = in.readString();
		loginName = in.readString();
		devicePwd = in.readString();
		connectType = in.readInt();
		onOffStatus = in.readInt();
	}

}
