// Stand-in for the shop API server's card endpoints: card templates, the subsidy, new cards and renewals.
package shopapi;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/** Card templates of a shop (ViewCard, AddCard, EditCard, StopCard), SetSubsidypct, NewCard, VipGather, SubmitGather. */
final class CardApi {

    private CardApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_vip/ViewCard", (me, p) -> ok(cards(api.data, me.shop, "1".equals(p.get("isstop")), null)));
        api.signedIn.put("shop_vip/AddCard", (me, p) -> saveCard(api.data, me, p, new ShopData.Card()));
        api.signedIn.put("shop_vip/EditCard", (me, p) -> saveCard(api.data, me, p, find(api.data, me.shop, p.get("id"))));
        api.signedIn.put("shop_vip/StopCard", (me, p) -> stopCard(find(api.data, me.shop, p.get("id"))));
        api.signedIn.put("shop_vip/SetSubsidypct", (me, p) -> setSubsidy(api.data.shop(me.shop), p.get("subsidypct")));
        api.signedIn.put("shop_vip/NewCard", (me, p) -> newCard(api.data, me, p));
        api.signedIn.put("shop_vip/VipGather", (me, p) -> gather(api.data, member(api.data, me.shop, p.get("vuserid"))));
        api.signedIn.put("shop_vip/SubmitGather", (me, p) -> submitGather(api.data, me, p));
    }

    static ShopData.Card find(ShopData d, String shop, String id) {
        for (ShopData.Card c : d.cards) {
            if (shop.equals(c.shop) && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    static ShopData.Member member(ShopData d, String shop, String vuserid) {
        ShopData.Member m = d.member(vuserid == null ? "" : vuserid);
        return m != null && shop.equals(m.shop) ? m : null;
    }

    /** A number sent by the app, or NaN when it is none. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** AddCard (a new template) and EditCard: name, style 1..7, discount in (0, 10], price, minimum top-up. */
    private static Object saveCard(ShopData d, ShopData.Account me, Map<String, String> p, ShopData.Card c) {
        if (c == null) {
            return fail("会员卡不存在");
        }
        String vname = p.getOrDefault("vname", "").trim();
        double discount = num(p.getOrDefault("vdiscount", ""));
        double price = num(p.getOrDefault("fstcharge", ""));
        double min = num(p.getOrDefault("rechargemin", "0"));
        int style = (int) num(p.getOrDefault("vstyle", ""));
        if (vname.isEmpty()) {
            return fail("请输入会员卡名称");
        }
        if (style < 1 || style > 7) {
            return fail("请选择会员卡样式");
        }
        if (!(discount > 0 && discount <= 10)) {
            return fail("折扣须在0到10折之间");
        }
        if (!(price > 0) || !(min >= 0)) {
            return fail("请输入正确的金额");
        }
        for (ShopData.Card o : d.cards) {
            if (o != c && me.shop.equals(o.shop) && !o.isstop && o.vname.equals(vname)) {
                return fail("会员卡名称已存在");
            }
        }
        if (c.id == null) {
            c.id = "c" + UUID.randomUUID().toString().substring(0, 8);
            c.shop = me.shop;
            c.vprofit = "";
            d.cards.add(c);
        }
        c.vname = vname;
        c.vstyle = String.valueOf(style);
        c.vdiscount = discount;
        c.fstcharge = price;
        c.rechargemin = min;
        c.vdescription = p.getOrDefault("vdescription", "");
        return ok(card(d, c));
    }

    private static Object stopCard(ShopData.Card c) {
        if (c == null) {
            return fail("会员卡不存在");
        }
        if (c.isstop) {
            return fail("该会员卡已停办");
        }
        c.isstop = true;
        return ok("操作成功");
    }

    /** The shop's card-lending subsidy, a percentage from the ruler (1..99). */
    private static Object setSubsidy(ShopData.Shop s, String value) {
        double pct = num(value == null ? "" : value);
        if (!(pct >= 1 && pct <= 99)) {
            return fail("借卡优惠须在1%到99%之间");
        }
        s.subsidypct = pct;
        return ok(fmt(pct));
    }

    /** A card for a customer: a new member of the shop holding the template, its price as balance, and a 办卡 record. */
    private static Object newCard(ShopData d, ShopData.Account me, Map<String, String> p) {
        String vname = p.getOrDefault("vname", "").trim();
        String phone = p.getOrDefault("vphone", "").trim();
        ShopData.Card c = find(d, me.shop, p.get("vsid"));
        if (vname.isEmpty()) {
            return fail("请输入姓名");
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (c == null || c.isstop) {
            return fail("该会员卡不可办理");
        }
        for (ShopData.Member o : d.members) {
            if (me.shop.equals(o.shop) && phone.equals(o.phone)) {
                return fail("该手机号已是本店会员");
            }
        }
        ShopData.Member m = new ShopData.Member();
        m.vuserid = "u" + UUID.randomUUID().toString().substring(0, 8);
        m.cardid = "m" + UUID.randomUUID().toString().substring(0, 8);
        m.shop = me.shop;
        m.vsid = c.id;
        m.username = vname;
        m.phone = phone;
        m.icon = "1";
        m.birthday = "";
        m.isvirtual = "0";
        m.isedit = "0";
        m.wbalance = c.fstcharge;
        m.accruedbalance = c.fstcharge;
        d.members.add(m);
        record(d, me.shop, "1", m, c.fstcharge);
        return ok(result(d, m));
    }

    /** Renewal page: the member's card (isblock "1" once its template is stopped), its minimum top-up and the cards to upgrade to. */
    private static Object gather(ShopData d, ShopData.Member m) {
        if (m == null) {
            return fail("会员不存在");
        }
        ShopData.Card c = find(d, m.shop, m.vsid);
        return ok(obj("vuserid", m.vuserid, "vsid", m.vsid, "vname", m.username, "wbalance", fmt(m.wbalance),
                "isblock", c.isstop ? "1" : "0", "rechargemin", fmt(c.rechargemin), "cards", cards(d, m.shop, false, c.id)));
    }

    /** Renewal (cardid = the member's card) or upgrade (another active card): balance += amount, a 续费 record. */
    private static Object submitGather(ShopData d, ShopData.Account me, Map<String, String> p) {
        ShopData.Member m = member(d, me.shop, p.get("vuserid"));
        ShopData.Card c = find(d, me.shop, p.get("cardid"));
        double amount = num(p.getOrDefault("rechargemin", ""));
        if (m == null) {
            return fail("会员不存在");
        }
        if (c == null || c.isstop) {
            return fail("该会员卡已停办，请选择升级的会员卡");
        }
        if (!(amount >= 0) || c.id.equals(m.vsid) && amount == 0) {
            return fail("请输入续费金额");
        }
        if (amount < c.rechargemin) {
            return fail(fmt(c.rechargemin) + "元起充");
        }
        m.vsid = c.id;
        m.wbalance += amount;
        m.accruedbalance += amount;
        record(d, me.shop, "2", m, amount);
        return ok(result(d, m));
    }

    /** A confirmed, cash-paid trade record of today. */
    private static void record(ShopData d, String shop, String type, ShopData.Member m, double money) {
        ShopData.Record t = new ShopData.Record();
        LocalDateTime now = LocalDateTime.now();
        t.tid = "t" + UUID.randomUUID().toString().substring(0, 8);
        t.shop = shop;
        t.type = type;
        t.vuserid = m.vuserid;
        t.money = money;
        t.apayment = money;
        t.paytype = "现金";
        t.ischeck = "1";
        t.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        t.ttime = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        d.records.add(t);
    }

    /** The member's card as the result screen shows it (no service charge is taken, so none is pending). */
    private static Map<String, Object> result(ShopData d, ShopData.Member m) {
        ShopData.Card c = find(d, m.shop, m.vsid);
        ShopData.Shop s = d.shop(m.shop);
        return obj("vuserid", m.vuserid, "vsid", m.vsid, "wbalance", fmt(m.wbalance), "vdiscount", fmt(c.vdiscount),
                "servicecharge", fmt(0), "ishandled", 1, "vdescription", c.vdescription, "vname", m.username,
                "phone", m.phone, "icon", m.icon, "ename", s.sname, "vipcardname", c.vname, "vstyle", c.vstyle, "logo", s.logo);
    }

    /** The shop's templates that are stopped or not (other than skip), as the app's CardEntity list. */
    static List<Object> cards(ShopData d, String shop, boolean stopped, String skip) {
        List<Object> list = new ArrayList<>();
        for (ShopData.Card c : d.cards) {
            if (shop.equals(c.shop) && c.isstop == stopped && !c.id.equals(skip)) {
                list.add(card(d, c));
            }
        }
        return list;
    }

    /** One template; vnum = members holding it. */
    static Map<String, Object> card(ShopData d, ShopData.Card c) {
        int n = 0;
        for (ShopData.Member m : d.members) {
            n += c.id.equals(m.vsid) ? 1 : 0;
        }
        return obj("id", c.id, "cardid", c.id, "vname", c.vname, "vstyle", c.vstyle, "vdiscount", fmt(c.vdiscount),
                "fstcharge", fmt(c.fstcharge), "rechargemin", fmt(c.rechargemin), "vprofit", c.vprofit == null ? "" : c.vprofit,
                "vnum", String.valueOf(n), "vdescription", c.vdescription);
    }
}
