/*
 * Serializable holder of extra member-card data: a virtual flag, card name, photo, two share
 * values and a member id. All of them are strings with plain accessors and no validation.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;

/**
 * 其他数据
 */
public class Other implements Serializable {
    /**
     * The flag is text, not a boolean, so Boolean.parseBoolean turns null or anything other than
     * "true" (ignoring case) into false.
     */
    private String isvirtual;// true  或false
    private String vname;// 会员卡名
    private String photograph;//照片
    /**
     * servicecharge and ownerbonus are independent strings, and nothing here checks that they add
     * up to any total.
     */
    private String servicecharge;//消费者也分成
    private String ownerbonus;//商户分成
    private String othervipid;//会员Id

    public String getIsvirtual() {
        return isvirtual;
    }

    public void setIsvirtual(String isvirtual) {
        this.isvirtual = isvirtual;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getPhotograph() {
        return photograph;
    }

    public void setPhotograph(String photograph) {
        this.photograph = photograph;
    }

    public String getServicecharge() {
        return servicecharge;
    }

    public void setServicecharge(String servicecharge) {
        this.servicecharge = servicecharge;
    }

    public String getOwnerbonus() {
        return ownerbonus;
    }

    public void setOwnerbonus(String ownerbonus) {
        this.ownerbonus = ownerbonus;
    }

    public String getOthervipid() {
        return othervipid;
    }

    public void setOthervipid(String othervipid) {
        this.othervipid = othervipid;
    }
}
