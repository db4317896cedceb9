/*
 * Carries one month string with no setter; getMonth reads it back.
 */
package com.talnono.vvmanager.entity;

/**
 * 交易记录的月份分组
 */
public class TradeRecordEntity {
    private String month;

    public String getMonth() {
        return month;
    }
}
