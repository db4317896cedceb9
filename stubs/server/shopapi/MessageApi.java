// Stands in for the shop API server's message endpoints (shop_notice, beside FirstPage in ShopApi) and its app update check and download.
package shopapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static shopapi.ShopApi.obj;
import static shopapi.ShopApi.ok;

/**
 * The shop's card notices (CardNotice) and system notices (SystemNotice), newest first; listing
 * them marks them read. Under /upload/app/: version.php answers the latest release in its own
 * envelope {"status":200,"data":{...}}, and the release's file is served at the URL it names.
 */
final class MessageApi {

    static final String APP_PATH = "/upload/app/";

    private MessageApi() {
    }

    static void register(ShopApi api) {
        api.signedIn.put("shop_notice/CardNotice", (me, p) -> ok(list(api.data, me, "2")));
        api.signedIn.put("shop_notice/SystemNotice", (me, p) -> ok(list(api.data, me, "1")));
    }

    /** The app's MessageEntity.Message list of one kind ("1" system, "2" card); all of them become read. */
    static List<Object> list(ShopData data, ShopData.Account me, String kind) {
        List<ShopData.Notice> notices = new ArrayList<>();
        for (ShopData.Notice n : data.notices) {
            if (me.shop.equals(n.shop) && kind.equals(n.kind)) {
                notices.add(n);
            }
        }
        notices.sort((x, y) -> y.stime.compareTo(x.stime));
        List<Object> list = new ArrayList<>();
        for (ShopData.Notice n : notices) {
            n.read = true;
            list.add(obj("title", n.title, "content", n.content, "stime", n.stime, "mtype", n.mtype,
                    "original", n.original, "icon", n.icon, "userid", n.userid));
        }
        return list;
    }

    /** Answers a request under APP_PATH: the version check, or a GET of the release's file. */
    static void serve(ShopApi api, HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(APP_PATH.length());
            byte[] out;
            synchronized (api.data) {
                ShopData.Release r = api.data.release;
                if ("version.php".equals(name)) {
                    out = new Gson().toJson(obj("status", 200, "data", obj("version", r.version,
                            "downloadurl", "https://shop-api.example" + APP_PATH + r.file, "showversion", r.showversion)))
                            .getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else if (name.equals(r.file)) {
                    out = file(r);
                    ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                } else {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            }
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The release's package: a placeholder of its own name and version, not a real build. */
    static byte[] file(ShopData.Release r) {
        return ("stand-in package " + r.file + " version " + r.version + " (" + r.showversion + ")")
                .getBytes(StandardCharsets.UTF_8);
    }
}
