// Stand-in for the Baidu map SDK's UiSettings: the stand-in map draws no compass and has no tilt
// gesture, so both switches have nothing to change.
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
