/*
 * Drives the trade-record screen's spending list and card-handling list, the detail screens their
 * rows open and the confirming of pending records, against the replacement server's shop_record
 * routes. page() finds a list's view by fragment class, and row() polls that list, scrolling down
 * as it goes, until a bound row shows the given time and amount. Confirmations are checked three
 * ways: on the server through detail() (ischeck "1"), in the list by reopening it (the row's
 * button is gone), and by replaying an old intent, which the server now refuses. Other tests feed
 * edge-case data straight into the detail screens, or leave the screen while requests are still
 * out, and pass as long as nothing throws.
 */
package com.talnono.vvmanager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnono.vvmanager.adapter.TradeRecordViewHolderContent;
import com.talnono.vvmanager.entity.CostRecrordEntity;
import com.talnono.vvmanager.entity.Other;
import com.talnono.vvmanager.entity.User;
import com.talnono.vvmanager.home.ActivityHandleCardResult;
import com.talnono.vvmanager.home.Activity_RecordFinish_RenewDetails;
import com.talnono.vvmanager.home.Activity_TradeRecord;
import com.talnono.vvmanager.home.Activity_TradeRecordDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordRecievedDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordResult;
import com.talnono.vvmanager.home.Activity_TradeRecord_HanlderDetails;
import com.talnono.vvmanager.home.FragmentTradeRecordCost;
import com.talnono.vvmanager.home.Fragment_HandlerRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;

