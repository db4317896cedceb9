/*
 * Pairs a display name with an Android mipmap resource id for a business category, and offers a
 * sample list of thirteen such categories built from R.mipmap entries.
 */
package com.talnono.vvmanager.entity;

import com.talnono.vvmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户类型
 */
public class Buniess {
    /**
     * Both fields are set only here or through the setters, and logo is kept as a raw int resource
     * id, so it only resolves against this app's R resources.
     */
    public Buniess(String name, int logo) {
        this.name = name;
        this.logo = logo;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    private int logo;

    /**
     * Builds a new ArrayList on every call, so callers may add to or reorder it without affecting
     * later calls. Entries keep the insertion order below, category_1_1 through category_1_13, and
     * each name is paired with the icon at the same position.
     */
    public static List<Buniess> getTestDatas() {
        List<Buniess> list = new ArrayList<>();
        list.add(new Buniess("美发", R.mipmap.category_1_1));
        list.add(new Buniess("美容美体", R.mipmap.category_1_2));
        list.add(new Buniess("汽车服务", R.mipmap.category_1_3));
        list.add(new Buniess("美食餐饮", R.mipmap.category_1_4));
        list.add(new Buniess("茶馆", R.mipmap.category_1_5));
        list.add(new Buniess("足疗按摩", R.mipmap.category_1_6));
        list.add(new Buniess("洗浴桑拿", R.mipmap.category_1_7));
        list.add(new Buniess("KTV", R.mipmap.category_1_8));
        list.add(new Buniess("运动健身", R.mipmap.category_1_9));
        list.add(new Buniess("网吧网咖", R.mipmap.category_1_10));
        list.add(new Buniess("购物零售", R.mipmap.category_1_11));
        list.add(new Buniess("酒店", R.mipmap.category_1_12));
        list.add(new Buniess("宠物店", R.mipmap.category_1_13));
        return list;
    }
}
