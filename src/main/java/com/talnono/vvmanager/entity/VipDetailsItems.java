/*
 * Holds a member detail reply: summary strings for total balance, total consumption and
 * accumulated bonus, plus a name, a count and a list of VipItems records. Each record carries a
 * remark, bonus flag and value, an id, a time, a type and a payment item. Neither class implements
 * Serializable, and VipItems is a non-static inner class, so every item is tied to an enclosing
 * VipDetailsItems instance.
 */
package com.talnono.vvmanager.entity;

import java.util.List;

public class VipDetailsItems {
    private String accruedbalance;// 合计余额
    /**
     * nums is kept as text and is never checked against items.size(), so the two can differ.
     */
    private String nums;
    private String accruedconsumption;// 合计消费
    private String vname;
    private String vipbonus;// 累计分成
    /**
     * items stays null until it is set, so callers that iterate it need a null check.
     */
    private List<VipItems> items;

    public String getAccruedconsumption() {
        return accruedconsumption;
    }

    public void setAccruedconsumption(String accruedconsumption) {
        this.accruedconsumption = accruedconsumption;
    }

    public String getVipbonus() {
        return vipbonus;
    }

    public void setVipbonus(String vipbonus) {
        this.vipbonus = vipbonus;
    }

    public String getAccruedbalance() {
        return accruedbalance;
    }

    public void setAccruedbalance(String accruedbalance) {
        this.accruedbalance = accruedbalance;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public List<VipItems> getItems() {
        return items;
    }

    public void setItems(List<VipItems> items) {
        this.items = items;
    }

    /**
     * Because VipItems is non-static, an item can only be created from an existing outer instance,
     * for example details.new VipItems().
     */
    public class VipItems {
        /**
         * isbonus is a text flag kept separate from ownerbonus, and nothing here keeps them
         * consistent, so ownerbonus may hold a value while isbonus reads false.
         */
        private String isbonus;// 是否有返现
        private String info;// 备注
        private String ownerbonus;// 返现
        private String tid;
        private String times;
        private String type;//充值或消费
        private String apayment;//付款项目

        public String getOwnerbonus() {
            return ownerbonus;
        }

        public void setOwnerbonus(String ownerbonus) {
            this.ownerbonus = ownerbonus;
        }

        public String getIsbonus() {
            return isbonus;
        }

        public void setIsbonus(String isbonus) {
            this.isbonus = isbonus;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getApayment() {
            return apayment;
        }

        public void setApayment(String apayment) {
            this.apayment = apayment;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }
    }
}
