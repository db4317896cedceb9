/*
 * Wraps a list of member card types. Each CardEntity holds one card's identifiers, charges,
 * discount, name, count, profit, style and description, all as strings. VipCard itself does not
 * implement Serializable while its inner cards do, so the wrapper cannot be written with Java
 * serialization, only the cards, and only under the condition described on CardEntity.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员类型
 */
public class VipCard {
    /**
     * content stays null until it is set, so callers must tell a missing list apart from an empty
     * one before iterating.
     */
    private List<CardEntity> content;

    public List<CardEntity> getContent() {
        return content;
    }

    public void setContent(List<CardEntity> content) {
        this.content = content;
    }

    /**
     * This is a non-static inner class, so each card holds a reference to its VipCard, which is
     * not Serializable. Cards are read from the server's reply by Gson, which leaves that
     * reference null, so such a card serializes, as the card list's intent needs.
     */
    public class CardEntity implements Serializable {
        /**
         * cardid and id are separate fields, and nothing ties one to the other, so a lookup must
         * choose which of the two it matches on.
         */
        private String cardid;
        private String fstcharge;
        private String id;
        /**
         * rechargemin, fstcharge, vdiscount and vprofit are strings, so comparing amounts needs
         * parsing first. Compared as text, "100" sorts before "20", because '1' comes before '2'.
         */
        private String rechargemin;
        private String vdiscount;
        private String vname;
        private String vnum;
        private String vprofit;
        private String vstyle;
        private String vdescription;

        public String getCardid() {
            return cardid;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFstcharge() {
            return fstcharge;
        }

        public void setFstcharge(String fstcharge) {
            this.fstcharge = fstcharge;
        }

        public String getVdiscount() {
            return vdiscount;
        }

        public void setVdiscount(String vdiscount) {
            this.vdiscount = vdiscount;
        }

        public String getVstyle() {
            return vstyle;
        }

        public void setVstyle(String vstyle) {
            this.vstyle = vstyle;
        }

        public String getVname() {
            return vname;
        }

        public void setVname(String vname) {
            this.vname = vname;
        }

        public String getVprofit() {
            return vprofit;
        }

        public void setVprofit(String vprofit) {
            this.vprofit = vprofit;
        }

        public String getRechargemin() {
            return rechargemin;
        }

        public void setRechargemin(String rechargemin) {
            this.rechargemin = rechargemin;
        }

        public String getVnum() {
            return vnum;
        }

        public void setVnum(String vnum) {
            this.vnum = vnum;
        }

        public String getVdescription() {
            return vdescription;
        }

        public void setVdescription(String vdescription) {
            this.vdescription = vdescription;
        }
    }
}
