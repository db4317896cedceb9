package com.talnono.vvmanager.login.widget;

/**
 * 滚轮适配器接口。
 */
public interface WheelAdapter {
    // 得到滚轮条目的数量
    int getItemsCount();

    //返回给定索引的转盘条目。
    String getItem(int index);

    // 获得该轮盘的最大长度
    int getMaximumLength();
}
