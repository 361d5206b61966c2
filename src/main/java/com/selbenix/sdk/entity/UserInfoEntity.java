package com.selbenix.sdk.entity;

/**
 * An account bound to a device, as getdevicebudlinguser lists it.
 */
public class UserInfoEntity {
    private String managerid;   //账户 id
    private String usercode;    //登录账号
    private String username;    //昵称

    public UserInfoEntity() {
    }

    public void setManagerid(String managerid) {
        this.managerid = managerid;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "UserInfoEntity{managerid=" + managerid + ", usercode=" + usercode + ", username=" + username + "}";
    }
}
