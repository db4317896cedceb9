/*
 * Checks the main menu: its home page shows the same new-card count and day's takings as the
 * server's CardRecord, and its four tab buttons move the pager. It also checks that leaving the
 * menu while a request is pending passes quietly.
 */
package com.talnono.vvmanager;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {

    @Test
    public void tabsOpenAndHomeShowsTodaysCardRecord() throws Exception {
        signIn(OWNER);
        // Fetched directly so the home page's numbers can be compared with the server's.
        JSONObject record = new JSONObject(post("shop_record&a=CardRecord", "token=" + MyApplication.user.getToken()))
                .getJSONObject("content");
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        TextView count = menu.findViewById(R.id.home_newCount);
        TextView money = menu.findViewById(R.id.home_toDayMoney);
        // The count arrives asynchronously, so it is awaited; the takings are checked once it has
        // come.
        waitFor(() -> record.getString("todaycount").equals(count.getText().toString()));
        assertEquals(record.getString("todaypay"), money.getText().toString());

        int[] tabs = {R.id.menu_vips, R.id.menu_message, R.id.menu_mine, R.id.menu_home};
        for (int i = 0; i < tabs.length; i++) {
            click(menu.findViewById(tabs[i]));
            ShadowLooper.idleMainLooper();
            // Tabs are clicked in the order vips, message, mine, home, so the expected pages are
            // 1, 2, 3, then 0.
            assertEquals((i + 1) % 4, ((android.support.v4.view.ViewPager) menu.findViewById(R.id.mPager)).getCurrentItem());
        }
    }

    @Test
    public void leavingBeforeTheShopCodeArrivesIsQuiet() throws Exception {
        signIn(OWNER);
        ActivityController<Activity_Menu> menu = Robolectric.buildActivity(Activity_Menu.class).setup();
        TextView count = menu.get().findViewById(R.id.home_newCount);
        waitFor(() -> count.length() > 0);
        idle(1000);
        // The menu is torn down right after this tap, before its request can answer.
        click(menu.get().findViewById(R.id.home_top_3));
        menu.pause().stop().destroy();
        // Idling past the destroy lets the late reply arrive; the test passes if nothing throws.
        idle(1500);
    }
}
