/*
 * Serializable description of one camera. It holds the camera id, uuid, server code, display name,
 * a device parameter string, device and owner type codes, LAN details (IP, TCP port, gateway,
 * subnet mask) and mMgrIp. deepClone returns an independent copy made by a serialization round
 * trip. toString prints only the id, uuid, name and type.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A camera of the account or of the LAN. Owner type 1 and 2 are shared devices, 3 has no cloud.
 */
public class XmDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mCameraId;
    private String mUuid;
    private String mName;
    private String mServerCode;
    private String mDevPara;
    private int mDevType;
    private int mOwnerType;
    private String mIpcIp;
    /**
     * Port as an int, 0 until set; nothing here checks the range 0 to 65535.
     */
    private int mIpcTcpPort;
    private String mIpcGateWay;
    private String mIpcSubMask;
    private long mMgrIp;

    public XmDevice() {
    }

    /**
     * Fills only the id, uuid and name; every other field stays 0 or null until its setter runs.
     */
    public XmDevice(int cameraId, String uuid, String name) {
        this.mCameraId = cameraId;
        this.mUuid = uuid;
        this.mName = name;
    }

    /**
     * Writes this object into an in-memory byte array with ObjectOutputStream, then reads it back
     * as a new XmDevice with equal field values. All fields are primitives or Strings today. The
     * round trip still copies deeply if a mutable Serializable field is added. A field that is not
     * Serializable would make writeObject throw.
     */
    public XmDevice deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // Closing flushes any bytes the object stream still buffers, so toByteArray below sees
            // the whole stream.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (XmDevice) ois.readObject();
        } catch (Exception e) {
            // Any failure, checked or not, comes out as an unchecked IllegalStateException that
            // wraps the cause, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }

    public String getmUuid() {
        return mUuid;
    }

    public void setmUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public void setmServerCode(String serverCode) {
        this.mServerCode = serverCode;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String devPara) {
        this.mDevPara = devPara;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int devType) {
        this.mDevType = devType;
    }

    public int getmOwnerType() {
        return mOwnerType;
    }

    public void setmOwnerType(int ownerType) {
        this.mOwnerType = ownerType;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String ipcIp) {
        this.mIpcIp = ipcIp;
    }

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int port) {
        this.mIpcTcpPort = port;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String gateWay) {
        this.mIpcGateWay = gateWay;
    }

    public String getmIpcSubMask() {
        return mIpcSubMask;
    }

    public void setmIpcSubMask(String subMask) {
        this.mIpcSubMask = subMask;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mgrIp) {
        this.mMgrIp = mgrIp;
    }

    @Override
    public String toString() {
        return "XmDevice{cameraId=" + mCameraId + ", uuid=" + mUuid + ", name=" + mName + ", type=" + mDevType + "}";
    }
}
