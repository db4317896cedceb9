/*
 * Holds a consumption-record reply in three levels. The outer object carries two lists of date
 * groups plus today's totals as strings, each date group (CostRecrordEntity2) carries a date and a
 * list of records, and each RecrordEntity is one flat record whose fields are all Strings. All
 * three types implement Serializable, so a full reply can be written with Java serialization as
 * long as every nested object is serializable too. Nothing is computed here: values enter and
 * leave only through getters and setters.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消费记录
 */
public class CostRecrordEntity implements Serializable {
    /**
     * content and info share the same element type, and nothing here relates one list to the
     * other. Either list is null until it is set, so callers must check before iterating.
     */
    private List<CostRecrordEntity2> content;
    private List<CostRecrordEntity2> info;
    /**
     * todaypay and todaycount are stored as strings exactly as received, so callers must parse
     * them and handle null or non-numeric text themselves.
     */
    private String todaypay;
    private String todaycount;


    public List<CostRecrordEntity2> getContent() {
        return content;
    }

    public void setContent(List<CostRecrordEntity2> content) {
        this.content = content;
    }

    public String getTodaypay() {
        return todaypay;
    }

    public void setTodaypay(String todaypay) {
        this.todaypay = todaypay;
    }

    public String getTodaycount() {
        return todaycount;
    }

    public void setTodaycount(String todaycount) {
        this.todaycount = todaycount;
    }

    public List<CostRecrordEntity2> getInfo() {
        return info;
    }

