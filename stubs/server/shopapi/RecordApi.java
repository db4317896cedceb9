// Stand-in for the shop API server's trade record endpoints (shop_record, beside CardRecord in ShopApi).
package shopapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/**
 * The shop's consumption records (ConsumpteRecord), the details of a record: card openings and
 * renewals (CardDetail) and consumptions (ConsumpteDetail), each as {"info": record, "other": the
 * lent card's owner, when there is one}, and the confirmation of a pending one (CardSure, FeeSure,
 * ComSure), which takes it out of the pending list.
 */
final class RecordApi {

    static final String NO_RECORD = "记录不存在";
    static final String CHECKED = "该记录已确认";

    private RecordApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_record/CardDetail", (me, p) -> detail(api, me, p.get("tid"), false));
        api.signedIn.put("shop_record/ConsumpteDetail", (me, p) -> detail(api, me, p.get("tid"), true));
        api.signedIn.put("shop_record/ConsumpteRecord", (me, p) -> consumptions(api, me));
        api.signedIn.put("shop_record/ComSure", (me, p) -> confirm(api, me, p.get("tid"), "3"));
        api.signedIn.put("shop_record/CardSure", (me, p) -> confirm(api, me, p.get("tid"), "1"));
        api.signedIn.put("shop_record/FeeSure", (me, p) -> confirm(api, me, p.get("tid"), "2"));
    }

    /** The caller's shop's record of that tid, of a consumption or else of a card opening or renewal. */
    static ShopData.Record record(ShopApi api, ShopData.Account me, String tid, boolean consumption) {
        for (ShopData.Record t : api.data.records) {
            if (t.tid.equals(tid) && me.shop.equals(t.shop) && consumption == "3".equals(t.type)) {
                return t;
            }
        }
        return null;
    }

    private static Object detail(ShopApi api, ShopData.Account me, String tid, boolean consumption) {
        ShopData.Record t = record(api, me, tid, consumption);
        if (t == null) {
            return fail(NO_RECORD);
        }
        Map<String, Object> info = info(api, t);
        // A handled record without a borrow discount has no discount row to show.
        if ("1".equals(t.ischeck) && t.subsidypct == 0) {
            info.put("subsidypct", "");
        }
        return ok(content(api, t, info));
    }

    /** Consumptions, newest first, grouped by day; todaycount = today's, todaypay = confirmed takings today. */
    private static Object consumptions(ShopApi api, ShopData.Account me) {
        List<ShopData.Record> list = new ArrayList<>();
        for (ShopData.Record t : api.data.records) {
            if (me.shop.equals(t.shop) && "3".equals(t.type)) {
                list.add(t);
            }
        }
        return ok(ShopApi.byDay(list, t -> true, t -> info(api, t)));
    }

    /**
     * Confirms a pending record of that type: the shop's wallet gets what was paid less the service
     * charge, which counts as taken. A card opening or renewal puts the money on the member's card
     * and answers with the card; a consumption adds to the payer's spending and to the lent card's
     * owner's earnings, and answers with the record.
     */
    private static Object confirm(ShopApi api, ShopData.Account me, String tid, String type) {
        ShopData.Record t = record(api, me, tid, "3".equals(type));
        if (t == null || !type.equals(t.type)) {
            return fail(NO_RECORD);
        }
        if ("1".equals(t.ischeck)) {
            return fail(CHECKED);
        }
        t.ischeck = "1";
        t.ishandled = "1";
        t.revicerename = me.uname;
        ShopData.Shop s = api.data.shop(me.shop);
        CenterApi.book(api.data, s, "1".equals(type) ? "办卡收入" : "2".equals(type) ? "续费收入" : "经营收入", t.tid, t.apayment);
        if (t.servicecharge > 0) {
            CenterApi.book(api.data, s, "服务费扣取", t.tid, -t.servicecharge);
        }
        ShopData.Member m = api.data.member(t.vuserid);
        if ("3".equals(type)) {
            m.accruedconsumption += t.apayment;
            ShopData.Member owner = t.other == null ? null : api.data.member(t.other);
            if (owner != null) {
                owner.vipbonus += t.ownerbonus;
            }
            return ok(content(api, t, info(api, t)));
        }
        m.wbalance += t.money;
        m.accruedbalance += t.money;
        ShopData.Card c = card(api, m.vsid);
        return ok(obj("vuserid", m.vuserid, "cardid", m.cardid, "vname", m.username, "phone", m.phone, "icon", m.icon,
                "wbalance", fmt(m.wbalance), "vdiscount", String.valueOf(c.vdiscount), "vdescription", c.vdescription,
                "vipcardname", c.vname, "vstyle", c.vstyle, "servicecharge", fmt(t.servicecharge), "ishandled", 1,
                "ename", s.sname, "sname", s.sname, "logo", s.logo));
    }

    static Map<String, Object> content(ShopApi api, ShopData.Record t, Map<String, Object> info) {
        ShopData.Member owner = t.other == null ? null : api.data.member(t.other);
        return owner == null ? obj("info", info) : obj("info", info, "other", obj("othervipid", owner.vuserid,
                "vname", owner.username, "photograph", owner.icon, "ownerbonus", fmt(t.ownerbonus),
                "servicecharge", fmt(t.servicecharge), "isvirtual", owner.isvirtual));
    }

    /** The app's RecrordEntity; the card used is the lent one when there is an owner. */
    static Map<String, Object> info(ShopApi api, ShopData.Record t) {
        ShopData.Member m = api.data.member(t.vuserid);
        ShopData.Member holder = t.other == null ? m : api.data.member(t.other);
        ShopData.Card card = holder == null ? null : card(api, holder.vsid);
        String kind = "1".equals(t.type) ? "办卡" : "2".equals(t.type) ? "续费" : "消费";
        String status = t.statusname != null ? t.statusname : "1".equals(t.ischeck) ? "交易成功" : "待确认";
        return obj("tid", t.tid, "type", t.type, "info", kind, "vuserid", t.vuserid, "isvip", m == null ? "0" : "1",
                "vname", m == null ? "" : m.username, "icon", m == null ? "" : m.icon,
                "levelname", card == null ? "" : card.vname, "vdiscount", card == null ? "" : String.valueOf(card.vdiscount),
                "money", fmt(t.money), "uninvolved", fmt(t.uninvolved), "apayment", fmt(t.apayment),
                "fmoney", fmt(t.apayment), "tmoney", fmt(t.apayment - t.servicecharge), "subsidypct", fmt(t.subsidypct),
                "servicecharge", fmt(t.servicecharge), "ownerbonus", fmt(t.ownerbonus), "paytype", t.paytype,
                "ttime", t.ttime, "time", t.ttime.substring(11, 16), "ischeck", t.ischeck,
                "ishandled", t.ishandled != null ? t.ishandled : t.ischeck, "statusname", status,
                "revicerename", t.revicerename == null ? "" : t.revicerename);
    }

    static ShopData.Card card(ShopApi api, String id) {
        for (ShopData.Card c : api.data.cards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }
}
