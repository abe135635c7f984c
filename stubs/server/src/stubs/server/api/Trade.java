// Replacement for the broker's servers (written from the app's calls): the trade gateway (trade
// login and 2FA, binding to the user centre, holdings, entrusts, deals, withdraw, IPO list and
// subscription counts, trade password, B-CAN sign, fund-in risk, certificate, stock finance
// detail, statement download) and "ipo/api". The function is named by the "funcId" header (or
// the last path segment after trade/).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import stubs.server.Tokens;

final class Trade {
    MockResponse handle(Req r, String p) {
        String func = r.header("funcId");
        if (func == null || func.isEmpty()) func = r.str("funcId");
        if (func.isEmpty()) func = p.contains("/") ? p.substring(p.lastIndexOf('/') + 1) : p;
        Store s = Store.get();
        synchronized (s) {
            return switch (func) {
                case "tradeLogin" -> tradeLogin(r, s);
                case "get2FACode" -> get2FACode(r, s);
                case "check2FACode" -> check2FACode(r, s);
                case "bindTradeToService" -> bindTradeToService(r, s);
                case "queryHold" -> Req.ok(holdings(session(r, s), r));
                case "queryEntrust" -> Req.ok(entrusts(session(r, s), r));
                case "queryEntrustActive" -> entrustActive(session(r, s), r);
                case "entrustWithdraw" -> withdraw(session(r, s), r);
                case "queryDealHistory" -> Req.ok(deals(session(r, s), r));
                case "changeTradePwd" -> changePwd(session(r, s), r);
                case "checkTradePwd" -> checkPwd(session(r, s), r);
                case "checkTradeToken" -> {
                    session(r, s);
                    yield Req.ok("");
                }
                case "updateBcanSign" -> bcanSign(session(r, s), r);
                case "updateFundInRisk" -> {
                    session(r, s).addProperty("signForeignManageRisk", "Y");
                    yield Req.ok("");
                }
                case "checkFundInSignStatus" -> {
                    JsonObject o = new JsonObject();
                    o.add("signForeignManageRisk", session(r, s).get("signForeignManageRisk"));
                    yield Req.ok(o);
                }
                case "checkUpdateCertificate" -> Req.ok(session(r, s).getAsJsonObject("certificate").deepCopy());
                case "getNewIpoList" -> Req.ok(ipos(session(r, s), s, true));
                case "queryIpoSubscriptionNum" -> Req.ok(ipos(session(r, s), s, true).size());
                case "getStockFinanceDetail" -> financeDetail(r, s);
                case "queryStatement" -> statement(session(r, s), r);
                default -> throw ApiError.notFound("trade/" + func);
            };
        }
    }

