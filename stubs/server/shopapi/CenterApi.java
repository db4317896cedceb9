// Stand-in for the shop API server's own-account endpoints (shop_center) and the shop wallet's ledger (shop_infor).
package shopapi;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/**
 * The signed-in user's own data (name, head picture, login phone, push preference), the shop's
 * manager, the payout account and withdrawals, and the wallet ledger that withdrawals write to.
 */
final class CenterApi {

    private CenterApi() {
    }

    static void register(ShopApi api) {
        ShopData d = api.data;
        api.signedIn.put("shop_center/EntityName", (me, p) -> {
            String name = p.getOrDefault("uname", "").trim();
            if (name.isEmpty()) {
                return fail("请输入姓名");
            }
            me.uname = name;
            return ok("修改成功");
        });
        api.signedIn.put("shop_center/UpdateHeadic", (me, p) -> {
            String url = Uploads.save(p);
            if (url == null) {
                return fail("图片上传失败");
            }
            me.icon = url;
            return ok(obj("icon", url));
        });
        api.signedIn.put("shop_center/UpdatePhone", (me, p) -> updatePhone(api, me, p));
        api.signedIn.put("shop_center/IsMnotice", (me, p) -> {
            me.mnotice = "1".equals(p.get("isnotice")) ? "1" : "0";
            return ok("设置成功");
        });
        api.signedIn.put("shop_center/MyManage", (me, p) -> {
            for (ShopData.Manager m : d.managers) {
                if (m.shops.contains(me.shop) || m.id.equals(d.shop(me.shop).salesid)) {
                    return ok(obj("uname", m.uname, "purview", m.purview, "account", m.account, "wechat", m.wechat, "icon", m.icon));
                }
            }
            return fail("暂无业务经理");
        });
        api.signedIn.put("shop_center/CashPage", (me, p) -> {
            ShopData.Shop s = d.shop(me.shop);
            return ok(obj("wbalance", fmt(s.wbalance), "aliaccount", nz(s.aliaccount), "aliname", nz(s.aliname)));
        });
        api.signedIn.put("shop_center/AddAccount", (me, p) -> payoutAccount(d, me, p, false));
        api.signedIn.put("shop_center/EditAccount", (me, p) -> payoutAccount(d, me, p, true));
        api.signedIn.put("shop_center/CashOut", (me, p) -> cashOut(d, me, p));
        api.signedIn.put("shop_infor/WbalanceRecord", (me, p) -> ok(ledger(d, me.shop)));
        api.signedIn.put("shop_infor/WbanDetail", (me, p) -> {
            for (ShopData.Entry e : d.entries) {
                if (e.eid.equals(p.get("eid")) && me.shop.equals(e.shop)) {
                    return ok(obj("eid", e.eid, "typename", e.typename, "time", e.ttime, "balance", fmt(e.balance),
                            "tmoney", fmt(e.amount), "tid", nz(e.tid)));
                }
            }
            return fail("记录不存在");
        });
    }

    /** The new phone must be free and carry the code just verified for it; the token stays valid. */
    private static Object updatePhone(ShopApi api, ShopData.Account me, Map<String, String> p) {
        String phone = p.getOrDefault("newphone", "").trim();
        if (!me.account.equals(p.get("oldphone"))) {
            return fail("原手机号不正确");
        }
        if (phone.length() != 11) {
            return fail("请输入正确的手机号");
        }
        if (api.data.byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        String error = api.checkCode(phone, p.get("code"));
        if (error != null) {
            return fail(error);
        }
        api.data.codes.remove(phone);
        me.account = phone;
        return ok("修改成功");
    }

    /** AddAccount sets the shop's first payout account, EditAccount replaces it. */
    private static Object payoutAccount(ShopData d, ShopData.Account me, Map<String, String> p, boolean edit) {
        ShopData.Shop s = d.shop(me.shop);
        String name = p.getOrDefault("aliname", "").trim();
        String account = p.getOrDefault("aliaccount", "").trim();
        if (name.isEmpty() || account.isEmpty()) {
            return fail("请填写完整的提现账户");
        }
        if (edit == nz(s.aliaccount).isEmpty()) {
            return fail(edit ? "还没有提现账户" : "已设置提现账户");
        }
        s.aliname = name;
        s.aliaccount = account;
        return ok(edit ? "修改成功" : "设置成功");
    }

    /** Takes the money out of the wallet to the payout account: 0 < money <= balance. */
    private static Object cashOut(ShopData d, ShopData.Account me, Map<String, String> p) {
        ShopData.Shop s = d.shop(me.shop);
        double money;
        try {
            money = Double.parseDouble(p.getOrDefault("money", ""));
        } catch (NumberFormatException e) {
            return fail("请输入提现金额");
        }
        if (nz(s.aliaccount).isEmpty()) {
            return fail("还没有提现账户");
        }
        if (!(money > 0)) {
            return fail("请输入提现金额");
        }
        if (money > s.wbalance + 1e-9) {
            return fail("余额不足");
        }
        book(d, s, "提现", null, -money);
        return ok("提现申请已提交");
    }

    /** Books an amount (+ in, - out) to the shop's wallet and its ledger, now. */
    static ShopData.Entry book(ShopData d, ShopData.Shop s, String typename, String tid, double amount) {
        s.wbalance = Math.round((s.wbalance + amount) * 100) / 100.0;
        ShopData.Entry e = new ShopData.Entry();
        e.eid = "e" + (d.entries.size() + 1);
        e.shop = s.id;
        e.typename = typename;
        e.tid = tid;
        e.amount = amount;
        e.balance = s.wbalance;
        e.ttime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        d.entries.add(e);
        return e;
    }

    /** The shop's ledger, newest first, grouped by day; money signed as booked. */
    private static List<Object> ledger(ShopData d, String shop) {
        List<ShopData.Entry> list = new ArrayList<>();
        for (ShopData.Entry e : d.entries) {
            if (shop.equals(e.shop)) {
                list.add(e);
            }
        }
        list.sort((x, y) -> y.ttime.compareTo(x.ttime));
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (ShopData.Entry e : list) {
            days.computeIfAbsent(e.ttime.substring(0, 10), k -> new ArrayList<>()).add(obj("eid", e.eid,
                    "money", fmt(e.amount), "time", e.ttime.substring(11, 16), "typename", e.typename));
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : days.entrySet()) {
            groups.add(obj("date", g.getKey(), "items", g.getValue()));
        }
        return groups;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
