package com.galrera.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import stubs.server.Tokens;

/** What the replacement servers now hold, read through their HTTP API (the test account is customer 10001). */
final class ServerState {
    private ServerState() {}

    /** POSTs a JSON body to the HTTP API replacement (token may be null) and returns its answer. */
    static JsonObject post(String path, JsonObject body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The "result" of a call made as the test account. */
    static JsonElement asUser(String path, JsonObject body) {
        return post(path, body, Tokens.issue("10001")).get("result");
    }

    /** The test account's profile (nickname, mobile ...). */
    static JsonObject customer() {
        return asUser("uc/customer/info/get", new JsonObject()).getAsJsonObject();
    }

    /** The test account's setting under code/key ("" when unset). */
    static String setting(String code, String key) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        JsonObject item = asUser("uc/customer/setting/get", body).getAsJsonObject();
        return item.has(key) ? item.get(key).getAsString() : "";
    }

    /** The server's answer code to a password login (0: the account has this password). */
    static int loginCode(String mobile, String pwd) {
        JsonObject body = new JsonObject();
        body.addProperty("account", mobile);
        body.addProperty("password", pwd);
        return post("uc/login/byPwd", body, null).get("code").getAsInt();
    }

    /** Whether a watchlist group of the test account holds the code. */
    static boolean watchlistHas(String code) {
        for (JsonElement g : asUser("self/queryGroup", new JsonObject()).getAsJsonArray())
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("stocks"))
                if (code.equals(s.getAsJsonObject().get("stockCode").getAsString())) return true;
        return false;
    }

    /** The status the trade server holds for an order of T1001 (-1: no such order). */
    static int orderStatus(String orderNo) {
        JsonObject login = new JsonObject();
        login.addProperty("account", SignIn.TRADE_ACCOUNT);
        login.addProperty("password", SignIn.TRADE_PASSWORD);
        String token = post("trade/tradeLogin", login, null).getAsJsonObject("result").get("code").getAsString();
        for (JsonElement o : post("trade/queryEntrust", new JsonObject(), token).getAsJsonArray("result"))
            if (orderNo.equals(o.getAsJsonObject().get("orderNo").getAsString())) return o.getAsJsonObject().get("status").getAsInt();
        return -1;
    }

    /** Adds version 1.1.0 (not forced) to the platform's version list; the API has no call for it, so through its Store. */
    static void offerVersion(String info) {
        JsonObject v = new JsonObject();
        v.addProperty("versionNumber", "1.1.0");
        v.addProperty("isForceUpgrade", 0);
        v.addProperty("verInfo", info);
        v.addProperty("verInfoTw", info);
        v.addProperty("verFileUrl", "");
        platform().getAsJsonArray("versions").add(v);
    }

    /** The platform settings the API replacement serves (versions, start-up pictures ...); the API has no call to change them, so its Store's. */
    static JsonObject platform() {
        return (JsonObject) store("platform");
    }

    /** A field of the API replacement's Store, for state that the API has no call to change. */
    static Object store(String field) {
        try {
            Class<?> store = Class.forName("stubs.server.api.Store");
            java.lang.reflect.Method get = store.getDeclaredMethod("get");
            java.lang.reflect.Field value = store.getDeclaredField(field);
            get.setAccessible(true);
            value.setAccessible(true);
            return value.get(get.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
