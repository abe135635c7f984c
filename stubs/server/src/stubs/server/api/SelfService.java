// Replacement for the broker's servers (written from the app's calls): the watchlist service
// "self/" (groups and stocks per account: query, add, delete, rename, sort, move, top, show, exists).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;

final class SelfService {
    MockResponse handle(Req r, String p) {
        if (p.startsWith("self/")) p = p.substring(5);
        Store s = Store.get();
        synchronized (s) {
            String acc = r.account();
            JsonArray groups = groupsOf(s, acc);
            return switch (p) {
                case "queryGroup" -> Req.ok(view(groups, acc));
                case "listByBigMarket" -> Req.ok(listAll(groups));
                case "addGroup" -> addGroup(r, s, acc, groups);
                case "delGroup" -> delGroup(r, groups);
                case "modifyGroup" -> modifyGroup(r, groups);
                case "groupShow" -> groupShow(r, groups);
                case "sortGroup" -> sortGroup(r, groups);
                case "addStock" -> addStock(r, groups, acc);
                case "delStock" -> delStock(r, groups);
                case "stockMoveGroup" -> moveStock(r, groups);
                case "sortStock" -> sortStock(r, groups);
                case "topStock" -> topStock(r, groups);
                case "queryStockIsExist" -> exists(r, groups);
                case "visitorSelf" -> upload(r, groups);
                default -> throw ApiError.notFound("self/" + p);
            };
        }
    }

    static JsonArray groupsOf(Store s, String acc) {
        JsonObject all = s.watchlist.getAsJsonObject("accounts");
        if (!all.has(acc)) {
            JsonArray list = new JsonArray();
            list.add(newGroup(s, "全部", true));
            all.add(acc, list);
        }
        return all.getAsJsonArray(acc);
    }

    /** A watchlist group: the default one ("全部") can't be edited, only its stocks. */
    private static JsonObject newGroup(Store s, String name, boolean isDefault) {
        JsonObject g = new JsonObject();
        g.addProperty("id", nextId(s));
        g.addProperty("name", name);
        g.addProperty("isDefault", isDefault ? 1 : 0);
        g.addProperty("type", 2);
        g.addProperty("typeName", "自选");
        g.addProperty("editEnabled", isDefault ? 0 : 1);
        g.addProperty("editDataEnabled", 1);
        g.addProperty("isShow", true);
        g.add("stocks", new JsonArray());
        return g;
    }

    private static int nextId(Store s) {
        int id = s.watchlist.get("nextGroupId").getAsInt();
        s.watchlist.addProperty("nextGroupId", id + 1);
        return id;
    }

