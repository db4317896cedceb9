// Stand-in for the JPush push SDK's JPushInterface: the three calls the app makes, with no-op
// bodies. There is no push service here, so the app runs without push messages.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void cleanTags(Context context, int sequence) {
    }
}