    /** ipo/api: counts of IPOs open for subscription, waiting for allotment and allotted. */
    MockResponse ipoStatics(Req r) {
        Store s = Store.get();
        synchronized (s) {
            r.account();
            String today = today();
            int subscribe = 0, await = 0, ballot = 0;
            for (JsonElement e : s.trade.getAsJsonArray("ipos")) {
                JsonObject ipo = e.getAsJsonObject();
                if (ipo.get("cashCutofftime").getAsString().compareTo(today) > 0) subscribe++;
                else if (ipo.get("listingDate").getAsString().compareTo(today) > 0) await++;
                else ballot++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("subscribe", subscribe);
            o.addProperty("await", await);
            o.addProperty("ballot", ballot);
            o.addProperty("market", r.integer("market", 1));
            return Req.envelope(0, "success", "body", o);
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static ApiError tradeExpired() {
        return new ApiError(Req.TRADE_LOGIN_EXPIRED, "交易登录已失效，请重新登录交易账户", "Your trade login has expired, please log in to your trade account again");
    }

    /** The trade account of the request's session (needs a valid user token and a trade login). */
    private static JsonObject session(Req r, Store s) {
        r.account();
        String acc = s.tradeSessions.get(r.token());
        if (acc == null) throw tradeExpired();
        return s.tradeAccount(acc);
    }

    private static String mask(String mobile) {
        return mobile.length() > 7 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private static JsonObject linkedCustomer(Store s, JsonObject t) {
        return t.has("customerId") ? s.customerById(t.get("customerId").getAsString()) : null;
    }

    private static String mobileOf(Store s, JsonObject t) {
        JsonObject c = linkedCustomer(s, t);
        return c != null ? c.get("mobile").getAsString() : t.has("mobile") ? t.get("mobile").getAsString() : "";
    }

    private static String areaOf(Store s, JsonObject t) {
        JsonObject c = linkedCustomer(s, t);
        return c != null ? c.get("areaCode").getAsString() : t.has("areaCode") ? t.get("areaCode").getAsString() : "";
    }

    private static JsonObject loginRes(Store s, JsonObject t, String code, String type, String loginStatus, String faCode) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("type", type);
        o.addProperty("loginStatus", loginStatus);
        o.addProperty("sessionId", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("trade2faCode", faCode);
        o.add("tradingAccSeq", t.get("tradingAccSeq"));
        o.add("bcanStatus", t.get("bcanStatus"));
        o.add("bcanMarket", t.get("bcanMarket"));
        o.add("needChangePassword", t.get("needChangePassword"));
        o.addProperty("tradeAccount", t.get("account").getAsString());
        o.addProperty("mobile", mobileOf(s, t));
        o.addProperty("areaCode", areaOf(s, t));
        o.addProperty("updateCertificateHint", "");
        return o;
    }

    /** After the password (and 2FA): a user-centre token with the trade session, or a bind step. */
    private static JsonObject finishLogin(Req r, Store s, JsonObject t) {
        JsonObject c = linkedCustomer(s, t);
        if (c == null) {
            String step = UUID.randomUUID().toString();
            s.stepCodes.put(step, "BIND_TRADE|" + t.get("account").getAsString());
            return loginRes(s, t, step, "BIND_MOBILE", "N", "");
        }
        JsonObject res = UserCenter.loginOf(c, r, s);
        String code = res.get("code").getAsString();
        if (UserCenter.TOKEN.equals(res.get("type").getAsString())) {
            s.tradeSessions.put(code, t.get("account").getAsString());
            JsonArray log = s.loginLog.get(c.get("id").getAsString());
            if (log != null && log.size() > 0) {
                JsonObject entry = log.get(log.size() - 1).getAsJsonObject().deepCopy();
                entry.addProperty("id", s.loginLogSeq++);
                entry.addProperty("accountType", 1);
                log.add(entry);
            }
        }
        return loginRes(s, t, code, res.get("type").getAsString(), "N", "");
    }

    private MockResponse tradeLogin(Req r, Store s) {
        String account = r.need("account", "交易账号", "Trade account");
        String pwd = r.need("password", "交易密码", "Trade password");
        JsonObject t = s.tradeAccount(account);
        if (t == null) throw new ApiError(200001, "交易账号不存在", "The trade account does not exist");
        if (!t.get("password").getAsString().equals(pwd)) throw new ApiError(200002, "交易账号或密码错误", "Wrong trade account or password");
        String mode = t.get("twoFA").getAsString();
        if ("E".equals(mode) || "S".equals(mode)) {
            String fa = UUID.randomUUID().toString().replace("-", "");
            s.pending2fa.put(fa, t.get("account").getAsString());
            JsonObject res = loginRes(s, t, fa, "2FA", mode, fa), auth = new JsonObject(), c = linkedCustomer(s, t);
            // the channel of the account's 2FA mode, which the app's verify page offers and names
            auth.addProperty("email", "E".equals(mode) && c != null ? c.get("email").getAsString() : "");
            auth.addProperty("mobile", "S".equals(mode) ? mobileOf(s, t) : "");
            auth.addProperty("remainTimes", String.valueOf(FA_CODES - faSent(t)));
            res.add("authInfo", auth);
            return Req.ok(res);
        }
        return Req.ok(finishLogin(r, s, t));
    }

    private JsonObject pending(Req r, Store s) {
        String fa = r.need("trade2faCode", "验证凭证", "2FA code");
        String acc = s.pending2fa.get(fa);
        if (acc == null) throw new ApiError(200101, "验证已失效，请重新登录", "The verification has expired, please log in again");
        return s.tradeAccount(acc);
    }

    /** How many 2FA codes a pending login may ask for, and how many it has asked for. */
    private static final int FA_CODES = 5;

    private static int faSent(JsonObject t) {
        return t.has("faSent") ? t.get("faSent").getAsInt() : 0;
    }

    private MockResponse get2FACode(Req r, Store s) {
        JsonObject t = pending(r, s);
        String mobile = mobileOf(s, t);
        if (mobile.isEmpty()) throw new ApiError(200102, "未登记手机号", "No mobile number on record");
        int sent = faSent(t);
        if (sent >= FA_CODES) throw new ApiError(200103, "获取验证码次数过多，请稍后再试", "Too many codes requested, please try later");
        t.addProperty("faSent", sent + 1);
        Sms.send("TRADE_2FA", areaOf(s, t), mobile);
        JsonObject o = new JsonObject();
        JsonObject c = linkedCustomer(s, t);
        o.addProperty("email", c != null ? c.get("email").getAsString() : "");
        o.addProperty("mobile", mask(mobile));
        o.addProperty("remainTimes", FA_CODES - sent - 1);
        return Req.ok(o);
    }

    private MockResponse check2FACode(Req r, Store s) {
        JsonObject t = pending(r, s);
        Sms.check("TRADE_2FA", mobileOf(s, t), r.str("code"), false);
        s.pending2fa.remove(r.str("trade2faCode"));
        t.remove("faSent");
        return Req.ok(finishLogin(r, s, t));
    }

    private MockResponse bindTradeToService(Req r, Store s) {
        String step = r.need("code", "凭证", "Code");
        String v = s.stepCodes.get(step);
        if (v == null || !v.startsWith("BIND_TRADE|")) throw new ApiError(100201, "操作已失效，请重新开始", "This step has expired, please start again");
        String mobile = r.need("mobile", "手机号", "Mobile number");
        Sms.check("LOGIN_BIND_MOBILE", mobile, r.str("smsCode"), false);
        s.stepCodes.remove(step);
        JsonObject t = s.tradeAccount(v.substring(11));
        JsonObject c = s.customerByMobile(r.str("areaCode"), mobile);
        if (c == null) c = s.newCustomer(r.str("areaCode"), mobile);
        t.addProperty("customerId", c.get("id").getAsInt());
        c.getAsJsonArray("tradeAccounts").add(t.get("account").getAsString());
        return Req.ok(finishLogin(r, s, t));
    }

    private static boolean marketWanted(Req r, JsonObject item) {
        JsonArray markets = r.arr("tradeMarkets");
        String code = r.str("stockCode");
        if (!code.isEmpty() && !code.equalsIgnoreCase(item.get("stockCode").getAsString())) return false;
        if (markets.size() == 0) return true;
        for (JsonElement m : markets) if (m.getAsString().equalsIgnoreCase(item.get("tradeMarket").getAsString())) return true;
        return false;
    }

    private static double round(double v) {
        return Math.round(v * 1000.0) / 1000.0;
    }

    private static JsonArray holdings(JsonObject t, Req r) {
        double total = t.get("cash").getAsDouble();
        for (JsonElement e : t.getAsJsonArray("holdings")) {
            JsonObject h = e.getAsJsonObject();
            total += h.get("qty").getAsDouble() * h.get("lastPrice").getAsDouble();
        }
        JsonArray out = new JsonArray();
        String seq = r.str("tradingAccSeq");
        if (!seq.isEmpty() && !seq.equals(t.get("tradingAccSeq").getAsString())) return out;
        for (JsonElement e : t.getAsJsonArray("holdings")) {
            JsonObject h = e.getAsJsonObject();
            if (!marketWanted(r, h)) continue;
            double qty = h.get("qty").getAsDouble(), cost = h.get("costPrice").getAsDouble();
            double last = h.get("lastPrice").getAsDouble(), pre = h.get("preClosePrice").getAsDouble();
            double mv = qty * last;
            JsonObject o = new JsonObject();
            o.add("bigMarket", h.get("bigMarket"));
            o.add("smallMarket", h.get("smallMarket"));
            o.add("stockCode", h.get("stockCode"));
            o.add("stockName", h.get("stockName"));
            o.add("tradeMarket", h.get("tradeMarket"));
            o.addProperty("costPrice", cost);
            o.addProperty("currentQty", qty);
            o.add("enableQty", h.get("enableQty"));
            o.addProperty("lastPrice", last);
            o.addProperty("preClosePrice", pre);
            o.addProperty("marketValue", round(mv));
            o.addProperty("floatingPL", round((last - pre) * qty));
            o.addProperty("floatingPLPercent", String.format("%.2f%%", pre == 0 ? 0 : (last - pre) / pre * 100));
            o.addProperty("totalPL", round((last - cost) * qty));
            o.addProperty("totalPLPercent", String.format("%.2f%%", cost == 0 ? 0 : (last - cost) / cost * 100));
            o.addProperty("holdRatio", String.format("%.2f%%", total == 0 ? 0 : mv / total * 100));
            o.addProperty("mf", "");
            out.add(o);
        }
        return out;
    }

    private static final String[] STATUS = {"待报", "已报", "部分成交", "待撤", "已成交", "已撤单"};

    private static JsonArray entrusts(JsonObject t, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!marketWanted(r, o)) continue;
            JsonObject x = o.deepCopy();
            int st = o.get("status").getAsInt();
            boolean active = st <= 2;
            x.addProperty("isCancel", active ? "1" : "0");
            x.addProperty("isActive", active ? "1" : "0");
            x.addProperty("statusDescription", STATUS[Math.max(0, Math.min(st, STATUS.length - 1))]);
            x.addProperty("averagePrice", o.get("filledQty").getAsInt() > 0 ? o.get("orderPrice").getAsDouble() : 0.0);
            x.addProperty("feeAmt", round(o.get("filledQty").getAsInt() * o.get("orderPrice").getAsDouble() * 0.0003));
            out.add(x);
        }
        return out;
    }

    private static JsonObject order(JsonObject t, String orderNo) {
        for (JsonElement e : t.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderNo").getAsString().equals(orderNo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The first of the given orders that is still active. */
    private MockResponse entrustActive(JsonObject t, Req r) {
        JsonArray nos = r.arr("orderNos");
        if (nos.size() == 0) throw new ApiError(100001, "委托单号不能为空", "Order numbers are required");
        for (JsonElement n : nos) {
            JsonObject o = order(t, n.getAsString());
            if (o != null && o.get("status").getAsInt() <= 2) {
                JsonObject res = new JsonObject();
                res.add("orderNo", o.get("orderNo"));
                return Req.ok(res);
            }
        }
        throw new ApiError(200201, "没有生效中的委托", "No active order");
    }

    private MockResponse withdraw(JsonObject t, Req r) {
        String no = r.need("orderNo", "委托单号", "Order number");
        if (!t.get("password").getAsString().equals(r.str("password"))) throw new ApiError(200002, "交易密码错误", "Wrong trade password");
        JsonObject o = order(t, no);
        if (o == null) throw new ApiError(200202, "委托不存在", "The order does not exist");
        if (o.get("status").getAsInt() > 2) throw new ApiError(200203, "该委托不可撤销", "This order can't be cancelled");
        // A cancel takes effect at once here: the order goes straight to status 5 (已撤单), and the
        // pending-cancel status 3 (待撤) is never set. A live exchange confirms a cancel only after
        // the request has been sent to it.
        o.addProperty("status", 5);
        JsonObject res = new JsonObject();
        res.addProperty("orderNo", no);
        return Req.ok(res);
    }

    private static JsonArray deals(JsonObject t, Req r) {
        String from = r.str("startDate"), to = r.str("endDate"), period = r.str("statementDate");
        JsonArray out = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("deals")) {
            JsonObject d = e.getAsJsonObject();
            String day = d.get("dealTime").getAsString().substring(0, 10);
            if (!period.isEmpty() && !day.replace("-", "").startsWith(period.replace("-", ""))) continue;
            if (!from.isEmpty() && day.compareTo(from) < 0) continue;
            if (!to.isEmpty() && day.compareTo(to) > 0) continue;
            if (!marketWanted(r, d)) continue;
            out.add(d.deepCopy());
        }
        return out;
    }

    private MockResponse changePwd(JsonObject t, Req r) {
        String old = r.need("oldPassword", "原交易密码", "Old trade password");
        String pwd = r.need("password", "新交易密码", "New trade password");
        if (!t.get("password").getAsString().equals(old)) throw new ApiError(200002, "原交易密码错误", "Wrong old trade password");
        if (!pwd.matches("\\d{6,16}")) throw new ApiError(200003, "交易密码须为6-16位数字", "The trade password must be 6 to 16 digits");
        if (pwd.equals(old)) throw new ApiError(200004, "新密码不能与原密码相同", "The new password must differ from the old one");
        t.addProperty("password", pwd);
        t.addProperty("needChangePassword", 0);
        return Req.ok("");
    }

    private MockResponse checkPwd(JsonObject t, Req r) {
        String pwd = r.need("password", "交易密码", "Trade password");
        if (!t.get("password").getAsString().equals(pwd)) throw new ApiError(200002, "交易密码错误", "Wrong trade password");
        return Req.ok("");
    }

    private MockResponse bcanSign(JsonObject t, Req r) {
        if (!"Y".equals(r.str("sign"))) throw new ApiError(100001, "签署状态不能为空", "The signing state is required");
        t.addProperty("bcanStatus", "Y");
        if (!r.str("bcanMarket").isEmpty()) t.addProperty("bcanMarket", r.str("bcanMarket"));
        return Req.ok("");
    }

    private static JsonArray ipos(JsonObject t, Store s, boolean openOnly) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JsonArray out = new JsonArray();
        for (JsonElement e : s.trade.getAsJsonArray("ipos")) {
            JsonObject ipo = e.getAsJsonObject();
            if (openOnly && ipo.get("cashCutofftime").getAsString().compareTo(now) <= 0) continue;
            JsonObject x = ipo.deepCopy();
            x.add("drawableBal", t.get("cash"));
            out.add(x);
        }
        return out;
    }

    private MockResponse financeDetail(Req r, Store s) {
        r.account();
        String code = r.need("stockCode", "股票代码", "Stock code");
        JsonElement d = s.trade.getAsJsonObject("finance").get(code);
        if (d == null) throw new ApiError(200301, "暂无该股票的融资信息", "No financing information for this stock");
        JsonObject x = d.getAsJsonObject().deepCopy();
        x.addProperty("tradeMarket", r.str("tradeMarket"));
        return Req.ok(x);
    }

    /** A one-page PDF listing the deals of the period. */
    private MockResponse statement(JsonObject t, Req r) {
        StringBuilder text = new StringBuilder();
        int y = 800;
        text.append("BT /F1 14 Tf 40 ").append(y).append(" Td (Statement ").append(t.get("account").getAsString())
                .append(" ").append(r.str("statementDate")).append(" ").append(r.str("statementType")).append(") Tj ET\n");
        for (JsonElement e : deals(t, r)) {
            JsonObject d = e.getAsJsonObject();
            y -= 20;
            text.append("BT /F1 10 Tf 40 ").append(y).append(" Td (").append(d.get("dealTime").getAsString()).append(" ")
                    .append(d.get("stockCode").getAsString()).append(" ").append(d.get("bs").getAsString()).append(" ")
                    .append(d.get("qty").getAsString()).append(" @ ").append(d.get("price").getAsString()).append(") Tj ET\n");
        }
        byte[] pdf = Pdf.single(text.toString());
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/pdf")
                .setHeader("Content-Disposition", "attachment; filename=statement.pdf").setBody(new Buffer().write(pdf));
    }

    /** Smallest valid PDF: one page with one content stream and Helvetica. */
    static final class Pdf {
        static byte[] single(String content) {
            String[] objs = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                    "<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
            StringBuilder sb = new StringBuilder("%PDF-1.4\n");
            int[] offsets = new int[objs.length];
            for (int i = 0; i < objs.length; i++) {
                offsets[i] = sb.length();
                sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
            }
            int xref = sb.length();
            sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
            for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
            sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
