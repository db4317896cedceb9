package com.talnono.vvmanager.entity;

/**
 * 我的业务经理. Values the server has not filled may arrive as the text "null".
 */
public class Manager {
    /**
     * There are no setters, so every field keeps the value it was built with. That value may be
     * null or the text "null".
     */
    private String uname;//名称
    private String purview;//职位
    private String account;//手机号(11位)
    private String wechat;//微信
    private String icon;//头像

    public String getUname() {
        return uname;
    }

    public String getPurview() {
        return purview;
    }

    public String getAccount() {
        return account;
    }

    public String getWechat() {
        return wechat;
    }

    public String getIcon() {
        return icon;
    }
}
