// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in LocationClient uses the
// GPS switch and the scan span; the mode (only Battery_Saving is used) and the coordinate type
// are not kept: positions stay as Android gives them, the system the stand-in map and geocoder use.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    boolean openGps;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
