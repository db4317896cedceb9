/*
 * Plain serializable data holder for one member record: a flat set of private fields, almost all
 * strings, each with a matching getter and setter that does no validation, conversion or
 * derivation. Nothing is computed between fields, so numeric-looking or date-like values such as
 * money, vdiscount and birthday keep whatever text form the producer supplied, and callers must
 * parse them. The two collections, a permission list and a card list, are stored and returned by
 * reference, so the holder and any code that passed in or fetched a list share one instance.
 * Fields may be set in any order, and any field never set stays null, or 0 for the two int fields.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipsEntity implements Serializable {
	/**
	 * Every String field below is stored exactly as given: none is trimmed or checked, and an
	 * empty string and null remain different states.
	 */
	private String photograph;
	private String apayment;
	private String cinfo;
	private String icon;
	private String vname;
	private String phone;
	private String birthday;
	private String vipcardname;
	private String vdiscount;
	private String vstyle;
	private String ename;
	private String vuserid;
	private String vtypename;
	private String myvipid;
	private String vsetid;
	private String servicecharge;
	private String logo;
	private String isblock;
	private String rechargemin;

	/**
	 * Declared as ArrayList rather than List, so setPinfo accepts only that concrete type, and
	 * getPinfo hands back the stored instance itself, not a copy.
	 */
	private ArrayList<PermissionEntity> pinfo;

	/**
	 * Primitive int, so an unset value reads as 0 rather than null, unlike the String fields; a
	 * caller cannot tell "never set" from an explicit 0.
	 */
	private int ishandled;

	/**
	 * Also defaults to 0, while the related oncerefreenum below is a String, so moving a value
	 * between the two needs an explicit parse or format.
	 */
	private int refreenum;


	/**
	 * These accessors sit above the oncerefreenum declaration; Java resolves fields by name across
	 * the whole class body, so the order has no effect.
	 */
	public String getOncerefreenum() {
		return oncerefreenum;
	}

	public void setOncerefreenum(String oncerefreenum) {
		this.oncerefreenum = oncerefreenum;
	}

	private String oncerefreenum;



	/**
	 * Has no access modifier, so classes in this package can read or replace the list directly,
	 * bypassing getCards and setCards.
	 */
	List<VipCard.CardEntity> cards;


	/**
	 * Held as text like the other amounts; for example, a producer supplying "12.50" gets "12.50"
	 * back, and any arithmetic needs the caller to parse it first.
	 */
	private String money;
	private String cardname;
	private String id;//会员ID
	private String levelname;//等级名称
	private String username;//姓名
	private String account;//会员账号
	private String cardid;//会员卡
	private String vdescription;
	private String uninvolved;//未参与促销
	// * 累计余额
	private String accruedbalance;
	// 累计消费
	private String accruedconsumption;
	// *会员奖金
	private String vipbonus;
	private String bonus;
	private String uname;
	private String userid;

	private String vsid;//会员积分
	private String rechargetime;//最近充值时间
	private String consumptiontime;//最近消费时间
	private String isedit;//是否可编辑  0不可1可
	private String isvirtual;

	private String wbalance;

	private String sname;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsvirtual() {
		return isvirtual;
	}

	public void setIsvirtual(String isvirtual) {
		this.isvirtual = isvirtual;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}


	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	/**
	 * Returns the stored list reference, so adding to or removing from the returned list changes
	 * this entity's contents.
	 */
	public ArrayList<PermissionEntity> getPinfo() {
		return pinfo;
	}

	/**
	 * Keeps the caller's list instance, so later changes the caller makes to it show up here; null
	 * is accepted, and getPinfo then returns null.
	 */
	public void setPinfo(ArrayList<PermissionEntity> pinfo) {
		this.pinfo = pinfo;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getServicecharge() {
		return servicecharge;
	}

	public void setServicecharge(String servicecharge) {
		this.servicecharge = servicecharge;
	}

	public String getVdescription() {
		return vdescription;
	}

	public void setVdescription(String vdescription) {
		this.vdescription = vdescription;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getRechargemin() {
		return rechargemin;
	}

	public void setRechargemin(String rechargemin) {
		this.rechargemin = rechargemin;
	}


	public String getIsblock() {
		return isblock;
	}

	public void setIsblock(String isblock) {
		this.isblock = isblock;
	}

	public String getMyvipid() {
		return myvipid;
	}

	public void setMyvipid(String myvipid) {
		this.myvipid = myvipid;
	}

	public String getVsetid() {
		return vsetid;
	}

	public void setVsetid(String vsetid) {
		this.vsetid = vsetid;
	}

	/**
	 * Shares like pinfo: the returned list is the stored one, and setCards keeps the caller's
	 * instance rather than copying it.
	 */
	public List<VipCard.CardEntity> getCards() {
		return cards;
	}

	public void setCards(List<VipCard.CardEntity> cards) {
		this.cards = cards;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUninvolved() {
		return uninvolved;
	}

	public void setUninvolved(String uninvolved) {
		this.uninvolved = uninvolved;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getAccruedbalance() {
		return accruedbalance;
	}

	public void setAccruedbalance(String accruedbalance) {
		this.accruedbalance = accruedbalance;
	}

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

	public String getVsid() {
		return vsid;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}

	public String getRechargetime() {
		return rechargetime;
	}

	public void setRechargetime(String rechargetime) {
		this.rechargetime = rechargetime;
	}

	public String getConsumptiontime() {
		return consumptiontime;
	}

	public void setConsumptiontime(String consumptiontime) {
		this.consumptiontime = consumptiontime;
	}

	public String getIsedit() {
		return isedit;
	}

	public void setIsedit(String isedit) {
		this.isedit = isedit;
	}

	public String getVuserid() {
		return vuserid;
	}

	public void setVuserid(String vuserid) {
		this.vuserid = vuserid;
	}

	public String getVtypename() {
		return vtypename;
	}

	public void setVtypename(String vtypename) {
		this.vtypename = vtypename;
	}

	public String getPhotograph() {
		return photograph;
	}

	public void setPhotograph(String photograph) {
		this.photograph = photograph;
	}

	public String getApayment() {
		return apayment;
	}

	public void setApayment(String apayment) {
		this.apayment = apayment;
	}

	public String getCinfo() {
		return cinfo;
	}

	public void setCinfo(String cinfo) {
		this.cinfo = cinfo;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getVipcardname() {
		return vipcardname;
	}

	public void setVipcardname(String vipcardname) {
		this.vipcardname = vipcardname;
	}

	public String getVdiscount() {
		return vdiscount;
	}

	public void setVdiscount(String vdiscount) {
		this.vdiscount = vdiscount;
	}

	public String getWbalance() {
		return wbalance;
	}

	public void setWbalance(String wbalance) {
		this.wbalance = wbalance;
	}

	public String getVstyle() {
		return vstyle;
	}

	public void setVstyle(String vstyle) {
		this.vstyle = vstyle;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	/**
	 * Returns 0 until setIshandled is called, because the field is a primitive int.
	 */
	public int getIshandled() {
		return ishandled;
	}

	public void setIshandled(int ishandled) {
		this.ishandled = ishandled;
	}

	public int getRefreenum() {
		return refreenum;
	}

	public void setRefreenum(int refreenum) {
		this.refreenum = refreenum;
	}
}
