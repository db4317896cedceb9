/*
 * Tests the mine tab of the main menu and the screens opened from it, checking each screen against
 * what the server holds. The screens covered are the wallet and manager dialog, the profile name
 * and head picture, the phone change with its two codes, the income and expense records, the
 * payout account and withdrawal, the gesture lock and the settings. Each test signs in a seeded
 * phone first. The helpers read the server's page through that sign-in's token and use
 * ShopApi.lastCode for the codes it issued. Robolectric hands no result from one screen back to
 * the one that started it, so the tests pass results themselves with receiveResult. The
 * signInRevoked helper sets up a token the server refuses, for the failure cases.
 */
package com.talnono.vvmanager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.home.Activity_RecordFinish_RenewDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordRecievedDetails;
import com.talnono.vvmanager.home.Activity_TradeRecord_HanlderDetails;
import com.talnono.vvmanager.login.Activity_GesturesLogin;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.mine.Activity_ChangeName;
import com.talnono.vvmanager.mine.Activity_InOutDetails;
import com.talnono.vvmanager.mine.Activity_MyInfo;
import com.talnono.vvmanager.mine.Activity_MyInfo_TelNew;
import com.talnono.vvmanager.mine.Activity_Safe;
import com.talnono.vvmanager.mine.Activity_SafeSetting;
import com.talnono.vvmanager.mine.Activity_Setting;
import com.talnono.vvmanager.mine.Activity_SettingAbout;
import com.talnono.vvmanager.mine.Activity_WithDraw;
import com.talnono.vvmanager.mine.Activity_WithDrawAddAccount;
import com.talnono.vvmanager.mine.Activity_WithDrawResult;
import com.talnono.vvmanager.tools.AllShreP;
import com.talnono.vvmanager.views.MyView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestBase {
    /** A seeded owner of a shop of its own (balance 300.00, no payout account yet), and one whose phone changes. */
    static final String OWNER2 = "13814000001";
    static final String MOVER = "13814000002";

    /**
     * Posts the route with the signed-in user's token and returns the reply's "content" object. A
     * sign-in must come first, since it reads MyApplication.user. The tests use it to compare
     * screens with the stored server state.
     */
    private static JSONObject call(String route) throws Exception {
        return new JSONObject(post(route, "token=" + MyApplication.user.getToken())).getJSONObject("content");
    }

    /** The main menu with the mine tab in front, its data loaded. */
    private static Activity_Menu mineTab() throws Exception {
        // setup() takes the menu through create, start and resume before the mine tab is clicked.
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        click(menu.findViewById(R.id.menu_mine));
        TextView name = menu.findViewById(R.id.mine_name);
        // The name view showing the user's name is taken as the sign that the tab's page request
        // has answered. Callers read the other fields only after this.
        waitFor(() -> MyApplication.user.getUname().equals(name.getText().toString()));
        return menu;
    }

    /** Clicks a view of the screen and launches the screen it starts. */
    private static <T extends Activity> T open(Activity from, int id) throws Exception {
        click(from.findViewById(id));
        // waitForStart gives the intent the click started and launch builds that screen. The
        // caller chooses the screen type through T, so it must name the screen that the clicked id
        // opens.
        return launch(waitForStart(from));
    }

    /** Signs the phone in twice and keeps the first log-in, whose token the server now refuses. */
    private static void signInRevoked(String phone) throws Exception {
        // The second sign-in of the same phone makes the server refuse the first sign-in's token.
        signIn(phone);
        User stale = MyApplication.user;
        signIn(phone);
        // Putting the first User back leaves the app holding the refused token, while the phone
        // itself stays registered.
        MyApplication.user = stale;
    }

    @Test
    public void mineTabShowsTheWalletAndTheManager() throws Exception {
        signIn(OWNER);
        // The page is read from the server first, so the shown balance is compared with its
        // "wbalance" rather than with a fixed number.
        JSONObject page = call("shop_center&a=MyPage");
        Activity_Menu menu = mineTab();
        assertEquals(page.getString("wbalance"), text(menu, R.id.mine_money));
        // The withdraw entry must be enabled for OWNER.
        assertTrue(menu.findViewById(R.id.mine_withdraw).isEnabled());
        click(menu.findViewById(R.id.mine_person));
        // The latest dialog is checked for the manager name view, so that some other dialog shown
        // earlier is not mistaken for the manager dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_m_name) != null);
        Dialog manager = ShadowDialog.getLatestDialog();
        // The expected name, title and phone are the manager seeded for OWNER.
        assertEquals("王强", ((TextView) manager.findViewById(R.id.dialog_m_name)).getText().toString());
        assertEquals("业务经理", ((TextView) manager.findViewById(R.id.dialog_m_type)).getText().toString());
        assertEquals("13700000001", ((TextView) manager.findViewById(R.id.dialog_m_tel)).getText().toString());
    }

    @Test
    public void profileChangesTheNameAndTheHeadPicture() throws Exception {
        signIn(OWNER2);
        Activity_MyInfo info = open(mineTab(), R.id.mine_info);
        Activity_ChangeName name = open(info, R.id.myinfo_name);
        type(name, R.id.changeName_et, "");
        // An empty name must leave the confirm button disabled.
        assertFalse(name.findViewById(R.id.item_buttom_sure).isEnabled());
        type(name, R.id.changeName_et, "孙丽华");
        click(name.findViewById(R.id.item_buttom_sure));
        // The rename screen finishing is the sign it was accepted. The server's "uname" then
        // confirms the name was stored.
        waitFor(name::isFinishing);
        assertEquals("孙丽华", call("shop_center&a=MyPage").getString("uname"));

        // The camera writes its photo where the app asked it to, and answers.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info.findViewById(R.id.myinfo_photo));
        // The latest popup is the one the head picture click just opened, and its take-photo row
        // starts the camera.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_takephoto));
        Intent camera = waitForStart(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file sits in the screen's external cache folder under the name in its logo field.
        // The screen therefore finds a 40 by 40 JPEG there when the camera's answer arrives.
        try (OutputStream out = new FileOutputStream(new File(info.getExternalCacheDir(), info.logo))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data makes the screen go by the file it named for the photo.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // An https icon on the user is the sign the upload finished. The server's "icon" must then
        // hold the same URL.
        waitFor(() -> MyApplication.user.getIcon().startsWith("https://"));
        assertEquals(MyApplication.user.getIcon(), call("shop_center&a=MyPage").getString("icon"));

        // A newer log-in revokes the token: the next photo's upload is refused and the saved picture comes back.
        signInRevoked(OWNER2);
        click(info.findViewById(R.id.myinfo_photo));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_takephoto));
        // The same take-photo path as above, now with the refused token.
        Intent again = waitForStart(info);
        try (OutputStream out = new FileOutputStream(new File(info.getExternalCacheDir(), info.logo))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(again, Activity.RESULT_OK, null);
        ImageView head = info.findViewById(R.id.storeinfo_logoImg);
        // The drawable object is captured before the refused upload. A different object afterwards
        // shows the image view was set again.
        Drawable photo = head.getDrawable();
        // Both conditions must hold: the token-missing toast, and an image view that no longer
        // holds the captured drawable.
        waitFor(() -> "token不存在".equals(lastToast()) && head.getDrawable() != photo);
    }

    @Test
    public void aHeadPictureThatIsNoPresetNumberLeavesTheMinePagesWorking() throws Exception {
        // An owner registered with no head picture: the server answers null, which the app reads as "null".
        String phone = "13814000031";
        post("shop_register&a=SendverifyCode", "phone=" + phone + "&type=1");
        post("shop_register&a=VerifyCode", "phone=" + phone + "&code=" + ShopApi.lastCode(phone) + "&salesid=M1001");
        // The register request sends icon=null as literal text, so the head picture the server
        // stores is not one of the preset numbers.
        post("shop_register&a=Register", "phone=" + phone + "&sname=Wu&username=Wu&icon=null");
        signIn(phone);
        Activity_Menu menu = mineTab();
        // The network-error toast must not be the last toast once the tab has loaded with that
        // head picture.
        assertFalse(app().getString(R.string.netWrong).equals(lastToast()));
        // The profile screen opened from the tab must still show the shop name.
        assertEquals("Wu", text(open(menu, R.id.mine_info), R.id.storeinfo_nameTv));
    }

    @Test
    public void mineTabGoneBeforeARefusedReplyArrives() throws Exception {
        // With the refused token, the page request of FragmentMine gets a refusal.
        signInRevoked(OWNER);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its request starts while the host is alive.
        // The host is then paused, stopped and destroyed straight away.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMine()).commitNow();
        host.pause().stop().destroy();
        for (int i = 0; i < 80; i++) { // the page's reply is handled after the page is gone
            // Each pass runs the queued main-looper work and sleeps 25 ms. Eighty passes give
            // about two seconds for the refusal to arrive. The test passes if handling it after
            // the teardown throws nothing.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @Test
    public void anAlbumPictureWithNoFilePathLeavesTheHeadPicture() throws Exception {
        signIn(OWNER);
        // The profile screen is built directly, without the menu, since only its head picture is
        // tested here.
        Activity_MyInfo info = Robolectric.buildActivity(Activity_MyInfo.class).setup().get();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Mounted external storage, together with the read permission, lets the album row start
        // its request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info.findViewById(R.id.myinfo_photo));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_manager_photo));
        Intent album = waitForStart(info);
        // The album's provider gives no file path for the picture picked.
        Uri picked = Uri.parse("content://media.example/images/7");
        // Any query for the picked uri gets one row, because moveToFirst answers true. Every
        // column index is 0 and getString returns null, so the screen finds no file path.
        shadowOf(info.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        // The drawable is kept so that identity can be compared after the result.
        Drawable saved = ((ImageView) info.findViewById(R.id.storeinfo_logoImg)).getDrawable();
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        // assertSame fails if the image view was handed any new drawable object.
        assertSame(saved, ((ImageView) info.findViewById(R.id.storeinfo_logoImg)).getDrawable());
    }

    @Test
    public void newPhoneScreenStopsItsCountdownThreadWhenClosed() throws Exception {
        // Only the threads alive before the screen exists are recorded, so that any thread the
        // screen starts can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(Activity_MyInfo_TelNew.class).setup().destroy();
        // Waits until no thread started since the snapshot has a stack frame in a nested or
        // anonymous class of Activity_MyInfo_TelNew. Such frames are found by the class name
        // followed by "$" in the frame text.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.toString(t.getValue()).contains(Activity_MyInfo_TelNew.class.getName() + "$")));
    }

    @Test
    public void phoneChangeNeedsBothCodesThenLogsInWithTheNewPhone() throws Exception {
        signIn(MOVER);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // Opens the profile from the mine tab, then the phone row of the profile.
        Activity tel = open(open(mineTab(), R.id.mine_info), R.id.myinfo_tel);
        // MOVER's number is shown in groups of 3, 4 and 4 digits.
        assertEquals("138 1400 0002", text(tel, R.id.tel_tv));
        // The confirm button of the phone screen opens the screen that checks a code sent to the
        // current phone.
        Activity input = open(tel, R.id.item_buttom_sure);
        click(input.findViewById(R.id.message_get));
        waitFor(() -> ShopApi.lastCode(MOVER) != null);
        // Picks a code certain to differ from the issued one. It uses "111111" when the issued
        // code is "000000", and "000000" otherwise.
        type(input, R.id.message_et, ShopApi.lastCode(MOVER).equals("000000") ? "111111" : "000000");
        click(input.findViewById(R.id.item_buttom_sure));
        waitFor(() -> "验证码错误".equals(lastToast()));
        // The wrong code must start no screen.
        assertNull(shadowOf(input).getNextStartedActivity());
        type(input, R.id.message_et, ShopApi.lastCode(MOVER));
        // Only the issued code opens the screen that takes the new phone.
        Activity_MyInfo_TelNew next = open(input, R.id.item_buttom_sure);

        type(next, R.id.message_tel, OWNER); // taken
        click(next.findViewById(R.id.message_get));
        // A taken phone gets the already-registered toast and no code.
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        String phone = "13814000020";
        type(next, R.id.message_tel, phone);
        click(next.findViewById(R.id.message_get));
        waitFor(() -> ShopApi.lastCode(phone) != null);
        type(next, R.id.message_et, ShopApi.lastCode(phone));
        click(next.findViewById(R.id.item_buttom_sure));
        // The success toast follows the second, correct code.
        waitFor(() -> "手机号修改成功".equals(lastToast()));
        // The app's user takes the new account at once.
        assertEquals(phone, MyApplication.user.getAccount());
        // Both verification screens, the first and the second, must finish after success.
        assertTrue(next.isFinishing() && input.isFinishing());

        signIn(phone);
        // Signing in with the new phone gives MOVER's seeded name, so the account moved with the
        // number.
        assertEquals("钱进", MyApplication.user.getUname());
        // The old number is free again: a code request for it gets the not-registered reply.
        assertTrue(post("shop_register&a=SendverifyCode", "phone=" + MOVER).contains("该手机号未注册"));
    }

    @Test
    public void walletRecordsOpenTheirDetailsAndTheTradeBehind() throws Exception {
        signIn(OWNER);
        Activity inOut = open(mineTab(), R.id.mine_inout);
        RecyclerView list = inOut.findViewById(R.id.mRecyclerView);
        // The adapter being set is the sign the records have loaded.
        waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out the list at 720 by 5000 px makes the RecyclerView create child
        // views for the rows. Without a layout it has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        // typename, amount shown, trade screen behind it (null: none)
        Object[][] rows = {{"办卡收入", "+1000.00", Activity_TradeRecord_HanlderDetails.class},
                {"经营收入", "+48.00", Activity_TradeRecordRecievedDetails.class},
                {"续费收入", "+200.00", Activity_RecordFinish_RenewDetails.class}, {"提现", "-500.00", null}};
        // For each row the test finds its list item, opens the details, and checks them. For trade
        // rows it then checks the trade screen behind the item.
        for (Object[] row : rows) {
            View item = null;
            // The search stops at the first child whose type and amount texts both match the row.
            // Children with no inout_money view are passed over.
            for (int i = 0; i < list.getChildCount() && item == null; i++) {
                View v = list.getChildAt(i);
                boolean match = v.findViewById(R.id.inout_money) != null && row[0].equals(((TextView) v.findViewById(R.id.inout_type)).getText().toString())
                        && row[1].equals(((TextView) v.findViewById(R.id.inout_money)).getText().toString());
                item = match ? v : null;
            }
            click(item);
            // The details screen is launched from the intent the item click started.
            Activity_InOutDetails details = launch(waitForStart(inOut));
            // The shown type is the sign that the details have loaded.
            waitFor(() -> row[0].equals(text(details, R.id.inoutDetails_type)));
            assertEquals(row[1], text(details, R.id.inoutDetails_money));
            // A row with no trade screen, the withdrawal, must carry the expense title. The other
            // rows carry the income title.
            assertEquals(row[2] == null ? "支出" : "收入", text(details, R.id.inoutDetails_title));
            if (row[2] == null) {
                // 41.00 is the balance after the seeded withdrawal. The details for a withdrawal
                // hide the section that links to a trade.
                assertEquals("41.00元", text(details, R.id.inoutDetails_balance));
                assertEquals(View.GONE, details.findViewById(R.id.inoutDetails_OtherView).getVisibility());
            } else {
                click(details.findViewById(R.id.inoutDetails_OtherBtn));
                Intent trade = waitForStart(details);
                // The started intent must name the trade screen listed for the row.
                assertEquals(((Class<?>) row[2]).getName(), trade.getComponent().getClassName());
                // The record travels as the serializable "data" extra. Its payment is the shown
                // amount without its sign, so "+1000.00" gives "1000.00".
                assertEquals(((String) row[1]).substring(1), ((CostRecrordEntity.RecrordEntity) trade.getSerializableExtra("data")).getApayment());
            }
        }
    }

    @Test
    public void firstPayoutAccountEditedThenAWithdrawalLowersTheBalance() throws Exception {
        signIn(OWNER2);
        // OWNER2 has no payout account yet, so the withdraw entry opens the add-account screen.
        Activity_WithDrawAddAccount add = open(mineTab(), R.id.mine_withdraw);
        type(add, R.id.withdDrawAccount_name, "孙丽");
        type(add, R.id.withdDrawAccount_account, "13814000009");
        click(add.findViewById(R.id.item_buttom_sure));
        // Saving the first account starts the withdraw screen directly. That screen shows the new
        // account and OWNER2's 300.00 balance.
        Activity_WithDraw draw = launch(waitForStart(add));
        assertEquals("设置成功", lastToast());
        assertEquals("13814000009", text(draw, R.id.withDraw_account));
        assertEquals("300.00元", text(draw, R.id.withDraw_wallet));

        click(draw.findViewById(R.id.withdDrawInfo));
        Intent editing = waitForStart(draw);
        // Editing reuses the add-account screen, started from the account row of the withdraw
        // screen.
        Activity_WithDrawAddAccount edit = launch(editing);
        type(edit, R.id.withdDrawAccount_account, "13814000010");
        click(edit.findViewById(R.id.item_buttom_sure));
        waitFor(edit::isFinishing);
        // The edit screen's result code and intent are handed back by hand. The withdraw screen
        // must then show the edited account.
        shadowOf(draw).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("13814000010", text(draw, R.id.withDraw_account));

        type(draw, R.id.withDraw_money, "120.5");
        // Confirming an amount opens a dialog for a code.
        click(draw.findViewById(R.id.item_buttom_sure));
        // The code goes to the payout account.
        waitFor(() -> ShopApi.lastCode("13814000010") != null);
        // The latest dialog is the code-entry dialog that the confirm click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_et)).setText(ShopApi.lastCode("13814000010"));
        click(dialog.findViewById(R.id.item_buttom_sure));
        // A correct code starts the result screen.
        Activity_WithDrawResult result = launch(waitForStart(draw));
        // The amount is shown as typed, "120.5", with no extra digits.
        assertEquals("120.5", text(result, R.id.money));
        // 300.00 less 120.5 leaves 179.50 on the server.
        assertEquals("179.50", call("shop_center&a=CashPage").getString("wbalance"));
    }

    @Test
    public void payoutAccountScreenOpenedWithoutDataStillSetsTheAccount() throws Exception {
        signIn("13812120001"); // a shop with no payout account yet
        Activity_WithDrawAddAccount add = Robolectric.buildActivity(Activity_WithDrawAddAccount.class).setup().get();
        type(add, R.id.withdDrawAccount_name, "周杰");
        type(add, R.id.withdDrawAccount_account, "13812120009");
        click(add.findViewById(R.id.item_buttom_sure));
        assertEquals("13812120009", text(launch(waitForStart(add)), R.id.withDraw_account));
    }

    @Test
    public void withdrawalRefusesMoreThanTheBalanceAndAWrongCode() throws Exception {
        signIn(OWNER);
        // The live balance is read, so the test does not depend on how much OWNER holds.
        String balance = call("shop_center&a=CashPage").getString("wbalance");
        Activity_WithDraw draw = open(mineTab(), R.id.mine_withdraw);
        View sure = draw.findViewById(R.id.item_buttom_sure);
        // An amount one cent over the balance must disable confirm: a balance of 300.00 gives
        // about 300.01. The amount "1" enables it again.
        type(draw, R.id.withDraw_money, String.valueOf(Double.parseDouble(balance) + 0.01));
        assertFalse(sure.isEnabled());
        type(draw, R.id.withDraw_money, "1");
        assertTrue(sure.isEnabled());
        click(sure);
        waitFor(() -> ShopApi.lastCode(OWNER) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_et)).setText(ShopApi.lastCode(OWNER).equals("000000") ? "111111" : "000000");
        click(dialog.findViewById(R.id.item_buttom_sure));
        // A wrong code gets the code-error toast.
        waitFor(() -> "验证码错误".equals(lastToast()));
        // After the wrong code no result screen starts, and the server balance stays as read.
        assertNull(shadowOf(draw).getNextStartedActivity());
        assertEquals(balance, call("shop_center&a=CashPage").getString("wbalance"));
    }

    /** Draws a pattern through the dots (1 top left .. 9 bottom right) as a finger would. */
    private static void draw(MyView pad, int... dots) {
        // avg is an eighth of the screen width. The dots sit on a 3 by 3 grid at 2, 4 and 6 times
        // avg across, and at 1, 3 and 5 times avg down. With avg 100, dot 6 (n = 5) lands at x
        // 600, y 300.
        int avg = pad.getResources().getDisplayMetrics().widthPixels / 8;
        long t = SystemClock.uptimeMillis();
        // The loop runs dots.length + 2 passes. Pass i = -1 sends DOWN on the first dot, each dot
        // then gets one MOVE, and pass i = dots.length sends UP on the last dot. The index is
        // clamped into range.
        for (int i = -1; i <= dots.length; i++) {
            int n = dots[Math.max(0, Math.min(i, dots.length - 1))] - 1;
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // All events share the one timestamp t, both as down time and as event time.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (n % 3 * 2 + 2) * avg, avg + n / 3 * 2 * avg, 0));
        }
        // Runs the main-looper work due within 500 ms, so that what the pad posts after UP is done
        // before the screen is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void gestureLockIsDrawnTwiceRefusesAWrongPatternAndSwitchesOff() throws Exception {
        signIn(OWNER);
        Activity_Safe safe = open(mineTab(), R.id.mine_safe);
        safe.findViewById(R.id.mToggle).performClick();
        // Runs the main-looper work due within 300 ms before the started setting screen is looked
        // for.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent setting = waitForStart(safe);
        Activity_SafeSetting set = launch(setting);
        MyView pad = set.findViewById(R.id.mMyView);
        draw(pad, 1, 2, 3, 6);
        draw(pad, 1, 5, 9);
        // A second pattern that differs from the first gets the mismatch tip, and the pattern must
        // be set again.
        assertEquals("与上次输入不一致，请重新设置", text(set, R.id.safeSetting_tip));
        draw(pad, 1, 2, 3, 6);
        draw(pad, 1, 2, 3, 6);
        // Two matching drawings in a row finish the setting screen.
        assertTrue(set.isFinishing());
        // A cancelled result is handed back. The status check below shows that the lock is on
        // regardless of that result.
        shadowOf(safe).receiveResult(setting, Activity.RESULT_CANCELED, null);
        assertTrue(AllShreP.getGesturessStatus(app(), OWNER));

        // What a launch then opens (LaunchAndLoginTest): a wrong pattern is refused, the right one opens the menu.
        Activity_GesturesLogin lock = Robolectric.buildActivity(Activity_GesturesLogin.class).setup().get();
        // A wrong pattern: 1, 2, 3 against the saved 1, 2, 3, 6.
        draw(lock.findViewById(R.id.mViews), 1, 2, 3);
        // One wrong try leaves the tries-left text filled with 4.
        assertEquals(app().getString(R.string.tryTime, 4), text(lock, R.id.tips));
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(lock.findViewById(R.id.mViews), 1, 2, 3, 6);
        assertEquals(Activity_Menu.class.getName(), waitForStart(lock).getComponent().getClassName());

        Activity_Safe off = Robolectric.buildActivity(Activity_Safe.class).setup().get();
        // On a fresh safe screen, the toggle now turns the lock off.
        off.findViewById(R.id.mToggle).performClick();
        assertFalse(AllShreP.getGesturessStatus(app(), OWNER));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles through 3 seconds of the splash's posted work. With the lock off, the splash must
        // go straight to the menu.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Activity_Menu.class.getName(), waitForStart(splash).getComponent().getClassName());
    }

    @Test
    public void gestureLockCountsWrongPatternsAcrossARecreatedScreen() throws Exception {
        signIn(OWNER);
        // The saved pattern counts dots from 0, so "0,1,2,5" is the pattern that draw numbers 1,
        // 2, 3, 6.
        AllShreP.saveGestures(app(), OWNER, "0,1,2,5");
        ActivityController<Activity_GesturesLogin> lock = Robolectric.buildActivity(Activity_GesturesLogin.class).setup();
        // Four wrong patterns are drawn before the screen is recreated.
        for (int i = 0; i < 4; i++) {
            draw(lock.get().findViewById(R.id.mViews), 1, 2, 3);
        }
        lock.recreate(); // e.g. the phone is turned
        draw(lock.get().findViewById(R.id.mViews), 1, 2, 3);
        // The fifth wrong pattern, drawn after the recreation, sends the user to log-in. This
        // shows the count of wrong tries outlived the recreated screen.
        assertEquals(Activity_Login.class.getName(), waitForStart(lock.get()).getComponent().getClassName());
        // Being sent to log-in also blanks the saved token.
        assertEquals("", AllShreP.getToken(app()));
    }

    @Test
    public void settingsTurnMessagesOffClearTheCacheLinkTheStoreAndLogOut() throws Exception {
        signIn(OWNER2);
        // 4096 bytes of junk in the cache folder make the shown cache size not "0K".
        File junk = new File(app().getCacheDir(), "junk");
        try (OutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        Activity_Setting setting = open(mineTab(), R.id.mine_setting);
        assertFalse("0K".equals(text(setting, R.id.setting_clearTv)));
        setting.findViewById(R.id.mToggle).performClick();
        // Turning messages off sets the user's mnotice to "0". The server's auto-login must report
        // the same.
        waitFor(() -> "0".equals(MyApplication.user.getMnotice()));
        assertEquals("0", call("shop_login&a=AutoLogin").getString("mnotice"));

        click(setting.findViewById(R.id.setting_clear));
        // pop_stop in the popup confirms the clearing.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        // After clearing, the label reads "0K" and the junk file is gone.
        assertEquals("0K", text(setting, R.id.setting_clearTv));
        assertFalse(junk.exists());

        Activity_SettingAbout about = open(setting, R.id.setting_about);
        click(about.findViewById(R.id.about_score));
        // The score row of the about screen must start an intent with exactly this data string.
        assertEquals("http://sj.qq.com/myapp/detail.htm?apkName=com.talnono.vvmanager", waitForStart(about).getDataString());

        // The bottom button of the settings screen logs out once its popup is confirmed.
        click(setting.findViewById(R.id.item_buttom_sure));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        assertEquals(Activity_Login.class.getName(), waitForStart(setting).getComponent().getClassName());
        assertEquals("", AllShreP.getToken(app()));
        // Both the settings screen and the about screen started from it must be finishing.
        assertTrue(setting.isFinishing() && about.isFinishing());
    }
}
