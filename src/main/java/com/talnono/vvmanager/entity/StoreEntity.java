package com.talnono.vvmanager.entity;

import java.io.Serializable;

/**
 * 门店信息. Passed between screens as the "data" extra, so it is Serializable.
 */
public class StoreEntity implements Serializable {
    /**
     * Every field is a String, so the whole object serializes into the "data" extra without extra
     * work.
     */
    private String key;//门店码内容
    private String logo;//门店logo
    private String sname;//店名
    private String corebusiness;//主营
    private String province;
    private String city;
    private String district;
    private String address;//详细地址
    /**
     * Latitude and longitude are kept as text. Parse them before any map or distance arithmetic.
     */
    private String latitude;
    private String longitude;
    /**
     * Opening hours as "days  hours", with two spaces, e.g. "周一到周日  24小时营业".
     */
    private String bhours;
    private String contactat;//电话
    private String bulletin;//公告
    private String coretime;//营业时间
    private String num;//店员人数

    public String getKey() {
        return key;
    }

    public String getLogo() {
        return logo;
    }

    public String getSname() {
        return sname;
    }

    public String getCorebusiness() {
        return corebusiness;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBhours() {
        return bhours;
    }

    public String getContactat() {
        return contactat;
    }

    public String getBulletin() {
        return bulletin;
    }

    public String getCoretime() {
        return coretime;
    }

    public String getNum() {
        return num;
    }
}
