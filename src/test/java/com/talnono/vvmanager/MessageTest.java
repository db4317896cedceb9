/*
 * Tests the message tab and its two lists, the update check, and the return to login on a revoked
 * token, all on a 1600dp-tall screen so every row gets laid out. Unread counts are read from the
 * tab badge, the tab's two counters and the BADGE_COUNT_UPDATE broadcasts meant for the launcher.
 * Rows are found by waiting on the RecyclerView for a title, and each tap is checked by the class
 * or data of the intent it starts. FLORIST's shop is used where reading messages changes counts.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.message.Activity_MeaageCard;
import com.talnono.vvmanager.message.Activity_MessageSystem;
import com.talnono.vvmanager.mine.Activity_InOutDetails;
import com.talnono.vvmanager.vip.ActivityVipStoreDefaultSetting;
import com.talnono.vvmanager.vip.Activity_VipCount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, card and system messages, and the update check (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MessageTest extends AppTestBase {
    /** The seeded owner of a shop whose messages no other test reads. */
    static final String FLORIST = "13800000013";

    /**
     * Reads from any view root, such as a row or a dialog's decor view, not just an activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the list and returns its row whose title view reads the title. */
    private static View row(RecyclerView list, int titleId, String title) throws Exception {
        // Looks the row up again after the wait, because the lambda's result is not kept.
        waitFor(() -> listRow(list, titleId, title) != null);
        return listRow(list, titleId, title);
    }

    /** The count the launcher was last given by broadcast. */
    private static int launcherBadge() {
        // Every recorded broadcast is scanned, so the last BADGE_COUNT_UPDATE wins; -1 means none
        // was sent or it lacked the count.
        int count = -1;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read gives -1 at the end of the stream, then closes it.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void messageTabCountsUnreadOnTheTabAndLauncherAndOpensBothLists() throws Exception {
        signIn(FLORIST);
        // The phone's launcher takes badge counts by broadcast.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registering a receiver for the badge action lets a package query for that action find
        // one.
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        ActivityController<Activity_Menu> controller = Robolectric.buildActivity(Activity_Menu.class).setup();
        Activity_Menu menu = controller.get();
        click(menu.findViewById(R.id.menu_message));
        TextView news = menu.findViewById(R.id.menu_news);
        View tab = menu.getWindow().getDecorView();
        // 3 unread is the 1 system message plus the 2 card notices counted below.
        waitFor(() -> "3".equals(news.getText().toString()));
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(3, launcherBadge());
        assertEquals("1", text(tab, R.id.sys_new));
        assertEquals("2", text(tab, R.id.notice_new));
        assertEquals("孙丽申请续费普通卡200.00元", text(tab, R.id.notice_content));
        // The tab shows the date without its "yyyy-" part, which substring(5) strips from the ISO
        // date, followed by the time.
        assertEquals(LocalDate.now().toString().substring(5) + " 11:20", text(tab, R.id.notice_time));

        click(menu.findViewById(R.id.message_2));
        Activity_MeaageCard cards = launch(waitForStart(menu));
        // Opening the card list and seeing its row is what marks the card messages read.
        row(cards.findViewById(R.id.mRecyclerView), R.id.item_card_title, "办卡申请");
        // Back on the tab, the card messages read no longer count.
        click(menu.findViewById(R.id.message_1));
        assertEquals(Activity_MessageSystem.class.getName(), waitForStart(menu).getComponent().getClassName());
        // With the card messages read, only the 1 system message still counts on the tab and for
        // the launcher.
        waitFor(() -> "1".equals(news.getText().toString()));
        assertEquals(1, launcherBadge());
        assertEquals(View.GONE, menu.findViewById(R.id.notice_new).getVisibility());
        // Destroying the menu ends it so it does not outlive the test.
        controller.destroy();
    }

    @Test
    public void cardMessagesOpenTheMember() throws Exception {
        signIn(OWNER);
        Activity_MeaageCard screen = Robolectric.buildActivity(Activity_MeaageCard.class).setup().get();
        View row = row(screen.findViewById(R.id.mRecyclerView), R.id.item_card_title, "办卡申请");
        assertEquals("赵敏申请办理白金卡", text(row, R.id.item_card_content));
        // The card list shows the full date with seconds, unlike the tab's shorter form.
        assertEquals(LocalDate.now() + " 10:12:00", text(row, R.id.item_card_time));
        click(row.findViewById(R.id.view));
        Intent details = waitForStart(screen);
        assertEquals(Activity_VipDetails.class.getName(), details.getComponent().getClassName());
        // The "data" extra carries the member as a VipsEntity, here user u4.
        assertEquals("u4", ((VipsEntity) details.getSerializableExtra("data")).getVuserid());
    }

    @Test
    public void systemMessagesOpenWhatTheirTypePointsTo() throws Exception {
        signIn(OWNER);
        Activity_MessageSystem screen = Robolectric.buildActivity(Activity_MessageSystem.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        // System times are shown relative to today, as 今天 or 昨天.
        assertEquals("今天 08:00", text(row(list, R.id.item_time_title, "本期结算已开始"), R.id.item_time_time));
        assertEquals("昨天 12:00", text(row(list, R.id.item_time_title, "新版本发布"), R.id.item_time_time));
        assertEquals("去更新 >>", text(row(list, R.id.item_time_title, "新版本发布"), R.id.item_time_otherTv));
        // A message without a target hides its link row.
        assertEquals(View.GONE, row(list, R.id.item_time_title, "系统维护通知").findViewById(R.id.item_time_other).getVisibility());

        // Each entry holds a message title, its link text and the screen the link must start.
        String[][] links = {{"初始数据设置", "去设置 >>", ActivityVipStoreDefaultSetting.class.getName()},
                {"本期结算已开始", "去结算 >>", Activity_VipCount.class.getName()},
                {"提现失败", "查看详情 >>", Activity_InOutDetails.class.getName()}};
        for (String[] link : links) {
            TextView go = row(list, R.id.item_time_title, link[0]).findViewById(R.id.item_time_otherTv);
            assertEquals(link[1], go.getText().toString());
            click(go);
            Intent started = waitForStart(screen);
            assertEquals(link[2], started.getComponent().getClassName());
            // Only the failed withdrawal's screen is opened further to check its details.
            if (link[2].equals(Activity_InOutDetails.class.getName())) {
                // the refused withdrawal's entry in the wallet ledger
                Activity_InOutDetails details = launch(started);
                waitFor(() -> "提现".equals(text(details, R.id.inoutDetails_type)));
                assertEquals("-500.00", text(details, R.id.inoutDetails_money));
                assertEquals("41.00元", text(details, R.id.inoutDetails_balance));
                assertTrue(text(details, R.id.inoutDetails_time).endsWith("09:00:00"));
            }
        }
    }

    /** Refreshes the list as a pull past the spinner ends: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The refresh listener sits in SwipeRefreshLayout's private mListener field, so it is
        // reached by reflection; calling onRefresh skips the drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void systemMessagesEmptyPageFollowsEachRefresh() throws Exception {
        signIn(OWNER);
        Activity_MessageSystem screen = Robolectric.buildActivity(Activity_MessageSystem.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        View empty = screen.findViewById(R.id.emp);
        row(list, R.id.item_time_title, "本期结算已开始");
        // The next refresh fetches for whoever is signed in now.
        signIn("13814000001"); // the list now answers for a shop with no system messages
        pull(screen.findViewById(R.id.mSwipeLayout));
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The adapter is emptied as well, not just covered by the empty view.
        assertEquals(0, list.getAdapter().getItemCount());
        signIn(OWNER);
        pull(screen.findViewById(R.id.mSwipeLayout));
        row(list, R.id.item_time_title, "本期结算已开始");
        // The empty view hides again once rows return.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void updateCheckSaysUpToDateOrDownloadsAndInstallsTheNewerVersion() throws Exception {
        signIn(OWNER);
        Activity_MessageSystem screen = Robolectric.buildActivity(Activity_MessageSystem.class).setup().get();
        View update = row(screen.findViewById(R.id.mRecyclerView), R.id.item_time_title, "新版本发布").findViewById(R.id.item_time_otherTv);
        PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // The check treats version code 2 as current and 1 as older than the release it offers.
        installed.setLongVersionCode(2);
        click(update);
        waitFor(() -> "当前已是最新版".equals(lastToast()));

        installed.setLongVersionCode(1);
        click(update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1", text(dialog.getWindow().getDecorView(), R.id.update_tv));
        // The storage permissions are granted before confirming so the download can write to the
        // shared folder.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(dialog.findViewById(R.id.update_yes));
        Intent install = waitForStart(screen);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI it is handed.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer is handed the shared download folder's file: the one the check named.
        assertEquals("content://com.talnono.vvmanager.fileprovider/external/download/vvmanager.apk", install.getData().toString());
        // The version endpoint's downloadurl names the package, and the file saved on disk must
        // match it byte for byte.
        JSONObject version = new JSONObject(new String(read(new URL("https://shop-api.example/upload/app/version.php?action=vvmanager")
                .openStream()), "UTF-8"));
        byte[] named = read(new URL(version.getJSONObject("data").getString("downloadurl")).openStream());
        assertArrayEquals(named, read(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "download/vvmanager.apk"))));
    }

    @Test
    public void revokedLogInIsSentBackToLogIn() throws Exception {
        signIn(OWNER);
        User stale = MyApplication.user;
        signIn(OWNER); // a newer log-in revokes the older token
        // The user holding the revoked token is put back, so the screen's request goes out with
        // the stale token.
        MyApplication.user = stale;
        Activity_MessageSystem screen = Robolectric.buildActivity(Activity_MessageSystem.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已在其他设备登录，请重新登录", text(dialog.getWindow().getDecorView(), R.id.dialog_tv));
        click(dialog.findViewById(R.id.dialog_sure));
        // Confirming the dialog starts the login screen.
        assertEquals(Activity_Login.class.getName(), waitForStart(screen).getComponent().getClassName());
    }
}
