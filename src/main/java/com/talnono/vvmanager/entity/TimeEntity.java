package com.talnono.vvmanager.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Times of day offered for opening hours, in the "HH:mm" form they are saved in.
 */
public class TimeEntity {

    /**
     * Half-hour steps from 00:00 to 23:30.
     */
    public static List<String> getDatas() {
        List<String> list = new ArrayList<>();
        // This gives 48 entries. For example, 570 minutes gives "09:30". Locale.US keeps ASCII
        // digits whatever the device language.
        for (int minutes = 0; minutes < 24 * 60; minutes += 30) {
            list.add(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        }
        return list;
    }
}
