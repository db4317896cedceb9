// Stand-in for the shop API server that the app calls; see the class comment below.
package shopapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static shopapi.ShopData.fmt;

/**
 * Stand-in for the shop API that the app calls (POST /api.php?op=...&a=..., form-urlencoded
 * body): TLS only, on 127.0.0.1:443 with the key store the build makes
 * at target/shopapi.p12. It routes on path, op and a and ignores the host. Every reply is HTTP 200
 * with {"success":...,"content":...}; the state is kept in memory by ShopData. Each area's endpoints
 * sit in a class of their own beside this one, which puts them into the handler maps.
 */
public final class ShopApi {

    static final String NO_TOKEN = "token不存在";
    static final String NO_USER = "用户不存在";
    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static ShopApi instance;

    /** One endpoint; me is the caller for endpoints that need a token, else null. */
    interface Handler {
        Object handle(ShopData.Account me, Map<String, String> p);
    }

    final ShopData data = ShopData.load();
    final Map<String, Handler> open = new HashMap<>();
    final Map<String, Handler> signedIn = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ShopApi() {
        open.put("shop_register/SendverifyCode", (me, p) -> sendCode(p));
        open.put("shop_register/VerifyCode", (me, p) -> verifyCode(p));
        open.put("shop_login/Login", (me, p) -> login(p));
        signedIn.put("shop_login/AutoLogin", (me, p) -> ok(user(me)));
        signedIn.put("shop_record/CardRecord", (me, p) -> cardRecord(me));
        signedIn.put("shop_data/CalculatedData", (me, p) -> calculated(me));
        signedIn.put("shop_data/Uncalcute", (me, p) -> uncalculated(me));
        signedIn.put("shop_notice/FirstPage", (me, p) -> ok(Arrays.asList(notices(me.shop, "1"), notices(me.shop, "2"))));
        signedIn.put("shop_center/MyPage", (me, p) -> ok(obj("uname", me.uname, "wbalance", fmt(data.shop(me.shop).wbalance), "icon", me.icon)));
        MessageApi.register(this);
        RecordApi.register(this);
        StatisticsApi.register(this);
        RegisterApi.register(this);
        ShopInfoApi.register(this);
        CardApi.register(this);
        VipApi.register(this);
        CenterApi.register(this);
    }

    /** Starts the server once per JVM (the ports stay bound) and returns it. */
    public static synchronized ShopApi start() {
        if (instance == null) {
            ShopApi api = new ShopApi();
            try {
                api.listen();
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the API replacement", e);
            }
            instance = api;
        }
        return instance;
    }

