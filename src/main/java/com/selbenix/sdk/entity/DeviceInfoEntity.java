/*
 * Carries one user–device record of 25 String fields between screens or processes as an Android
 * Parcelable: identity, states, descriptive data and a set of event times. Instances come from the
 * no-arg constructor plus setters, from the full 25-argument constructor, from the six-argument
 * shortcut that delegates to it, or from CREATOR reading a Parcel. Parcel data is positional:
 * writeToParcel emits the fields in declaration order, and both the Parcel constructor and
 * readFromParcel consume them in that same order. Adding, removing or moving a field therefore
 * means editing all three together. Every field is a String, so numeric and time values are kept
 * as the text that was supplied.
 */
package com.selbenix.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoEntity implements Parcelable {

    private String id;// 用户设备关联主键ID
    private String account;// ID
    private String ustate;// 用户设备关系状态
    private String mstate;// 设备状态
    private String name;// 名字(区域名字或设备名字)
    private String creator; // 创建人
    private String address;// 地址
    private String devtype;// 硬件类型
    private String lowvoltage; // 低电量
    private String fault;// 故障
    private String eventtime;// 事件时间
    private String faulttime;// 故障时间
    private String disfaulttime;// 故障解除时间
    private String lowvoltagetime;// 低电量时间
    private String disalarmingtime;// 报警解除时间
    private String dispowerdowntime;// 掉电解除时间
    private String powerdowntime;// 掉电时间
    private String usertypeid;// 用户类型ID
    private String machinetypeid;// 设备类型ID
    private String location;// 区域号码
    private String installunit;// 设备安装单位
    private String remark;// 备注
    private String serialnumber;// 序列号
    private String telephone;// 手机号
    private String usertype;// 用户类型

    /**
     * Leaves every field null, so callers fill the record afterwards through the setters.
     */
    public DeviceInfoEntity() {
    }

    /**
     * 部分初始化
     *
     * @param name
     * @param mstate
     * @param ustate
     * @param devtype
     */
    public DeviceInfoEntity(String account, String name, String ustate, String mstate, String address,
                            String devtype) {
        // Delegates to the 25-argument constructor and reorders the arguments to match its
        // parameter order: name moves from second place here to fifth there, after mstate. id,
        // creator and the 17 fields from lowvoltage to usertype become empty strings rather than
        // null. For example, ("A1", "Hall", "1", "0", "Road 3", "x") yields account "A1", ustate
        // "1", mstate "0", name "Hall", address "Road 3", devtype "x", id "" and fault "".
        this("", account, ustate, mstate, name, "", address, devtype, "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "");
    }

    /**
     * Rebuilds an instance from a Parcel by reading the 25 strings in exactly the order
     * writeToParcel writes them, and a null that was written comes back as null. CREATOR calls
     * this constructor. It is public, so other code can also build an instance from a Parcel,
     * provided the Parcel is positioned at the first string of this record.
     */
    public DeviceInfoEntity(Parcel source) {
        this.id = source.readString();
        this.account = source.readString();
        this.ustate = source.readString();
        this.mstate = source.readString();
        this.name = source.readString();
        this.creator = source.readString();
        this.address = source.readString();
        this.devtype = source.readString();
        this.lowvoltage = source.readString();
        this.fault = source.readString();
        this.eventtime = source.readString();
        this.faulttime = source.readString();
        this.disfaulttime = source.readString();
        this.lowvoltagetime = source.readString();
        this.disalarmingtime = source.readString();
        this.dispowerdowntime = source.readString();
        this.powerdowntime = source.readString();
        this.usertypeid = source.readString();
        this.machinetypeid = source.readString();
        this.location = source.readString();
        this.installunit = source.readString();
        this.remark = source.readString();
        this.serialnumber = source.readString();
        this.telephone = source.readString();
        this.usertype = source.readString();
    }

    /**
     * Overwrites every field of an existing instance from a Parcel, in the same order as
     * writeToParcel, so a caller can reuse one object instead of allocating a new one through
     * CREATOR. The Parcel must be positioned at the first of the 25 strings; otherwise every field
     * silently takes a neighbouring field's value.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.account = source.readString();
        this.ustate = source.readString();
        this.mstate = source.readString();
        this.name = source.readString();
        this.creator = source.readString();
        this.address = source.readString();
        this.devtype = source.readString();
        this.lowvoltage = source.readString();
        this.fault = source.readString();
        this.eventtime = source.readString();
        this.faulttime = source.readString();
        this.disfaulttime = source.readString();
        this.lowvoltagetime = source.readString();
        this.disalarmingtime = source.readString();
        this.dispowerdowntime = source.readString();
        this.powerdowntime = source.readString();
        this.usertypeid = source.readString();
        this.machinetypeid = source.readString();
        this.location = source.readString();
        this.installunit = source.readString();
        this.remark = source.readString();
        this.serialnumber = source.readString();
        this.telephone = source.readString();
        this.usertype = source.readString();
    }

    /**
     * Assigns all 25 fields directly without any checks, so null or empty arguments are stored as
     * given. The parameter order matches both the field declaration order and the Parcel order.
     * The six-argument constructor relies on this order when it fills positions by index.
     */
    public DeviceInfoEntity(String id, String account, String ustate, String mstate, String name, String creator,
                            String address, String devtype, String lowvoltage, String fault, String eventtime, String faulttime,
                            String disfaulttime, String lowvoltagetime, String disalarmingtime, String dispowerdowntime,
                            String powerdowntime, String usertypeid, String machinetypeid, String location, String installunit,
                            String remark, String serialnumber, String telephone, String usertype) {
        this.id = id;
        this.account = account;
        this.ustate = ustate;
        this.mstate = mstate;
        this.name = name;
        this.creator = creator;
        this.address = address;
        this.devtype = devtype;
        this.lowvoltage = lowvoltage;
        this.fault = fault;
        this.eventtime = eventtime;
        this.faulttime = faulttime;
        this.disfaulttime = disfaulttime;
        this.lowvoltagetime = lowvoltagetime;
        this.disalarmingtime = disalarmingtime;
        this.dispowerdowntime = dispowerdowntime;
        this.powerdowntime = powerdowntime;
        this.usertypeid = usertypeid;
        this.machinetypeid = machinetypeid;
        this.location = location;
        this.installunit = installunit;
        this.remark = remark;
        this.serialnumber = serialnumber;
        this.telephone = telephone;
        this.usertype = usertype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getLowvoltage() {
        return lowvoltage;
    }

    public void setLowvoltage(String lowvoltage) {
        this.lowvoltage = lowvoltage;
    }

    public String getFault() {
        return fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getEventtime() {
        return eventtime;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public String getFaulttime() {
        return faulttime;
    }

    public void setFaulttime(String faulttime) {
        this.faulttime = faulttime;
    }

    public String getDisfaulttime() {
        return disfaulttime;
    }

    public void setDisfaulttime(String disfaulttime) {
        this.disfaulttime = disfaulttime;
    }

    public String getLowvoltagetime() {
        return lowvoltagetime;
    }

    public void setLowvoltagetime(String lowvoltagetime) {
        this.lowvoltagetime = lowvoltagetime;
    }

    public String getDisalarmingtime() {
        return disalarmingtime;
    }

    public void setDisalarmingtime(String disalarmingtime) {
        this.disalarmingtime = disalarmingtime;
    }

    public String getDispowerdowntime() {
        return dispowerdowntime;
    }

    public void setDispowerdowntime(String dispowerdowntime) {
        this.dispowerdowntime = dispowerdowntime;
    }

    public String getPowerdowntime() {
        return powerdowntime;
    }

    public void setPowerdowntime(String powerdowntime) {
        this.powerdowntime = powerdowntime;
    }

    public String getUsertypeid() {
        return usertypeid;
    }

    public void setUsertypeid(String usertypeid) {
        this.usertypeid = usertypeid;
    }

    public String getMachinetypeid() {
        return machinetypeid;
    }

    public void setMachinetypeid(String machinetypeid) {
        this.machinetypeid = machinetypeid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getInstallunit() {
        return installunit;
    }

    public void setInstallunit(String installunit) {
        this.installunit = installunit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    /**
     * Builds a readable dump that lists every field as name=value, in declaration order, inside
     * square brackets. Null fields print as "null", so an instance from the no-arg constructor
     * shows id=null, account=null and so on through usertype=null.
     */
    @Override
    public String toString() {
        return "DeviceInfoEntity [id=" + id + ", account=" + account + ", ustate=" + ustate + ", mstate=" + mstate
                + ", name=" + name + ", creator=" + creator + ", address=" + address + ", devtype=" + devtype
                + ", lowvoltage=" + lowvoltage + ", fault=" + fault + ", eventtime=" + eventtime + ", faulttime="
                + faulttime + ", disfaulttime=" + disfaulttime + ", lowvoltagetime=" + lowvoltagetime
                + ", disalarmingtime=" + disalarmingtime + ", dispowerdowntime=" + dispowerdowntime + ", powerdowntime="
                + powerdowntime + ", usertypeid=" + usertypeid + ", machinetypeid=" + machinetypeid + ", location="
                + location + ", installunit=" + installunit + ", remark=" + remark + ", serialnumber=" + serialnumber
                + ", telephone=" + telephone + ", usertype=" + usertype + "]";
    }

    /**
     * Returns 0 because the record writes only strings and holds no file descriptors, which is the
     * only content flag Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 25 fields as strings in declaration order; flags is not consulted because nothing
     * nested is written. This order is the contract that the Parcel constructor and readFromParcel
     * read back. A Parcel carries no field names, so any mismatch shifts values silently instead
     * of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.account);
        dest.writeString(this.ustate);
        dest.writeString(this.mstate);
        dest.writeString(this.name);
        dest.writeString(this.creator);
        dest.writeString(this.address);
        dest.writeString(this.devtype);
        dest.writeString(this.lowvoltage);
        dest.writeString(this.fault);
        dest.writeString(this.eventtime);
        dest.writeString(this.faulttime);
        dest.writeString(this.disfaulttime);
        dest.writeString(this.lowvoltagetime);
        dest.writeString(this.disalarmingtime);
        dest.writeString(this.dispowerdowntime);
        dest.writeString(this.powerdowntime);
        dest.writeString(this.usertypeid);
        dest.writeString(this.machinetypeid);
        dest.writeString(this.location);
        dest.writeString(this.installunit);
        dest.writeString(this.remark);
        dest.writeString(this.serialnumber);
        dest.writeString(this.telephone);
        dest.writeString(this.usertype);
    }

    /**
     * Gives Android the factory it uses to unmarshal these records, for example from an Intent
     * extra or a Bundle. createFromParcel hands off to the public Parcel constructor. newArray
     * allocates an array of nulls of the requested size, which typed array reads then fill.
     */
    public static final Parcelable.Creator<DeviceInfoEntity> CREATOR = new Parcelable.Creator<DeviceInfoEntity>() {
        @Override
        public DeviceInfoEntity createFromParcel(Parcel source) {
            return new DeviceInfoEntity(source);
        }

        @Override
        public DeviceInfoEntity[] newArray(int size) {
            return new DeviceInfoEntity[size];
        }
    };
}
