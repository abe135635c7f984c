// Replacement for the broker's servers (written from the app's calls): "platform/" (ip area,
// app config with H5 addresses, startup pictures, version, wake-up, ads, news, dictionaries) and
// the files it hands out (splash/banner images, uploads, a minimal page for H5 addresses).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class Platform {
    private final String apiHost;
    private final String quoteHost;

    Platform(String apiHost, String quoteHost) {
        this.apiHost = apiHost;
        this.quoteHost = quoteHost;
    }

    JsonElement value(String key) {
        return Store.get().platformValue(key, apiHost, quoteHost);
    }

    MockResponse handle(Req r, String p) {
        Store s = Store.get();
        synchronized (s) {
            return switch (p) {
                case "api/ipArea/queryIpArea" -> ipArea(r);
                case "api/config/get" -> Req.ok(value("config"));
                case "api/startup/getStartupDiagram" -> Req.ok(value("startup"));
                case "api/version/queryVersion" -> version(r);
                case "api/version/needSkip" -> Req.ok(value("wakeup"));
                case "api/ad/getAdByRegionCode" -> ad(r);
                case "api/news/getNews" -> news();
                case "common/dictList" -> dict(r, "dict");
                default -> throw ApiError.notFound("platform/" + p);
            };
        }
    }

    private MockResponse ipArea(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("ip", r.clientIp());
        o.addProperty("countryCode", Store.get().platform.get("countryCode").getAsString());
        return Req.ok(o);
    }

    /** The newest version; isNewVersion tells whether it is above the version the app sent. */
    private MockResponse version(Req r) {
        String current = r.str("currentVersion").isEmpty() ? r.str("version") : r.str("currentVersion");
        JsonObject newest = null;
        for (JsonElement e : value("versions").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || compare(v.get("versionNumber").getAsString(), newest.get("versionNumber").getAsString()) > 0) newest = v;
        }
        if (newest == null) throw new ApiError(100601, "无版本信息", "No version information");
        newest.addProperty("isNewVersion", !current.isEmpty() && compare(newest.get("versionNumber").getAsString(), current) > 0);
        return Req.ok(newest);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private MockResponse ad(Req r) {
        String region = r.str("regionCode");
        for (JsonElement e : value("ads").getAsJsonArray()) {
            JsonObject ad = e.getAsJsonObject();
            if (region.isEmpty() || ad.get("regionCode").getAsString().equals(region)) return Req.ok(ad);
        }
        throw new ApiError(100602, "暂无广告", "No advertisement");
    }

    /** Notices whose time window contains now. */
    private MockResponse news() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        JsonArray list = new JsonArray();
        for (JsonElement e : value("news").getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject();
            try {
                if (f.parse(n.get("startTime").getAsString()).before(now) && f.parse(n.get("endTime").getAsString()).after(now)) list.add(n);
            } catch (ParseException ignored) {
            }
        }
        return Req.ok(list);
    }

    /** The dictionaries named in "types"/"codes" (all when none is named). */
    MockResponse dict(Req r, String key) {
        JsonObject all = Store.get().platform.getAsJsonObject(key);
        JsonArray wanted = r.arr("types");
        if (wanted.size() == 0) wanted = r.arr("codes");
        if (wanted.size() == 0 && !r.str("type").isEmpty()) wanted.add(r.str("type"));
        if (wanted.size() == 0) return Req.ok(all.deepCopy());
        JsonObject out = new JsonObject();
        for (JsonElement w : wanted) {
            JsonElement d = all.get(w.getAsString());
            out.add(w.getAsString(), d == null ? new JsonArray() : d.deepCopy());
        }
        return Req.ok(out);
    }

    /** GET files/<name>: an upload, or a plain PNG drawn for the name (splash/banner images). */
    MockResponse file(String name) {
        byte[] stored = Store.get().files.get(name);
        if (stored != null) return bytes(stored, name.endsWith(".png") ? "image/png" : "image/jpeg");
        if (name.endsWith(".png")) {
            int h = Math.abs(name.hashCode());
            BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(40 + h % 120, 60 + (h / 7) % 120, 120 + (h / 49) % 120));
            g.fillRect(0, 0, 360, 640);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes(out.toByteArray(), "image/png");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse bytes(byte[] data, String type) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    /** The H5 addresses of the config point here: a minimal page naming the requested page. */
    MockResponse h5(Req r) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(r.path) + "</title></head>"
                + "<body><h3>" + esc(r.path) + "</h3><p>" + esc(r.query.toString()) + "</p></body></html>";
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
