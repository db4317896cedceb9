/*
 * Exercises the statistics tab of the main menu, its settlement and payment, the virtual-member
 * default settings and the member chart against the replacement server. Each test signs in first
 * so that MyApplication.user holds a token, and content() then asks the server's shop_data routes
 * for the figures a screen should show, so expectations come from the server and only seeded
 * values appear as literals. Moving between screens follows the on-screen order: a click starts
 * the next screen, waitForStart yields the intent it started, and launch builds that activity from
 * it. Several tests check the server again after the screens act, for example that a settlement
 * cleared the pending amount or that generated members raised the member count.
 */
package com.talnono.vvmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.talnono.vvmanager.entity.VipGraph;
import com.talnono.vvmanager.vip.ActivityVipStoreDefaultSetting;
import com.talnono.vvmanager.vip.Activity_VipCount;
import com.talnono.vvmanager.vip.Activity_VipMonth;
import com.talnono.vvmanager.vip.Activity_VipPay;
import com.talnono.vvmanager.vip.Activity_VipPayResult;
import com.talnono.vvmanager.vip.Activity_VipStoreSettingResult;
import com.talnono.vvmanager.vip.Activity_VipStoreSettingResult2;
import com.talnono.vvmanager.home.card.ActivitySubsidyPct;
import com.talnono.vvmanager.vip.FragmentVipHadCount;
import com.talnono.vvmanager.vip.FragmentVipWaitCount;
import com.talnono.vvmanager.views.MyVipInViews;
import com.talnono.vvmanager.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics tab, the settlement and its payment, and the shop's initial data. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestBase {
    /** The owner of a seeded shop of its own, with pending member earnings (9.20) above its wallet (6.50). */
    static final String TEA_OWNER = "13812120001";

    /**
     * Posts the route with the current token and returns the reply's "content" object. A signed-in
     * user is required, since MyApplication.user is read directly.
     */
    private static JSONObject content(String route) throws Exception {
        return new JSONObject(post("shop_data&a=" + route, "token=" + MyApplication.user.getToken())).getJSONObject("content");
    }

    /** The main menu on its statistics tab. */
    private static Activity_Menu statisticsTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab button is clicked.
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        click(menu.findViewById(R.id.menu_vips));
        // Runs the work the click posted, so that the statistics tab's page is attached when
        // callers look up its views.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** From the statistics tab's pending figures, 去结算 opens the settlement, and its button the payment. */
    private static Activity_VipPay settleFromStatisticsTab() throws Exception {
        // Reaches the payment screen the way a user does, with the statistics tab, the pending
        // page, the settlement screen and the payment screen in turn, checking on the way that
        // each screen shows the server's pending amount.
        Activity_Menu menu = statisticsTab();
        click(menu.findViewById(R.id.vipWait));
        ShadowLooper.idleMainLooper();
        // The pending page is looked up by its class name as fragment tag, so it only exists once
        // the vipWait click has been processed.
        View settle = menu.getSupportFragmentManager().findFragmentByTag(FragmentVipWaitCount.class.getName())
                .getView().findViewById(R.id.item_buttom_sure);
        // The settle button is inside the page that was just switched to, and it is clicked only
        // once it is actually shown.
        waitFor(() -> settle.isShown());
        click(settle);
        Activity_VipCount count = launch(waitForStart(menu));
        // The server's uncaumoney is the amount the settlement screen must display. Waiting until
        // the two are equal also covers the reply arriving after the screen opens.
        String money = content("CalcutePage").getString("uncaumoney");
        waitFor(() -> money.equals(text(count, R.id.vipCount_money)));
        click(count.findViewById(R.id.vipCount_pay));
        Activity_VipPay pay = launch(waitForStart(count));
        // The wallet label gets its 账户余额 prefix only after the payment screen has loaded its data,
        // so its prefix marks the point from which the total can be compared.
        waitFor(() -> text(pay, R.id.pays_walletTv).startsWith("账户余额"));
        assertEquals(money, text(pay, R.id.pays_money));
        return pay;
    }

    @Test
    public void statisticsTabShowsSettledFiguresMonthProfitAndPendingEarnings() throws Exception {
        // The tea owner's shop is the one seeded with settled figures, a twelve-month history and
        // pending earnings.
        signIn(TEA_OWNER);
        JSONObject settled = content("CalculatedData");
        Activity_Menu menu = statisticsTab();
        // Waits on the total count first. The average and discount views are read right after it,
        // on the assumption that the same load fills them.
        waitFor(() -> settled.getString("totalcount").equals(text(menu, R.id.vipHadCount_all_count)));
        assertEquals(settled.getString("avgbonus"), text(menu, R.id.vipHadCount_avgBounds));
        assertEquals(settled.getString("avgnum"), text(menu, R.id.vipHadCount_avgNum));
        assertEquals("10%", text(menu, R.id.vipHadCount_DiscountTV));
        // The server's monthly list always has twelve entries for this shop, and the chart below
        // is drawn from it.
        assertEquals(12, settled.getJSONArray("minfo").length());
        assertTrue(menu.findViewById(R.id.mVipView).isShown());

        click(menu.findViewById(R.id.vipHadCount_Month));
        // The month-profit screen lists one row per category. This seeded shop has three, and the
        // first of them is the milk-tea one.
        Activity_VipMonth month = launch(waitForStart(menu));
        String profit = content("VipBonus").getString("money");
        ViewGroup items = month.findViewById(R.id.vipMonth_items);
        waitFor(() -> items.getChildCount() == 3);
        assertEquals(profit, text(month, R.id.vipMonth_money));
        assertEquals("奶茶", ((TextView) items.getChildAt(0).findViewById(R.id.item_vipMonth_type)).getText().toString());

        // Fetched before the click, so the values compared are those the pending page requests
        // when it opens.
        JSONObject pending = content("Uncalcute");
        click(menu.findViewById(R.id.vipWait));
        ShadowLooper.idleMainLooper();
        waitFor(() -> pending.getString("allmoney").equals(text(menu, R.id.vipWait_money)));
        assertEquals(pending.getString("vipnum"), text(menu, R.id.vipWait_count));
        assertEquals(pending.getString("vipmoney"), text(menu, R.id.vipWait_profit));
        click(menu.findViewById(R.id.vipWait_Info3));
        ShadowLooper.idleMainLooper();
        // The info icon opens a dialog whose text view t1 carries the monthly cutoff notice;
        // ShadowDialog returns the most recently shown dialog.
        TextView tip = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.t1);
        assertEquals("每月27日结算截止", tip.getText().toString());
    }

    @Test
    public void settlementPaidByAlipayEndsOnItsResultAndClearsThePendingAmount() throws Exception {
        signIn(TEA_OWNER);
        Activity_VipPay pay = settleFromStatisticsTab();
        // The wallet option is disabled because the seeded wallet (6.50) is below the amount due
        // (9.20).
        assertFalse("the wallet (6.50) cannot pay 9.20", pay.findViewById(R.id.pays_wallet).isEnabled());
        click(pay.findViewById(R.id.pays_aliPay));
        View sure = pay.findViewById(R.id.item_text_tv);
        click(sure);
        // With the test switch off, Alipay answers as cancelled, and the seeded pending member
        // amount (8.50) is left as it was.
        waitFor(() -> "支付取消".equals(lastToast()));
        assertEquals("8.50", content("Uncalcute").getString("vipmoney"));

        // With the switch on, the same confirm click reaches the result screen. The finally block
        // turns it off again because it is static and would otherwise carry over into later tests.
        PayTask.setPaidForTests(true);
        try {
            click(sure);
            Activity_VipPayResult result = launch(waitForStart(pay));
            assertEquals("9.20", text(result, R.id.result_uncaumoney));
            assertEquals("4.25", text(result, R.id.result_avgprofit));
        } finally {
            PayTask.setPaidForTests(false);
        }
        JSONObject pending = content("Uncalcute");
        // After a paid settlement the server reports nothing pending and the status moves to "2".
        assertEquals("0.00", pending.getString("vipmoney"));
        assertEquals("2", pending.getString("status"));

        // Paying again: the server has nothing left to settle.
        waitFor(sure::isEnabled);
        click(sure);
        waitFor(() -> "没有待结算的金额".equals(lastToast()));
    }

    @Test
    public void weChatPaysNothingWithoutWeChatAndItsAnswerReachesThePayScreen() throws Exception {
        // The general owner account is enough here, since the payment never goes through.
        signIn(OWNER);
        Activity_VipPay pay = settleFromStatisticsTab();
        String due = content("Uncalcute").getString("vipmoney");
        click(pay.findViewById(R.id.pays_wChate));
        View sure = pay.findViewById(R.id.item_text_tv);
        click(sure);
        // Without WeChat installed the attempt ends with the button enabled again, no screen
        // started and the amount due unchanged.
        waitFor(sure::isEnabled);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(due, content("Uncalcute").getString("vipmoney"));

        // WeChat's answer, as the WeChat app sends it to the app's entry activity: cancelled.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        int version = 0x28000000;
        Intent intent = new Intent(app(), WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, version, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry activity finishes as soon as it has handled the response, and the cancellation
        // then appears as a toast.
        assertTrue(entry.isFinishing());
        waitFor(() -> "支付取消".equals(lastToast()));
    }

    @Test
    public void defaultSettingsGenerateTheSuggestedVirtualMembers() throws Exception {
        signIn(TEA_OWNER);
        // Read before generating, so the member count can be checked afterwards as grown by
        // exactly five.
        int members = Integer.parseInt(content("CalculatedData").getString("totalcount"));
        Activity_Menu menu = statisticsTab();
        click(menu.findViewById(R.id.vipHadCount_Setting));
        ActivityVipStoreDefaultSetting setting = launch(waitForStart(menu));
        // The discount field is filled from the shop's stored settings (8.8). The subsidy field
        // shows the shop's 10%.
        waitFor(() -> "8.8".equals(text(setting, R.id.et1)));
        assertEquals("10%", text(setting, R.id.et2));
        ((EditText) setting.findViewById(R.id.et3)).setText("50");
        ((EditText) setting.findViewById(R.id.et4)).setText("20");
        click(setting.findViewById(R.id.item_text_tv));

        Activity_VipStoreSettingResult result = launch(waitForStart(setting));
        // For these inputs the result screen offers five members for 20.00. Confirming creates
        // them on the server, and the follow-up screen lists one row per generated member.
        assertEquals("5", text(result, R.id.num));
        assertEquals("20.00", text(result, R.id.money));
        click(result.findViewById(R.id.item_buttom_sure));
        Activity_VipStoreSettingResult2 done = launch(waitForStart(result));
        assertEquals("已生成5位会员", text(done, R.id.tip));
        assertEquals(5, ((ViewGroup) done.findViewById(R.id.mContainer)).getChildCount());
        assertEquals(members + 5, Integer.parseInt(content("CalculatedData").getString("totalcount")));

        click(done.findViewById(R.id.item_buttom_sure));
        // The last screen's button closes the settings, result and done screens together.
        assertTrue(setting.isFinishing() && result.isFinishing() && done.isFinishing());
    }

    @Test
    public void theMemberChartScalesToEachListAndDrawsAShortOne() throws Exception {
        // layout() gives the chart its 740 by 350 size without a window, and the canvas bitmap
        // matches it, so draw() has real dimensions.
        MyVipInViews chart = new MyVipInViews(Robolectric.buildActivity(Activity.class).setup().get());
        chart.layout(0, 0, 740, 350);
        Canvas canvas = new Canvas(Bitmap.createBitmap(740, 350, Bitmap.Config.ARGB_8888));
        chart.setList(months("300.00", "120.00"), 2);
        // The first list's highest figure (300) must not carry over. The scale is taken from the
        // latest list only, so its maximum (30) is expected.
        chart.setList(months("30.00", "12.00"), 2);
        assertEquals("bars scale to the highest figure of this list", 30f, chart.defaultMoney, 0f);
        chart.draw(canvas); // the default selection, the twelfth slot
        chart.setCurrentIndex(1);
        // Drawing a two-month list, both with the default selection and with the second entry
        // selected, must complete without throwing.
        chart.draw(canvas);
    }

    private static List<VipGraph> months(String... profits) {
        // Each entry gets a date built from its position in the list and the profit figure it was
        // given.
        List<VipGraph> months = new ArrayList<>();
        for (String profit : profits) {
            VipGraph month = new VipGraph();
            month.setDate("2026-0" + (months.size() + 1));
            month.setAvgprofit(profit);
            months.add(month);
        }
        return months;
    }

    @Test
    public void defaultSettingsNeedEveryFieldAndTheServerRefusesADiscountAbove10() throws Exception {
        signIn(TEA_OWNER);
        ActivityVipStoreDefaultSetting setting = Robolectric.buildActivity(ActivityVipStoreDefaultSetting.class).setup().get();
        EditText discount = setting.findViewById(R.id.et1);
        waitFor(() -> discount.length() > 0);
        View sure = setting.findViewById(R.id.item_text_tv);
        ((EditText) setting.findViewById(R.id.et3)).setText("50");
        // With the member-count field filled but the average earning empty, the confirm button
        // stays disabled. It is enabled once every field has a value.
        assertFalse("no average member earning yet", sure.isEnabled());
        ((EditText) setting.findViewById(R.id.et4)).setText("20");
        assertTrue(sure.isEnabled());

        // On the client, the button depends only on the fields being filled. The range of the
        // discount is checked by the server, which refuses twelve with a toast, and no screen
        // starts.
        discount.setText("12");
        click(sure);
        waitFor(() -> "平均折扣应在0到10折之间".equals(lastToast()));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    /** Shows a statistics page in a plain host activity. */
    private static void show(FragmentActivity host, Fragment page) {
        // commitNow adds the fragment synchronously to the content container, so its view and
        // lifecycle state can be checked right after show() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    @Test
    public void settledFiguresPageOpensBeforeTheUserIsLoaded() throws Exception {
        signIn(TEA_OWNER);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.talnono.vvmanager.entity.User user = MyApplication.user;
        // The user is cleared before the page is created, so that its start-up runs with no loaded
        // user. The test passes as long as the page still reaches the resumed state.
        MyApplication.user = null;
        FragmentVipHadCount page = new FragmentVipHadCount();
        show(host, page);
        assertTrue(page.isResumed());
        // The user is restored before idling, so that replies still pending from this and earlier
        // tests are handled with a user present.
        MyApplication.user = user; // for what earlier tests left running
        idle(2000); // the replies in flight arrive and are handled
    }

    @Test
    public void statisticsPagesLeftBeforeTheirRepliesArrive() throws Exception {
        // This account's settlement is still open, so the pending page takes its open-settlement
        // path.
        signIn("13800000013"); // its settlement is open (status "1")
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        show(host.get(), new FragmentVipHadCount());
        show(host.get(), new FragmentVipWaitCount());
        // The host is destroyed while both pages' requests are still out. Nothing is asserted: the
        // test fails only if the late replies throw.
        host.pause().stop().destroy();
        idle(2000); // the replies in flight arrive and are handled
    }

    @Test
    public void subsidySetAfterTheOtherFieldsEnablesGenerating() throws Exception {
        // This shop has no subsidy set, so the subsidy field shows 0% and the generate button
        // stays disabled even after the other fields are filled.
        signIn("13800000801"); // its shop has no subsidy set
        ActivityVipStoreDefaultSetting setting = Robolectric.buildActivity(ActivityVipStoreDefaultSetting.class).setup().get();
        waitFor(() -> "0%".equals(text(setting, R.id.et2)));
        type(setting, R.id.et1, "8.8");
        type(setting, R.id.et3, "50");
        type(setting, R.id.et4, "20");
        View sure = setting.findViewById(R.id.item_text_tv);
        assertFalse(sure.isEnabled());
        click(setting.findViewById(R.id.et2));
        Intent pick = waitForStart(setting);
        ActivitySubsidyPct subsidy = launch(pick);
        click(subsidy.findViewById(R.id.item_buttom_sure));
        waitFor(subsidy::isFinishing);
        // Robolectric does not deliver the picker's result on its own, so the test hands the
        // result intent the picker set back to the settings screen under the code its click used.
        // The field then reads 1% and the button is enabled.
        shadowOf(setting).receiveResult(pick, 33, shadowOf(subsidy).getResultIntent());
        assertEquals("1%", text(setting, R.id.et2));
        assertTrue(sure.isEnabled());
    }
}
