// Stand-in for the shop API server's statistics and settlement endpoints (shop_data, beside CalculatedData and Uncalcute in ShopApi).
package shopapi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/**
 * The settlement of the members' earnings from lent cards (CalcutePage, SubmitCalcute, and the
 * notice of an Alipay payment to the notify_url of the order it made), this month's estimated
 * profit share (VipBonus), and the shop's initial data (InitSetPage, the SubmitPage preview, and
 * SubmitInit, which generates that many virtual members). Pending earnings are the shop's confirmed
 * consumptions with a lent card's owner that are still "未结算"; paying them makes them "已结算".
 */
final class StatisticsApi {

    private static final String NOTIFY_URL = "https://shopapi.example/api.php?op=alipay&a=notify";
    private static final Color[] AVATARS = {new Color(0xF5A623), new Color(0x4A90E2), new Color(0x7ED321),
            new Color(0xD0021B), new Color(0x9013FE), new Color(0x50E3C2)};
    private static final List<String> avatarUrls = new ArrayList<>();

    private StatisticsApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_data/CalcutePage", (me, p) -> counts(api, me));
        api.signedIn.put("shop_data/VipBonus", (me, p) -> monthProfit(api, me));
        api.signedIn.put("shop_data/SubmitCalcute", (me, p) -> pay(api, me, p));
        api.open.put("alipay/notify", (me, p) -> alipayNotify(api, p));
        api.signedIn.put("shop_data/InitSetPage", (me, p) -> initPage(api, me));
        api.signedIn.put("shop_data/SubmitPage", (me, p) -> preview(p));
        api.signedIn.put("shop_data/SubmitInit", (me, p) -> saveInit(api, me, p));
    }

    /** The shop's pending records, those before the given day only when it is not null. */
    private static List<ShopData.Record> pending(ShopApi api, String shop, String before) {
        List<ShopData.Record> list = new ArrayList<>();
        for (ShopData.Record t : api.data.records) {
            if (shop.equals(t.shop) && "3".equals(t.type) && "1".equals(t.ischeck) && t.other != null
                    && "未结算".equals(t.statusname) && (before == null || t.ttime.compareTo(before) < 0)) {
                list.add(t);
            }
        }
        return list;
    }

    private static int owners(List<ShopData.Record> list) {
        Set<String> owners = new HashSet<>();
        for (ShopData.Record t : list) {
            owners.add(t.other);
        }
        return owners.size();
    }

    private static double sum(List<ShopData.Record> list, boolean fees) {
        double v = 0;
        for (ShopData.Record t : list) {
            v += fees ? t.servicecharge : t.ownerbonus;
        }
        return v;
    }

    /** The settlement page (entity.Counts): the pending amount = the owners' earnings + the service charges. */
    private static Object counts(ShopApi api, ShopData.Account me) {
        List<ShopData.Record> due = pending(api, me.shop, null);
        List<ShopData.Record> before = pending(api, me.shop, LocalDate.now().toString());
        ShopData.Settlement last = null;
        for (ShopData.Settlement s : api.data.settlements) {
            last = s.paid && me.shop.equals(s.shop) ? s : last;
        }
        int members = 0;
        for (ShopData.Member m : api.data.members) {
            members += me.shop.equals(m.shop) ? 1 : 0;
        }
        double fees = sum(due, true);
        return ok(obj("uncaumoney", fmt(sum(due, false) + fees), "settlement", String.valueOf(owners(due)),
                "actownerbonus", fmt(sum(due, false)), "actlen", String.valueOf(owners(due)),
                "curprofit", fmt(fees), "servicecharges", fmt(fees), "vipnum", String.valueOf(members),
                "precaulen", String.valueOf(owners(before)), "precauowner", fmt(sum(before, false)),
                "lastcaulen", last == null ? 0 : last.owners, "lastcauowner", fmt(last == null ? 0 : last.bonus)));
    }

    /** This month's lent-card earnings so far, and the shop's consumption items (its business, with its logo). */
    private static Object monthProfit(ShopApi api, ShopData.Account me) {
        String month = YearMonth.now().toString();
        double money = 0;
        for (ShopData.Record t : api.data.records) {
            if (me.shop.equals(t.shop) && "3".equals(t.type) && "1".equals(t.ischeck) && t.other != null
                    && t.ttime.startsWith(month)) {
                money += t.ownerbonus;
            }
        }
        ShopData.Shop s = api.data.shop(me.shop);
        List<Object> items = new ArrayList<>();
        for (String type : s.corebusiness.split("[、,，\\s]+")) {
            if (!type.isEmpty()) {
                items.add(obj("type", type, "pics", s.logo));
            }
        }
        return ok(obj("money", fmt(money), "items", items));
    }

    /**
     * Pays the pending amount, which must be the money sent. From the wallet (ptype 1) it is paid at
     * once; for Alipay (2) and WeChat (3) an order is made and its key returned, and the records are
     * settled when the payment is notified.
     */
    private static Object pay(ShopApi api, ShopData.Account me, Map<String, String> p) {
        List<ShopData.Record> due = pending(api, me.shop, null);
        if (due.isEmpty()) {
            return fail("没有待结算的金额");
        }
        double money = sum(due, false) + sum(due, true);
        if (!fmt(money).equals(p.get("money"))) {
            return fail("待结算金额已变化，请刷新后重试");
        }
        String ptype = p.getOrDefault("ptype", "");
        ShopData.Shop shop = api.data.shop(me.shop);
        if ("1".equals(ptype) && shop.wbalance < money) {
            return fail("账户余额不足");
        }
        if (!"1".equals(ptype) && !"2".equals(ptype) && !"3".equals(ptype)) {
            return fail("请选择支付方式");
        }
        ShopData.Settlement s = new ShopData.Settlement();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.shop = me.shop;
        s.ptype = ptype;
        s.money = money;
        s.bonus = sum(due, false);
        s.owners = owners(due);
        s.uses = due.size();
        for (ShopData.Record t : due) {
            s.tids.add(t.tid);
        }
        api.data.settlements.add(s);
        Map<String, Object> content = obj("items", obj("uncaumoney", fmt(money),
                "avglent", String.format(Locale.ROOT, "%.1f", (double) s.uses / s.owners),
                "avgprofit", fmt(s.bonus / s.owners)));
        if ("1".equals(ptype)) {
            CenterApi.book(api.data, shop, "结算支出", null, -money);
            settle(api, s);
        } else if ("2".equals(ptype)) {
            content.put("key", alipayOrder(s, shop));
        } else {
            long now = System.currentTimeMillis() / 1000;
            content.put("key", obj("appid", "YOUR_WECHAT_APP_ID", "noncestr", s.id.substring(0, 16),
                    "package", "Sign=WXPay", "partnerid", "1900000109", "prepayid", "wx" + s.id,
                    "sign", sign(s.id + now), "timestamp", now));
        }
        return ok(content);
    }

    /** Alipay's order string, its parameters joined by "&amp;" as the app expects. */
    private static String alipayOrder(ShopData.Settlement s, ShopData.Shop shop) {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("app_id", "2016000000000000");
        order.put("biz_content", "{\"out_trade_no\":\"" + s.id + "\",\"total_amount\":\"" + fmt(s.money)
                + "\",\"subject\":\"" + shop.sname + " 会员收益结算\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        order.put("charset", "utf-8");
        order.put("method", "alipay.trade.app.pay");
        order.put("notify_url", NOTIFY_URL);
        order.put("sign_type", "RSA2");
        order.put("timestamp", LocalDate.now() + " 00:00:00");
        order.put("version", "1.0");
        StringBuilder b = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : order.entrySet()) {
                b.append(b.length() == 0 ? "" : "&amp;").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // This stub signs the order string with a bare hex SHA-256 digest of the parameters.
        // Alipay's RSA2 sign is instead an RSA signature over SHA-256, encoded in Base64.
        return b + "&amp;sign=" + sign(b.toString());
    }

    /** Alipay's notice that an order was paid: its records are settled. */
    private static Object alipayNotify(ShopApi api, Map<String, String> p) {
        for (ShopData.Settlement s : api.data.settlements) {
            if (s.id.equals(p.get("out_trade_no")) && "2".equals(s.ptype) && "TRADE_SUCCESS".equals(p.get("trade_status"))) {
                if (!s.paid) {
                    settle(api, s);
                }
                return ok("success");
            }
        }
        return fail("no such order");
    }

    /** The order's records leave the pending amount, and the shop's period is over until the next one. */
    private static void settle(ShopApi api, ShopData.Settlement s) {
        s.paid = true;
        for (ShopData.Record t : api.data.records) {
            if (s.tids.contains(t.tid)) {
                t.statusname = "已结算";
            }
        }
        api.data.shop(s.shop).settle = "2";
    }

    private static String sign(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The average discount of the shop's cards in use, and its borrow-discount percentage. */
    private static Object initPage(ShopApi api, ShopData.Account me) {
        double total = 0;
        int n = 0;
        for (ShopData.Card c : api.data.cards) {
            if (me.shop.equals(c.shop) && !c.isstop) {
                total += c.vdiscount;
                n++;
            }
        }
        return ok(obj("discount", n == 0 ? "" : String.format(Locale.ROOT, "%.1f", total / n),
                "subsidypct", fmt(api.data.shop(me.shop).subsidypct)));
    }

    /**
     * The suggested number of members: a member earns on each consumption made with his lent card
     * the average ticket × the discount × the borrow-discount percentage, and the number is how many
     * such consumptions give the average member earning asked for.
     */
    private static Object preview(Map<String, String> p) {
        double discount, subsidypct, avgprice, avgowner;
        try {
            discount = Double.parseDouble(p.get("discount"));
            subsidypct = Double.parseDouble(p.get("subsidypct"));
            avgprice = Double.parseDouble(p.get("avgprice"));
            avgowner = Double.parseDouble(p.get("avgowner"));
        } catch (RuntimeException e) {
            return fail("请填写完整的经营数据");
        }
        if (discount <= 0 || discount > 10) {
            return fail("平均折扣应在0到10折之间");
        }
        if (subsidypct <= 0 || avgprice <= 0 || avgowner <= 0) {
            return fail("请填写完整的经营数据");
        }
        double perUse = avgprice * discount / 10 * subsidypct / 100;
        return ok(obj("avgnum", String.valueOf((int) Math.ceil(avgowner / perUse - 1e-9)), "avgowner", fmt(avgowner)));
    }

    /** Saves the initial data and puts avgnum virtual members ("0号会员") in place of the earlier ones; returns their pictures. */
    private static Object saveInit(ShopApi api, ShopData.Account me, Map<String, String> p) {
        int avgnum;
        double avgowner, avgprice;
        try {
            avgnum = Integer.parseInt(p.get("avgnum"));
            avgowner = Double.parseDouble(p.get("avgowner"));
            avgprice = Double.parseDouble(p.get("avgprice"));
        } catch (RuntimeException e) {
            return fail("请填写完整的经营数据");
        }
        if (avgnum <= 0 || avgnum > 200 || avgowner <= 0 || avgprice <= 0) {
            return fail("请填写完整的经营数据");
        }
        ShopData.Shop s = api.data.shop(me.shop);
        s.avgnum = avgnum;
        s.avgowner = avgowner;
        s.avgprice = avgprice;
        for (Iterator<ShopData.Member> it = api.data.members.iterator(); it.hasNext(); ) {
            ShopData.Member m = it.next();
            if (me.shop.equals(m.shop) && "1".equals(m.isvirtual)) {
                it.remove();
            }
        }
        String card = null;
        for (ShopData.Card c : api.data.cards) {
            card = card == null && me.shop.equals(c.shop) && !c.isstop ? c.id : card;
        }
        List<String> pics = new ArrayList<>();
        for (int i = 0; i < avgnum; i++) {
            ShopData.Member m = new ShopData.Member();
            m.vuserid = s.id + "-v" + (i + 1);
            m.cardid = s.id + "-vm" + (i + 1);
            m.shop = s.id;
            m.vsid = card;
            m.username = "0号会员";
            m.phone = "";
            m.birthday = "";
            m.icon = avatar(i);
            m.isvirtual = "1";
            m.isedit = "0";
            m.accruedconsumption = avgprice;
            m.vipbonus = avgowner;
            api.data.members.add(m);
            pics.add(m.icon);
        }
        return ok(pics);
    }

    /** A generated avatar (a plain coloured disc), kept in the upload store and served from there. */
    private static String avatar(int i) {
        synchronized (avatarUrls) {
            while (avatarUrls.size() < AVATARS.length) {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 96, 96);
                g.setColor(AVATARS[avatarUrls.size()]);
                g.fillOval(0, 0, 96, 96);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "jpg", out);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                avatarUrls.add(Uploads.save(Collections.singletonMap(Uploads.BODY,
                        new String(out.toByteArray(), StandardCharsets.ISO_8859_1))));
            }
            return avatarUrls.get(i % AVATARS.length);
        }
    }
}
