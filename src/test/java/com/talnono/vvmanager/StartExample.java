package com.talnono.vvmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): launches the app as Android does, from the manifest's launcher entry, against
 * the API replacement, lets the splash pass, then prints the screen in front with its texts and
 * saves a screenshot to target/start.png. Run it with `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(launcher);
        // Advances the main looper's clock by three seconds so the splash's delayed work runs;
        // waitForStart then picks up the screen the splash started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity front = launch(waitForStart(splash));
        ShadowLooper.idleMainLooper();
        System.out.println("Screen in front: " + front.getClass().getName());
        printTexts(front.getWindow().getDecorView());
        screenshot(front, "target/start.png");
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the visible tree depth first and prints each non-empty text. A hidden view hides its
     * whole subtree, and an empty text field prints its hint in parentheses instead.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            // A field with neither text nor hint prints nothing.
            if (shown.isEmpty() && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
