/*
 * Holds four floats (OutR, OutX, OutY, InR), a checked flag and an int number, with no logic
 * beyond plain access.
 */
package com.talnono.vvmanager.entity;

public class Item {

    private float OutR;
    private float OutX;
    private float OutY;
    private float InR;
    private boolean Checked;
    private int number;

    /**
     * The no-argument constructor leaves every float at 0.0f, Checked false and number 0, so
     * callers must set the values they need afterwards.
     */
    public Item() {
    }

    public float getOutR() {
        return OutR;
    }

    public void setOutR(float OutR) {
        this.OutR = OutR;
    }

    public float getOutX() {
        return OutX;
    }

    public void setOutX(float OutX) {
        this.OutX = OutX;
    }

    public float getOutY() {
        return OutY;
    }

    public void setOutY(float OutY) {
        this.OutY = OutY;
    }

    public float getInR() {
        return InR;
    }

    public void setInR(float InR) {
        this.InR = InR;
    }

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean Checked) {
        this.Checked = Checked;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * The capitalised fields are assigned without "this." because the lowercase parameters do not
     * shadow them. Only number needs "this.", since its parameter has exactly the same name.
     */
    public Item(float outR, float outX, float outY, float inR, boolean checked, int number) {
        OutR = outR;
        OutX = outX;
        OutY = outY;
        InR = inR;
        Checked = checked;
        this.number = number;
    }

}
