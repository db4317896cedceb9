// Stands in for the shop API server's registration endpoints: the register screens' image upload and Register.
package shopapi;

import java.util.Map;
import java.util.UUID;

import static shopapi.ShopApi.fail;
import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;

/**
 * Registering a shop: VerifyCode with the invite code (salesid) marks the phone as verified,
 * UploadAndroid keeps the owner's head picture and the shop's logo, and Register creates the shop and
 * its owner for a verified phone that has no account yet, and signs the owner in.
 */
final class RegisterApi {

    /** How long after its code was checked a phone may register. */
    private static final long VERIFIED_LIFE = 30 * 60 * 1000L;

    private RegisterApi() {
    }

    static void register(ShopApi api) {
        ShopApi.Handler verify = api.open.get("shop_register/VerifyCode");
        api.open.put("shop_register/VerifyCode", (me, p) -> {
            Object reply = verify.handle(me, p);
            if (p.containsKey("salesid") && Boolean.TRUE.equals(((Map<?, ?>) reply).get("success"))) {
                api.data.verified.put(p.get("phone"), System.currentTimeMillis());
            }
            return reply;
        });
        api.open.put("shop_register/UploadAndroid", (me, p) -> {
            String url = Uploads.save(p);
            return url == null ? fail("图片上传失败") : obj("success", true, "url", url);
        });
        api.open.put("shop_register/Register", (me, p) -> registerShop(api.data, p));
    }

    private static Object registerShop(ShopData data, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (data.byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        Long at = data.verified.get(phone);
        if (at == null || System.currentTimeMillis() - at > VERIFIED_LIFE) {
            return fail("请先验证手机号");
        }
        String sname = p.getOrDefault("sname", "").trim();
        if (sname.isEmpty()) {
            return fail("请输入门店名称");
        }
        ShopData.Shop s = new ShopData.Shop();
        s.id = "s" + newId();
        s.sname = sname;
        s.logo = p.getOrDefault("logo", "");
        s.corebusiness = p.getOrDefault("corebusiness", "");
        s.province = p.getOrDefault("province", "");
        s.city = p.getOrDefault("city", "");
        s.district = p.getOrDefault("district", "");
        s.address = p.getOrDefault("address", "");
        s.latitude = p.getOrDefault("latitude", "");
        s.longitude = p.getOrDefault("longitude", "");
        s.salesid = p.getOrDefault("salesid", "");
        s.key = "SHOP:" + s.id + ":" + newId().substring(0, 6);
        s.coretime = s.contactat = s.bulletin = s.aliname = s.aliaccount = "";
        s.enddate = "25";
        s.cdate = "28";
        s.settle = "1";
        ShopData.Account a = new ShopData.Account();
        a.id = "a" + newId();
        a.shop = s.id;
        a.account = phone;
        a.uname = p.getOrDefault("username", "");
        a.icon = p.getOrDefault("icon", "1");
        a.utype = "1";
        a.purview = "";
        a.mnotice = "1";
        a.token = newId();
        data.shops.add(s);
        data.accounts.add(a);
        data.tokens.put(a.token, a);
        data.verified.remove(phone);
        data.codes.remove(phone);
        return ok(obj("token", a.token));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
