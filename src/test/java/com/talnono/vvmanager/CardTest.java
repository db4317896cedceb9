/*
 * Drives the home tab's card screens through Robolectric against the shop API, signing in as the
 * owner before each test. The shared helpers reach a screen by tapping a home tile on a menu that
 * is then torn down. They find visible text by laying the whole window out at a fixed size and
 * searching the view tree, and they climb from a text view up to its card row. Renewal tests first
 * create a member with a direct NewCard post, then pick that member through the member list. Each
 * started intent is launched in turn, and results are handed back with receiveResult. Outcomes are
 * checked both on screen and in the server's records.
 */
package com.talnono.vvmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvmanager.home.ActivityCard;
import com.talnono.vvmanager.home.ActivityVips;
import com.talnono.vvmanager.home.card.Activity_Card;
import com.talnono.vvmanager.home.card.Activity_CardAdd;
import com.talnono.vvmanager.home.card.Activity_CardStop;
import com.talnono.vvmanager.home.card.ActivitySubsidyPct;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.login.Activity_Login;
import com.talnono.vvmanager.views.RulerWheel_calculator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card templates, the subsidy on the ruler, new cards and renewals, through the home tab's screens. */
@RunWith(RobolectricTestRunner.class)
public class CardTest extends AppTestBase {

    @Before
    public void owner() throws Exception {
        // The direct posts in these tests take their token from MyApplication.user, so they rely
        // on this sign-in having run first.
        signIn(OWNER);
    }

    /** Taps a tile of the home tab and returns the screen it starts, running. */
    static Intent fromHome(int tile) throws Exception {
        // setup() takes the menu through create, start and resume, so the tile views exist and can
        // be clicked.
        ActivityController<Activity_Menu> menu = Robolectric.buildActivity(Activity_Menu.class).setup();
        click(menu.get().findViewById(tile));
        // The started intent is read while the menu is still alive; the menu is torn down only
        // afterwards.
        Intent started = waitForStart(menu.get());
        menu.pause().stop().destroy(); // its message poll ends with it
        // The caller builds or launches the screen from this intent; the menu that sent it no
        // longer exists by then.
        return started;
    }

