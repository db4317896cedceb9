// Stand-in for the shop API server's card endpoints: card templates, the subsidy, new cards and renewals.
package shopapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;
import static shopapi.ShopData.fmt;

/** Card templates of a shop (ViewCard, AddCard, EditCard, StopCard), SetSubsidypct, NewCard, VipGather, SubmitGather. */
final class CardApi {

    private CardApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_vip/ViewCard", (me, p) -> ok(cards(api.data, me.shop, "1".equals(p.get("isstop")), null)));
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
