// Replacement for the broker's servers (written from the app's calls): the older Volley calls
// "/customer/*" (SMS captcha, reset/modify password with SHA-256 passwords, head image, customer
// info, last product version) and "/message/*" (system notice, mark read). They name the customer
// by customerId or mobile instead of a token.
package stubs.server.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Base64;
import java.util.HashSet;
import okhttp3.mockwebserver.MockResponse;

final class LegacyCustomer {
    private final String apiHost;
    private final Platform platform;

    LegacyCustomer(String apiHost, Platform platform) {
        this.apiHost = apiHost;
        this.platform = platform;
    }

    MockResponse handle(Req r, String p) {
        Store s = Store.get();
        synchronized (s) {
            return switch (p) {
                case "customer/sendSmsCaptcha" -> {
                    String mobile = r.need("mobile", "手机号", "Mobile number");
                    JsonObject c = s.customerByMobile("", mobile);
                    if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
                    Sms.send("LEGACY", c.get("areaCode").getAsString(), mobile);
                    yield Req.ok("");
                }
                case "customer/reset_pwd" -> {
                    String mobile = r.need("mobile", "手机号", "Mobile number");
                    String pwd = r.need("pwd", "密码", "Password");
                    JsonObject c = s.customerByMobile("", mobile);
                    if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
                    Sms.check("LEGACY", mobile, r.str("verificationCode"), false);
                    setHashed(c, pwd);
                    yield Req.ok("");
                }
                case "customer/modify_pwd" -> {
                    JsonObject c = byId(r, s);
                    if (!Store.passwordMatches(c, r.need("pwd", "原密码", "Old password"))) throw new ApiError(100004, "原密码错误", "Wrong old password");
                    setHashed(c, r.need("pwdNew", "新密码", "New password"));
                    yield Req.ok("");
                }
                case "customer/set_headImg" -> {
                    JsonObject c = byId(r, s);
                    String file = r.need("file", "文件", "File");
                    byte[] bytes;
                    try {
                        bytes = Base64.getDecoder().decode(file.replaceAll("\\s", ""));
                    } catch (IllegalArgumentException e) {
                        throw new ApiError(100009, "文件格式错误", "Invalid file");
                    }
                    String suffix = r.str("suffix").isEmpty() ? "png" : r.str("suffix");
                    String name = "head-" + c.get("id").getAsString() + "-" + (s.files.size() + 1) + "." + suffix;
                    s.files.put(name, bytes);
                    String url = "http://" + apiHost + "/files/" + name;
                    c.addProperty("avatar", url);
                    JsonObject o = new JsonObject();
                    o.addProperty("headImg", url);
                    yield Req.ok(o);
                }
                case "customer/update_cust" -> {
                    JsonObject c = byId(r, s);
                    if (!r.str("nickname").isEmpty()) c.addProperty("nickname", r.str("nickname"));
                    if (!r.str("email").isEmpty()) c.addProperty("email", r.str("email"));
                    yield Req.ok("");
                }
                case "customer/query_custInfo" -> Req.ok(UserCenter.userInfo(byId(r, s)));
                case "customer/query_lastProductVer" -> platform.handle(r, "api/version/queryVersion");
                case "message/query_sys_notice" -> notice(r, s);
                case "message/read" -> {
                    String acc = byId(r, s).get("id").getAsString();
                    s.readMessages.computeIfAbsent(acc, a -> new HashSet<>()).add(r.integer("infoId", -1));
                    yield Req.ok("");
                }
                default -> throw ApiError.notFound(p);
            };
        }
    }

    private static void setHashed(JsonObject c, String sha) {
        c.addProperty("password", "");
        c.addProperty("passwordSha256", sha.length() == 64 ? sha.toLowerCase() : Store.sha256(sha));
    }

    private static JsonObject byId(Req r, Store s) {
        String id = r.need("customerId", "客户号", "Customer id");
        JsonObject c = s.customerById(id);
        if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
        return c;
    }

    /** The newest notice the customer has not read. */
    private MockResponse notice(Req r, Store s) {
        String acc = byId(r, s).get("id").getAsString();
        JsonObject newest = null;
        for (JsonElement e : s.platform.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (s.readMessages.getOrDefault(acc, new HashSet<>()).contains(n.get("id").getAsInt())) continue;
            if (newest == null || n.get("createTime").getAsLong() > newest.get("createTime").getAsLong()) newest = n;
        }
        if (newest == null) throw new ApiError(2018, "暂无公告", "No notice");
        return Req.ok(newest.deepCopy());
    }
}