    /** The last verification code sent to the phone, or null. */
    public static String lastCode(String phone) {
        ShopData d = start().data;
        synchronized (d) {
            ShopData.Code c = d.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    private void listen() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/shopapi.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::exchange);
        tls.createContext(MessageApi.APP_PATH, ex -> MessageApi.serve(this, ex));
        tls.createContext(Uploads.PATH, Uploads::serve);
        tls.setExecutor(Executors.newCachedThreadPool());
        tls.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> p = new HashMap<>(query);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            } else if (type.startsWith("image/")) {
                p.put(Uploads.BODY, new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
            }
            Object reply;
            synchronized (data) {
                reply = "/api.php".equals(ex.getRequestURI().getPath())
                        ? route(query.get("op") + "/" + query.get("a"), p) : fail("unknown api");
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Object route(String name, Map<String, String> p) {
        Handler h = open.get(name);
        if (h != null) {
            return h.handle(null, p);
        }
        h = signedIn.get(name);
        if (h == null) {
            return fail("unknown api");
        }
        ShopData.Account me = data.tokens.get(p.get("token"));
        return me == null ? fail(NO_TOKEN) : h.handle(me, p);
    }

    // type absent: login, the phone must be an account; "1": must not be one yet; "2": an account
    // or a shop's payout account.
    private Object sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String type = p.getOrDefault("type", "");
        boolean known = data.byPhone(phone) != null;
        if (phone.isEmpty()) {
            return fail("请输入手机号");
        }
        if ("1".equals(type) && known) {
            return fail("该手机号已注册");
        }
        if (!"1".equals(type) && !known && !("2".equals(type) && isPayoutAccount(phone))) {
            return fail("该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        data.codes.put(phone, new ShopData.Code(code, System.currentTimeMillis()));
        System.out.println("SMS to " + phone + ": 【验证码】您的验证码是" + code + "，5分钟内有效。");
        return ok("发送成功");
    }

    private boolean isPayoutAccount(String phone) {
        for (ShopData.Shop s : data.shops) {
            if (phone.equals(s.aliaccount)) {
                return true;
            }
        }
        return false;
    }

    /** Checks without consuming: the app sends the same code again to Login or UpdatePhone. */
    private Object verifyCode(Map<String, String> p) {
        String error = checkCode(p.get("phone"), p.get("code"));
        return error == null ? ok("验证成功") : fail(error);
    }

    String checkCode(String phone, String code) {
        ShopData.Code c = data.codes.get(phone);
        if (c == null || !c.code.equals(code)) {
            return "验证码错误";
        }
        return System.currentTimeMillis() - c.at > CODE_LIFE ? "验证码已过期" : null;
    }

    /** Uses up the code and issues a new token; the account's older token stops working. */
    private Object login(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        ShopData.Account a = data.byPhone(phone);
        if (a == null) {
            return fail(NO_USER);
        }
        String error = checkCode(phone, p.get("code"));
        if (error != null) {
            return fail(error);
        }
        data.codes.remove(phone);
        data.tokens.remove(a.token);
        a.token = UUID.randomUUID().toString().replace("-", "");
        data.tokens.put(a.token, a);
        return ok(user(a));
    }

    /** The app's entity.User. */
    Map<String, Object> user(ShopData.Account a) {
        ShopData.Shop s = data.shop(a.shop);
        return obj("token", a.token, "account", a.account, "uname", a.uname, "icon", a.icon, "utype", a.utype,
                "purview", a.purview, "subsidypct", fmt(s.subsidypct), "mnotice", a.mnotice, "wbalance", fmt(s.wbalance),
                "permissions", data.permissions);
    }

    /**
     * Card openings and renewals, newest first, grouped by day. todaycount = cards opened today,
     * todaypay = confirmed takings today.
     */
    private Object cardRecord(ShopData.Account me) {
        List<ShopData.Record> list = new ArrayList<>();
        for (ShopData.Record t : data.records) {
            if (me.shop.equals(t.shop) && ("1".equals(t.type) || "2".equals(t.type))) {
                list.add(t);
            }
        }
        return ok(byDay(list, t -> "1".equals(t.type), t -> {
            ShopData.Member m = data.member(t.vuserid);
            return obj("tid", t.tid, "type", t.type, "info", "1".equals(t.type) ? "办卡" : "续费",
                    "apayment", fmt(t.apayment), "time", t.ttime.substring(11, 16), "ischeck", t.ischeck,
                    "icon", m.icon, "vname", m.username, "vuserid", t.vuserid);
        }));
    }

    /**
     * Records as the app's CostRecrordEntity: newest first, grouped by day, each as item makes it;
     * todaycount = today's records that counted accepts, todaypay = confirmed takings today.
     */
    static Map<String, Object> byDay(List<ShopData.Record> list, Predicate<ShopData.Record> counted,
                                     Function<ShopData.Record, Object> item) {
        list.sort((x, y) -> y.ttime.compareTo(x.ttime));
        String today = LocalDate.now().toString();
        int count = 0;
        double pay = 0;
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (ShopData.Record t : list) {
            String day = t.ttime.substring(0, 10);
            if (day.equals(today)) {
                count += counted.test(t) ? 1 : 0;
                pay += "1".equals(t.ischeck) ? t.apayment : 0;
            }
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(item.apply(t));
        }
        List<Object> info = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : days.entrySet()) {
            info.add(obj("date", e.getKey(), "items", e.getValue()));
        }
        return obj("todaypay", fmt(pay), "todaycount", String.valueOf(count), "info", info);
    }

    /** Statistics of the 12 settled months before this one (the chart needs all 12). */
    private Object calculated(ShopData.Account me) {
        int members = 0;
        for (ShopData.Member m : data.members) {
            members += me.shop.equals(m.shop) ? 1 : 0;
        }
        List<ShopData.Month> months = data.history.getOrDefault(me.shop, Collections.<ShopData.Month>emptyList());
        YearMonth first = YearMonth.now().minusMonths(12);
        List<Object> minfo = new ArrayList<>();
        double profit = 0;
        int lent = 0;
        for (int i = 0; i < 12; i++) {
            int k = months.size() - 12 + i;
            ShopData.Month m = k >= 0 ? months.get(k) : new ShopData.Month();
            profit += m.avgprofit;
            lent += m.avglent;
            minfo.add(obj("date", first.plusMonths(i).toString(), "avgprofit", fmt(m.avgprofit), "avglent", m.avglent));
        }
        int n = Math.max(1, Math.min(12, months.size()));
        return ok(obj("hasvip", members > 0 ? 1 : 0, "subsidypct", fmt(data.shop(me.shop).subsidypct),
                "totalcount", String.valueOf(members), "avgbonus", fmt(profit / n),
                "avgnum", String.valueOf(Math.round((double) lent / n)), "minfo", minfo));
    }

    /** Unsettled earnings of members whose cards were lent (confirmed consumptions with an owner). */
    private Object uncalculated(ShopData.Account me) {
        Set<String> owners = new HashSet<>();
        double bonus = 0;
        double fees = 0;
        for (ShopData.Record t : data.records) {
            if (me.shop.equals(t.shop) && "3".equals(t.type) && "1".equals(t.ischeck) && t.other != null
                    && "未结算".equals(t.statusname)) {
                owners.add(t.other);
                bonus += t.ownerbonus;
                fees += t.servicecharge;
            }
        }
        ShopData.Shop s = data.shop(me.shop);
        return ok(obj("vipnum", owners.size(), "allmoney", fmt(bonus + fees), "vipmoney", fmt(bonus),
                "enddate", s.enddate, "cdate", s.cdate, "status", s.settle));
    }

    /** Message tab summary of one kind ("1" system, "2" card): unread count and the latest one. */
    private Object notices(String shop, String kind) {
        int unread = 0;
        ShopData.Notice last = null;
        for (ShopData.Notice n : data.notices) {
            if (shop.equals(n.shop) && kind.equals(n.kind)) {
                unread += n.read ? 0 : 1;
                last = last == null || n.stime.compareTo(last.stime) > 0 ? n : last;
            }
        }
        return obj("type", kind, "num", String.valueOf(unread), "content", last == null ? "" : last.content,
                "time", last == null ? "" : last.stime.substring(5, 16));
    }

    static Map<String, Object> ok(Object content) {
        return obj("success", true, "content", content);
    }

    static Map<String, Object> fail(String message) {
        return obj("success", false, "content", message);
    }

    /** A JSON object from name, value pairs, in order. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
