// Replacement for the broker's servers (written from the app's calls): the in-memory state of the
// API replacement, seeded from the data files in stubs/server/data/api (accounts, settings,
// watchlists, trade accounts, platform settings). Changes live as long as the server runs.
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    private static Store instance;

    final JsonObject accounts;
    final JsonObject settings;
    final JsonObject watchlist;
    final JsonObject trade;
    final JsonObject platform;
    /** Per-account settings: account -> code -> item. */
    final Map<String, JsonObject> customerSettings = new HashMap<>();
    /** Login records per account, newest last. */
    final Map<String, JsonArray> loginLog = new HashMap<>();
    /** Uploaded files by name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** One-time step codes (set password, reset password, bind mobile) -> purpose|account. */
    final Map<String, String> stepCodes = new ConcurrentHashMap<>();
    /** Trade sessions: uniform token -> trade account. */
    final Map<String, String> tradeSessions = new ConcurrentHashMap<>();
    /** Pending trade logins waiting for 2FA: trade2faCode -> trade account. */
    final Map<String, String> pending2fa = new ConcurrentHashMap<>();
    /** Devices registered for push: account -> device id. */
    final Map<String, String> pushDevices = new ConcurrentHashMap<>();
    /** Read message ids per account. */
    final Map<String, java.util.Set<Integer>> readMessages = new ConcurrentHashMap<>();
    int loginLogSeq = 1;
    private static final DateTimeFormatter LOGIN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    int orderSeq = 1;

    /**
     * The data files are read once, on the first get(), and all changes stay in memory only;
     * nothing is written back to the files, so a server restart or reset() brings back the seeded
     * data, unlike a live server, which keeps changes.
     */
    private Store(Path dir) throws IOException {
        accounts = read(dir, "accounts.json");
        settings = read(dir, "settings.json");
        watchlist = read(dir, "watchlist.json");
        trade = read(dir, "trade.json");
        platform = read(dir, "platform.json");
        JsonObject earlier = read(dir, "loginlog.json");
        for (String account : earlier.keySet()) {
            if (account.startsWith("_")) continue;
            for (JsonElement e : earlier.getAsJsonArray(account)) {
                JsonObject r = e.getAsJsonObject();
                r.addProperty("id", loginLogSeq++);
                r.addProperty("loginAt", LocalDateTime.parse(r.get("loginTime").getAsString(), LOGIN_TIME)
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                loginLog.computeIfAbsent(account, a -> new JsonArray()).add(r);
            }
        }
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static synchronized Store get() {
        if (instance == null) {
            try {
                instance = new Store(dataDir());
            } catch (IOException e) {
                throw new IllegalStateException("cannot read stubs/server/data/api", e);
            }
        }
        return instance;
    }

    /** Drops all changes and reads the data files again (tests). */
    static synchronized void reset() {
        instance = null;
    }

    /** -Dstubs.server.data=<dir of api/>, else stubs/server/data/api under the working dir or a parent. */
    static Path dataDir() {
        String prop = System.getProperty("stubs.server.data");
        if (prop != null) return Paths.get(prop);
        Path p = Paths.get("").toAbsolutePath();
        while (p != null) {
            Path c = p.resolve("stubs/server/data/api");
            if (Files.isDirectory(c)) return c;
            Path m = p.resolve("main/stubs/server/data/api");
            if (Files.isDirectory(m)) return m;
            p = p.getParent();
        }
        throw new IllegalStateException("stubs/server/data/api not found; set -Dstubs.server.data");
    }

    // ---- customers ----

    JsonArray customers() {
        return accounts.getAsJsonArray("customers");
    }

    JsonObject customerById(String id) {
        for (JsonElement e : customers()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) return c;
        }
        return null;
    }

    JsonObject customerByMobile(String areaCode, String mobile) {
        String m = mobile.replaceAll("[\\s-]", "");
        for (JsonElement e : customers()) {
            JsonObject c = e.getAsJsonObject();
            boolean areaOk = areaCode == null || areaCode.isEmpty()
                    || c.get("areaCode").getAsString().replace("+", "").equals(areaCode.replace("+", ""));
            if (areaOk && c.get("mobile").getAsString().equals(m)) return c;
        }
        return null;
    }

    JsonObject customerByUserNo(String userNo) {
        for (JsonElement e : customers()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userNo").getAsString().equalsIgnoreCase(userNo)
                    || c.get("cusNo").getAsString().equals(userNo)) return c;
        }
        return null;
    }

    /** A new customer registered by SMS code; it has no password yet. */
    JsonObject newCustomer(String areaCode, String mobile) {
        int id = accounts.get("nextId").getAsInt();
        accounts.addProperty("nextId", id + 1);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("cusNo", 880000 + (id - 10000));
        c.addProperty("userNo", "U" + (880000 + (id - 10000)));
        c.addProperty("areaCode", "+" + (areaCode.isEmpty() ? "86" : areaCode.replace("+", "")));
        c.addProperty("mobile", mobile);
        c.addProperty("password", "");
        c.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        c.addProperty("avatar", "");
        c.addProperty("email", "");
        JsonObject tp = new JsonObject();
        tp.addProperty("WX", false);
        tp.addProperty("FACE_BOOK", false);
        c.add("thirdParty", tp);
        c.add("tradeAccounts", new JsonArray());
        c.add("quoteProducts", new JsonArray());
        customers().add(c);
        return c;
    }

    void removeCustomer(JsonObject c) {
        customers().remove(c);
    }

    /** Plain password, or its SHA-256 hex (the legacy calls send the hash). */
    static boolean passwordMatches(JsonObject c, String given) {
        if (given == null || given.isEmpty()) return false;
        if (c.has("passwordSha256")) {
            String h = c.get("passwordSha256").getAsString();
            return h.equalsIgnoreCase(given) || h.equalsIgnoreCase(sha256(given));
        }
        String pwd = c.get("password").getAsString();
        return !pwd.isEmpty() && (pwd.equals(given) || sha256(pwd).equalsIgnoreCase(given));
    }

    static boolean hasPassword(JsonObject c) {
        return c.has("passwordSha256") || !c.get("password").getAsString().isEmpty();
    }

    static void setPassword(JsonObject c, String plain) {
        c.remove("passwordSha256");
        c.addProperty("password", plain);
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings ----

    JsonObject settingsOf(String account) {
        return customerSettings.computeIfAbsent(account, a -> settings.getAsJsonObject("defaults").deepCopy());
    }

    // ---- login log ----

    void recordLogin(String account, Req req) {
        JsonObject r = new JsonObject();
        r.addProperty("id", loginLogSeq++);
        r.addProperty("deviceVersion", orEmpty(req.header("deviceVersion")));
        r.addProperty("channelType", req.header("channelType") == null ? "ANDROID" : req.header("channelType"));
        r.addProperty("systemVersion", orEmpty(req.header("systemVersion")));
        r.addProperty("loginTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        r.addProperty("loginIp", "127.0.0.1");
        r.addProperty("deviceNo", orEmpty(req.header("deviceNo")));
        r.addProperty("loginAt", System.currentTimeMillis());
        loginLog.computeIfAbsent(account, a -> new JsonArray()).add(r);
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- trade ----

    JsonObject tradeAccount(String account) {
        for (JsonElement e : trade.getAsJsonArray("accounts")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("account").getAsString().equalsIgnoreCase(account)) return t;
        }
        return null;
    }

    // ---- platform text with addresses filled in ----

    JsonElement platformValue(String key, String apiHost, String quoteHost) {
        String s = platform.get(key).toString()
                .replace("{api}", "http://" + apiHost)
                .replace("{quote}", quoteHost);
        return JsonParser.parseString(s);
    }
}
