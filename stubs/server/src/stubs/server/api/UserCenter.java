// Replacement for the broker's servers (written from the app's calls): the "uc/" user centre
// (logins, SMS codes, customer info, settings, third-party binding, login log, devices, logout).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;
import stubs.server.Tokens;

final class UserCenter {
    static final String TOKEN = "TOKEN";
    static final String SET_PWD = "SET_PWD";
    private final String apiHost;

    UserCenter(String apiHost) {
        this.apiHost = apiHost;
    }

    MockResponse handle(Req r, String p) {
        Store s = Store.get();
        synchronized (s) {
            return switch (p) {
                case "login/byPwd" -> loginByPwd(r, s);
                case "login/byMobileCode" -> loginByMobileCode(r, s);
                case "login/byVisitor" -> loginByVisitor(r);
                case "login/byOneKey", "login/thirdParty/byWx", "login/thirdParty/byFaceBook",
                        "login/thirdParty/bindMobile", "customer/thirdParty/bind" -> throw thirdPartyUnverified();
                case "login/setPwd" -> setPwd(r, s);
                case "login/forgetPwd" -> forgetPwd(r, s);
                case "sms/send" -> smsSend(r, s);
                case "sms/check" -> smsCheck(r, s);
                case "customer/info/get" -> Req.ok(userInfo(r.customer()));
                case "customer/info/updatePwd" -> updatePwd(r);
                case "customer/info/checkPwd" -> checkPwd(r);
                case "customer/info/updateAvatar" -> updateField(r, "avatar", r.need("avatar", "头像", "Avatar"));
                case "customer/info/updateNickname" -> updateField(r, "nickname", r.need("nickname", "昵称", "Nickname"));
                case "customer/info/modifyMobileCheck" -> modifyMobileCheck(r, s);
                case "customer/info/modifyMobile" -> modifyMobile(r, s);
                case "customer/info/logoffCheck" -> logoffCheck(r);
                case "customer/info/logoffConfirm" -> logoffConfirm(r, s);
                case "customer/setting/all" -> settingAll(r, s);
                case "customer/setting/get" -> settingGet(r, s);
                case "customer/setting/update" -> settingUpdate(r, s);
                case "customer/setting/updateItem" -> settingUpdateItem(r, s);
                case "customer/thirdParty/bindList" -> bindList(r);
                case "customer/thirdParty/unbind" -> unbind(r);
                case "customer/loginLog/list" -> loginLog(r, s);
                case "customer/loginDevice/List" -> devices(r, s);
                case "customer/login/logout" -> logout(r);
                case "sys/file/upload/customer_modify_avatar" -> upload(r, s);
                default -> throw ApiError.notFound("uc/" + p);
            };
        }
    }

    static ApiError thirdPartyUnverified() {
        return new ApiError(100301, "无法验证第三方登录，请使用手机号登录",
                "The third-party sign-in can't be verified, please log in with your mobile number");
    }

    static JsonObject loginRes(String code, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("type", type);
        return o;
    }

    /** Token, or a set-password step when the customer has no password yet. */
    static JsonObject loginOf(JsonObject c, Req r, Store s) {
        String id = c.get("id").getAsString();
        if (!Store.hasPassword(c)) {
            String step = UUID.randomUUID().toString();
            s.stepCodes.put(step, "SET_PWD|" + id);
            return loginRes(step, SET_PWD);
        }
        s.recordLogin(id, r);
        return loginRes(Tokens.issue(id), TOKEN);
    }

    private MockResponse loginByPwd(Req r, Store s) {
        String type = r.str("type").isEmpty() ? "MOBILE" : r.str("type");
        String account = r.need("account", "账号", "Account");
        String pwd = r.need("password", "密码", "Password");
        JsonObject c = "USER_NO".equals(type) ? s.customerByUserNo(account) : s.customerByMobile(r.str("areaCode"), account);
        if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
        if (!Store.passwordMatches(c, pwd)) throw new ApiError(100004, "账号或密码错误", "Wrong account or password");
        return Req.ok(loginOf(c, r, s));
    }

