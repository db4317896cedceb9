package com.talnono.vvmanager.login.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    // Gets items count返回滑轮条目的条数
    int getItemsCount();

    // 给当前索引返回具体条目
    View getItem(int index, View convertView, ViewGroup parent);

    // 返回一个空的项目视图
    View getEmptyItem(View convertView, ViewGroup parent);

    // 注册一个dataset更改时通知的观察者
    void registerDataSetObserver(DataSetObserver observer);

    // 注销先前注册的dataset观察者
    void unregisterDataSetObserver(DataSetObserver observer);
}
