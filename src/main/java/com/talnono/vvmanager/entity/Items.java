/*
 * Serializable holder of three string values, uncaumoney, avglent and avgprofit, with plain
 * accessors and no checks.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;

public class Items implements Serializable {
    private String uncaumoney;
    /**
     * avglent is a String here, while VipGraph keeps a field of the same name as an int, so values
     * moved between the two must be parsed or formatted.
     */
    private String avglent;
    private String avgprofit;

    public String getUncaumoney() {
        return uncaumoney;
    }

    public void setUncaumoney(String uncaumoney) {
        this.uncaumoney = uncaumoney;
    }

    public String getAvglent() {
        return avglent;
    }

    public void setAvglent(String avglent) {
        this.avglent = avglent;
    }

    public String getAvgprofit() {
        return avgprofit;
    }

    public void setAvgprofit(String avgprofit) {
        this.avgprofit = avgprofit;
    }
}
