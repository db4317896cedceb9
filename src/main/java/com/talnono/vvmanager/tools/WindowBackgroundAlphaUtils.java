package com.talnono.vvmanager.tools;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class WindowBackgroundAlphaUtils {

    /**
     * Dims the activity's window behind a popup (e.g. 0.5f) or restores it (1f).
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha >= 1f) {
            // Restored: drop the dim layer too, so no dark overlay stays behind.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed alpha and flags take effect only once the attributes are set back on the
        // window.
        window.setAttributes(lp);
    }
}