    private static JsonArray view(JsonArray groups, String acc) {
        JsonArray out = new JsonArray();
        int order = 0;
        int customerId = acc.matches("\\d+") ? Integer.parseInt(acc) : 0;
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("customerId", customerId);
            g.addProperty("orderNo", order++);
            JsonArray stocks = new JsonArray();
            int so = 0;
            for (JsonElement se : g.getAsJsonArray("stocks")) {
                JsonObject st = se.getAsJsonObject().deepCopy();
                st.addProperty("id", g.get("id").getAsInt() * 1000 + so);
                st.addProperty("orderNo", so++);
                st.addProperty("groupId", g.get("id").getAsInt());
                st.addProperty("status", 1);
                if (!st.has("name")) st.addProperty("name", "");
                if (!st.has("twName")) st.addProperty("twName", "");
                st.addProperty("expireStatus", 0);
                stocks.add(st);
            }
            g.add("stocks", stocks);
            out.add(g);
        }
        return out;
    }

    private static JsonArray listAll(JsonArray groups) {
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : groups) {
            for (JsonElement se : e.getAsJsonObject().getAsJsonArray("stocks")) {
                JsonObject st = se.getAsJsonObject();
                String key = key(st.get("marketCode").getAsString(), st.get("stockCode").getAsString());
                if (seen.contains(key)) continue;
                seen.add(key);
                JsonObject o = new JsonObject();
                o.addProperty("marketCode", Integer.parseInt(st.get("marketCode").getAsString()));
                o.addProperty("stockCode", st.get("stockCode").getAsString());
                o.addProperty("expireStatus", 0);
                out.add(o);
            }
        }
        return out;
    }

    private static String key(String market, String code) {
        return market + "|" + code;
    }

    private static JsonObject group(JsonArray groups, int id) {
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new ApiError(102001, "分组不存在", "The group does not exist");
    }

    private static JsonObject defaultGroup(JsonArray groups) {
        for (JsonElement e : groups) {
            if (e.getAsJsonObject().get("isDefault").getAsInt() == 1) return e.getAsJsonObject();
        }
        return groups.get(0).getAsJsonObject();
    }

    private static void checkName(JsonArray groups, String name, int exceptId) {
        if (name.isEmpty()) throw new ApiError(100001, "分组名称不能为空", "The group name is required");
        if (name.length() > 10) throw new ApiError(102002, "分组名称过长", "The group name is too long");
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsInt() != exceptId && g.get("name").getAsString().equals(name)) {
                throw new ApiError(102003, "分组名称已存在", "A group with this name already exists");
            }
        }
    }

    private MockResponse addGroup(Req r, Store s, String acc, JsonArray groups) {
        String name = r.str("name");
        checkName(groups, name, -1);
        if (groups.size() >= 20) throw new ApiError(102004, "分组数量已达上限", "Too many groups");
        JsonObject g = newGroup(s, name, false);
        groups.add(g);
        JsonObject res = new JsonObject();
        res.add("id", g.get("id"));
        res.addProperty("customerId", acc.matches("\\d+") ? Integer.parseInt(acc) : 0);
        res.addProperty("name", name);
        res.addProperty("orderNo", groups.size() - 1);
        res.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        res.addProperty("isDefault", 0);
        return Req.ok(res);
    }

    private MockResponse delGroup(Req r, JsonArray groups) {
        JsonObject g = group(groups, r.integer("id", -1));
        if (g.get("isDefault").getAsInt() == 1) throw new ApiError(102005, "默认分组不可删除", "The default group can't be deleted");
        groups.remove(g);
        return Req.ok("");
    }

    private MockResponse modifyGroup(Req r, JsonArray groups) {
        JsonObject g = group(groups, r.integer("id", -1));
        if (g.get("editEnabled").getAsInt() == 0) throw new ApiError(102006, "该分组不可编辑", "This group can't be edited");
        String name = r.str("name");
        checkName(groups, name, g.get("id").getAsInt());
        g.addProperty("name", name);
        return Req.ok("");
    }

    private MockResponse groupShow(Req r, JsonArray groups) {
        JsonObject g = group(groups, r.integer("groupId", -1));
        g.addProperty("isShow", r.integer("isShow", 1) == 1 || "true".equals(r.str("isShow")));
        return Req.ok("");
    }

    private MockResponse sortGroup(Req r, JsonArray groups) {
        String ids = r.str("ids").replace("[", "").replace("]", "");
        if (ids.isEmpty()) throw new ApiError(100001, "排序不能为空", "The order is required");
        List<JsonElement> sorted = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.isBlank() || Integer.parseInt(id.trim()) <= 0) continue; // ids <= 0: the app's own virtual groups
            JsonObject g = group(groups, Integer.parseInt(id.trim()));
            if (!sorted.contains(g)) sorted.add(g);
        }
        for (JsonElement e : groups) if (!sorted.contains(e)) sorted.add(e);
        while (groups.size() > 0) groups.remove(0);
        sorted.forEach(groups::add);
        return Req.ok("");
    }

    /** Stocks of the request: [{market|marketCode, code|stockCode}]. */
    private static List<String[]> stocks(Req r) {
        List<String[]> list = new ArrayList<>();
        for (JsonElement e : r.arr("stocks")) {
            JsonObject o = e.getAsJsonObject();
            String m = o.has("marketCode") ? o.get("marketCode").getAsString() : o.has("market") ? o.get("market").getAsString() : "";
            String c = o.has("stockCode") ? o.get("stockCode").getAsString() : o.has("code") ? o.get("code").getAsString() : "";
            if (!m.isEmpty() && !c.isEmpty()) list.add(new String[]{m, c});
        }
        if (list.isEmpty()) throw new ApiError(-102029, "股票不能为空", "Param is empty");
        return list;
    }

    private static List<Integer> groupIds(Req r, String one, String many) {
        List<Integer> ids = new ArrayList<>();
        if (!r.str(one).isEmpty()) ids.add(r.integer(one, -1));
        for (JsonElement e : r.arr(many)) ids.add(e.getAsInt());
        return ids;
    }

    private static int indexOf(JsonArray stocks, String m, String c) {
        for (int i = 0; i < stocks.size(); i++) {
            JsonObject st = stocks.get(i).getAsJsonObject();
            if (st.get("marketCode").getAsString().equals(m) && st.get("stockCode").getAsString().equalsIgnoreCase(c)) return i;
        }
        return -1;
    }

    private static boolean add(JsonObject g, String m, String c) {
        JsonArray stocks = g.getAsJsonArray("stocks");
        if (indexOf(stocks, m, c) >= 0) return false;
        if (stocks.size() >= 500) throw new ApiError(102007, "自选股数量已达上限", "Too many stocks in the group");
        JsonObject st = new JsonObject();
        st.addProperty("marketCode", m);
        st.addProperty("stockCode", c);
        JsonArray moved = new JsonArray();
        moved.add(st);
        moved.addAll(stocks);
        while (stocks.size() > 0) stocks.remove(0);
        stocks.addAll(moved);
        return true;
    }

    private static void remove(JsonObject g, String m, String c) {
        JsonArray stocks = g.getAsJsonArray("stocks");
        int i = indexOf(stocks, m, c);
        if (i >= 0) stocks.remove(i);
    }

    private MockResponse addStock(Req r, JsonArray groups, String acc) {
        List<String[]> stocks = stocks(r);
        List<Integer> ids = groupIds(r, "groupId", "groupIds");
        if (ids.isEmpty()) throw new ApiError(-102029, "分组不能为空", "Param is empty");
        JsonArray added = new JsonArray();
        JsonObject def = defaultGroup(groups);
        for (int id : ids) {
            JsonObject g = group(groups, id);
            for (String[] st : stocks) {
                add(g, st[0], st[1]);
                JsonObject bean = new JsonObject();
                bean.addProperty("id", 0);
                bean.addProperty("marketCode", st[0]);
                bean.addProperty("stockCode", st[1]);
                bean.addProperty("orderNo", 0);
                bean.addProperty("groupId", id);
                bean.addProperty("status", 1);
                bean.addProperty("name", "");
                bean.addProperty("twName", "");
                bean.addProperty("expireStatus", 0);
                added.add(bean);
            }
        }
        for (String[] st : stocks) add(def, st[0], st[1]);
        return Req.ok(added);
    }

    private MockResponse delStock(Req r, JsonArray groups) {
        List<String[]> stocks = stocks(r);
        int gid = r.integer("groupId", -1);
        JsonObject def = defaultGroup(groups);
        boolean all = gid <= 0 || def.get("id").getAsInt() == gid;
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (all || g.get("id").getAsInt() == gid) for (String[] st : stocks) remove(g, st[0], st[1]);
        }
        if (!all) group(groups, gid);
        return Req.ok("");
    }

    private MockResponse moveStock(Req r, JsonArray groups) {
        List<String[]> stocks = stocks(r);
        JsonObject from = group(groups, r.integer("groupId", -1));
        List<Integer> to = groupIds(r, "newGroupId", "newGroupIds");
        if (to.isEmpty()) throw new ApiError(-102029, "目标分组不能为空", "Param is empty");
        for (int id : to) {
            JsonObject g = group(groups, id);
            for (String[] st : stocks) add(g, st[0], st[1]);
        }
        if (from.get("isDefault").getAsInt() != 1 && !to.contains(from.get("id").getAsInt())) {
            for (String[] st : stocks) remove(from, st[0], st[1]);
        }
        return Req.ok("");
    }

    private MockResponse sortStock(Req r, JsonArray groups) {
        List<String[]> order = stocks(r);
        int gid = r.integer("groupId", -1);
        JsonObject g = gid > 0 ? group(groups, gid) : defaultGroup(groups);
        JsonArray stocks = g.getAsJsonArray("stocks");
        JsonArray sorted = new JsonArray();
        for (String[] st : order) {
            int i = indexOf(stocks, st[0], st[1]);
            if (i >= 0) sorted.add(stocks.get(i));
        }
        for (JsonElement e : stocks) if (!sorted.contains(e)) sorted.add(e);
        while (stocks.size() > 0) stocks.remove(0);
        stocks.addAll(sorted);
        return Req.ok("");
    }

    private MockResponse topStock(Req r, JsonArray groups) {
        JsonObject g = group(groups, r.integer("groupId", -1));
        String m = r.str("market"), c = r.str("code");
        JsonArray stocks = g.getAsJsonArray("stocks");
        int i = indexOf(stocks, m, c);
        if (i < 0) throw new ApiError(102008, "该股票不在分组中", "The stock is not in this group");
        JsonElement st = stocks.remove(i);
        JsonArray moved = new JsonArray();
        moved.add(st);
        moved.addAll(stocks);
        while (stocks.size() > 0) stocks.remove(0);
        stocks.addAll(moved);
        return Req.ok("");
    }

    private MockResponse exists(Req r, JsonArray groups) {
        String m = r.need("market", "市场", "Market"), c = r.need("code", "代码", "Code");
        JsonArray ids = new JsonArray();
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            if (indexOf(g.getAsJsonArray("stocks"), m, c) >= 0) ids.add(g.get("id").getAsInt());
        }
        return Req.ok(ids);
    }

    /** Visitor watchlist uploaded after login: its stocks join the account's groups. */
    private MockResponse upload(Req r, JsonArray groups) {
        JsonObject def = defaultGroup(groups);
        for (JsonElement e : r.arr("groups")) {
            JsonObject up = e.getAsJsonObject();
            JsonObject target = def;
            if (up.has("groupId")) {
                for (JsonElement ge : groups) {
                    if (ge.getAsJsonObject().get("id").getAsInt() == up.get("groupId").getAsInt()) target = ge.getAsJsonObject();
                }
            }
            if (!up.has("stocks") || !up.get("stocks").isJsonArray()) continue;
            for (JsonElement se : up.getAsJsonArray("stocks")) {
                JsonObject st = se.getAsJsonObject();
                if (!st.has("marketCode") || !st.has("stockCode")) continue;
                add(target, st.get("marketCode").getAsString(), st.get("stockCode").getAsString());
                if (target != def) add(def, st.get("marketCode").getAsString(), st.get("stockCode").getAsString());
            }
        }
        return Req.ok("");
    }
}
