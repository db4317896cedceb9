/*
 * Describes one permission entry with an id, a display name and a selection flag. Entries compare
 * by id alone, and the class supplies a default list of seven entries, all selected.
 */
package com.talnono.vvmanager.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionEntity implements Serializable {
    private String id;
    private String sname;
    private boolean isSelected;

    public PermissionEntity(String id, String sname, boolean isSelected) {
        this.id = id;
        this.sname = sname;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only id through TextUtils.equals, which also treats two null ids as equal,
        // so sname and isSelected are ignored. Two entries with different names but the same id
        // therefore compare as equal.
        return TextUtils.equals(((PermissionEntity) obj).getId(), getId());
    }

    /**
     * Returns a new ArrayList on each call, with seven entries in a fixed order, each created
     * selected, so callers can toggle flags without changing later defaults. All seven share one
     * id value, so under equals they all compare equal to one another.
     */
    public static List<PermissionEntity> getDefault() {
        List<PermissionEntity> list = new ArrayList<>();
        list.add(new PermissionEntity("", "会员结账", true));
        list.add(new PermissionEntity("", "办新卡和续费", true));
        list.add(new PermissionEntity("", "查看门店码", true));
        list.add(new PermissionEntity("", "查看门店信息", true));
        list.add(new PermissionEntity("", "查看和添加会员", true));
        list.add(new PermissionEntity("", "查看会员卡", true));
        list.add(new PermissionEntity("", "查看门店已计数据", true));
        return list;
    }
}
