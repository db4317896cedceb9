package com.talnono.vvmanager.entity;

import java.util.List;

/**
 * The logged-in user, parsed from the "content" object of the login and auto-login replies.
 * Every value is a String and reads as null when the server leaves it out.
 */
public class User {
    private String token;//登录凭证
    /**
     * "1" or "3" is an owner or agent with full rights; anything else is a clerk.
     */
    private String utype;
    private String purview;//权限id串
    /**
     * A percent as text: "5" means 5%. Parse it before any arithmetic.
     */
    private String subsidypct;//补贴比例(%)
    private String account;//登录手机号
    /**
     * Avatar URL, or a preset number "1".."6".
     */
    private String icon;
    private String uname;//名称
    private String mnotice;//"1" 接收推送, "0" 不接收
    private String wbalance;//钱包余额
    /**
     * The shop's catalogue of grantable permissions (id and name), for MyApplication.permissionEntityList.
     */
    private List<PermissionEntity> permissions;

    public List<PermissionEntity> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUtype() {
        return utype;
    }

    public String getPurview() {
        return purview;
    }

    public String getSubsidypct() {
        return subsidypct;
    }

    public void setSubsidypct(String subsidypct) {
        this.subsidypct = subsidypct;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getMnotice() {
        return mnotice;
    }

    public void setMnotice(String mnotice) {
        this.mnotice = mnotice;
    }

    public void setWbalance(String wbalance) {
        this.wbalance = wbalance;
    }
}