    private MockResponse loginByMobileCode(Req r, Store s) {
        String mobile = r.need("mobile", "手机号", "Mobile number");
        String code = r.need("code", "验证码", "Verification code");
        Sms.check("LOGIN", mobile, code, false);
        JsonObject c = s.customerByMobile(r.str("areaCode"), mobile);
        if (c == null) c = s.newCustomer(r.str("areaCode"), mobile);
        return Req.ok(loginOf(c, r, s));
    }

    private MockResponse loginByVisitor(Req r) {
        String device = r.str("deviceNo").isEmpty() ? Store.orEmpty(r.header("deviceNo")) : r.str("deviceNo");
        return Req.ok(loginRes(Tokens.issue("visitor:" + (device.isEmpty() ? "anonymous" : device)), TOKEN));
    }

    private JsonObject stepCustomer(Req r, Store s, String purpose) {
        String step = r.need("code", "凭证", "Code");
        String v = s.stepCodes.get(step);
        if (v == null || !v.startsWith(purpose + "|")) throw new ApiError(100201, "操作已失效，请重新开始", "This step has expired, please start again");
        JsonObject c = s.customerById(v.substring(purpose.length() + 1));
        if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
        s.stepCodes.remove(step);
        return c;
    }

    private static void checkNewPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) throw new ApiError(100005, "密码长度须为6-16位", "The password must have 6 to 16 characters");
    }

    private MockResponse setPwd(Req r, Store s) {
        String pwd = r.need("password", "密码", "Password");
        checkNewPassword(pwd);
        JsonObject c = stepCustomer(r, s, "SET_PWD");
        Store.setPassword(c, pwd);
        return Req.ok(loginOf(c, r, s));
    }

    private MockResponse forgetPwd(Req r, Store s) {
        String pwd = r.need("password", "密码", "Password");
        checkNewPassword(pwd);
        JsonObject c = stepCustomer(r, s, "RESET_PWD");
        Store.setPassword(c, pwd);
        Tokens.revokeAccount(c.get("id").getAsString());
        return Req.ok(loginOf(c, r, s));
    }

    private MockResponse smsSend(Req r, Store s) {
        String type = r.need("type", "类型", "Type");
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        String area = r.str("areaCode");
        if (mobile.isEmpty() && !r.token().isEmpty()) {
            JsonObject c = r.customer();
            mobile = c.get("mobile").getAsString();
            area = c.get("areaCode").getAsString();
        }
        if (mobile.isEmpty()) throw new ApiError(101001, "手机号不能为空", "Mobile number is required");
        if (!mobile.matches("\\d{5,15}")) throw new ApiError(101001, "手机号格式不正确", "Invalid mobile number");
        JsonObject c = s.customerByMobile(area, mobile);
        if ("RESET_PWD".equals(type) && c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
        if ("MODIFY_MOBILE_NEW".equals(type) && c != null) throw new ApiError(101512, "该手机号已被使用", "This mobile number is already in use");
        Sms.send(type, area, mobile);
        return Req.ok("");
    }

    private MockResponse smsCheck(Req r, Store s) {
        String type = r.need("type", "类型", "Type");
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        if (mobile.isEmpty() && !r.token().isEmpty()) mobile = r.customer().get("mobile").getAsString();
        if (mobile.isEmpty()) throw new ApiError(100001, "手机号不能为空", "Mobile number is required");
        Sms.check(type, mobile, r.str("code"), false);
        if ("RESET_PWD".equals(type)) {
            JsonObject c = s.customerByMobile(r.str("areaCode"), mobile);
            if (c == null) throw new ApiError(100003, "账号不存在", "The account does not exist");
            String step = UUID.randomUUID().toString();
            s.stepCodes.put(step, "RESET_PWD|" + c.get("id").getAsString());
            return Req.ok(step);
        }
        return Req.ok("");
    }

    static JsonObject userInfo(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("areaCode", c.get("areaCode"));
        o.add("cusNo", c.get("cusNo"));
        o.add("nickname", c.get("nickname"));
        o.add("mobile", c.get("mobile"));
        o.add("avatar", c.get("avatar"));
        JsonArray trade = c.getAsJsonArray("tradeAccounts");
        o.addProperty("bindTrade", trade.size() > 0);
        o.add("tradeAccounts", trade.deepCopy());
        return o;
    }

    private MockResponse updatePwd(Req r) {
        JsonObject c = r.customer();
        String pwd = r.need("password", "新密码", "New password");
        checkNewPassword(pwd);
        Sms.check("MODIFY_PWD", c.get("mobile").getAsString(), r.str("code"), false);
        Store.setPassword(c, pwd);
        return Req.ok("");
    }

    private MockResponse checkPwd(Req r) {
        JsonObject c = r.customer();
        String pwd = r.need("password", "密码", "Password");
        JsonObject o = new JsonObject();
        o.addProperty("success", Store.passwordMatches(c, pwd));
        return Req.ok(o);
    }

    private MockResponse updateField(Req r, String field, String value) {
        JsonObject c = r.customer();
        if ("nickname".equals(field) && value.length() > 20) throw new ApiError(100008, "昵称过长", "The nickname is too long");
        c.addProperty(field, value);
        return Req.ok("");
    }

    private MockResponse modifyMobileCheck(Req r, Store s) {
        JsonObject c = r.customer();
        Sms.check("MODIFY_MOBILE_OLD", c.get("mobile").getAsString(), r.str("code"), false);
        String step = UUID.randomUUID().toString();
        s.stepCodes.put(step, "MODIFY_MOBILE|" + c.get("id").getAsString());
        return Req.ok(step);
    }

    private MockResponse modifyMobile(Req r, Store s) {
        JsonObject c = r.customer();
        String mobile = r.need("mobile", "手机号", "Mobile number");
        String area = r.str("areaCode");
        if (s.customerByMobile(area, mobile) != null) throw new ApiError(101512, "该手机号已被使用", "This mobile number is already in use");
        Sms.check("MODIFY_MOBILE_NEW", mobile, r.str("code"), false);
        c.addProperty("mobile", mobile);
        if (!area.isEmpty()) c.addProperty("areaCode", "+" + area.replace("+", ""));
        return Req.ok("");
    }

    private MockResponse logoffCheck(Req r) {
        JsonObject c = r.customer();
        if (c.getAsJsonArray("tradeAccounts").size() > 0) {
            throw new ApiError(101001, "该账号已绑定证券账户，无法注销", "This account is linked to a securities account and can't be closed");
        }
        return Req.ok("");
    }

    private MockResponse logoffConfirm(Req r, Store s) {
        logoffCheck(r);
        JsonObject c = r.customer();
        String pwd = r.str("password");
        if (!pwd.isEmpty() && !Store.passwordMatches(c, pwd)) throw new ApiError(100004, "密码错误", "Wrong password");
        s.removeCustomer(c);
        Tokens.revokeAccount(c.get("id").getAsString());
        return Req.ok("");
    }

    private MockResponse settingAll(Req r, Store s) {
        JsonObject all = s.settingsOf(r.account());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("code", e.getKey());
            item.add("item", e.getValue().deepCopy());
            list.add(item);
        }
        return Req.ok(list);
    }

    private static JsonObject settingFor(Req r, Store s, String code) {
        JsonObject all = s.settingsOf(r.account());
        JsonElement item = all.get(code);
        if (item == null) throw new ApiError(100501, "设置项不存在: " + code, "No such setting: " + code);
        return item.getAsJsonObject();
    }

    private MockResponse settingGet(Req r, Store s) {
        return Req.ok(settingFor(r, s, r.need("code", "设置类型", "Setting code")).deepCopy());
    }

    private MockResponse settingUpdate(Req r, Store s) {
        JsonObject item = settingFor(r, s, r.need("code", "设置类型", "Setting code"));
        JsonElement given = r.body.get("item");
        if (given != null && given.isJsonPrimitive()) given = com.google.gson.JsonParser.parseString(given.getAsString());
        if (given == null || !given.isJsonObject()) throw new ApiError(100001, "设置内容不能为空", "Setting values are required");
        for (Map.Entry<String, JsonElement> e : given.getAsJsonObject().entrySet()) {
            item.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return Req.ok("");
    }

    private MockResponse settingUpdateItem(Req r, Store s) {
        JsonObject item = settingFor(r, s, r.need("code", "设置类型", "Setting code"));
        item.addProperty(r.need("key", "设置项", "Setting key"), r.str("value"));
        return Req.ok("");
    }

    private MockResponse bindList(Req r) {
        JsonObject c = r.customer();
        JsonArray list = new JsonArray();
        int type = 0;
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("thirdParty").entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type++);
            o.addProperty("channel", e.getKey());
            o.addProperty("name", e.getKey().equals("WX") ? "微信" : "Facebook");
            o.addProperty("nickname", e.getValue().getAsBoolean() ? c.get("nickname").getAsString() : "");
            o.addProperty("uniqueId", e.getValue().getAsBoolean() ? e.getKey().toLowerCase() + "-" + c.get("id").getAsString() : "");
            o.addProperty("isBind", e.getValue().getAsBoolean());
            o.addProperty("status", e.getValue().getAsBoolean() ? 1 : 0);
            list.add(o);
        }
        return Req.ok(list);
    }

    private MockResponse unbind(Req r) {
        JsonObject c = r.customer();
        String channel = r.need("channel", "渠道", "Channel");
        JsonObject tp = c.getAsJsonObject("thirdParty");
        if (!tp.has(channel) || !tp.get(channel).getAsBoolean()) throw new ApiError(100302, "未绑定该第三方账号", "This third-party account is not linked");
        tp.addProperty(channel, false);
        return Req.ok("");
    }

    private MockResponse loginLog(Req r, Store s) {
        String acc = r.account();
        int lastId = r.integer("lastId", -1);
        int size = Math.max(1, r.integer("pageSize", 20));
        int accountType = r.integer("accountType", 0);
        JsonArray all = s.loginLog.getOrDefault(acc, new JsonArray());
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            int id = e.get("id").getAsInt();
            int type = e.has("accountType") ? e.get("accountType").getAsInt() : 0;
            if ((lastId == -1 || id < lastId) && type == accountType) {
                JsonObject x = e.deepCopy();
                x.remove("loginAt");
                page.add(x);
            }
        }
        return Req.ok(page);
    }

    private MockResponse devices(Req r, Store s) {
        String acc = r.account();
        JsonArray list = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        JsonArray all = s.loginLog.getOrDefault(acc, new JsonArray());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            String key = e.get("deviceNo").getAsString() + "|" + e.get("deviceVersion").getAsString();
            if (!seen.add(key)) continue;
            JsonObject d = new JsonObject();
            String dv = e.get("deviceVersion").getAsString();
            d.addProperty("name", dv);
            d.addProperty("brand", dv.contains(" ") ? dv.substring(0, dv.indexOf(' ')) : dv);
            d.add("time", e.get("loginAt"));
            list.add(d);
        }
        return Req.ok(list.toString());
    }

    private MockResponse logout(Req r) {
        r.account();
        Tokens.revoke(r.token());
        Store.get().tradeSessions.remove(r.token());
        return Req.ok("");
    }

    private MockResponse upload(Req r, Store s) {
        JsonObject c = r.customer();
        String ct = Store.orEmpty(r.header("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0) throw new ApiError(100001, "文件不能为空", "A file is required");
        Multipart mp = Multipart.parse(r.bytes, ct.substring(b + 9));
        byte[] file = mp.files.get("file");
        if (file == null || file.length == 0) throw new ApiError(100001, "文件不能为空", "A file is required");
        String fname = mp.fileNames.getOrDefault("file", "avatar.jpg");
        String suffix = fname.contains(".") ? fname.substring(fname.lastIndexOf('.') + 1) : "jpg";
        int id = s.files.size() + 1;
        String name = "avatar-" + c.get("id").getAsString() + "-" + id + "." + suffix;
        s.files.put(name, file);
        String url = "http://" + apiHost + "/files/" + name;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", fname);
        o.addProperty("type", 1);
        o.addProperty("suffix", suffix);
        o.addProperty("url", url);
        o.addProperty("source", mp.fields.getOrDefault("code", ""));
        o.addProperty("largeUrl", url);
        o.addProperty("mediumUrl", url);
        o.addProperty("thumbnailUrl", url);
        return Req.ok(o);
    }
}
