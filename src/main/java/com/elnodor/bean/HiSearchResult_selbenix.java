/*
 * Holds one device found by a local network search and carries it between Android components as a
 * Parcelable. Each result starts with five basic fields: uid, ip, port, name and version. It gets
 * them from a constructor or from translate, which wraps an SDK search result. A second set of
 * mN68-prefixed fields is filled later by fillXmDevice from an XmDevice, or by the setters.
 * Equality and hashing look only at uid, so results for the same device collapse in sets and maps.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevia.tools.HiSearchSDK;
import com.nordaren.core.model.XmDevice;

public class HiSearchResult_selbenix implements Parcelable {
  public String uid;
  public String ip;

  public int port;
  public String name;
  public String version;
  /**
   * Set by both constructors and by fillXmDevice, and always parcelled, so it survives a round
   * trip even when every mN68 field is still at its default.
   */
  private String devType;
  private int mN68CameraId;
  private String mN68Uuid;
  private int mN68OwnerType;
  private int mN68DevType;
  private String mN68Name;
  private String mN68DevPara;
  private String mN68ServerCode;
  /**
   * Stored as a long, so it is parcelled with writeLong and read with readLong, not as an int.
   */
  private long mN68MgrIp;
  public String mN68IpcIp;
  public String mN68IpcGateWay;
  public String mN68IpcSubMask;
  public int mN68IpcTcpPort;
  

  /**
   * Leaves every mN68 field at its Java default, 0 for numbers and null for strings, until
   * fillXmDevice or the setters fill them.
   */
  public HiSearchResult_selbenix(String uid, String ip, int port, String name, String version,
      String devType) {
    super();
    this.uid = uid;
    this.ip = ip;
    this.port = port;
    this.name = name;
    this.version = version;
    this.devType = devType;
  }

  /**
   * mN68ServerCode, mN68OwnerType, mN68DevType and the four IPC fields are not parameters here, so
   * they stay at 0 or null.
   */
  public HiSearchResult_selbenix(String uid, String ip, int port, String name, String version,
      int mN68CameraId, String mN68Uuid, String mN68Name, String mN68DevPara, long mN68MgrIp,
      String devType) {
    super();
    this.uid = uid;
    this.ip = ip;
    this.port = port;
    this.name = name;
    this.version = version;
    this.mN68CameraId = mN68CameraId;
    this.mN68Uuid = mN68Uuid;
    this.mN68Name = mN68Name;
    this.mN68DevPara = mN68DevPara;
    this.mN68MgrIp = mN68MgrIp;
    this.devType = devType;
  }

  public HiSearchResult_selbenix() {}

  /**
   * Copies only the five basic fields and sets devType to the fixed string "KR-N66", whatever
   * device the SDK reported; every mN68 field keeps its default.
   */
  public static HiSearchResult_selbenix translate(HiSearchSDK.HiSearchResult result) {
    HiSearchResult_selbenix _n =
        new HiSearchResult_selbenix(result.uid, result.ip, result.port, result.name, result.version,
            "KR-N66");
    return _n;
  }

  /**
   * Only uid is compared, so two results with the same uid but different ip or port count as
   * equal, and two results with null uid are equal to each other.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    HiSearchResult_selbenix other = (HiSearchResult_selbenix) obj;
    if (uid == null) {
      if (other.uid != null)
        return false;
    } else if (!uid.equals(other.uid))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same single field as equals, so equal objects hash alike; a null uid hashes to 0.
    return uid == null ? 0 : uid.hashCode();
  }

  /**
   * Rebuilds each object through the protected Parcel constructor, which reads fields in the order
   * writeToParcel writes them.
   */
  public static final Creator<HiSearchResult_selbenix> CREATOR =
      new Creator<HiSearchResult_selbenix>() {
        @Override
        public HiSearchResult_selbenix createFromParcel(Parcel source) {
          return new HiSearchResult_selbenix(source);
        }

        @Override
        public HiSearchResult_selbenix[] newArray(int size) {
          return new HiSearchResult_selbenix[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order is a contract with the Parcel constructor: eighteen values, with
    // mN68ServerCode before mN68MgrIp and the owner and device types after it. Moving or adding
    // one write without the matching read shifts every later value into the wrong field.
    dest.writeString(uid);
    dest.writeString(ip);
    dest.writeInt(port);
    dest.writeString(name);
    dest.writeString(version);
    dest.writeString(devType);
    dest.writeInt(mN68CameraId);
    dest.writeString(mN68Uuid);
    dest.writeString(mN68Name);
    dest.writeString(mN68DevPara);
    dest.writeString(mN68ServerCode);
    dest.writeLong(mN68MgrIp);
    dest.writeInt(mN68OwnerType);
    dest.writeInt(mN68DevType);
    dest.writeString(mN68IpcIp);
    dest.writeString(mN68IpcGateWay);
    dest.writeString(mN68IpcSubMask);
    dest.writeInt(mN68IpcTcpPort);

  }

  /**
   * Mirrors writeToParcel step for step. For example, reading mN68MgrIp with readInt instead of
   * readLong would leave four bytes unread, and every field after it would be misread.
   */
  protected HiSearchResult_selbenix(Parcel _in) {
    this.uid = _in.readString();
    this.ip = _in.readString();
    this.port = _in.readInt();
    this.name = _in.readString();
    this.version = _in.readString();
    this.devType = _in.readString();
    this.mN68CameraId = _in.readInt();
    this.mN68Uuid = _in.readString();
    this.mN68Name = _in.readString();
    this.mN68DevPara = _in.readString();
    this.mN68ServerCode = _in.readString();
    this.mN68MgrIp = _in.readLong();
    this.mN68OwnerType = _in.readInt();
    this.mN68DevType = _in.readInt();
    this.mN68IpcIp = _in.readString();
    this.mN68IpcGateWay = _in.readString();
    this.mN68IpcSubMask = _in.readString();
    this.mN68IpcTcpPort=_in.readInt();
    
  }

  public String getDevType() {
    return devType;
  }

  public void setDevType(String devType) {
    this.devType = devType;
  }

  /**
   * The getters and setters named getm or setm read and write the matching mN68 field; for
   * example, getmIpcTcpPort returns mN68IpcTcpPort.
   */
  public int getmIpcTcpPort() {
    return mN68IpcTcpPort;
  }

  public void setmIpcTcpPort(int mIpcTcpPort) {
    this.mN68IpcTcpPort = mIpcTcpPort;
  }

  public String getmIpcIp() {
    return mN68IpcIp;
  }

  public void setmIpcIp(String mIpcIp) {
    this.mN68IpcIp = mIpcIp;
  }

  public String getmIpcGateWay() {
    return mN68IpcGateWay;
  }

  public void setmIpcGateWay(String mIpcGateWay) {
    this.mN68IpcGateWay = mIpcGateWay;
  }

  public String getmIpcSubMask() {
    return mN68IpcSubMask;
  }

  public void setmIpcSubMask(String mIpcSubMask) {
    this.mN68IpcSubMask = mIpcSubMask;
  }

  public String getmServerCode() {
    return mN68ServerCode;
  }

  public void setmServerCode(String mServerCode) {
    this.mN68ServerCode = mServerCode;
  }

  public String getmUuid() {
    return mN68Uuid;
  }

  public int getmCameraId() {
    return mN68CameraId;
  }

  public String getmName() {
    return mN68Name;
  }

  public void setmName(String mN68Name) {
    this.mN68Name = mN68Name;
  }

  public String getmDevPara() {
    return mN68DevPara;
  }

  public long getmMgrIp() {
    return mN68MgrIp;
  }

  public void setmMgrIp(long mN68MgrIp) {
    this.mN68MgrIp = mN68MgrIp;
  }

  public int getmOwnerType() {
    return mN68OwnerType;
  }


  public int getmDevType() {
    return mN68DevType;
  }


  public void setmDevType(int mN68DevType) {
    this.mN68DevType = mN68DevType;
  }

  public void setmCameraId(int mCameraId) {
    this.mN68CameraId = mCameraId;
  }


  
  public void setmUuid(String mUuid) {
    this.mN68Uuid = mUuid;
  }

  public void setmDevPara(String mDevPara) {
    this.mN68DevPara = mDevPara;
  }

  public void setmOwnerType(int mOwnerType) {
    this.mN68OwnerType = mOwnerType;
  }

  /**
   * Overwrites devType with deviceType and all twelve mN68 fields with the XmDevice values. It
   * leaves uid, ip, port, name and version as they were, so equals and hashCode do not change.
   */
  public void fillXmDevice(XmDevice xmDevice, String deviceType) {
    this.devType = deviceType;
    this.mN68CameraId = xmDevice.getmCameraId();
    this.mN68Uuid = xmDevice.getmUuid();
    this.mN68Name = xmDevice.getmName();
    this.mN68DevPara = xmDevice.getmDevPara();
    this.mN68ServerCode = xmDevice.getmServerCode();
    this.mN68MgrIp = xmDevice.getmMgrIp();
    this.mN68OwnerType = xmDevice.getmOwnerType();
    this.mN68DevType = xmDevice.getmDevType();
    this.mN68IpcIp = xmDevice.getmIpcIp();
    this.mN68IpcGateWay = xmDevice.getmIpcGateWay();
    this.mN68IpcSubMask = xmDevice.getmIpcSubMask();
    this.mN68IpcTcpPort = xmDevice.getmIpcTcpPort();
  }

}