    /** Lays the window out tall enough for its lists and returns the view showing the text, or null. */
    static View shown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 720 by 8000 pixels whatever the window size is, so
        // list views create rows far below a normal screen's edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 8000);
        // Without the layout above, rows that were never laid out would have no child views for
        // find to reach.
        return find(root, text);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text and which is shown (itself and every ancestor visible). EditTexts count too,
     * so typed text can match. It returns null when nothing matches, and a duplicated text yields
     * the earliest view in tree order.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The card row (item_vipCardView) that shows the name. */
    static View cardRow(View name) {
        View v = name;
        // Precondition: the view must lie inside an item_vipCardView; otherwise the climb runs
        // past the root and the cast or getParent fails with an exception.
        while (v.getId() != R.id.item_vipCardView) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void templatesAreAddedEditedAndStopped() throws Exception {
        // The name gets a suffix of up to five digits from nanoTime, so repeated runs against the
        // same server make distinct template names.
        String name = "试用卡" + (System.nanoTime() % 100000);
        // A controller is kept rather than a bare activity so the list can be paused and resumed
        // later to show the server's changes.
        ActivityController<Activity_Card> list = Robolectric.buildActivity(Activity_Card.class, fromHome(R.id.home_card)).setup();
        // The 普通卡 template appearing marks the list as loaded.
        waitFor(() -> shown(list.get(), "普通卡") != null);

        click(list.get().findViewById(R.id.vipCard_Add));
        // The add button starts the add screen, which is then launched from the intent it sent.
        Activity_CardAdd add = launch(waitForStart(list.get()));
        assertEquals("添加会员卡", text(add, R.id.headView_title));
        // 15% is the shop's subsidy that theSubsidyIsSetOnTheRuler restores in its finally block.
        assertEquals("15%", text(add, R.id.cardAdd_subsidypct));
        type(add, R.id.cardAdd_name, name);
        type(add, R.id.cardAdd_discount, "9");
        type(add, R.id.cardAdd_money, "300");
        type(add, R.id.cardAdd_firstCharge, "50");
        click(add.findViewById(R.id.style_4));
        // item_text_tv acts as the save button on this screen.
        click(add.findViewById(R.id.item_text_tv));
        // The screen finishes only on a successful save, so the toast is read after that.
        waitFor(add::isFinishing);
        assertEquals("添加成功", lastToast());

        // The wait that follows depends on this pause and resume bringing the new template into
        // the list.
        list.pause().resume();
        waitFor(() -> shown(list.get(), name) != null);
        // Tapping the template's row opens the same add screen, this time in edit mode.
        click(cardRow(shown(list.get(), name)));
        Activity_CardAdd edit = launch(waitForStart(list.get()));
        assertEquals("编辑会员卡", text(edit, R.id.headView_title));
        // The typed discount 9 comes back in a second view as 9折, and the first charge 50 comes
        // back as 50.00 with two decimals.
        assertEquals("9折", text(edit, R.id.cardAdd_discount2));
        assertEquals("50.00", text(edit, R.id.cardAdd_firstCharge));
        type(edit, R.id.cardAdd_money, "350");
        click(edit.findViewById(R.id.item_text_tv));
        waitFor(edit::isFinishing);
        assertEquals("修改成功", lastToast());

        list.pause().resume();
        // The row should now show the amount changed from 300 to 350.
        waitFor(() -> shown(list.get(), "350") != null);
        click(cardRow(shown(list.get(), name)));
        Activity_CardAdd stop = launch(waitForStart(list.get()));
        click(stop.findViewById(R.id.headView_edit));
        // The stop action sits in the popup that headView_edit opens, so it is looked up in the
        // latest popup window's content.
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        waitFor(stop::isFinishing);
        assertEquals("操作成功", lastToast());

        list.pause().resume();
        // The second condition stops the wait from passing on a list that is momentarily empty
        // during the reload.
        waitFor(() -> shown(list.get(), name) == null && shown(list.get(), "普通卡") != null);
        click(list.get().findViewById(R.id.card_stopView));
        // A stopped template leaves the main list and shows up on the stopped-cards screen
        // instead.
        Activity_CardStop stopped = launch(waitForStart(list.get()));
        waitFor(() -> shown(stopped, name) != null);
    }

    @Test
    public void aTemplateNeedsANameAndTheServerRefusesADiscountOverTen() throws Exception {
        // Built without an intent, the screen opens in add mode.
        Activity_CardAdd add = Robolectric.buildActivity(Activity_CardAdd.class).setup().get();
        View save = add.findViewById(R.id.item_text_tv);
        type(add, R.id.cardAdd_discount, "12");
        type(add, R.id.cardAdd_money, "300");
        click(add.findViewById(R.id.style_1));
        // With discount, money and style set but no name, save stays disabled.
        assertFalse(save.isEnabled());
        type(add, R.id.cardAdd_name, "十二折卡");
        // The name alone enables save even though the discount is 12; the range check is left to
        // the server, as the toast below shows.
        assertTrue(save.isEnabled());
        // A lone "." is not an amount, so save turns off again.
        type(add, R.id.cardAdd_money, ".");
        assertFalse(save.isEnabled());
        type(add, R.id.cardAdd_money, "300");
        click(save);
        waitFor(() -> "折扣须在0到10折之间".equals(lastToast()));
        // A refused save keeps the screen open so the entry can be corrected.
        assertFalse(add.isFinishing());
    }

    @Test
    public void theSubsidyIsSetOnTheRuler() throws Exception {
        Activity_CardAdd add = Robolectric.buildActivity(Activity_CardAdd.class).setup().get();
        click(add.findViewById(R.id.cardAdd_subsidypct));
        // The request is kept so the subsidy screen's result can be fed back to it at the end.
        Intent request = waitForStart(add);
        ActivitySubsidyPct pct = launch(request);
        // The ruler opens at the shop's current 15.
        assertEquals("15", text(pct, R.id.mTv));
        try {
            View ruler = pct.findViewById(R.id.mRuler);
            // All three events share one down time, so the view treats them as a single gesture.
            long t = SystemClock.uptimeMillis();
            // Drags 150 pixels to the left, from x 400 to x 250 over half a second, then lifts;
            // the test expects the ruler to settle on 20.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 250, 50, 0));
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 250, 50, 0));
            // Idling the main looper for a second lets the ruler settle and update the label
            // before it is read.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("20", text(pct, R.id.mTv));
            click(pct.findViewById(R.id.item_buttom_sure));
            waitFor(pct::isFinishing);
            // The app keeps "20" in the user while the server returns it with two decimals, as the
            // next check shows.
            assertEquals("20", MyApplication.user.getSubsidypct());
            assertEquals("20.00", new JSONObject(post("shop_login&a=AutoLogin", "token=" + MyApplication.user.getToken()))
                    .getJSONObject("content").getString("subsidypct"));
            // The two screens were built separately, so the result is passed to the add screen by
            // hand.
            shadowOf(add).receiveResult(request, shadowOf(pct).getResultCode(), shadowOf(pct).getResultIntent());
            assertEquals("20%", text(add, R.id.cardAdd_subsidypct));
        } finally {
            // Restores 15 even if a check fails, because other tests here expect the shop to start
            // at 15%.
            post("shop_vip&a=SetSubsidypct", "token=" + MyApplication.user.getToken() + "&subsidypct=15");
        }
    }

    @Test
    public void theSubsidyScreenMadeAnewWithoutItsUserAsksForALogIn() throws Exception {
        User user = MyApplication.user;
        MyApplication.user = null; // the app's process ended while the screen was away
        // setup() runs onCreate while the user is null, which is the case the screen must handle.
        ActivitySubsidyPct pct = Robolectric.buildActivity(ActivitySubsidyPct.class).setup().get();
        MyApplication.user = user; // for what earlier tests left running
        // The screen answers the missing user by starting the login screen.
        assertEquals(Activity_Login.class.getName(), waitForStart(pct).getComponent().getClassName());
    }

    @Test
    public void theRulerSetToAValueShowsThatValue() throws Exception {
        ActivitySubsidyPct pct = Robolectric.buildActivity(ActivitySubsidyPct.class).setup().get();
        assertEquals("15", text(pct, R.id.mTv));
        ((RulerWheel_calculator) pct.findViewById(R.id.mRuler)).setValue(30, 99);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // After setValue and a second of idling, the label follows the ruler to 30.
        assertEquals("30", text(pct, R.id.mTv));
    }

    @Test
    public void aNewCardIsOpenedForACustomer() throws Exception {
        // Eleven digits: "137" plus nanoTime modulo 10^8 zero-padded to eight, so for example
        // 12345 becomes 13700012345. The name takes the last four.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        String name = "新客" + phone.substring(7);
        ActivityCard card = launch(fromHome(R.id.home_top_2));
        waitFor(() -> shown(card, "普通卡") != null);
        type(card, R.id.handlecard_name_et, name);
        type(card, R.id.handlecard_tel_et, phone);
        View sure = card.findViewById(R.id.handlecard_sure);
        // Name and phone alone do not enable confirm; a template must also be picked.
        assertFalse(sure.isEnabled());
        ListView cards = card.findViewById(R.id.mListView);
        int row = rowOf(cards, "普通卡");
        // The child index serves as position and id, which matches the adapter's position only
        // while the list's first child is row 0.
        cards.performItemClick(cards.getChildAt(row), row, row);
        assertTrue(sure.isEnabled());
        click(sure);
        Activity result = launch(waitForStart(card));
        assertEquals("办卡成功", text(result, R.id.cardResult_title));
        // 200.00 is what the 普通卡 opening charges, and renewals build on it.
        assertEquals("200.00", text(result, R.id.cardResult_money));
        assertEquals("普通卡", text(result, R.id.cardResult_vip));
        assertEquals(phone, text(result, R.id.cardResult_phone));

        // CardRecord lists the opening as "办卡 name amount", which is the line todaysCards builds.
        assertTrue(todaysCards().contains("办卡 " + name + " 200.00"));

        click(sure);
        // Confirming again with the same phone is refused, because the number already belongs to a
        // member.
        waitFor(() -> "该手机号已是本店会员".equals(lastToast()));
        type(card, R.id.handlecard_tel_et, phone.substring(1));
        // Dropping the first digit leaves ten digits, and confirm turns off.
        assertFalse(sure.isEnabled());
    }

    /** A member of the shop holding the card, opened the way the new-card page does it; returns the name. */
    static String member(String name, String vsid) throws Exception {
        // Same scheme as the new-card test, with prefix 136 so these members do not collide with
        // the new-card phones.
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        // vsid names the card template the member is given; the member is opened directly on the
        // server, without the UI.
        post("shop_vip&a=NewCard", "token=" + MyApplication.user.getToken() + "&vname=" + name + "&vphone=" + phone + "&vsid=" + vsid);
        // The name is returned so the call can be nested straight into renewalOf.
        return name;
    }

    /**
     * The renewal page of the new-card screen with the member picked: the page asks the member list
     * (ActivityVips, type 1) for one, and the member's row is tapped there.
     */
    static ActivityController<ActivityCard> renewalOf(String name) throws Exception {
        ActivityController<ActivityCard> screen = Robolectric.buildActivity(ActivityCard.class, fromHome(R.id.home_top_2)).setup();
        ActivityCard card = screen.get();
        // card_add and then viprenew_new lead from the new-card page to the member picker.
        click(card.findViewById(R.id.card_add));
        click(card.findViewById(R.id.viprenew_new));
        Intent request = waitForStart(card);
        assertEquals(ActivityVips.class.getName(), request.getComponent().getClassName());
        assertEquals(1, request.getIntExtra("type", 0));
        ActivityVips list = launch(request);
        RecyclerView members = list.findViewById(R.id.mRecyclerView);
        // The member list loads asynchronously, so the row is awaited before it is tapped.
        waitFor(() -> listRow(members, R.id.vip_name, name) != null);
        // The tap goes to vip_content inside the row, which is what picks the member.
        click(listRow(members, R.id.vip_name, name).findViewById(R.id.vip_content));
        // The picker and the card screen were built separately, so the picker's result is
        // delivered by hand.
        shadowOf(card).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(name, text(card, R.id.vip_name));
        // The payment options appear only after the picked member's card has loaded.
        waitFor(() -> card.findViewById(R.id.vipRenew_pays).isShown());
        // The controller is returned so callers can also pause or destroy the screen.
        return screen;
    }

    @Test
    public void aMemberRenewsOrUpgrades() throws Exception {
        String name = "续费客" + (System.nanoTime() % 100000);
        ActivityCard card = renewalOf(member(name, "c1")).get();
        // The member's card requires at least 100.00 per top-up.
        assertEquals("100.00起充", text(card, R.id.vipRenew_minMoney));
        View sure = card.findViewById(R.id.viprenew_sure);
        assertFalse(sure.isEnabled());
        type(card, R.id.vipRenew_et, "150");
        click(sure);
        Activity result = launch(waitForStart(card));
        assertEquals("续费成功", text(result, R.id.cardResult_title));
        // 200.00 from opening plus the 150 renewal gives 350.00.
        assertEquals("350.00", text(result, R.id.cardResult_money));
        assertTrue(todaysCards().contains("续费 " + name + " 150.00"));

        ListView upgrades = card.findViewById(R.id.listView);
        // Called only for its layout, so the upgrade list has child rows before rowOf looks
        // through them.
        shown(card, "白金卡");
        int row = rowOf(upgrades, "白金卡");
        upgrades.performItemClick(upgrades.getChildAt(row), row, row);
        // With an upgrade picked, confirm stays enabled even with the amount cleared.
        type(card, R.id.vipRenew_et, "");
        assertTrue(sure.isEnabled());
        click(sure);
        result = launch(waitForStart(card));
        assertEquals("白金卡", text(result, R.id.cardResult_vip));
        // The upgrade raises the balance from 350.00 to 550.00.
        assertEquals("550.00", text(result, R.id.cardResult_money));
    }

    @Test
    public void aRenewalBelowTheMinimumIsRefusedAndAStoppedCardCanOnlyBeUpgraded() throws Exception {
        ActivityCard card = renewalOf(member("低额客", "c1")).get();
        type(card, R.id.vipRenew_et, "50");
        click(card.findViewById(R.id.viprenew_sure));
        // 50 is below the card's 100.00 minimum, so the renewal is refused with that minimum in
        // the toast.
        waitFor(() -> "100.00元起充".equals(lastToast()));

        String stopped = "停卡客" + (System.nanoTime() % 100000);
        // A throwaway template with no minimum top-up is created for the stopped-card case; its id
        // is read from the reply's content.
        String cardId = new JSONObject(post("shop_vip&a=AddCard", "token=" + MyApplication.user.getToken() + "&vname=" + stopped
                + "&vstyle=2&vdiscount=9&fstcharge=100&rechargemin=0")).getJSONObject("content").getString("id");
        String holder = member(stopped, cardId);
        // Stopping the template after the member holds it gives a member whose card is stopped.
        post("shop_vip&a=StopCard", "token=" + MyApplication.user.getToken() + "&id=" + cardId);
        card = renewalOf(holder).get();
        // For a stopped card the page shows the stop notice and hides the renewal part.
        assertTrue(card.findViewById(R.id.viprenew_stopView).isShown());
        assertFalse(card.findViewById(R.id.viprenew_renew).isShown());
        View sure = card.findViewById(R.id.viprenew_sure);
        assertFalse(sure.isEnabled());
        ListView upgrades = card.findViewById(R.id.listView);
        shown(card, "普通卡");
        int row = rowOf(upgrades, "普通卡");
        upgrades.performItemClick(upgrades.getChildAt(row), row, row);
        // Picking an upgrade is what enables confirm for a stopped card.
        assertTrue(sure.isEnabled());
    }

    @Test
    public void leavingARenewalBeforeItIsAnsweredIsQuiet() throws Exception {
        ActivityController<ActivityCard> card = renewalOf(member("离店客" + (System.nanoTime() % 100000), "c1"));
        type(card.get(), R.id.vipRenew_et, "150");
        click(card.get().findViewById(R.id.viprenew_sure));
        // The screen is destroyed while the renewal request is still pending.
        card.pause().stop().destroy();
        // The test passes once the progress dialog is gone and nothing has thrown from the late
        // reply.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Today's card openings and renewals of the home tab's CardRecord, as "info vname apayment" lines. */
    static String todaysCards() throws Exception {
        // The first entry of info is taken as today's group; its items are the day's card
        // operations.
        JSONObject today = new JSONObject(post("shop_record&a=CardRecord", "token=" + MyApplication.user.getToken()))
                .getJSONObject("content").getJSONArray("info").getJSONObject(0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < today.getJSONArray("items").length(); i++) {
            JSONObject item = today.getJSONArray("items").getJSONObject(i);
            // One line per item, so a contains check on "info name amount" matches one record's
            // fields in that order.
            lines.append(item.getString("info")).append(' ').append(item.getString("vname")).append(' ')
                    .append(item.getString("apayment")).append('\n');
        }
        return lines.toString();
    }

    static int rowOf(ListView list, String name) {
        // Only the list's current child views are searched, which is why callers lay the window
        // out with shown() first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return i;
            }
        }
        // Fails with the missing text rather than returning -1, which would click a row that is
        // not there.
        throw new AssertionError(name + " not listed");
    }
}
