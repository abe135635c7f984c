// Replacement for the broker's servers (written from the app's calls): one parsed request
// (path, query, JSON or form body, headers, session token) plus the reply envelope
// {code, message, result} that the app's Result/BodyResult classes read (code 0 = success).
package stubs.server.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.server.Tokens;

final class Req {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int KICK_OFF_LINE = 990151;
    static final int TRADE_LOGIN_EXPIRED = 30231;

    final RecordedRequest raw;
    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] bytes;
    final String text;
    final JsonObject body;

    Req(RecordedRequest raw) {
        this.raw = raw;
        this.method = raw.getMethod();
        HttpUrl url = raw.getRequestUrl();
        String p = url == null ? raw.getPath() : url.encodedPath();
        p = p.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) p = p.substring(1);
        this.path = p;
        if (url != null) {
            for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
        }
        this.bytes = raw.getBody().readByteArray();
        this.text = new String(bytes, StandardCharsets.UTF_8);
        this.body = parseBody(text, header("Content-Type"));
    }

    private static JsonObject parseBody(String text, String contentType) {
        String t = text.trim();
        if (t.startsWith("{")) {
            try {
                return JsonParser.parseString(t).getAsJsonObject();
            } catch (RuntimeException ignored) {
                return new JsonObject();
            }
        }
        JsonObject o = new JsonObject();
        if (contentType != null && contentType.startsWith("multipart/")) return o;
        if (t.contains("=")) {
            for (String pair : t.split("&")) {
                int i = pair.indexOf('=');
                if (i <= 0) continue;
                o.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return o;
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    String token() {
        String t = header("token");
        if (t == null || t.isEmpty()) t = header("Token");
        if ((t == null || t.isEmpty()) && body.has("sessionCode")) t = str("sessionCode");
        if ((t == null || t.isEmpty()) && query.containsKey("token")) t = query.get("token");
        return t == null ? "" : t;
    }

    boolean en() {
        String l = header("Accept-Language");
        if (l == null && body.has("language")) l = str("language");
        return l != null && l.toLowerCase().startsWith("en");
    }

    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return query.getOrDefault(key, "");
        if (e.isJsonPrimitive()) return e.getAsString().trim();
        return e.toString();
    }

    int integer(String key, int def) {
        String s = str(key);
        try {
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    JsonArray arr(String key) {
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                if (parsed.isJsonArray()) return parsed.getAsJsonArray();
            } catch (RuntimeException ignored) {
            }
        }
        return new JsonArray();
    }

    /** Required non-empty field; an empty one is answered with 100001 and the field name. */
    String need(String key, String zhName, String enName) {
        String v = str(key);
        if (v.isEmpty()) throw new ApiError(100001, zhName + "不能为空", enName + " is required");
        return v;
    }

    /** The account of the request's token; a token not issued or ended gives 990151. */
    String account() {
        String acc = Tokens.accountOf(token());
        if (acc == null) throw new ApiError(KICK_OFF_LINE, "登录已失效，请重新登录", "Your login has expired, please log in again");
        return acc;
    }

    /** A logged-in customer (not a visitor). */
    JsonObject customer() {
        String acc = account();
        JsonObject c = Store.get().customerById(acc);
        if (c == null) throw new ApiError(100010, "游客无此权限，请先登录", "Please log in first");
        return c;
    }

    String clientIp() {
        String host = raw.getRequestUrl() == null ? "" : raw.getRequestUrl().host();
        return host.matches("[0-9.]+") ? host : "127.0.0.1";
    }

    static MockResponse ok(Object data) {
        return envelope(0, "success", "result", data);
    }

    static MockResponse envelope(int code, String message, String dataField, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add(dataField, data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(o);
    }

    static MockResponse json(JsonElement o) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(o));
    }

    MockResponse fail(ApiError e) {
        JsonObject o = new JsonObject();
        o.addProperty("code", e.code);
        o.addProperty("message", en() ? e.en : e.zh);
        o.add("result", com.google.gson.JsonNull.INSTANCE);
        return json(o);
    }
}
