/*
 * Declares two private string fields with no accessors, so code outside this class cannot read or
 * set them.
 */
package com.talnono.vvmanager.entity;

public class VipMonthIncome {
    private String type;//消费项目名称
    private String pics;//图标路径
}
