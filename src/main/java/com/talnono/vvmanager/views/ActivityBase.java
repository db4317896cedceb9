package com.talnono.vvmanager.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.tools.MyDialog_Loading;

/**
 * Base of the app's activities: the shared loading dialog and spinner animation, the first-load
 * flags and the status-bar colouring. Each activity is registered with MyApplication while it
 * lives, so MyApplication.exit() can close them all. Subclasses set their own content view.
 */
public class ActivityBase extends FragmentActivity {
    protected Context context;
    protected MyDialog_Loading load;
    protected Animation mRoating;
    /**
     * True until the first successful load: the first-load spinner and the full-page error view
     * are shown only while it is set.
     */
    protected boolean isFisrt = true;
    /**
     * Whether the current request has finished; the delayed spinner checks it.
     */
    protected boolean isFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass callbacks pass this to dialogs and toasts, where a bare "this" would be the
        // anonymous callback.
        context = this;
        load = new MyDialog_Loading(this, true);
        mRoating = AnimationUtils.loadAnimation(this, R.anim.rotating);
        // A linear interpolator keeps the spinner at one speed, with no easing at the end of each
        // turn.
        mRoating.setInterpolator(new LinearInterpolator());
        // Paired with removeAty in onDestroy, so MyApplication.exit() only reaches activities
        // still alive.
        MyApplication.addAty(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeAty(this);
        super.onDestroy();
    }

    /**
     * Sets up the status bar from two colour resources. With dark set, API 23+ paints the bar
     * colorRes1 with dark icons; below API 23 (no dark icons) it paints it colorRes2, e.g.
     * colorDark behind the white icons. A transparent bar shows the window background; when
     * colorRes2 is transparent too, the page is laid out under the bar (immersive header).
     */
    public void isDark(boolean dark, int colorRes1, int colorRes2) {
        View decor = getWindow().getDecorView();
        // All three flags are cleared first, so a second call does not keep what an earlier call
        // set.
        int flags = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        int colorRes = colorRes2;
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            colorRes = colorRes1;
        }
        // Only colorRes2 decides the layout-under-bar mode, even on API 23+ where colorRes1 is the
        // one painted.
        if (Color.alpha(ContextCompat.getColor(this, colorRes2)) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
        setBarColor(colorRes);
    }

    /**
     * Paints the status bar with a colour resource, e.g. while a dimming popup is shown; isDark
     * restores the normal look.
     */
    public void setBarColor(int colorRes) {
        Window window = getWindow();
        // The status bar colour shows only with the translucent flag off and system bar
        // backgrounds drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }
}
