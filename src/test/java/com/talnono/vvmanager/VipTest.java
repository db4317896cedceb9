/*
 * Covers the member screens against the replacement server: the member list with its search, empty
 * and network-error states, the management list's totals, sorting and search, entering, editing
 * and deleting a member, a member's details with its record lists, and collecting a payment from a
 * card balance. Expected figures come from seeded data or from shop_vip replies fetched with the
 * signed-in token, so they match what the screens request. The helpers imitate the user: search()
 * fires the keyboard's search action, and details() walks from management through search to a
 * member. Several tests change process-wide state, such as the signed-in user or the HTTPS proxy
 * properties, and the proxy ones are cleared in a finally block.
 */
package com.talnono.vvmanager;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvmanager.adapter.AdapterVips;
import com.talnono.vvmanager.entity.VipsEntity;
import com.talnono.vvmanager.home.ActivityHandleCardResult;
import com.talnono.vvmanager.home.ActivityVips;
import com.talnono.vvmanager.home.ActivityVipsCollection;
import com.talnono.vvmanager.home.ActivityVipsResult;
import com.talnono.vvmanager.home.Activity_RecordFinish_RenewDetails;
import com.talnono.vvmanager.home.Activity_TradeRecordRecievedDetails;
import com.talnono.vvmanager.home.Activity_TradeRecord_HanlderDetails;
import com.talnono.vvmanager.home.vip.Activity_VipCharge;
import com.talnono.vvmanager.home.vip.Activity_VipDetails;
import com.talnono.vvmanager.home.vip.Activity_VipInput;
import com.talnono.vvmanager.home.vip.Activity_VipManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Members: list and search, management, entering/editing/deleting, details, records, collecting payment. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends AppTestBase {

    private static Activity_Menu menu() {
        return Robolectric.buildActivity(Activity_Menu.class).setup().get();
    }

    private static void search(EditText field, String keyword) {
        // Setting the text alone does not search. onEditorAction with IME_ACTION_SEARCH invokes
        // the field's editor-action handling as the keyboard's search key would.
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static boolean highlighted(TextView view) {
        // Requires the text to have been set as a Spanned value, otherwise the cast throws. It is
        // true only when exactly one foreground-colour span marks the keyword.
        return ((Spanned) view.getText()).getSpans(0, view.length(), ForegroundColorSpan.class).length == 1;
    }

    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void memberListSearchEmptyPageAndNetworkError() throws Exception {
        signIn(OWNER);
        Activity_Menu menu = menu();
        click(menu.findViewById(R.id.home_top_1));
        ActivityVips vips = launch(waitForStart(menu));
        RecyclerView list = vips.findViewById(R.id.mRecyclerView);
        // Rows arrive asynchronously, so the test waits until the seeded member is bound before
        // reading its balance and card type.
        waitFor(() -> listRow(list, R.id.vip_name, "马可") != null);
        View row = listRow(list, R.id.vip_name, "马可");
        assertEquals("936.00", ((TextView) row.findViewById(R.id.vip_money)).getText().toString());
        assertEquals("钻石卡", ((TextView) row.findViewById(R.id.vip_vips)).getText().toString());

        click(vips.findViewById(R.id.vip_search));
        RecyclerView found = vips.findViewById(R.id.mSearchRecyclerView);
        // A fragment of the phone number matches a single member, and that row's phone is shown
        // with the match highlighted.
        search(vips.findViewById(R.id.vip_search_et), "0803");
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        View hit = listRow(found, R.id.item_search_name, "马可");
        assertTrue(highlighted(hit.findViewById(R.id.item_search_phone)));
        search(vips.findViewById(R.id.vip_search_et), "无此会员");
        // A keyword with no match shows the search's empty view rather than an empty list.
        waitFor(() -> shown(vips, R.id.vip_search_emp));

        // This account's shop has no members, so a fresh list screen shows its empty view.
        signIn("13800000801");
        ActivityVips empty = Robolectric.buildActivity(ActivityVips.class).setup().get();
        waitFor(() -> shown(empty, R.id.vips_emp));

        // Points HTTPS at a local proxy port so that the screen's requests fail and it shows the
        // network-error view. The finally block removes the properties, so the retry below and any
        // later tests connect normally.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        ActivityVips offline;
        try {
            offline = Robolectric.buildActivity(ActivityVips.class).setup().get();
            waitFor(() -> shown(offline, R.id.item_netwrong));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // Once the proxy properties are gone, the retry reloads the list. The main content comes
        // back with this shop's empty view.
        click(offline.findViewById(R.id.item_netWrong_sure));
        waitFor(() -> shown(offline, R.id.mains) && shown(offline, R.id.vips_emp));
    }

    @Test
    public void aReusedMemberRowShowsItsBadgeInTheColourOfAFreshRow() throws Exception {
        // Works without a screen: holders are created and bound by hand, so one holder can be
        // rebound the way RecyclerView reuses it.
        AdapterVips adapter = new AdapterVips(app(), null);
        adapter.setList(Arrays.asList(member("5"), member("3")));
        RecyclerView parent = new RecyclerView(app());
        parent.setLayoutManager(new LinearLayoutManager(app()));
        AdapterVips.MyHolder fresh = adapter.onCreateViewHolder(parent, 0);
        AdapterVips.MyHolder reused = adapter.onCreateViewHolder(parent, 0);
        // The fresh holder is bound once to position 1, while the reused one is bound to position
        // 0 first. Its badge must not keep the colour set for the other card style.
        adapter.onBindViewHolder(fresh, 1);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        assertEquals(((TextView) fresh.itemView.findViewById(R.id.vip_vips)).getCurrentTextColor(),
                ((TextView) reused.itemView.findViewById(R.id.vip_vips)).getCurrentTextColor());
    }

    private static VipsEntity member(String vstyle) {
        // A minimal member whose only difference is its card style; the name follows the style,
        // and the balance is zero.
        VipsEntity member = new VipsEntity();
        member.setVname("会员" + vstyle);
        member.setWbalance("0.00");
        member.setVstyle(vstyle);
        return member;
    }

    @Test
    public void managementTotalsSortAndSearchHighlight() throws Exception {
        signIn(OWNER);
        Activity_Menu menu = menu();
        click(menu.findViewById(R.id.home_vipManager));
        Activity_VipManager manager = launch(waitForStart(menu));
        RecyclerView list = manager.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // order=ttime is the screen's default ordering, and its reply holds the member count and
        // balance total shown in the header.
        JSONObject page = new JSONObject(post("shop_vip&a=VipManage", "order=ttime&token=" + MyApplication.user.getToken()))
                .getJSONObject("content");
        assertEquals(page.getString("vippersons"), text(manager, R.id.vipManager_vipNum));
        assertEquals(page.getString("wbalances"), text(manager, R.id.vipManager_vipTotal));

        click(manager.findViewById(R.id.vipManagerType));
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        // type2 in the sort popup is the balance ordering, which the server's order=wbalance reply
        // is checked against.
        click(pop.findViewById(R.id.type2));
        JSONArray byBalance = new JSONObject(post("shop_vip&a=VipManage", "order=wbalance&token=" + MyApplication.user.getToken()))
                .getJSONObject("content").getJSONArray("items");
        String top = byBalance.getJSONObject(0).getString("vname");
        // Waits for both the sort label and the list, because the new order arrives with a later
        // reply: the top member by balance must be the first attached row.
        waitFor(() -> "卡上余额排序".equals(text(manager, R.id.vipManagerTypeTv)) && listRow(list, R.id.vip_name, top) == list.getChildAt(0));
        assertEquals(byBalance.getJSONObject(0).getString("wbalance"),
                ((TextView) list.getChildAt(0).findViewById(R.id.vip_money)).getText().toString());

        click(manager.findViewById(R.id.search));
        RecyclerView found = manager.findViewById(R.id.mRecyclerViewSerarch);
        // Matches are highlighted in the name here, whereas the member-list search highlights the
        // phone.
        search(manager.findViewById(R.id.hiddenSearchEt), "钱");
        waitFor(() -> listRow(found, R.id.item_search_name, "钱多") != null);
        View hit = listRow(found, R.id.item_search_name, "钱多");
        assertTrue(highlighted(hit.findViewById(R.id.item_search_name)));
        click(hit.findViewById(R.id.item_searchView));
        Intent details = waitForStart(manager);
        assertEquals(Activity_VipDetails.class.getName(), details.getComponent().getClassName());
        // The details intent carries the chosen member as the serialized "data" extra, identified
        // by its vuserid.
        assertEquals("uv2", ((VipsEntity) details.getSerializableExtra("data")).getVuserid());
    }

    /** Management → search → a member's details, as the user gets there. */
    private static Activity_VipDetails details(String name) throws Exception {
        // Opens management directly rather than through the menu, since only its search path
        // matters here.
        Activity_VipManager manager = launch(new Intent(app(), Activity_VipManager.class));
        click(manager.findViewById(R.id.search));
        RecyclerView found = manager.findViewById(R.id.mRecyclerViewSerarch);
        search(manager.findViewById(R.id.hiddenSearchEt), name);
        waitFor(() -> listRow(found, R.id.item_search_name, name) != null);
        click(listRow(found, R.id.item_search_name, name).findViewById(R.id.item_searchView));
        Activity_VipDetails details = launch(waitForStart(manager));
        // The details screen loads its data after opening, so this waits for the name before
        // callers read other fields.
        waitFor(() -> name.equals(text(details, R.id.vipDetails_name)));
        return details;
    }

    @Test
    public void memberDetails() throws Exception {
        signIn(OWNER);
        Activity_VipDetails d = details("钱多");
        // Every figure comes from this member's seed data: balance, card type, discount, total
        // recharged, total spent and lent-card earnings.
        assertEquals("252.50", text(d, R.id.vipDetails_money));
        assertEquals("13900000802", text(d, R.id.vipDetails_phone));
        assertEquals("普通卡", text(d, R.id.vipDetails_vstyle));
        assertEquals("9.5", text(d, R.id.vipDetails_discount));
        assertEquals("300.00", text(d, R.id.vipDetails_totalCharge));
        assertEquals("47.50", text(d, R.id.vipDetails_totalCost));
        assertEquals("2.40", text(d, R.id.vipDetails_totalBorrow));
        assertTrue(text(d, R.id.vipDetails_chargeTime).startsWith("最近充值："));
        // For this member the details screen does not show the edit button.
        assertFalse(shown(d, R.id.headView_edit));
    }

    @Test
    public void rechargesCostsAndLentCardEarningsWithTheirDetails() throws Exception {
        signIn(OWNER);
        Activity_VipDetails d = details("钱多");
        click(d.findViewById(R.id.vipDetails_charge));
        Activity_VipCharge charges = launch(waitForStart(d));
        RecyclerView list = charges.findViewById(R.id.mRecyclerView);
        // mTv2 is the record count and mTv1 the total. The count is awaited because both arrive
        // with the same reply.
        waitFor(() -> "2".equals(text(charges, R.id.mTv2)));
        assertEquals("300.00", text(charges, R.id.mTv1));
        assertEquals("钱多", text(charges, R.id.headView_title));
        // The card opening carries its referrer ("other"): the handling details take it.
        click(listRow(list, R.id.vipChargeItem_type, "办卡").findViewById(R.id.view));
        Intent opened = waitForStart(charges);
        assertEquals(Activity_TradeRecord_HanlderDetails.class.getName(), opened.getComponent().getClassName());
        Activity_TradeRecord_HanlderDetails handled = launch(opened);
        assertEquals("钱多", text(handled, R.id.tradeRecord_name));
        click(listRow(list, R.id.vipChargeItem_type, "续费").findViewById(R.id.view));
        assertEquals(Activity_RecordFinish_RenewDetails.class.getName(), waitForStart(charges).getComponent().getClassName());

        click(d.findViewById(R.id.vipDetails_cost));
        Activity_VipCharge costs = launch(waitForStart(d));
        // The spending list has one record, totalling 47.50, and it opens the received-details
        // screen.
        waitFor(() -> "1".equals(text(costs, R.id.mTv2)));
        assertEquals("47.50", text(costs, R.id.mTv1));
        click(listRow(costs.findViewById(R.id.mRecyclerView), R.id.vipChargeItem_type, "消费").findViewById(R.id.view));
        assertEquals(Activity_TradeRecordRecievedDetails.class.getName(), launch(waitForStart(costs)).getClass().getName());

        click(d.findViewById(R.id.vipDetails_income));
        Activity_VipCharge earnings = launch(waitForStart(d));
        waitFor(() -> "1".equals(text(earnings, R.id.mTv2)));
        assertEquals("2.40", text(earnings, R.id.mTv1));
        View earned = listRow(earnings.findViewById(R.id.mRecyclerView), R.id.vipChargeItem_type, "收益");
        assertEquals("2.40", ((TextView) earned.findViewById(R.id.vipChargeItem_money)).getText().toString());
        // The earnings row passes the lent card's owner as the "other" extra, identified by its
        // othervipid.
        click(earned.findViewById(R.id.view));
        Intent other = waitForStart(earnings);
        assertEquals("uv2", ((com.talnono.vvmanager.entity.Other) other.getSerializableExtra("other")).getOthervipid());
    }

    @Test
    public void enterEditAndDeleteAMember() throws Exception {
        signIn(OWNER);
        Activity_Menu menu = menu();
        click(menu.findViewById(R.id.home_vipManager));
        Activity_VipManager manager = launch(waitForStart(menu));
        click(manager.findViewById(R.id.headView_add));
        Activity_VipInput input = launch(waitForStart(manager));
        ListView cards = input.findViewById(R.id.vipInput_container);
        waitFor(() -> cards.getAdapter() != null);
        ((EditText) input.findViewById(R.id.vipInput_name)).setText("何平");
        ((EditText) input.findViewById(R.id.vipInput_phone)).setText("13900000888");
        ((EditText) input.findViewById(R.id.vipInput_balance)).setText("0");
        // Picks the first card type by handing the list a row view built from its adapter, as a
        // tap on the first row would.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // Even with a card picked, a zero balance keeps confirm disabled. A non-zero balance is
        // entered next.
        assertFalse(input.findViewById(R.id.vipInput_sure).isEnabled());
        ((EditText) input.findViewById(R.id.vipInput_balance)).setText("150");
        click(input.findViewById(R.id.vipInput_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 4 is shown as month 05 in the birthday
        // text.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1995-05-20", text(input, R.id.vipInput_birthdayTv));
        click(input.findViewById(R.id.vipInput_sure));
        ActivityHandleCardResult added = launch(waitForStart(input));
        assertEquals("录入成功", text(added, R.id.cardResult_title));
        assertEquals("150.00", text(added, R.id.cardResult_money));
        assertEquals("生日：1995-05-20", text(added, R.id.cardResult_birthday));
        assertEquals("已为会员办理1张卡", text(added, R.id.cardResult_service));
        // Going back returns to management, whose list must then include the new member.
        added.onBackPressed();

        RecyclerView list = manager.findViewById(R.id.mRecyclerView);
        waitFor(() -> listRow(list, R.id.vip_name, "何平") != null);
        click(listRow(list, R.id.vip_name, "何平").findViewById(R.id.vip_content));
        Activity_VipDetails details = launch(waitForStart(manager));
        // The details screen fetches after opening, so the balance is awaited rather than read at
        // once.
        waitFor(() -> "150.00".equals(text(details, R.id.vipDetails_money)));
        click(details.findViewById(R.id.headView_edit));
        Activity_VipInput edit = launch(waitForStart(details));
        waitFor(() -> "何平".equals(text(edit, R.id.vipInput_name)));
        ((EditText) edit.findViewById(R.id.vipInput_balance)).setText("180");
        click(edit.findViewById(R.id.vipInput_sure));
        ActivityHandleCardResult edited = launch(waitForStart(edit));
        assertEquals("修改成功", text(edited, R.id.cardResult_title));
        edited.onBackPressed();
        // The details screen still open behind the edit screen refreshes to the new balance.
        waitFor(() -> "180.00".equals(text(details, R.id.vipDetails_money)));

        click(details.findViewById(R.id.headView_edit));
        Activity_VipInput delete = launch(waitForStart(details));
        waitFor(() -> "何平".equals(text(delete, R.id.vipInput_name)));
        // On the edit screen, the head button opens a popup whose stop action deletes the member.
        // Deleting also closes the details screen.
        click(delete.findViewById(R.id.headView_edit));
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_stop));
        waitFor(details::isFinishing);
        waitFor(() -> listRow(list, R.id.vip_name, "何平") == null);
        // The server no longer finds the member by name: the reply's content is an empty array.
        assertEquals("[]", new JSONObject(post("shop_vip&a=VipList", "vname=何平&token=" + MyApplication.user.getToken()))
                .getJSONArray("content").toString());
    }

    @Test
    public void enteringAPhoneThatIsAlreadyAMemberIsRefused() throws Exception {
        signIn(OWNER);
        Activity_VipInput input = Robolectric.buildActivity(Activity_VipInput.class).setup().get();
        ListView cards = input.findViewById(R.id.vipInput_container);
        waitFor(() -> cards.getAdapter() != null);
        ((EditText) input.findViewById(R.id.vipInput_name)).setText("孙丽");
        ((EditText) input.findViewById(R.id.vipInput_phone)).setText("13900000801");
        ((EditText) input.findViewById(R.id.vipInput_balance)).setText("50");
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        click(input.findViewById(R.id.vipInput_sure));
        // The server refuses a phone that is already a member of this shop. The refusal appears
        // only as a toast, and no result screen starts.
        waitFor(() -> "该手机号已是本店会员".equals(lastToast()));
        assertEquals(null, shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void collectPaymentFromABalanceAndRefuseMoreThanIt() throws Exception {
        signIn(OWNER);
        Activity_Menu menu = menu();
        click(menu.findViewById(R.id.home_top_1));
        ActivityVips vips = launch(waitForStart(menu));
        RecyclerView list = vips.findViewById(R.id.mRecyclerView);
        waitFor(() -> listRow(list, R.id.vip_name, "孙丽") != null);
        click(listRow(list, R.id.vip_name, "孙丽").findViewById(R.id.vip_content));
        ActivityVipsCollection pay = launch(waitForStart(vips));
        assertEquals("300.00", text(pay, R.id.vip_money));
        EditText cost = pay.findViewById(R.id.vip_collection_et_cost);
        View sure = pay.findViewById(R.id.item_buttom_sure);
        // A lone dot, or an amount above the 300.00 balance, keeps collecting disabled.
        cost.setText(".");
        assertFalse(sure.isEnabled());
        cost.setText("400");
        assertFalse(sure.isEnabled());
        cost.setText("100");
        // The check box enables the not-joined amount, which has to be a valid number as well
        // before confirming.
        click(pay.findViewById(R.id.vip_collection_check));
        ((EditText) pay.findViewById(R.id.vip_collection_et_unJoin)).setText(".");
        assertFalse(sure.isEnabled());
        ((EditText) pay.findViewById(R.id.vip_collection_et_unJoin)).setText("20");
        // The 90.40 the customer pays splits into the 20 outside the card terms and 70.40 recorded
        // as the member's spending. The balance drops from 300.00 to 229.60.
        assertEquals("90.40", text(pay, R.id.vip_collection_userPays));
        click(sure);
        ActivityVipsResult result = launch(waitForStart(pay));
        assertEquals("90.40", text(result, R.id.vipResult_money));
        assertEquals("229.60元", text(result, R.id.vip_wmoney));
        String token = MyApplication.user.getToken();
        // The server confirms the new balance and records both the amount paid and the spending.
        assertEquals("229.60", new JSONObject(post("shop_vip&a=VipDetail", "vuserid=uv1&token=" + token))
                .getJSONObject("content").getString("wbalance"));
        JSONObject costs = new JSONObject(post("shop_vip&a=VipConsumpte", "cardid=mv1&token=" + token)).getJSONObject("content");
        assertEquals("90.40", costs.getJSONArray("items").getJSONObject(0).getString("apayment"));
        assertEquals("70.40", costs.getString("accruedconsumption"));

        // The screen still holds the old balance; the server refuses what the balance no longer covers.
        click(pay.findViewById(R.id.vip_collection_check));
        cost.setText("300");
        assertTrue(sure.isEnabled());
        click(sure);
        waitFor(() -> "会员卡余额不足".equals(lastToast()));
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        // Drains remaining main-thread work before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
