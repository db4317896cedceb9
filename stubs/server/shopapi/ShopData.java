// Stand-in for the shop API server's data: the in-memory state of the API replacement (ShopApi).
package shopapi;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory state of the API replacement, loaded from seed.json beside this class. Amounts are
 * kept as numbers and formatted with two decimals when sent. Seed records and notices give their
 * time as days before today plus a clock time, so "today" in the seed is always today.
 */
final class ShopData {

    static final class Shop {
        String id, sname, logo, corebusiness, province, city, district, address, latitude, longitude;
        String coretime, contactat, bulletin, key, aliname, aliaccount, enddate, cdate, settle;
        double subsidypct, wbalance;
        /** The initial data saved by SubmitInit: average ticket, average member earning, members generated. */
        double avgprice, avgowner;
        int avgnum;
        /** The invite code given at registration: the shop's sales manager. */
        String salesid;
    }

    /** A salesperson who looks after the shops named and those registered with the id as invite code ("我的业务经理"). */
    static final class Manager {
        String id, uname, purview, account, wechat, icon;
        List<String> shops = new ArrayList<>();
    }

    /** A line of a shop's wallet ledger: amount signed (+ in, - out), balance after it, tid of the trade. */
    static final class Entry {
        String eid, shop, typename, tid, time, ttime;
        double amount, balance;
        int daysAgo;
    }

    /** An owner (utype "1") or clerk (utype "2") login; the app's User. */
    static final class Account {
        String id, shop, account, uname, icon, utype, purview, mnotice;
        transient String token;
    }

    static final class Card {
        String id, shop, vname, vstyle, vprofit, vdescription;
        double vdiscount, fstcharge, rechargemin;
        boolean isstop;
    }

    /** A member's card at a shop (vuserid = member, cardid = this membership). */
    static final class Member {
        String vuserid, shop, cardid, vsid, username, phone, icon, birthday, isvirtual, isedit;
        double wbalance, accruedbalance, accruedconsumption, vipbonus;
        /** since: the day a member was entered by hand (AddVip); else their card opening record tells. */
        String since;
    }

    /** Trade record: type "1" card opening, "2" renewal, "3" consumption; other = lent card's owner. */
    static final class Record {
        String tid, shop, type, vuserid, other, paytype, ischeck, statusname, time, ttime;
        double money, apayment, ownerbonus, servicecharge;
        int daysAgo;
        /** ishandled: "1" once the service charge is taken (null: as ischeck); revicerename: who confirmed it. */
        String ishandled, revicerename;
        double uninvolved, subsidypct;
    }

    /** kind "1" system notice, "2" card notice. */
    static final class Notice {
        String id, shop, kind, mtype, title, content, icon, userid, original, time, stime;
        int daysAgo;
        boolean read;
    }

    /** A permission an owner can grant a clerk (Account.purview holds their ids). */
    static final class Permission {
        String id, sname;
    }

    /** One settled month of the statistics chart. */
    static final class Month {
        double avgprofit;
        int avglent;
    }

    /** The app's latest published build, offered by the version check. */
    static final class Release {
        int version;
        String showversion, file;
    }

    /** A settlement of a shop's pending member earnings: ptype "1" wallet, "2" Alipay, "3" WeChat. */
    static final class Settlement {
        String id, shop, ptype;
        double money, bonus;
        int owners, uses;
        List<String> tids = new ArrayList<>();
        boolean paid;
    }

    static final class Code {
        final String code;
        final long at;

        Code(String code, long at) {
            this.code = code;
            this.at = at;
        }
    }

    List<Shop> shops = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Record> records = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    Map<String, List<Month>> history = new HashMap<>();
    Release release;
    List<Settlement> settlements = new ArrayList<>();
    List<Permission> permissions = new ArrayList<>();
    List<Manager> managers = new ArrayList<>();
    List<Entry> entries = new ArrayList<>();
    transient Map<String, Account> tokens = new HashMap<>();
    transient Map<String, Code> codes = new HashMap<>();
    /** Phones whose code was checked for registering (VerifyCode with salesid), and when. */
    transient Map<String, Long> verified = new HashMap<>();

    static ShopData load() {
        try (Reader r = new InputStreamReader(ShopData.class.getResourceAsStream("/shopapi/seed.json"), StandardCharsets.UTF_8)) {
            ShopData d = new Gson().fromJson(r, ShopData.class);
            for (Record t : d.records) {
                t.ttime = LocalDate.now().minusDays(t.daysAgo) + " " + t.time;
            }
            for (Notice n : d.notices) {
                n.stime = LocalDate.now().minusDays(n.daysAgo) + " " + n.time;
            }
            for (Entry e : d.entries) {
                e.ttime = LocalDate.now().minusDays(e.daysAgo) + " " + e.time;
            }
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /shopapi/seed.json", e);
        }
    }

    Account byPhone(String phone) {
        for (Account a : accounts) {
            if (a.account.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    Shop shop(String id) {
        for (Shop s : shops) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    Member member(String vuserid) {
        for (Member m : members) {
            if (m.vuserid.equals(vuserid)) {
                return m;
            }
        }
        return null;
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
