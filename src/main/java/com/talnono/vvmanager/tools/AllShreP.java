/*
 * Keeps small user settings in one private SharedPreferences file named by APP: a login token, the
 * phone number, and gesture data for each phone number. Every save uses commit, which writes to
 * disk before it returns. Every read falls back to "" or false when the key is absent. Gesture
 * keys are built by appending the phone string to a fixed prefix, so each number gets its own
 * value and on/off flag.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class AllShreP {

    public static final String APP = "vvmanager";

    /**
     * token
     */
    public static final String TOEKN = "tokens";
    /**
     * Overwrites any earlier token under the single TOEKN key, so only one token is kept at a
     * time.
     */
    public static void saveToken(Context context, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(TOEKN, value).commit();

    }
    /**
     * Returns "" when no token has been saved, so callers treat an empty string as logged out.
     */
    public static String getToken(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getString(TOEKN, "");

    }




    /**
     * 手势
     */
    public static final String GESTURES = "gestures";

    /**
     * The key is the prefix followed by the phone, e.g. phone "123" gives "gestures123". A null
     * phone becomes "gesturesnull" through string concatenation.
     */
    public static void saveGestures(Context context,String phone, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(GESTURES+phone, value).commit();

    }

    /**
     * Reads the same prefixed key that saveGestures writes, with "" when no gesture is stored for
     * that phone.
     */
    public static String getGesturess(Context context, String phone) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getString(GESTURES+phone, "");

    }


    /**
     * 手势开关
     */
    public static final String GESTURESKEY = "gestureskey";

    /**
     * Uses a separate prefix from the gesture value itself, so turning the switch off leaves the
     * stored gesture in place.
     */
    public static void saveGesturesStatus(Context context,String phone, boolean value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(GESTURESKEY+phone, value).commit();

    }

    public static boolean getGesturessStatus(Context context, String phone) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        // A flag that was never saved reads as false, the same as one saved as false.
        return mSharedPreferences.getBoolean(GESTURESKEY+phone, false);

    }


    /**
     * 存储手机号码
     */
    public static final String PHONE = "vvmanagerPhone";

    /**
     * Only one phone number is stored; each call replaces the previous one.
     */
    public static void savePhone(Context context, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(PHONE, value).commit();

    }

    /**
     * 取出手机号码
     */


    public static final String USER = "user";
    public static String getPhone(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(APP,
                Context.MODE_PRIVATE);
        // Reads the PHONE key that savePhone writes; an empty string when it is absent.
        return mSharedPreferences.getString(PHONE, "");

    }

}
