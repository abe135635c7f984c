// Replacement for the broker's servers (written from the app's calls): "quotation/" (quote
// gateway list pointing at the quote replacement, product permissions, quote dictionaries).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import okhttp3.mockwebserver.MockResponse;

final class Quotation {
    private final Platform platform;

    Quotation(Platform platform) {
        this.platform = platform;
    }

    MockResponse handle(Req r, String p) {
        Store s = Store.get();
        synchronized (s) {
            return switch (p) {
                case "gateway/list" -> Req.ok(gateways(r));
                case "user/product/permissions" -> permissions(r, s);
                case "common/dictList" -> platform.dict(r, "quoteDict");
                default -> throw ApiError.notFound("quotation/" + p);
            };
        }
    }

    private JsonArray gateways(Req r) {
        r.account();
        JsonArray list = new JsonArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement e : platform.value("quoteGateways").getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("linkCount", 0);
            g.addProperty("updateTime", now);
            list.add(g);
        }
        return list;
    }

    private MockResponse permissions(Req r, Store s) {
        String acc = r.account();
        JsonObject c = s.customerById(acc);
        JsonArray products = c == null ? s.accounts.getAsJsonArray("visitorQuoteProducts") : c.getAsJsonArray("quoteProducts");
        JsonArray out = new JsonArray();
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonElement e : products) {
            JsonObject pr = e.getAsJsonObject().deepCopy();
            pr.addProperty("enableStart", start);
            pr.addProperty("enableEnd", "2099-12-31");
            out.add(pr);
        }
        JsonObject o = new JsonObject();
        o.add("gateways", gateways(r));
        o.add("products", out);
        o.addProperty("tips", c == null ? "游客仅可查看延时行情" : "");
        return Req.ok(o);
    }
}
