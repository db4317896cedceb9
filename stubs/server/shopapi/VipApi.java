// Stand-in for the shop API server's member endpoints (shop_vip: members, their records, collecting payment).
package shopapi;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/**
 * The shop's members: list and search (VipList), management page (VipManage), details (VipDetail),
 * entering, editing and deleting a member (AddVip, EditVip, DelVip), a member's recharges,
 * consumptions and lent-card earnings (VipRecharge, VipConsumpte, VipDebt), and collecting a payment
 * from a member's balance (ColleceMoney). Each Member is one membership: cardid is its id, vuserid
 * the member, vsid the card template.
 */
final class VipApi {

    static final String NO_MEMBER = "会员不存在";

    private VipApi() {
    }

    static void register(ShopApi api) {
        ShopData d = api.data;
        api.signedIn.put("shop_vip/VipList", (me, p) -> list(d, me, p.getOrDefault("vname", "")));
        api.signedIn.put("shop_vip/VipManage", (me, p) -> manage(d, me, p.getOrDefault("order", "ttime")));
        api.signedIn.put("shop_vip/VipDetail", (me, p) -> detail(d, find(d, me, p.get("vuserid"), false)));
        api.signedIn.put("shop_vip/AddVip", (me, p) -> save(d, me, p, null));
        api.signedIn.put("shop_vip/EditVip", (me, p) -> save(d, me, p, find(d, me, p.get("cardid"), true)));
        api.signedIn.put("shop_vip/DelVip", (me, p) -> delete(d, find(d, me, p.get("cardid"), true)));
        api.signedIn.put("shop_vip/VipRecharge", (me, p) -> records(d, find(d, me, p.get("cardid"), true), 0));
        api.signedIn.put("shop_vip/VipConsumpte", (me, p) -> records(d, find(d, me, p.get("cardid"), true), 1));
        api.signedIn.put("shop_vip/VipDebt", (me, p) -> records(d, find(d, me, p.get("cardid"), true), 2));
        api.signedIn.put("shop_vip/ColleceMoney", (me, p) -> collect(d, me, find(d, me, p.get("cardid"), true), p));
    }

