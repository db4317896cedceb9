// Stands in for the shop API server's shop_infor endpoints of the shop itself and its clerks.
package shopapi;

import java.util.Map;

import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;

/** The shop's own data (name, logo, scope, address, notice, phones, opening hours, QR key) and its clerks. */
final class ShopInfoApi {

    private ShopInfoApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_infor/ShopPage", (me, p) -> ok(page(api.data, me)));
    }

    /** The app's StoreEntity; bhours and coretime are the same opening hours, num the clerk count. */
    static Map<String, Object> page(ShopData data, ShopData.Account me) {
        ShopData.Shop s = data.shop(me.shop);
        int clerks = 0;
        for (ShopData.Account a : data.accounts) {
            clerks += s.id.equals(a.shop) && "2".equals(a.utype) ? 1 : 0;
        }
        return obj("sname", s.sname, "ename", s.sname, "logo", s.logo, "corebusiness", s.corebusiness,
                "province", s.province, "city", s.city, "district", s.district, "address", s.address,
                "latitude", s.latitude, "longitude", s.longitude, "bhours", s.coretime, "coretime", s.coretime,
                "contactat", s.contactat, "bulletin", s.bulletin, "num", String.valueOf(clerks), "key", s.key);
    }
}
