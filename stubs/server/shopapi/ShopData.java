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
    }

    /** Trade record: type "1" card opening, "2" renewal, "3" consumption; other = lent card's owner. */
    static final class Record {
        String tid, shop, type, vuserid, other, paytype, ischeck, statusname, time, ttime;
        double money, apayment, ownerbonus, servicecharge;
        int daysAgo;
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
    List<Permission> permissions = new ArrayList<>();
    transient Map<String, Account> tokens = new HashMap<>();
    transient Map<String, Code> codes = new HashMap<>();

    static ShopData load() {
        try (Reader r = new InputStreamReader(ShopData.class.getResourceAsStream("/shopapi/seed.json"), StandardCharsets.UTF_8)) {
            ShopData d = new Gson().fromJson(r, ShopData.class);
            for (Record t : d.records) {
                t.ttime = LocalDate.now().minusDays(t.daysAgo) + " " + t.time;
            }
            for (Notice n : d.notices) {
                n.stime = LocalDate.now().minusDays(n.daysAgo) + " " + n.time;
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
