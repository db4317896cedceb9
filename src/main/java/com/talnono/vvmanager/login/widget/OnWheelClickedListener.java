package com.talnono.vvmanager.login.widget;

/**
 *轮盘点击监听
 */

public interface OnWheelClickedListener {
    /**
     * 回调方法点击轮盘条目时会被调用
     *
     * @param wheel     the wheel view
     * @param itemIndex 单击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
