// Stand-in for the shop API server's image store: raw-JPEG uploads, kept and served back at the URLs returned.
package shopapi;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The uploaded images. ShopApi hands a request's image/* body to the endpoint as the parameter
 * BODY (one char per byte); an endpoint that takes an upload keeps it with save() and replies with
 * the URL it returns. A GET of that URL serves the file back.
 */
final class Uploads {

    static final String BODY = "<image>";
    static final String PATH = "/upload/img/";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private Uploads() {
    }

    /** Keeps the request's JPEG and returns its URL, or null when the request carried no JPEG. */
    static String save(Map<String, String> p) {
        byte[] jpeg = p.getOrDefault(BODY, "").getBytes(StandardCharsets.ISO_8859_1);
        if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return null;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        FILES.put(name, jpeg);
        return "https://shopapi.example" + PATH + name;
    }

    /** Serves a GET of an uploaded file (the server's context for PATH). */
    static void serve(HttpExchange ex) throws IOException {
        try {
            byte[] file = FILES.get(ex.getRequestURI().getPath().substring(PATH.length()));
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
        } finally {
            ex.close();
        }
    }
}