/** The trade record screen's two lists, a record's details and the confirming of a pending one (seed records tr1-tr4). */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest extends AppTestBase {

    /**
     * Returns the view of the first attached fragment of the given class. It fails with the page's
     * name rather than returning null, so a missing page is reported where it happens.
     */
    private static View page(Activity activity, Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Waits for the list row of that time and amount, scrolling down to it. */
    private static TradeRecordViewHolderContent row(View page, String time, String money) throws Exception {
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        // A one-element array lets the polling lambda hand the matching holder back, since a
        // lambda cannot assign a local variable.
        TradeRecordViewHolderContent[] found = new TradeRecordViewHolderContent[1];
        waitFor(() -> {
            // Only rows the RecyclerView has currently attached are checked, so rows further down
            // become visible only after scrolling.
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof TradeRecordViewHolderContent && time.equals(((TradeRecordViewHolderContent) h).mTime.getText().toString())
                        && money.equals(((TradeRecordViewHolderContent) h).mMoney.getText().toString())) {
                    found[0] = (TradeRecordViewHolderContent) h;
                    return true;
                }
            }
            // When no attached row matches, the list scrolls by half its height, so that the next
            // poll sees newly bound rows, and the wait continues.
            list.scrollBy(0, list.getHeight() / 2);
            return false;
        });
        return found[0];
    }

    /**
     * Returns the raw visibility constant so that tests can tell GONE apart from INVISIBLE.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static JSONObject detail(String endpoint, String tid) throws Exception {
        // The tid selects the record, and only the reply's content.info object is returned.
        return new JSONObject(post("shop_record&a=" + endpoint, "token=" + MyApplication.user.getToken() + "&tid=" + tid))
                .getJSONObject("content").getJSONObject("info");
    }

    @Test
    public void pendingSpendingWithALentCardIsConfirmedFromItsDetails() throws Exception {
        signIn(OWNER);
        // Captured before the list binds, because row binding must leave the signed-in user's icon
        // untouched.
        String icon = MyApplication.user.getIcon();
        Activity_TradeRecord screen = Robolectric.buildActivity(Activity_TradeRecord.class).setup().get();
        View cost = page(screen, FragmentTradeRecordCost.class);
        TradeRecordViewHolderContent tr3 = row(cost, "08:15", "126.00");
        JSONObject today = new JSONObject(post("shop_record&a=ConsumpteRecord", "token=" + MyApplication.user.getToken()))
                .getJSONObject("content");
        assertEquals(today.getString("todaycount"), ((TextView) cost.findViewById(R.id.header_count)).getText().toString());
        // The record is still pending, so its row shows the confirm button.
        assertEquals(View.VISIBLE, tr3.mButton.getVisibility());
        assertEquals("a row leaves the signed-in user's icon alone", icon, MyApplication.user.getIcon());
        click(cost.findViewById(R.id.item_netWrong_sure)); // the retry's numeric @Event id reaches its handler

        click(tr3.view);
        Intent open = waitForStart(screen);
        Activity details = launch(open);
        assertEquals(Activity_TradeRecordDetails.class, details.getClass());
        assertEquals("周杰", text(details, R.id.details_name));
        assertEquals("15%", text(details, R.id.details_subsidypctTv));
        assertEquals(View.VISIBLE, shown(details, R.id.details_otherView));
        // The record was paid with a lent card, so the details show the other-card section with
        // that card's profit (5.40).
        assertEquals("5.40元", text(details, R.id.details_cardProfit));

        click(details.findViewById(R.id.item_text_tv));
        Activity result = launch(waitForStart(details));
        assertEquals(Activity_TradeRecordResult.class, result.getClass());
        assertEquals("126.00", text(result, R.id.result_money));
        assertEquals("30.00元", text(result, R.id.vipResult_unJoinMoney));
        assertEquals("吴桐", text(result, R.id.result_ownerName));
        // After confirming, the server marks the record as checked.
        assertEquals("1", detail("ConsumpteDetail", "tr3").getString("ischeck"));

        Activity again = Robolectric.buildActivity(Activity_TradeRecord.class).setup().get();
        // A freshly opened list reflects the confirmation: the row's button is gone.
        waitFor(() -> row(page(again, FragmentTradeRecordCost.class), "08:15", "126.00").mButton.getVisibility() == View.GONE);

        // Relaunching the first details intent shows the record as it was before confirmation.
        // Confirming it again is refused by the server with an already-confirmed toast.
        Activity stale = launch(open);
        click(stale.findViewById(R.id.item_text_tv));
        waitFor(() -> "该记录已确认".equals(lastToast()));
    }

    @Test
    public void aDayOfSpendingAsTheListReadsItSerializes() throws Exception {
        signIn(OWNER);
        // Parses the day's spending exactly as the list does, through Gson.
        CostRecrordEntity today = new Gson().fromJson(new JSONObject(post("shop_record&a=ConsumpteRecord",
                "token=" + MyApplication.user.getToken())).getString("content"), CostRecrordEntity.class);
        // writeObject throws NotSerializableException if any object reachable from the parsed
        // entity is not Serializable. That is the whole check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(today);
    }

    @Test
    public void handledSpendingShowsItsSectionsByTheFieldsPresent() throws Exception {
        signIn(OWNER);
        Activity_TradeRecord screen = Robolectric.buildActivity(Activity_TradeRecord.class).setup().get();
        // The 12:00 record has already been handled, so it opens the received-details screen
        // rather than the confirming one.
        click(row(page(screen, FragmentTradeRecordCost.class), "12:00", "40.00").view);
        Activity details = launch(waitForStart(screen));
        assertEquals(Activity_TradeRecordRecievedDetails.class, details.getClass());
        assertEquals("50.00元", text(details, R.id.details_originalMoney));
        // Each section is shown or hidden according to the fields present in the record. Here the
        // uninvolved-amount section is hidden and the other-card section is shown.
        assertEquals(View.GONE, shown(details, R.id.details_uninvolvedView));
        assertEquals("8.0折", text(details, R.id.details_discount));
        assertEquals("张明", text(details, R.id.details_receiver));
        assertEquals(View.VISIBLE, shown(details, R.id.otherView));
        assertEquals("吴桐", text(details, R.id.otherView_name));
        assertEquals("服务费(已扣)", text(details, R.id.tradeRecord_serviceTip));
    }

    @Test
    public void aNullAvatarAndNoSubsidyOpenTheDetailsAndTheResult() throws Exception {
        signIn(OWNER);
        JSONObject tr4 = new JSONObject(post("shop_record&a=ConsumpteDetail", "token=" + MyApplication.user.getToken() + "&tid=tr4"))
                .getJSONObject("content");
        // Sets the avatar fields to the literal string "null" and empties the subsidy, so that the
        // screens face values the server can send.
        tr4.getJSONObject("info").put("icon", "null").put("subsidypct", "");
        tr4.getJSONObject("other").put("photograph", "null");
        // The screens are opened directly with the "data" and "other" extras their list would
        // pass.
        Intent open = new Intent(app(), Activity_TradeRecordRecievedDetails.class)
                .putExtra("data", MyApplication.gson.fromJson(tr4.getString("info"), CostRecrordEntity.RecrordEntity.class))
                .putExtra("other", MyApplication.gson.fromJson(tr4.getString("other"), Other.class));
        Activity details = launch(open);
        assertEquals("吴桐", text(details, R.id.otherView_name));
        assertEquals(View.GONE, shown(details, R.id.details_subsidypctView));
        // setClass changes the same intent in place, so the identical extras open the result
        // screen and then the details screen. Both must show an empty subsidy rather than fail.
        assertEquals("", text(launch(open.setClass(app(), Activity_TradeRecordResult.class)), R.id.result_syb));
        assertEquals("", text(launch(open.setClass(app(), Activity_TradeRecordDetails.class)), R.id.details_subsidypctTv));
    }

    @Test
    public void leavingTheScreenBeforeARequestIsAnsweredIsQuiet() throws Exception {
        signIn(OWNER);
        ActivityController<Activity_TradeRecord> screen = Robolectric.buildActivity(Activity_TradeRecord.class).setup();
        TradeRecordViewHolderContent spending = row(page(screen.get(), FragmentTradeRecordCost.class), "12:00", "40.00");
        click(screen.get().findViewById(R.id.traderecord_top2));
        // Opening a handling record and then a spending record sends detail requests that are
        // still out when the screen is destroyed just after.
        click(row(page(screen.get(), Fragment_HandlerRecord.class), "08:05", "200.00").view);
        click(spending.view);
        screen.pause().stop().destroy();
        // Lets the late replies arrive after destruction. The test passes if they are handled
        // without throwing.
        idle(1500);

        ActivityController<Activity_TradeRecord> again = Robolectric.buildActivity(Activity_TradeRecord.class).setup();
        row(page(again.get(), FragmentTradeRecordCost.class), "12:00", "40.00");
        idle(500);
        User stale = MyApplication.user;
        // Signing in again revokes the older token, and the stale user is put back, so the reload
        // triggered on resume runs with a revoked token.
        signIn(OWNER); // a newer log-in revokes the older token
        MyApplication.user = stale;
        // Resuming asks for the list again. The screen is then torn down before that reply comes
        // back.
        again.pause().resume().pause().stop().destroy(); // coming back asks for the list again
        idle(1500);
    }

    @Test
    public void pendingCardOpeningIsConfirmedAndCountsInTheHomeFigures() throws Exception {
        signIn(OWNER);
        // Today's takings before confirming, so the home figure can be checked as raised by the
        // card's 200.
        double before = new JSONObject(post("shop_record&a=CardRecord", "token=" + MyApplication.user.getToken()))
                .getJSONObject("content").getDouble("todaypay");
        Activity_TradeRecord screen = Robolectric.buildActivity(Activity_TradeRecord.class).setup().get();
        click(screen.findViewById(R.id.traderecord_top2));
        click(row(page(screen, Fragment_HandlerRecord.class), "08:05", "200.00").view);
        Activity details = launch(waitForStart(screen));
        assertEquals(Activity_TradeRecord_HanlderDetails.class, details.getClass());
        assertEquals("普通卡", text(details, R.id.tradeRecord_vip));
        // A pending opening shows its service fee as expected (预计服务费), unlike the handled record's
        // deducted one.
        assertEquals("预计服务费", text(details, R.id.tradeRecord_serviceTip));

        click(details.findViewById(R.id.item_text_tv));
        Intent result = waitForStart(details);
        assertEquals(ActivityHandleCardResult.class.getName(), result.getComponent().getClassName());
        assertEquals("200.00", text(launch(result), R.id.cardResult_money));

        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        // Locale.ROOT keeps a dot as the decimal separator; for example, 150.5 plus 200 formats as
        // "350.50", the form the home view shows.
        String pay = String.format(java.util.Locale.ROOT, "%.2f", before + 200);
        waitFor(() -> pay.equals(text(menu, R.id.home_toDayMoney)));
    }

    @Test
    public void pendingRenewalIsConfirmedFromTheListAndLeavesIt() throws Exception {
        signIn(OWNER);
        Activity_TradeRecord screen = Robolectric.buildActivity(Activity_TradeRecord.class).setup().get();
        View handler = page(screen, Fragment_HandlerRecord.class);
        // The renewal is pending, so its list row carries a confirm-renewal button.
        TradeRecordViewHolderContent tr2 = row(handler, "08:10", "500.00");
        assertEquals("确认续费", tr2.mButton.getText().toString());
        click(tr2.view);
        Activity details = launch(waitForStart(screen));
        assertEquals(Activity_RecordFinish_RenewDetails.class, details.getClass());
        assertEquals("确认续费后生效", text(details, R.id.details_topTip));

        // The row's button confirms directly from the list, without going through the details
        // screen.
        click(tr2.mButton);
        Intent result = waitForStart(screen);
        // The result intent carries type 1, and the result screen shows 1300.00 for this renewal.
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals("1300.00", text(launch(result), R.id.cardResult_money));
        // The list updates in place after confirming: the same row loses its button.
        waitFor(() -> row(handler, "08:10", "500.00").mButton.getVisibility() == View.GONE);
        assertEquals("1", detail("CardDetail", "tr2").getString("ischeck"));
    }
}
