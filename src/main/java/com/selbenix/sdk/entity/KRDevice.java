/*
 * Holds a device's group, type and protocol as plain ints, plus a unique id string. Three nested
 * holder classes supply the int constants those fields are compared against. Nothing is validated:
 * any int can be stored, and each setter simply overwrites its field.
 */
package com.selbenix.sdk.entity;

public class KRDevice {
	int deviceGroup;
	String deviceUniqueId;
	int krDeviceType;
	int deviceProtocol;

	/**
	 * Leaves every int field at 0 and the id at null. A protocol of 0 matches
	 * DEVICE_PROTOCAL_NULL, while a group of 0 matches none of the DeviceGroup constants.
	 */
	public KRDevice() {

	}

	public KRDevice(int deviceProtocol) {
		this.deviceProtocol = deviceProtocol;
	}

	public int getDeviceProtocol() {
		return this.deviceProtocol;
	}

	public void setDeviceProtocol(int deviceProtocol) {
		this.deviceProtocol = deviceProtocol;
	}

	public void setDeviceGroup(int deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	/**
	 * Returns the stored id field, which this class never assigns, so it is null unless other code
	 * sets it.
	 */
	public String getUniqueDeviceId() {
		return this.deviceUniqueId;
	}

	public int getDeviceGroup() {
		return this.deviceGroup;
	}

	public int getKRDeviceType() {
		return this.krDeviceType;
	}

	public void setKRDeviceType(int deviceType) {
		this.krDeviceType = deviceType;
	}

	/**
	 * Returns an empty string whatever the object's state.
	 */
	public String getName() {
		return "";
	}

	/**
	 * Each constant is distinct, so one int comparison identifies a type. The values step by 100,
	 * positive in the first block and negative in the rest.
	 */
	public class DeviceType {

		public static final int DEVICE_TYPE_W11 = 100;
		public static final int DEVICE_TYPE_WD3 = 200;
		public static final int DEVICE_TYPE_WSD05 = 300;
		public static final int DEVICE_TYPE_WGD16 = 400;
		public static final int DEVICE_TYPE_WP8 = 500;
		public static final int DEVICE_TYPE_NSD05 = 600;
		public static final int DEVICE_TYPE_NGD33 = 700;

		public static final int DEVICE_TYPE_N66 = -300;
		public static final int DEVICE_TYPE_N65 = -200;
		public static final int DEVICE_TYPE_N1 = -100;
		public static final int DEVICE_TYPE_N68 = -600;

		public static final int DEVICE_TYPE_N692 = -700;
		public static final int DEVICE_TYPE_N662 = -400;
		public static final int DEVICE_TYPE_N663 = -500;

	}

	public class DeviceGroup {
		/**
		 * Integer.MAX_VALUE puts the unknown group above every other group value in this class.
		 */
		public static final int DEVICE_GROUP_UKNOW = Integer.MAX_VALUE;

		public static final int DEVICE_GROUP_HEAD_ONLINE = 1;
		public static final int DEVICE_GROUP_CONTENT_ONLINE_WAN = 2;
		public static final int DEVICE_GROUP_CONTENT_ONLINE_LAN = 3;
		public static final int DEVICE_GROUP_HEAD_LAN = 4;
		public static final int DEVICE_GROUP_CONTENT_LAN = 5;
		public static final int DEVICE_GROUP_HEAD_OFFLINE = 6;
		public static final int DEVICE_GROUP_CONTENT_OFFLINE = 7;
		public static final int DEVICE_GROUP_HEAD_CAMERA = 8;
		public static final int DEVICE_GROUP_CONTENT_CAMERA = 9;
		public static final int DEVICE_GROUP_CONTENT_CAMERA_LAN = 10;

	}

	public class DeviceProtocol {
		public static final int DEVICE_PROTOCAL_LAN = -3;// 局域网设备
		public static final int DEVICE_PROTOCAL_PAGE = -2; // 分页标题
		public static final int DEVICE_PROTOCAL_MONITOR = -1; // 监视器
		public static final int DEVICE_PROTOCAL_NULL = 0; // 默认
	}

}
