// Stands in for the shop API server's shop_infor endpoints of the shop itself and its clerks.
package shopapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;

/** The shop's own data (name, logo, scope, address, notice, phones, opening hours, QR key) and its clerks. */
final class ShopInfoApi {

    private static final String NO_CLERK = "店员不存在";

    private ShopInfoApi() {
    }

    static void register(ShopApi api) {
        ShopData data = api.data;
        api.signedIn.put("shop_infor/ShopPage", (me, p) -> ok(page(data, me)));
        api.signedIn.put("shop_infor/ChangeCode", (me, p) -> ok(page(data, me)));
        api.signedIn.put("shop_infor/ShopInfo", (me, p) -> {
            ShopData.Shop s = data.shop(me.shop);
            return ok(obj("sname", s.sname, "corebusiness", s.corebusiness, "logo", s.logo));
        });
        api.signedIn.put("shop_infor/UploadShop", (me, p) -> {
            String url = Uploads.save(p);
            if (url == null) {
                return fail("图片上传失败");
            }
            data.shop(me.shop).logo = url;
            return ok(obj("logo", url));
        });
        change(api, "ShopName", "ename", ".+", "请输入门店名称", (s, v) -> s.sname = v);
        change(api, "ShopCore", "corebusiness", ".+", "请选择经营品类", (s, v) -> s.corebusiness = v);
        change(api, "Bhours", "bulletin", "(?s).+", "请输入门店公告", (s, v) -> s.bulletin = v);
        change(api, "UpdateTime", "coretime", ".+  .+", "请选择营业时间", (s, v) -> s.coretime = v);
        change(api, "UpdatePhone", "contactat", "1\\d{10}(,1\\d{10})?", "请输入正确的手机号", (s, v) -> s.contactat = v);
        change(api, "UpdateAddress", "address", ".+", "请输入详细地址", (s, v) -> s.address = v);
        api.signedIn.put("shop_infor/AddUserPage", (me, p) -> ok(data.permissions));
        api.signedIn.put("shop_infor/CheckUser", (me, p) -> {
            List<Object> list = new ArrayList<>();
            for (ShopData.Account a : data.accounts) {
                if (isClerk(a, me)) {
                    list.add(obj("id", a.id, "icon", a.icon, "uname", a.uname, "account", a.account));
                }
            }
            return ok(list);
        });
        api.signedIn.put("shop_infor/ManageUser", (me, p) -> {
            ShopData.Account a = clerk(data, me, p.get("id"));
            return a == null ? fail(NO_CLERK) : ok(obj("id", a.id, "icon", a.icon, "uname", a.uname,
                    "account", a.account, "pinfo", granted(data, a.purview)));
        });
        api.signedIn.put("shop_infor/AddUser", (me, p) -> saveClerk(data, me, new ShopData.Account(), p));
        api.signedIn.put("shop_infor/UpdateUser", (me, p) -> {
            ShopData.Account a = clerk(data, me, p.get("id"));
            return a == null ? fail(NO_CLERK) : saveClerk(data, me, a, p);
        });
        api.signedIn.put("shop_infor/DelUser", (me, p) -> {
            ShopData.Account a = clerk(data, me, p.get("id"));
            if (a == null) {
                return fail(NO_CLERK);
            }
            data.accounts.remove(a);
            data.tokens.remove(a.token);
            return ok("操作成功");
        });
    }

    /**
     * An endpoint that sets one field of the caller's shop to a value of the given form;
     * UpdateAddress also sets the area and, when the app sends a number, the map point.
     */
    private static void change(ShopApi api, String name, String field, String form, String wrong,
                               BiConsumer<ShopData.Shop, String> set) {
        api.signedIn.put("shop_infor/" + name, (me, p) -> {
            String v = p.getOrDefault(field, "").trim();
            if (!v.matches(form)) {
                return fail(wrong);
            }
            ShopData.Shop s = api.data.shop(me.shop);
            set.accept(s, v);
            if ("UpdateAddress".equals(name)) {
                s.province = p.getOrDefault("province", s.province);
                s.city = p.getOrDefault("city", s.city);
                s.district = p.getOrDefault("district", s.district);
                // "null" when no point was picked on the map: the old point stays
                s.latitude = p.getOrDefault("latitude", "").matches("-?[\\d.]+") ? p.get("latitude") : s.latitude;
                s.longitude = p.getOrDefault("longitude", "").matches("-?[\\d.]+") ? p.get("longitude") : s.longitude;
            }
            return ok("修改成功");
        });
    }

    /** The app's StoreEntity; bhours and coretime are the same opening hours, num the clerk count. */
    static Map<String, Object> page(ShopData data, ShopData.Account me) {
        ShopData.Shop s = data.shop(me.shop);
        int clerks = 0;
        for (ShopData.Account a : data.accounts) {
            clerks += isClerk(a, me) ? 1 : 0;
        }
        return obj("sname", s.sname, "ename", s.sname, "logo", s.logo, "corebusiness", s.corebusiness,
                "province", s.province, "city", s.city, "district", s.district, "address", s.address,
                "latitude", s.latitude, "longitude", s.longitude, "bhours", s.coretime, "coretime", s.coretime,
                "contactat", s.contactat, "bulletin", s.bulletin, "num", String.valueOf(clerks), "key", s.key);
    }

    private static boolean isClerk(ShopData.Account a, ShopData.Account me) {
        return me.shop.equals(a.shop) && "2".equals(a.utype);
    }

    private static ShopData.Account clerk(ShopData data, ShopData.Account me, String id) {
        for (ShopData.Account a : data.accounts) {
            if (isClerk(a, me) && a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The catalogue entries whose ids are in the comma-separated purview. */
    private static List<ShopData.Permission> granted(ShopData data, String purview) {
        List<String> ids = Arrays.asList(purview.split(","));
        List<ShopData.Permission> list = new ArrayList<>();
        for (ShopData.Permission p : data.permissions) {
            if (ids.contains(p.id)) {
                list.add(p);
            }
        }
        return list;
    }

    /** AddUser (a new account) and UpdateUser: name, 11-digit phone not used by another account, purview. */
    private static Object saveClerk(ShopData data, ShopData.Account me, ShopData.Account a, Map<String, String> p) {
        String uname = p.getOrDefault("uname", "").trim();
        String account = p.getOrDefault("account", "").trim();
        if (uname.isEmpty()) {
            return fail("请输入店员姓名");
        }
        if (!account.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        ShopData.Account other = data.byPhone(account);
        if (other != null && other != a) {
            return fail("该手机号已注册");
        }
        if (a.id == null) {
            a.id = "a" + System.nanoTime();
            a.shop = me.shop;
            a.utype = "2";
            a.icon = "1";
            a.mnotice = "1";
            data.accounts.add(a);
        }
        a.uname = uname;
        a.account = account;
        a.purview = p.getOrDefault("purview", "");
        return ok("保存成功");
    }
}