    public void setInfo(List<CostRecrordEntity2> info) {
        this.info = info;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to an enclosing
     * CostRecrordEntity and cannot be built without one. It is Serializable like its outer class,
     * so an outer object with filled content or info lists serializes too.
     */
    public class CostRecrordEntity2 implements Serializable {
        /**
         * Nothing here sorts the records in items or checks that each one matches this date.
         */
        private String date;
        /**
         * items has package-private access, unlike date, so code in com.talnono.vvmanager.entity
         * can read or assign it directly without going through the setter.
         */
        List<RecrordEntity> items;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<RecrordEntity> getItems() {
            return items;
        }

        public void setItems(List<RecrordEntity> items) {
            this.items = items;
        }
    }

    /**
     * As a static nested class, a record needs no enclosing instance and can be created on its
     * own, unlike CostRecrordEntity2. It is the leaf of the nesting that runs outer object, then
     * date group, then record.
     */
    public static class RecrordEntity implements Serializable {
        private String vdiscount;//会员折扣
        private String subsidypct;//手机充值抵扣
        private String uninvolved;//充值工资卡
        /**
         * The codes arrive as strings such as "1" or "4", so comparisons must use String.equals
         * rather than ==, and a code outside that range is stored unchanged.
         */
        private String paytype;//支付类型: 1现金 2 pos 3电汇 4转账
        private String ttime;//日期
        /**
         * isvipuser and isvip are separate text flags. Boolean.parseBoolean gives false for null
         * or for any text other than "true" (ignoring case), and nothing here keeps the two flags
         * in agreement.
         */
        private String isvipuser;// 是否是会员 true 是  false  不是
        /**
         * This is a text flag like the others, so "false", null and an unexpected value all read
         * as false under Boolean.parseBoolean.
         */
        private String ishandled;// 是否已处理: true 已处理  false 未处理
        private String vname;//会员类型: 普通  白金
        private String vuserid;
        private String isvip;// 是否是会员  true 是  false  不是
        private String revicerename;//支付人
        /**
         * fmoney, tmoney and money are separate amount strings, and nothing here checks that they
         * agree. Arithmetic needs parsing first, for example new BigDecimal("12.50"), and will
         * fail on null or non-numeric text.
         */
        private String fmoney;//支付金额
        private String time;// 时间
        private String icon;//头像
        private String ischeck;//是否已确认
        private String apayment;//付款项目
        private String info;//备注
        /**
         * tid and id are separate fields with their own accessors, so setting one leaves the other
         * unchanged.
         */
        private String tid;//消费记录ID
        /**
         * isred and balance hold deduction values as strings, and no total across them and the
         * other deduction fields is computed or checked here.
         */
        private String isred;//红包抵扣
        private String balance;//账户余额支付
        private String tmoney;//消费确认金额
        private String eid;
        private String typename;//消费项目名称
        private String vvid;
        private String levelname;//普通还是白金
        private String servicecharge;//平台提成
        private String operator;
        private String confirmed;
        private String id;
        private String verifystatus;
        private String vipowner;
        /**
         * ownerbonus and servicecharge are independent strings, and this class derives neither one
         * from the amount fields.
         */
        private String ownerbonus;//商户分成
        private String type;//消费项目
        private String statusname;//未结算/已结算
        private String money;

        public String getTmoney() {
            return tmoney;
        }

        public void setTmoney(String tmoney) {
            this.tmoney = tmoney;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getIsred() {
            return isred;
        }

        public void setIsred(String isred) {
            this.isred = isred;
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getVvid() {
            return vvid;
        }

        public void setVvid(String vvid) {
            this.vvid = vvid;
        }

        public String getLevelname() {
            return levelname;
        }

        public void setLevelname(String levelname) {
            this.levelname = levelname;
        }

        public String getServicecharge() {
            return servicecharge;
        }

        public void setServicecharge(String servicecharge) {
            this.servicecharge = servicecharge;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getConfirmed() {
            return confirmed;
        }

        public void setConfirmed(String confirmed) {
            this.confirmed = confirmed;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVerifystatus() {
            return verifystatus;
        }

        public void setVerifystatus(String verifystatus) {
            this.verifystatus = verifystatus;
        }

        public String getVipowner() {
            return vipowner;
        }

        public void setVipowner(String vipowner) {
            this.vipowner = vipowner;
        }

        public String getOwnerbonus() {
            return ownerbonus;
        }

        public void setOwnerbonus(String ownerbonus) {
            this.ownerbonus = ownerbonus;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatusname() {
            return statusname;
        }

        public void setStatusname(String statusname) {
            this.statusname = statusname;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getVdiscount() {
            return vdiscount;
        }

        public void setVdiscount(String vdiscount) {
            this.vdiscount = vdiscount;
        }

        public String getSubsidypct() {
            return subsidypct;
        }

        public void setSubsidypct(String subsidypct) {
            this.subsidypct = subsidypct;
        }

        public String getUninvolved() {
            return uninvolved;
        }

        public void setUninvolved(String uninvolved) {
            this.uninvolved = uninvolved;
        }

        public String getPaytype() {
            return paytype;
        }

        public void setPaytype(String paytype) {
            this.paytype = paytype;
        }

        public String getTtime() {
            return ttime;
        }

        public void setTtime(String ttime) {
            this.ttime = ttime;
        }

        public String getIsvipuser() {
            return isvipuser;
        }

        public void setIsvipuser(String isvipuser) {
            this.isvipuser = isvipuser;
        }

        public String getIshandled() {
            return ishandled;
        }

        public void setIshandled(String ishandled) {
            this.ishandled = ishandled;
        }

        public String getVname() {
            return vname;
        }

        public void setVname(String vname) {
            this.vname = vname;
        }

        public String getVuserid() {
            return vuserid;
        }

        public void setVuserid(String vuserid) {
            this.vuserid = vuserid;
        }

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getRevicerename() {
            return revicerename;
        }

        public void setRevicerename(String revicerename) {
            this.revicerename = revicerename;
        }

        public String getFmoney() {
            return fmoney;
        }

        public void setFmoney(String fmoney) {
            this.fmoney = fmoney;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIscheck() {
            return ischeck;
        }

        public void setIscheck(String ischeck) {
            this.ischeck = ischeck;
        }

        public String getApayment() {
            return apayment;
        }

        public void setApayment(String apayment) {
            this.apayment = apayment;
        }

        /**
         * This getInfo returns the record's String remark. It is unrelated to the outer class's
         * getInfo, which has the same name but returns a list of date groups.
         */
        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

    }
}
