/*
 * Holds one statistics reply as plain fields covering settlement counts, merchant shares, platform
 * profit and service charges, money still pending and member totals. Every field except lastcaulen
 * is a String, so callers parse numbers themselves, and no value here is derived from another.
 */
package com.talnono.vvmanager.entity;

/**
 * 统计
 */
public class Counts {
    private String lastcauowner;//上一期计算商户分成
    private String settlement;//结算人数
    private String actownerbonus;//实际结算商户分成
    private String actlen;//实际结算人数
    private String curprofit;//平台当前利润
    private String servicecharges;// 当前平台服务费
    /**
     * Items also has a field named uncaumoney, but the two classes are separate and nothing copies
     * a value from one to the other.
     */
    private String uncaumoney;//待结算金额
    private String vipnum;//整个平台会员数
    private String precaulen;//前一天结算人数
    private String precauowner;//前一天计算商户分成
    /**
     * This is the only int field, so a missing value reads as 0 while the String fields read as
     * null. Code that displays both kinds must handle these two defaults differently.
     */
    private int lastcaulen;//上一期结算人数

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getActownerbonus() {
        return actownerbonus;
    }

    public void setActownerbonus(String actownerbonus) {
        this.actownerbonus = actownerbonus;
    }

    public String getActlen() {
        return actlen;
    }

    public void setActlen(String actlen) {
        this.actlen = actlen;
    }

    public String getUncaumoney() {
        return uncaumoney;
    }

    public void setUncaumoney(String uncaumoney) {
        this.uncaumoney = uncaumoney;
    }

    public String getPrecaulen() {
        return precaulen;
    }

    public void setPrecaulen(String precaulen) {
        this.precaulen = precaulen;
    }

    public String getPrecauowner() {
        return precauowner;
    }

    public void setPrecauowner(String precauowner) {
        this.precauowner = precauowner;
    }

    public int getLastcaulen() {
        return lastcaulen;
    }

    public void setLastcaulen(int lastcaulen) {
        this.lastcaulen = lastcaulen;
    }

    public String getLastcauowner() {
        return lastcauowner;
    }

    public void setLastcauowner(String lastcauowner) {
        this.lastcauowner = lastcauowner;
    }

    public String getVipnum() {
        return vipnum;
    }

    public void setVipnum(String vipnum) {
        this.vipnum = vipnum;
    }

    public String getServicecharges() {
        return servicecharges;
    }

    public void setServicecharges(String servicecharges) {
        this.servicecharges = servicecharges;
    }

    public String getCurprofit() {
        return curprofit;
    }

    public void setCurprofit(String curprofit) {
        this.curprofit = curprofit;
    }

}
