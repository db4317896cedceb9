package com.talnono.vvmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.talnono.vvmanager.tools.AllShreP;

import shopapi.ShopApi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the API replacement, waiting for replies, and the screens the app starts. */
public abstract class AppTestBase {
    /** The seeded shop owner and clerk. */
    static final String OWNER = "13800000001";
    static final String CLERK = "13800000002";

    static {
        // Starts the API replacement once, before any test of a subclass runs.
        ShopApi.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, as the device would, until the condition holds (replies arrive on it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 400 rounds of at least 25 ms, about 10 s.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 400);
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper for a while, as the device would, so that replies under way are handled. */
    static void idle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps a view; xUtils ignores a click that comes within 300 ms of the one before. */
    static void click(View view) throws Exception {
        // 350 ms clears xUtils' 300 ms window, so consecutive taps are not dropped.
        Thread.sleep(350);
        assertTrue(view.performClick());
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent waitForStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each started activity is returned only
        // once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name a component class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its onCreate requests
        // are already sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of the app's latest toast (its own toast views carry one TextView). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast without a custom view is a plain Toast.makeText one, read from the shadow.
        return view == null ? ShadowToast.getTextOfLatestToast() : findText(view);
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                // Returns the first non-empty text, depth first.
                if (text != null && text.length() > 0) {
                    return text;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Signs a phone in as the log-in screen does: the user from the API's reply, its token saved. */
    static void signIn(String phone) throws Exception {
        // A code must be sent before log-in, and lastCode reads the one just issued.
        post("shop_register&a=SendverifyCode", "phone=" + phone);
        JSONObject reply = new JSONObject(post("shop_login&a=Login",
                "phone=" + phone + "&code=" + ShopApi.lastCode(phone) + "&deviceid=test"));
        MyApplication.user = MyApplication.gson.fromJson(reply.getString("content"), com.talnono.vvmanager.entity.User.class);
        // Saves the token as the log-in screen does.
        AllShreP.saveToken(app(), MyApplication.user.getToken());
    }

    static String post(String route, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://shopapi.example/api.php?op=" + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. An empty body throws
            // NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses a fixed 720 x 1280 window, so screenshots compare across runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays the list out tall enough for every row and returns the row whose name view reads name. */
    static View listRow(RecyclerView list, int nameId, String name) {
        // RecyclerView creates rows only for the space it has, so a 20000 px height lays them all
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain nameId, or n is null.
            TextView n = list.getChildAt(i).findViewById(nameId);
            if (name.equals(n.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