    /** The caller's shop's membership by cardid, or by vuserid. */
    static ShopData.Member find(ShopData d, ShopData.Account me, String id, boolean byCard) {
        for (ShopData.Member m : d.members) {
            if (me.shop.equals(m.shop) && (byCard ? m.cardid : m.vuserid).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static ShopData.Card card(ShopData d, ShopData.Member m) {
        for (ShopData.Card c : d.cards) {
            if (c.id.equals(m.vsid)) {
                return c;
            }
        }
        return null;
    }

    /** The app's VipsEntity of a membership. */
    static Map<String, Object> entity(ShopData d, ShopData.Member m) {
        ShopData.Card c = card(d, m);
        String recharged = last(d, m, "1", "2");
        String consumed = last(d, m, "3");
        return obj("id", m.vuserid, "vuserid", m.vuserid, "cardid", m.cardid, "vsid", m.vsid, "icon", m.icon,
                "photograph", m.icon, "vname", m.username, "username", m.username, "account", m.phone, "phone", m.phone,
                "birthday", m.birthday == null ? "" : m.birthday, "levelname", c.vname, "vipcardname", c.vname,
                "vtypename", c.vname, "vstyle", c.vstyle, "vdiscount", String.valueOf(c.vdiscount),
                "wbalance", fmt(m.wbalance), "accruedbalance", fmt(m.accruedbalance),
                "accruedconsumption", fmt(m.accruedconsumption), "vipbonus", fmt(m.vipbonus),
                "rechargetime", recharged == null ? "" : recharged, "consumptiontime", consumed == null ? "" : consumed,
                "isedit", m.isedit, "isvirtual", m.isvirtual);
    }

    /** The latest time of the member's records of those types, or null. */
    private static String last(ShopData d, ShopData.Member m, String... types) {
        String time = null;
        for (ShopData.Record t : d.records) {
            if (m.vuserid.equals(t.vuserid) && Arrays.asList(types).contains(t.type)
                    && (time == null || t.ttime.compareTo(time) > 0)) {
                time = t.ttime;
            }
        }
        return time;
    }

    private static List<ShopData.Member> members(ShopData d, ShopData.Account me) {
        List<ShopData.Member> list = new ArrayList<>();
        for (ShopData.Member m : d.members) {
            if (me.shop.equals(m.shop)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Members of the shop whose name or phone holds the keyword (all of them when it is empty). */
    private static Object list(ShopData d, ShopData.Account me, String keyword) {
        List<Object> list = new ArrayList<>();
        for (ShopData.Member m : members(d, me)) {
            if (m.username.contains(keyword) || m.phone.contains(keyword)) {
                list.add(entity(d, m));
            }
        }
        return ok(list);
    }

    /**
     * Today's confirmed recharges and new members, the members' total balance and count, and the
     * members sorted by order (latest recharge, balance, total consumption or lent-card earnings).
     */
    private static Object manage(ShopData d, ShopData.Account me, String order) {
        String today = LocalDate.now().toString();
        double todayMoney = 0;
        double balances = 0;
        int todayPersons = 0;
        for (ShopData.Record t : d.records) {
            if (me.shop.equals(t.shop) && ("1".equals(t.type) || "2".equals(t.type)) && "1".equals(t.ischeck)
                    && t.ttime.startsWith(today)) {
                todayMoney += t.apayment;
            }
        }
        List<ShopData.Member> list = members(d, me);
        for (ShopData.Member m : list) {
            balances += m.wbalance;
            String opened = m.since != null ? m.since : last(d, m, "1");
            todayPersons += opened != null && opened.startsWith(today) ? 1 : 0;
        }
        Comparator<ShopData.Member> by;
        if ("wbalance".equals(order)) {
            by = Comparator.comparingDouble(m -> m.wbalance);
        } else if ("accruedconsumption".equals(order)) {
            by = Comparator.comparingDouble(m -> m.accruedconsumption);
        } else if ("vipbonus".equals(order)) {
            by = Comparator.comparingDouble(m -> m.vipbonus);
        } else {
            by = Comparator.comparing(m -> (String) entity(d, m).get("rechargetime"));
        }
        list.sort(by.reversed());
        List<Object> items = new ArrayList<>();
        for (ShopData.Member m : list) {
            Map<String, Object> e = entity(d, m);
            double amount = "wbalance".equals(order) ? m.wbalance : "accruedconsumption".equals(order)
                    ? m.accruedconsumption : "vipbonus".equals(order) ? m.vipbonus : lastRecharge(d, m);
            String recharged = (String) e.get("rechargetime");
            e.put("apayment", fmt(amount));
            e.put("cinfo", "wbalance".equals(order) ? "卡上余额" : "accruedconsumption".equals(order) ? "累计消费"
                    : "vipbonus".equals(order) ? "借卡收益" : recharged.isEmpty() ? "暂无充值" : "最近充值 " + recharged.substring(0, 10));
            items.add(e);
        }
        return ok(obj("today_money", fmt(todayMoney), "today_person", String.valueOf(todayPersons),
                "wbalances", fmt(balances), "vippersons", String.valueOf(list.size()), "items", items));
    }

    private static double lastRecharge(ShopData d, ShopData.Member m) {
        ShopData.Record last = null;
        for (ShopData.Record t : d.records) {
            if (m.vuserid.equals(t.vuserid) && ("1".equals(t.type) || "2".equals(t.type))
                    && (last == null || t.ttime.compareTo(last.ttime) > 0)) {
                last = t;
            }
        }
        return last == null ? 0 : last.apayment;
    }

    /** The details page names the card in vname. */
    private static Object detail(ShopData d, ShopData.Member m) {
        if (m == null) {
            return fail(NO_MEMBER);
        }
        Map<String, Object> e = entity(d, m);
        e.put("vname", e.get("levelname"));
        return ok(e);
    }

    /**
     * Enters a member who already holds a balance (m null) or edits one: name, 11-digit phone not
     * held by another member of the shop, birthday, a balance above 0 and an active card template.
     */
    private static Object save(ShopData d, ShopData.Account me, Map<String, String> p, ShopData.Member m) {
        String name = p.getOrDefault("vname", "").trim();
        String phone = p.getOrDefault("vphone", "");
        double balance;
        try {
            balance = Double.parseDouble(p.getOrDefault("fstcharge", ""));
        } catch (NumberFormatException e) {
            balance = 0;
        }
        ShopData.Card card = null;
        for (ShopData.Card c : d.cards) {
            card = c.id.equals(p.get("vsid")) && me.shop.equals(c.shop) && !c.isstop ? c : card;
        }
        if (p.containsKey("cardid") && m == null) {
            return fail(NO_MEMBER);
        }
        if (name.isEmpty() || !phone.matches("1\\d{10}")) {
            return fail(name.isEmpty() ? "请输入会员姓名" : "手机号格式不正确");
        }
        if (balance <= 0 || card == null) {
            return fail(card == null ? "请选择会员卡" : "卡内余额须大于0");
        }
        for (ShopData.Member o : members(d, me)) {
            if (o != m && o.phone.equals(phone)) {
                return fail("该手机号已是本店会员");
            }
        }
        if (m == null) {
            m = new ShopData.Member();
            m.vuserid = "v" + UUID.randomUUID().toString().substring(0, 8);
            m.cardid = "k" + m.vuserid.substring(1);
            m.shop = me.shop;
            m.icon = "1";
            m.isedit = "1";
            m.isvirtual = "0";
            m.since = LocalDate.now().toString();
            d.members.add(m);
        }
        m.accruedbalance += balance - m.wbalance;
        m.wbalance = balance;
        m.username = name;
        m.phone = phone;
        m.birthday = p.getOrDefault("birthday", "");
        m.vsid = card.id;
        Map<String, Object> e = entity(d, m);
        int cards = 0;
        for (ShopData.Member o : d.members) {
            cards += o.phone.equals(phone) ? 1 : 0;
        }
        String shop = d.shop(me.shop).sname;
        e.putAll(obj("ename", shop, "sname", shop, "oncerefreenum", "1", "refreenum", cards,
                "ishandled", 1, "servicecharge", fmt(0)));
        return ok(e);
    }

    /** Deletes a membership that has no trade records (those stay the shop's history). */
    private static Object delete(ShopData d, ShopData.Member m) {
        if (m == null) {
            return fail(NO_MEMBER);
        }
        for (ShopData.Record t : d.records) {
            if (m.vuserid.equals(t.vuserid) || m.vuserid.equals(t.other)) {
                return fail("该会员已有交易记录，不能删除");
            }
        }
        d.members.remove(m);
        return ok("删除成功");
    }

    /**
     * kind 0: the member's card openings and renewals; 1: their consumptions; 2: consumptions made
     * with their card lent to another member, with the owner's earnings.
     */
    private static Object records(ShopData d, ShopData.Member m, int kind) {
        if (m == null) {
            return fail(NO_MEMBER);
        }
        List<ShopData.Record> list = new ArrayList<>();
        for (ShopData.Record t : d.records) {
            boolean mine = m.vuserid.equals(t.vuserid);
            if (kind == 0 ? mine && ("1".equals(t.type) || "2".equals(t.type))
                    : "3".equals(t.type) && (kind == 1 ? mine : m.vuserid.equals(t.other))) {
                list.add(t);
            }
        }
        list.sort((x, y) -> y.ttime.compareTo(x.ttime));
        List<Object> items = new ArrayList<>();
        for (ShopData.Record t : list) {
            ShopData.Member other = d.member(kind == 2 ? t.vuserid : t.other == null ? "" : t.other);
            String info = kind == 2 ? "借卡人：" + (other == null ? "" : other.username)
                    : other == null ? t.paytype : kind == 0 ? "推荐人：" + other.username : "借用" + other.username + "的会员卡";
            String isbonus = "已结算".equals(t.statusname) ? "4" : "1".equals(t.ischeck) ? "1" : "0";
            items.add(obj("tid", t.tid, "type", "1".equals(t.type) ? "办卡" : "2".equals(t.type) ? "续费" : "消费",
                    "apayment", fmt(t.apayment), "info", info, "times", t.ttime.substring(0, 16),
                    "isbonus", isbonus, "ownerbonus", fmt(t.ownerbonus)));
        }
        return ok(obj("vname", m.username, "nums", String.valueOf(items.size()), "accruedbalance", fmt(m.accruedbalance),
                "accruedconsumption", fmt(m.accruedconsumption), "vipbonus", fmt(m.vipbonus), "items", items));
    }

    /**
     * The member pays a bill of money from their balance: the part not excluded (uninvolved) at the
     * card's discount leaves the balance, the excluded part is paid apart. A confirmed consumption
     * record is kept; more than the balance is refused.
     */
    private static Object collect(ShopData d, ShopData.Account me, ShopData.Member m, Map<String, String> p) {
        if (m == null || !m.vuserid.equals(p.get("vuserid"))) {
            return fail(NO_MEMBER);
        }
        double money;
        double uninvolved;
        try {
            money = Double.parseDouble(p.getOrDefault("money", ""));
            uninvolved = Double.parseDouble(p.getOrDefault("uninvolved", "0"));
        } catch (NumberFormatException e) {
            return fail("请输入消费金额");
        }
        if (money <= 0 || uninvolved < 0 || uninvolved > money) {
            return fail(money <= 0 ? "请输入消费金额" : "非会员金额不能大于消费金额");
        }
        ShopData.Card c = card(d, m);
        double part = Math.round((money - uninvolved) * c.vdiscount * 10) / 100.0;
        if (part > m.wbalance + 1e-9) {
            return fail("会员卡余额不足");
        }
        m.wbalance = Math.round((m.wbalance - part) * 100) / 100.0;
        m.accruedconsumption += part;
        ShopData.Record t = new ShopData.Record();
        t.tid = "c" + UUID.randomUUID().toString().substring(0, 8);
        t.shop = m.shop;
        t.type = "3";
        t.vuserid = m.vuserid;
        t.money = money;
        t.uninvolved = uninvolved;
        t.apayment = part + uninvolved;
        t.paytype = "会员余额";
        t.ischeck = "1";
        t.statusname = "交易成功";
        t.revicerename = me.uname;
        t.ttime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        t.time = t.ttime.substring(11);
        d.records.add(t);
        Map<String, Object> e = entity(d, m);
        e.putAll(obj("tid", t.tid, "apayment", fmt(t.apayment), "money", fmt(money), "uninvolved", fmt(uninvolved)));
        return ok(e);
    }
}
