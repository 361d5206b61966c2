/*
 * Models one reported event record (device identity, account, zone and sensor, date and time
 * strings, operator and director contacts, and coordinates) and makes it Parcelable. All values
 * except subSystem and userId are kept as strings, including isRead, lng and lat, and this class
 * performs no conversion on them. writeToParcel emits the twenty-six fields in a fixed order, and
 * both the Parcel constructor and readFromParcel read them back in that order. The all-arguments
 * constructor orders the director fields differently, so argument order and parcel order cannot be
 * assumed to match. getImeiOrMac and getUniqueDeviceId upper-case the device id on read, so the
 * field and the parcel keep the caller's original case.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportInfoEntity implements Parcelable {

	private String ctype;// 设备类型
	private String imeiOrMac;// 设备唯一ID
	private String datebaseId;// 数据库唯一ID(或id)
	private String eventlogId;// 报警记录事件Id(或eventlogId)
	/**
	 * isRead is a string rather than a boolean; getRead returns it unchanged.
	 */
	private String isRead;
	private String account;
	private String name;
	private String ip;
	private String armAreaNum;
	private String date;// 日期
	private String time;// 时间
	private String sno;
	private String flag;
	private String address;// 地址
	/**
	 * These are the only int fields. They default to 0 and are parcelled with writeInt, between
	 * address and zoneName.
	 */
	private int subSystem;
	private int userId;
	private String zoneName;// 区域名
	private String sensorName;
	private String deviceType;

	private String operaterAccount; // 操作人的账号
	private String operaterAccountName; // 操作人的账号名称
	private String directorTelephone; // 负责人电话
	private String directorPhone;
	private String directorName;
	private String lng;
	private String lat;

	/**
	 * Leaves every string null and both ints 0. getImeiOrMac, and getUniqueDeviceId with an "imei"
	 * ctype, need imeiOrMac set first because they call toUpperCase on it.
	 */
	public ReportInfoEntity() {
	}

	/**
	 * Parameters run directorTelephone, directorName, directorPhone, while the fields and the
	 * parcel run telephone, phone, name. Pass the name and phone arguments in the positions shown
	 * here.
	 */
	public ReportInfoEntity(String ctype, String imeiOrMac, String datebaseId, String eventlogId, String isRead,
			String account, String name, String ip, String armAreaNum, String date, String time, String sno,
			String flag, String address, int subSystem, int userId, String zoneName, String sensorName,
			String deviceType, String operaterAccount, String operaterAccountName, String directorTelephone,
			String directorName, String directorPhone, String lng, String lat) {
		// Calls Object's constructor, which has no effect beyond the implicit call.
		super();
		this.ctype = ctype;
		this.imeiOrMac = imeiOrMac;
		this.datebaseId = datebaseId;
		this.eventlogId = eventlogId;
		this.isRead = isRead;
		this.account = account;
		this.name = name;
		this.ip = ip;
		this.armAreaNum = armAreaNum;
		this.date = date;
		this.time = time;
		this.sno = sno;
		this.flag = flag;
		this.address = address;
		this.subSystem = subSystem;
		this.userId = userId;
		this.zoneName = zoneName;
		this.sensorName = sensorName;
		this.deviceType = deviceType;
		this.operaterAccount = operaterAccount;
		this.operaterAccountName = operaterAccountName;
		this.directorTelephone = directorTelephone;
		this.directorName = directorName;
		this.directorPhone = directorPhone;
		this.lng = lng;
		this.lat = lat;
	}

	public String getDirectorName() {
		return directorName;
	}

	public void setDirectorName(String directorName) {
		this.directorName = directorName;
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

	public String getDirectorTelephone() {
		return directorTelephone;
	}

	public void setDirectorTelephone(String directorTelephone) {
		this.directorTelephone = directorTelephone;
	}

	public String getDirectorPhone() {
		return directorPhone;
	}

	public void setDirectorPhone(String directorPhone) {
		this.directorPhone = directorPhone;
	}

	public String getOperaterAccountName() {
		return operaterAccountName;
	}

	public void setOperaterAccountName(String operaterAccountName) {
		this.operaterAccountName = operaterAccountName;
	}

	public String getOperaterAccount() {
		return operaterAccount;
	}

	public void setOperaterAccount(String operaterAccount) {
		this.operaterAccount = operaterAccount;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getSensorName() {
		return sensorName;
	}

	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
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

	/**
	 * Upper-cases on every read, so a stored "a1b2" returns "A1B2"; the field itself, toString and
	 * the parcel keep the original case. Because it calls toUpperCase on the field, it needs a
	 * non-null value.
	 */
	public String getImeiOrMac() {
		return imeiOrMac.toUpperCase();
	}

	public void setImeiOrMac(String imeiOrMac) {
		this.imeiOrMac = imeiOrMac;
	}

	/**
	 * getRead and setRead pass the isRead string through unchanged.
	 */
	public String getRead() {
		return isRead;
	}

	public void setRead(String read) {
		isRead = read;
	}

	public String getEventlogId() {
		return eventlogId;
	}

	public void setEventlogId(String eventlogId) {
		this.eventlogId = eventlogId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getArmAreaNum() {
		return armAreaNum;
	}

	public void setArmAreaNum(String armAreaNum) {
		this.armAreaNum = armAreaNum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getSubSystem() {
		return subSystem;
	}

	public void setSubSystem(int subSystem) {
		this.subSystem = subSystem;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDatebaseId() {
		return datebaseId;
	}

	public void setDatebaseId(String datebaseId) {
		this.datebaseId = datebaseId;
	}

	/**
	 * Prints imeiOrMac as stored, not upper-cased, and quotes each string field; the two ints
	 * appear unquoted.
	 */
	@Override
	public String toString() {
		return "ReportInfoEntity{" + "ctype='" + ctype + '\'' + ", imeiOrMac='" + imeiOrMac + '\'' + ", datebaseId='"
				+ datebaseId + '\'' + ", eventlogId='" + eventlogId + '\'' + ", isRead='" + isRead + '\'' + ", account='"
				+ account + '\'' + ", name='" + name + '\'' + ", ip='" + ip + '\'' + ", armAreaNum='" + armAreaNum + '\''
				+ ", date='" + date + '\'' + ", time='" + time + '\'' + ", sno='" + sno + '\'' + ", flag='" + flag + '\''
				+ ", address='" + address + '\'' + ", subSystem=" + subSystem + ", userId=" + userId + ", zoneName='"
				+ zoneName + '\'' + ", sensorName='" + sensorName + '\'' + ", deviceType='" + deviceType + '\''
				+ ", operaterAccount='" + operaterAccount + '\'' + ", operaterAccountName='" + operaterAccountName + '\''
				+ ", directorTelephone='" + directorTelephone + '\'' + ", directorName='" + directorName + '\''
				+ ", directorPhone='" + directorPhone + '\'' + ", lng='" + lng + '\'' + ", lat='" + lat + '\'' + '}';
	}

	/**
	 * Chooses the id by ctype. With ctype "imei" and imeiOrMac "ab12" it returns "AB12"; with any
	 * other ctype, including null, it returns account as stored. The match is case-sensitive, so
	 * "IMEI" falls to the account branch. The null check keeps a missing ctype from throwing, but
	 * imeiOrMac must be non-null in the "imei" case.
	 */
	public String getUniqueDeviceId() {
		if (ctype != null && ctype.equals("imei")) {
			return imeiOrMac.toUpperCase();
		} else {
			return account;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes twenty-four strings and two ints in a fixed sequence. A Parcel records no field
		// names, so the readers rely purely on position.
		dest.writeString(this.ctype);
		dest.writeString(this.imeiOrMac);
		dest.writeString(this.datebaseId);
		dest.writeString(this.eventlogId);
		dest.writeString(this.isRead);
		dest.writeString(this.account);
		dest.writeString(this.name);
		dest.writeString(this.ip);
		dest.writeString(this.armAreaNum);
		dest.writeString(this.date);
		dest.writeString(this.time);
		dest.writeString(this.sno);
		dest.writeString(this.flag);
		dest.writeString(this.address);
		// These two are written as ints, so the readers must use readInt at these positions, or
		// every following field shifts.
		dest.writeInt(this.subSystem);
		dest.writeInt(this.userId);
		dest.writeString(this.zoneName);
		dest.writeString(this.sensorName);
		dest.writeString(this.deviceType);
		dest.writeString(this.operaterAccount);
		dest.writeString(this.operaterAccountName);
		dest.writeString(this.directorTelephone);
		// Phone comes before name here, the reverse of the constructor's parameter order; both
		// readers follow this order.
		dest.writeString(this.directorPhone);
		dest.writeString(this.directorName);
		dest.writeString(this.lng);
		dest.writeString(this.lat);
	}

	/**
	 * The overrides delegate to the named helpers. One calls the protected Parcel constructor; the
	 * other allocates a null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<ReportInfoEntity> CREATOR = new Parcelable.Creator<ReportInfoEntity>() {
		public ReportInfoEntity createReportInfoEntityFromParcel(Parcel in) {
			return new ReportInfoEntity(in);
		}

		public ReportInfoEntity[] newReportInfoEntityArray(int size) {
			return new ReportInfoEntity[size];
		}

		@Override
		public ReportInfoEntity createFromParcel(Parcel source) {
			return createReportInfoEntityFromParcel(source);
		}

		@Override
		public ReportInfoEntity[] newArray(int size) {
			return newReportInfoEntityArray(size);
		}
	};

	/**
	 * Mirrors writeToParcel field for field; any change to one must be copied here and into
	 * readFromParcel.
	 */
	protected ReportInfoEntity(Parcel in) {
		this.ctype = in.readString();
		this.imeiOrMac = in.readString();
		this.datebaseId = in.readString();
		this.eventlogId = in.readString();
		this.isRead = in.readString();
		this.account = in.readString();
		this.name = in.readString();
		this.ip = in.readString();
		this.armAreaNum = in.readString();
		this.date = in.readString();
		this.time = in.readString();
		this.sno = in.readString();
		this.flag = in.readString();
		this.address = in.readString();
		this.subSystem = in.readInt();
		this.userId = in.readInt();
		this.zoneName = in.readString();
		this.sensorName = in.readString();
		this.deviceType = in.readString();
		this.operaterAccount = in.readString();
		this.operaterAccountName = in.readString();
		this.directorTelephone = in.readString();
		this.directorPhone = in.readString();
		this.directorName = in.readString();
		this.lng = in.readString();
		this.lat = in.readString();
	}

	/**
	 * Fills an existing instance from the Parcel's current position, replacing all twenty-six
	 * fields.
	 */
	protected void readFromParcel(Parcel in) {
		this.ctype = in.readString();
		this.imeiOrMac = in.readString();
		this.datebaseId = in.readString();
		this.eventlogId = in.readString();
		this.isRead = in.readString();
		this.account = in.readString();
		this.name = in.readString();
		this.ip = in.readString();
		this.armAreaNum = in.readString();
		this.date = in.readString();
		this.time = in.readString();
		this.sno = in.readString();
		this.flag = in.readString();
		this.address = in.readString();
		this.subSystem = in.readInt();
		this.userId = in.readInt();
		this.zoneName = in.readString();
		this.sensorName = in.readString();
		this.deviceType = in.readString();
		this.operaterAccount = in.readString();
		this.operaterAccountName = in.readString();
		this.directorTelephone = in.readString();
		this.directorPhone = in.readString();
		this.directorName = in.readString();
		this.lng = in.readString();
		this.lat = in.readString();
	}
}
