/*
 * Holds one point of a graph series: a date label, an average share as text and an average count
 * as an int.
 */
package com.talnono.vvmanager.entity;

public class VipGraph {
    private String date;
    private String avgprofit;// 分成
    /**
     * Unlike avgprofit, avglent is an int, so it defaults to 0 rather than null when never set.
     */
    private int avglent;//平均消费次数

    public String getAvgprofit() {
        return avgprofit;
    }

    public void setAvgprofit(String avgprofit) {
        this.avgprofit = avgprofit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAvglent() {
        return avglent;
    }

    public void setAvglent(int avglent) {
        this.avglent = avglent;
    }
}
