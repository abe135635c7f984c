// Replacement for the broker's quote server, written from the app's requests. Answers one
// request message (mf/sf JSON, or a plugin message with ReqType) from the server's market, in the
// JSON shape the app's response classes parse. Errors: 10001 bad request, 10002 unknown
// instrument, 10003 unknown function.
package stubs.server.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteHandler {

    public static final int ERR_BAD_REQUEST = 10001;
    public static final int ERR_UNKNOWN_SYMBOL = 10002;
    public static final int ERR_UNKNOWN_FUNCTION = 10003;

    /** Receives the subscription changes of sf 100. */
    public interface Subscriber {
        void set(List<String[]> items);

        void add(List<String[]> items);

        void remove(List<String[]> items);
    }

    static final class QuoteException extends RuntimeException {
        final int code;

        QuoteException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Market market;

    public QuoteHandler(Market market) {
        this.market = market;
    }

    /** Handles one text frame; returns the answer frame. */
    public JsonObject handle(JsonObject req, Subscriber subscriber) {
        if (req.has("ReqType")) {
            return handlePlugin(req);
        }
        JsonObject resp = new JsonObject();
        int mf = req.has("mf") ? req.get("mf").getAsInt() : -1;
        int sf = req.has("sf") ? req.get("sf").getAsInt() : -1;
        resp.addProperty("mf", mf);
        resp.addProperty("sf", sf);
        resp.add("req_id", req.has("req_id") ? req.get("req_id") : new JsonPrimitive(""));
        resp.add("session", req.has("session") && !req.get("session").isJsonNull() ? req.get("session") : new JsonPrimitive(""));
        JsonObject body = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        try {
            JsonElement out;
            synchronized (market) {
                out = dispatch(mf, sf, body, subscriber);
            }
            resp.addProperty("code", 0);
            resp.addProperty("msg", "success");
            resp.add("body", out);
        } catch (QuoteException e) {
            resp.addProperty("code", e.code);
            resp.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            resp.addProperty("code", ERR_BAD_REQUEST);
            resp.addProperty("msg", "bad request: " + e);
        }
        return resp;
    }

    private JsonElement dispatch(int mf, int sf, JsonObject b, Subscriber subscriber) {
        switch (mf) {
            case 100:
                switch (sf) {
                    case 1: return marketInfo(b);
                    case 2: return symbols(b);
                    case 3: return tradeDays(b);
                    case 4: return tradeTimes(b);
                    case 20: return snapshot(b);
                    case 21: return sort(b);
                    case 22: return brokerQueue(b);
                    case 23: return kline(b);
                    case 24: return ticks(b);
                    case 25: return trend(b);
                    case 40: return dealStats(b);
                    case 41: return upDown(b);
                    case 42: return leadingStock(b);
                    case 60: return spreadTable();
                    case 61: return brokerInfo();
                    case 62: return derivativeTypes(b);
                    case 63: return warrants(b);
                    case 64: return futureDerivative(b);
                    case 65: return hasDerivative();
                    case 66: return stockByDerivative(b);
                    case 68: return optionGroups();
                    case 69: return optionExpiries(b);
                    case 70: return optionChain(b);
                    case 71: return optionVolume(b);
                    case 75: return ahList(b);
                    case 76: return ahAdr(b);
                    case 77: return etfTypes();
                    case 78: return etfList(b);
                    case 100: return subscribe(b, subscriber);
                    case 120: return usTrend(b);
                    default: break;
                }
                break;
            case 101:
                if (sf == 1) return search(b);
                break;
            case 7:
                if (sf == 30) return brokerBuySell(b);
                if (sf == 31) return brokerHolding(b);
                if (sf == 9) return ipoList(b);
                break;
            case 10:
                if (sf == 1) return serverTime();
                break;
            case 104:
                if (sf == 1) return indexService(b);
                break;
            case 108:
                if (sf == 1) return cloudIndex(b);
                break;
            default:
                break;
        }
        throw new QuoteException(ERR_UNKNOWN_FUNCTION, "unknown function mf=" + mf + " sf=" + sf);
    }

    /** Answer of the HTTP /http/sv endpoint: the same envelope, IPO list in the form SpecialPresenter reads. */
    public JsonObject handleHttp(JsonObject req) {
        int mf = req.has("mf") ? req.get("mf").getAsInt() : -1;
        int sf = req.has("sf") ? req.get("sf").getAsInt() : -1;
        if (mf == 7 && sf == 9) {
            JsonObject resp = new JsonObject();
            resp.addProperty("code", 0);
            resp.addProperty("message", "success");
            synchronized (market) {
                resp.add("result", ipoList(req.has("body") ? req.getAsJsonObject("body") : new JsonObject()).getAsJsonArray("list"));
            }
            return resp;
        }
        JsonObject resp = handle(req, null);
        resp.add("message", resp.get("msg"));
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    private Market.Instrument instrument(int marketId, String code) {
        Market.Instrument in = market.get(marketId, code);
        if (in == null) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "unknown symbol " + marketId + " " + code);
        return in;
    }

    private Market.Instrument instrument(JsonObject b) {
        if (!b.has("market_id") || !b.has("code")) throw new QuoteException(ERR_BAD_REQUEST, "market_id and code required");
        return instrument(b.get("market_id").getAsInt(), b.get("code").getAsString());
    }

    /** The instrument of a chart request (kline, trend): a block too, as the index of its members. */
    private Market.Instrument chartInstrument(JsonObject b) {
        Market.Instrument block = b.has("market_id") && b.has("code") ? market.blockIndexes.get(b.get("market_id").getAsInt() + ":" + b.get("code").getAsString()) : null;
        return block != null ? block : instrument(b);
    }

    private Market.Instrument instrument(JsonArray pair) {
        if (pair == null || pair.size() < 2) throw new QuoteException(ERR_BAD_REQUEST, "symbol [market, code] required");
        return instrument(pair.get(0).getAsInt(), pair.get(1).getAsString());
    }

    /** The integers of the array under key (none when the key is missing). */
    private static List<Integer> ints(JsonObject b, String key) {
        List<Integer> out = new ArrayList<>();
        if (b.has(key)) for (JsonElement e : b.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    private static List<String> fields(JsonObject b, String key) {
        List<String> out = new ArrayList<>();
        if (b.has(key) && b.get(key).isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray(key)) out.add(e.getAsString());
        }
        return out;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) return JsonNull.INSTANCE;
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof JsonElement) return (JsonElement) v;
        return new JsonPrimitive(String.valueOf(v));
    }

    private JsonArray row(Map<String, Object> values, List<String> fields) {
        JsonArray r = new JsonArray();
        for (String f : fields) r.add(json(values.get(f)));
        return r;
    }

    private List<String> snapshotFields(JsonObject b, String key) {
        List<String> f = fields(b, key);
        if (f.isEmpty()) f = new ArrayList<>(List.of("market_id", "code", "name", "tr_name", "dec", "now", "prev_close", "price_rise", "price_rise_rate", "volume", "amount", "time"));
        return f;
    }

    private JsonObject quotes(List<Market.Instrument> list, List<String> fields) {
        JsonObject o = new JsonObject();
        o.add("fields", strings(fields));
        JsonArray rows = new JsonArray();
        for (Market.Instrument in : list) rows.add(row(Fields.snapshot(market, in), fields));
        o.add("quotes", rows);
        return o;
    }

    private List<Market.Instrument> inMarkets(JsonArray ids) {
        List<Market.Instrument> out = new ArrayList<>();
        if (ids == null) return out;
        for (JsonElement e : ids) {
            int id = e.getAsInt();
            int before = out.size();
            for (Market.Instrument in : market.instruments.values()) if (in.marketId == id) out.add(in);
            // list ids such as the Stock Connect lists (8300, 8400, ...) are blocks of the server's data
            if (out.size() == before) for (Market.Instrument in : market.instruments.values()) if (in.blocks.contains(id) && !out.contains(in)) out.add(in);
        }
        return out;
    }

    private List<Market.Instrument> inBlocks(JsonArray ids) {
        List<Market.Instrument> out = new ArrayList<>();
        if (ids == null) return out;
        for (JsonElement e : ids) {
            int id = e.getAsInt();
            for (Market.Instrument in : market.instruments.values()) {
                if (in.blocks.contains(id) && !out.contains(in)) out.add(in);
            }
            // a market id sent as block (e.g. the AH or ETF groups) falls back to the market
            if (out.isEmpty()) for (Market.Instrument in : market.instruments.values()) if (in.marketId == id) out.add(in);
        }
        return out;
    }

    private List<Market.Instrument> symbolList(JsonArray symbols) {
        List<Market.Instrument> out = new ArrayList<>();
        if (symbols == null) return out;
        for (JsonElement e : symbols) {
            JsonArray a = e.getAsJsonArray();
            Market.Instrument in = market.get(a.get(0).getAsInt(), a.get(1).getAsString());
            if (in != null) out.add(in);
        }
        return out;
    }

    /** Sorts by a snapshot field (numbers, or text), nulls last, then pages. */
    private List<Market.Instrument> sortPage(List<Market.Instrument> list, String field, boolean desc, int begin, int count) {
        List<Object[]> keyed = new ArrayList<>();
        for (Market.Instrument in : list) keyed.add(new Object[]{in, Fields.snapshot(market, in).get(field == null ? "code" : field)});
        Comparator<Object[]> cmp = (x, y) -> {
            Object a = x[1], c = y[1];
            if (a == null && c == null) return 0;
            if (a == null) return 1;
            if (c == null) return -1;
            int r;
            if (a instanceof Number && c instanceof Number) r = Double.compare(((Number) a).doubleValue(), ((Number) c).doubleValue());
            else r = String.valueOf(a).compareTo(String.valueOf(c));
            return desc ? -r : r;
        };
        keyed.sort(cmp);
        List<Market.Instrument> out = new ArrayList<>();
        int from = Math.max(0, begin);
        int to = count <= 0 ? keyed.size() : Math.min(keyed.size(), from + count);
        for (int i = from; i < to; i++) out.add((Market.Instrument) keyed.get(i)[0]);
        return out;
    }

    private static int optInt(JsonObject b, String k, int def) {
        return b.has(k) && !b.get(k).isJsonNull() ? (b.get(k).getAsJsonPrimitive().isBoolean() ? (b.get(k).getAsBoolean() ? 1 : 0) : b.get(k).getAsInt()) : def;
    }

    private static String optString(JsonObject b, String k) {
        return b.has(k) && !b.get(k).isJsonNull() ? b.get(k).getAsString() : null;
    }

    private static final Pattern NUMS = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})(?:\\D+(\\d{1,2})\\D(\\d{1,2})(?:\\D(\\d{1,2}))?)?");

    /** Parses the app's time texts ("yyyy-M-d H:m:s.SSSSSS", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd") as UTC; null if absent or unreadable. */
    static Long parseTime(String s) {
        if (s == null || s.isEmpty() || "0".equals(s)) return null;
        Matcher m = NUMS.matcher(s.trim());
        if (!m.find()) return null;
        try {
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 23 : Integer.parseInt(m.group(4)), m.group(5) == null ? 59 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? (m.group(4) == null ? 59 : 0) : Integer.parseInt(m.group(6)));
            return t.toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Selects items by time_range / first_count / last_count; items must be in time order. */
    private static <T> List<T> select(List<T> items, java.util.function.ToLongFunction<T> time, JsonObject b) {
        if (b.has("time_range")) {
            JsonArray r = b.getAsJsonArray("time_range");
            Long from = parseTime(r.size() > 0 && !r.get(0).isJsonNull() ? r.get(0).getAsString() : null);
            Long to = parseTime(r.size() > 1 && !r.get(1).isJsonNull() ? r.get(1).getAsString() : null);
            List<T> out = new ArrayList<>();
            for (T t : items) {
                long x = time.applyAsLong(t);
                if ((from == null || x >= from) && (to == null || x <= to)) out.add(t);
            }
            return out;
        }
        if (b.has("first_count")) {
            JsonArray r = b.getAsJsonArray("first_count");
            Long from = parseTime(r.get(0).isJsonNull() ? null : r.get(0).getAsString());
            int count = r.get(1).getAsInt();
            List<T> out = new ArrayList<>();
            for (T t : items) {
                if (from == null || time.applyAsLong(t) >= from) out.add(t);
                if (out.size() >= count) break;
            }
            return out;
        }
        if (b.has("last_count")) {
            JsonArray r = b.getAsJsonArray("last_count");
            Long to = parseTime(r.get(0).isJsonNull() ? null : r.get(0).getAsString());
            int count = r.get(1).getAsInt();
            int end = items.size();
            if (to != null) {
                while (end > 0 && time.applyAsLong(items.get(end - 1)) > to) end--;
                // a time before all of the day's data (a client clock behind the server) still gets the latest items
                if (end == 0) end = items.size();
            }
            return new ArrayList<>(items.subList(Math.max(0, end - count), end));
        }
        return new ArrayList<>(items);
    }

    // ---------------------------------------------------------------- market structure

    private JsonElement marketInfo(JsonObject b) {
        List<String> f = fields(b, "fields");
        if (f.isEmpty()) f = List.of("exchange_id", "market_id", "market_name", "trade_time_id", "sym_type", "show_volume_unit", "use_settle");
        List<Integer> wantEx = new ArrayList<>(), wantM = new ArrayList<>();
        if (b.has("exchanges")) for (JsonElement e : b.getAsJsonArray("exchanges")) wantEx.add(e.getAsInt());
        if (b.has("markets")) for (JsonElement e : b.getAsJsonArray("markets")) wantM.add(e.getAsInt());
        JsonArray rows = new JsonArray();
        for (Market.MarketDef m : market.markets.values()) {
            if (!wantEx.isEmpty() && !wantEx.contains(m.exchangeId)) continue;
            if (!wantM.isEmpty() && !wantM.contains(m.marketId)) continue;
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("exchange_id", m.exchangeId);
            v.put("big_market_id", m.marketId / 1000);
            v.put("market_id", m.marketId);
            v.put("market_name", m.name);
            v.put("trade_time_id", m.tradeTimeId);
            v.put("sym_type", m.symType);
            v.put("show_volume_unit", m.region.name.equals("CN") ? 100 : 1);
            v.put("use_settle", 0);
            rows.add(row(v, f));
        }
        JsonObject o = new JsonObject();
        o.add("fields", strings(f));
        o.add("markets", rows);
        return o;
    }

    private JsonElement symbols(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Market.Instrument> list;
        if (b.has("symbols")) list = symbolList(b.getAsJsonArray("symbols"));
        else if (b.has("market")) {
            JsonObject m = b.getAsJsonObject("market");
            JsonArray ids = new JsonArray();
            ids.add(m.get("market_id"));
            list = sortPage(inMarkets(ids), "code", optInt(m, "desc", 0) == 1, optInt(m, "begin", 0), optInt(m, "count", 0));
        } else if (b.has("trade_codes")) {
            list = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("trade_codes")) {
                String code = e.getAsJsonObject().get("trade_code").getAsString();
                for (Market.Instrument in : market.instruments.values()) if (in.code.equals(code)) list.add(in);
            }
        } else throw new QuoteException(ERR_BAD_REQUEST, "symbols, market or trade_codes required");
        JsonObject o = quotes(list, f);
        o.add("symbols", o.remove("quotes"));
        return o;
    }

    private JsonElement tradeDays(JsonObject b) {
        int marketId = optInt(b, "market_id", -1);
        Market.MarketDef m = market.markets.get(marketId);
        if (m == null) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "unknown market " + marketId);
        List<LocalDate> days = new ArrayList<>(market.pastDays.get(m.region.name));
        LocalDate today = market.tradeDays.get(m.region.name);
        days.add(today);
        for (LocalDate d = today.plusDays(1); days.size() < market.pastDays.get(m.region.name).size() + 11; d = d.plusDays(1)) {
            if (!Market.isWeekend(d)) days.add(d);
        }
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        if (b.has("day_range")) {
            JsonArray r = b.getAsJsonArray("day_range");
            if (r.size() > 0) from = r.get(0).getAsLong();
            if (r.size() > 1) to = r.get(1).getAsLong();
        }
        JsonArray out = new JsonArray();
        for (LocalDate d : days) {
            long v = Long.parseLong(d.format(Market.DAY));
            if (v >= from && v <= to) out.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("market_id", marketId);
        o.add("days", out);
        return o;
    }

    private JsonObject tradeTime(Market.MarketDef m, String symbol, String time) {
        JsonObject t = new JsonObject();
        t.addProperty("market_id", m.marketId);
        t.addProperty("trade_time_id", m.tradeTimeId);
        if (symbol != null) t.addProperty("sym_code", symbol);
        t.addProperty("time", time != null ? time : Market.TIME_SEC.format(Instant.now()));
        LocalDate day = market.tradeDays.get(m.region.name);
        t.add("cur_day", dayTimes(m.region, day));
        LocalDate next = day.plusDays(1);
        while (Market.isWeekend(next)) next = next.plusDays(1);
        t.add("next_day", dayTimes(m.region, next));
        return t;
    }

    private JsonObject dayTimes(Market.Region r, LocalDate day) {
        JsonObject d = new JsonObject();
        d.addProperty("day", day.format(Market.DAY));
        d.addProperty("open", Market.TIME_SEC.format(Instant.ofEpochMilli(r.open(day))));
        d.addProperty("close", Market.TIME_SEC.format(Instant.ofEpochMilli(r.close(day))));
        JsonArray sections = new JsonArray();
        for (java.time.LocalTime[] s : r.sessions) {
            JsonObject oc = new JsonObject();
            oc.addProperty("open", Market.TIME_SEC.format(day.atTime(s[0]).atZone(r.zone).toInstant()));
            oc.addProperty("close", Market.TIME_SEC.format(day.atTime(s[1]).atZone(r.zone).toInstant()));
            sections.add(oc);
        }
        d.add("sections", sections);
        if (r.sessions.size() > 1) {
            JsonObject mid = new JsonObject();
            mid.addProperty("open", Market.TIME_SEC.format(day.atTime(r.sessions.get(0)[1]).atZone(r.zone).toInstant()));
            mid.addProperty("close", Market.TIME_SEC.format(day.atTime(r.sessions.get(1)[0]).atZone(r.zone).toInstant()));
            d.add("mid_day", mid);
        }
        return d;
    }

    private JsonElement tradeTimes(JsonObject b) {
        JsonObject o = new JsonObject();
        if (b.has("by_symbol")) {
            Market.Instrument in = instrument(b.getAsJsonArray("by_symbol"));
            o.add("trade_times", tradeTime(in.market, in.code, optString(b, "time")));
            return o;
        }
        JsonObject cfg = b.has("by_config") ? b.getAsJsonObject("by_config") : new JsonObject();
        int ttId = optInt(cfg, "trade_time_id", -1);
        JsonArray arr = new JsonArray();
        List<Integer> ids = new ArrayList<>();
        if (cfg.has("market_id")) for (JsonElement e : cfg.getAsJsonArray("market_id")) ids.add(e.getAsInt());
        for (Market.MarketDef m : market.markets.values()) {
            if (!ids.isEmpty() && !ids.contains(m.marketId)) continue;
            if (ttId > 0 && m.tradeTimeId != ttId) continue;
            arr.add(tradeTime(m, null, null));
        }
        if (arr.size() == 0) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no such market");
        o.add("trade_times_array", arr);
        return o;
    }

    // ---------------------------------------------------------------- quotes

    private JsonElement snapshot(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Market.Instrument> list = symbolList(b.getAsJsonArray("symbols"));
        JsonObject o = quotes(list, f);
        for (JsonElement e : b.getAsJsonArray("symbols")) {
            Map<String, Object> blk = blockSnapshot(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsString());
            if (blk != null) o.getAsJsonArray("quotes").add(row(blk, f));
        }
        if (o.getAsJsonArray("quotes").isEmpty()) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no known symbol");
        return o;
    }

    /** Snapshot of a block symbol (e.g. 41000 BK3001): an equal-weight index of its members' change on a base of 1000. */
    private Map<String, Object> blockSnapshot(int marketId, String code) {
        for (JsonElement e : market.data.getAsJsonArray("blocks")) {
            JsonObject blk = e.getAsJsonObject();
            if (blk.get("market").getAsInt() != marketId || !blk.get("code").getAsString().equals(code)) continue;
            JsonArray one = new JsonArray();
            one.add(blk.get("block_id"));
            List<Market.Instrument> members = inBlocks(one);
            double rise = 0, amount = 0;
            long volume = 0, last = 0;
            for (Market.Instrument s : members) {
                rise += s.changeRate();
                amount += s.amount();
                volume += s.volume();
                last = Math.max(last, s.lastTime());
            }
            double rate = members.isEmpty() ? 0 : rise / members.size();
            double now = Market.round(1000 * (1 + rate), 2);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("market_id", marketId);
            v.put("code", code);
            v.put("name", blk.get("name").getAsString());
            v.put("tr_name", blk.get("tr_name").getAsString());
            v.put("dec", 2);
            v.put("prev_close", 1000.0);
            v.put("now", now);
            v.put("price_rise", Market.round(now - 1000, 2));
            v.put("price_rise_rate", Market.round(rate, 6));
            v.put("volume", volume);
            v.put("amount", Market.round(amount, 2));
            if (last > 0) v.put("time", Market.time(last));
            Market.Instrument index = market.blockIndexes.get(marketId + ":" + code);
            if (index != null) {
                v.put("open", index.open());
                v.put("high", index.high());
                v.put("low", index.low());
            }
            return v;
        }
        return null;
    }

    private JsonElement sort(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Market.Instrument> list;
        if (b.has("symbols")) list = symbolList(b.getAsJsonArray("symbols"));
        else if (b.has("markets")) list = inMarkets(b.getAsJsonArray("markets"));
        else if (b.has("blocks")) list = inBlocks(b.getAsJsonArray("blocks"));
        else throw new QuoteException(ERR_BAD_REQUEST, "symbols, markets or blocks required");
        List<Market.Instrument> page = sortPage(list, optString(b, "sort_field"), optInt(b, "desc", 0) == 1, optInt(b, "begin", 0), optInt(b, "count", 20));
        JsonObject o = quotes(page, f);
        o.addProperty("total_count", list.size());
        return o;
    }

    JsonObject brokerQueueOf(Market.Instrument in) {
        JsonObject q = new JsonObject();
        q.addProperty("market_id", in.marketId);
        q.addProperty("code", in.code);
        JsonArray f = new JsonArray();
        f.add("level");
        f.add("broker_seat");
        q.add("bq_fields", f);
        int[] seats = Fields.seats(market);
        JsonArray buys = new JsonArray(), sells = new JsonArray();
        for (int i = 0; i < 10 && seats.length > 0; i++) {
            JsonArray r1 = new JsonArray();
            r1.add(i / 3 + 1);
            r1.add(seats[(i + in.cursor) % seats.length]);
            buys.add(r1);
            JsonArray r2 = new JsonArray();
            r2.add(i / 3 + 1);
            r2.add(seats[(i * 5 + in.cursor + 3) % seats.length]);
            sells.add(r2);
        }
        q.add("buys", buys);
        q.add("sells", sells);
        return q;
    }

    private JsonElement brokerQueue(JsonObject b) {
        List<Market.Instrument> list = symbolList(b.getAsJsonArray("symbols"));
        if (list.isEmpty()) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no known symbol");
        JsonArray bqs = new JsonArray();
        for (Market.Instrument in : list) bqs.add(brokerQueueOf(in));
        JsonObject o = new JsonObject();
        o.add("bqs", bqs);
        return o;
    }

    private static Map<String, Object> barValues(Market.Bar bar) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("time", Market.time(bar.time));
        v.put("trade_day", bar.day.format(Market.DAY));
        v.put("open", bar.open);
        v.put("high", bar.high);
        v.put("low", bar.low);
        v.put("close", bar.close);
        v.put("volume", Math.round(bar.volume));
        v.put("amount", Market.round(bar.amount, 2));
        v.put("avg", bar.volume == 0 ? bar.close : Market.round(bar.amount / bar.volume, 4));
        v.put("hold", 0);
        return v;
    }

    private static Market.Bar merge(Market.Bar acc, Market.Bar b) {
        if (acc == null) return b.copy();
        acc.high = Math.max(acc.high, b.high);
        acc.low = Math.min(acc.low, b.low);
        acc.close = b.close;
        acc.volume += b.volume;
        acc.amount += b.amount;
        acc.time = b.time;
        acc.day = b.day;
        return acc;
    }

    /** Bars of the period: day/week/month/year from daily bars plus today, minN from the minute series. */
    List<Market.Bar> bars(Market.Instrument in, String period) {
        LocalDate today = market.tradeDay(in);
        List<Market.Bar> days = new ArrayList<>();
        for (Market.Bar b : in.dailyBars) days.add(b.copy());
        Market.Bar t = in.todayBar(today);
        if (t != null) days.add(t);
        if (period == null || period.startsWith("day")) return days;
        List<Market.Bar> out = new ArrayList<>();
        if (period.startsWith("min")) {
            int n = period.length() > 3 ? Integer.parseInt(period.substring(3)) : 1;
            Map<LocalDate, List<Market.Bar>> all = new LinkedHashMap<>();
            for (Map.Entry<LocalDate, List<Market.Bar>> e : in.minuteBars.entrySet()) all.put(e.getKey(), e.getValue());
            all.put(today, in.todayMinutes(today));
            for (List<Market.Bar> list : all.values()) {
                Market.Bar acc = null;
                for (int i = 0; i < list.size(); i++) {
                    acc = merge(acc, list.get(i));
                    if ((i + 1) % n == 0 || i == list.size() - 1) { out.add(acc); acc = null; }
                }
            }
            return out;
        }
        Market.Bar acc = null;
        String key = null;
        for (Market.Bar b : days) {
            String k;
            switch (period) {
                case "week": k = b.day.get(IsoFields.WEEK_BASED_YEAR) + "-" + b.day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR); break;
                case "month": k = b.day.getYear() + "-" + b.day.getMonthValue(); break;
                case "year": k = String.valueOf(b.day.getYear()); break;
                default: throw new QuoteException(ERR_BAD_REQUEST, "unknown period " + period);
            }
            if (!k.equals(key) && acc != null) { out.add(acc); acc = null; }
            key = k;
            acc = merge(acc, b);
        }
        if (acc != null) out.add(acc);
        return out;
    }

    private JsonElement kline(JsonObject b) {
        Market.Instrument in = chartInstrument(b);
        String period = optString(b, "period");
        List<String> f = fields(b, "fields");
        if (f.isEmpty()) f = List.of("time", "open", "high", "low", "close", "volume", "amount");
        List<Market.Bar> list = select(bars(in, period), x -> x.time, b);
        JsonArray rows = new JsonArray();
        for (Market.Bar bar : list) rows.add(row(barValues(bar), f));
        JsonObject o = new JsonObject();
        o.addProperty("market_id", in.marketId);
        o.addProperty("code", in.code);
        o.addProperty("period", period);
        o.add("fields", strings(f));
        o.add("klines", rows);
        return o;
    }

    static Map<String, Object> tickValues(Market market, Market.Instrument in, Market.Tick t) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("time", Market.time(t.time));
        v.put("flag", t.flag);
        v.put("price", t.price);
        v.put("volume", t.volume);
        v.put("amount", t.amount);
        v.put("hold", 0);
        v.put("index", t.index);
        v.put("trade_day", market.tradeDay(in).format(Market.DAY));
        v.put("trade_type", "0");
        return v;
    }

    static List<String> tickFields(List<String> f) {
        return f.isEmpty() ? List.of("time", "flag", "price", "volume", "amount", "index", "trade_day", "trade_type") : f;
    }

    private JsonElement ticks(JsonObject b) {
        Market.Instrument in = instrument(b);
        List<String> f = tickFields(fields(b, "fields"));
        List<Market.Tick> list = select(in.ticksSoFar(), x -> x.time, b);
        JsonArray rows = new JsonArray();
        for (Market.Tick t : list) rows.add(row(tickValues(market, in, t), f));
        JsonObject o = new JsonObject();
        o.addProperty("market_id", in.marketId);
        o.addProperty("code", in.code);
        o.addProperty("tick_type", optInt(b, "tick_type", 0));
        o.add("fields", strings(f));
        o.add("ticks", rows);
        return o;
    }

    /** Minute trend rows of one day with the running average price. */
    private JsonArray trendRows(List<Market.Bar> minutes, List<String> f) {
        JsonArray rows = new JsonArray();
        double vol = 0, amt = 0;
        for (Market.Bar m : minutes) {
            vol += m.volume;
            amt += m.amount;
            Map<String, Object> v = barValues(m);
            v.put("avg", vol == 0 ? m.close : Market.round(amt / vol, 4));
            rows.add(row(v, f));
        }
        return rows;
    }

    private JsonElement trend(JsonObject b) {
        Market.Instrument in = chartInstrument(b);
        List<String> f = fields(b, "fields");
        if (f.isEmpty()) f = List.of("time", "close", "volume", "amount", "avg");
        int dayCount = Math.max(1, optInt(b, "day_count", 1));
        long lastDay = b.has("last_day") ? b.get("last_day").getAsLong() : 0;
        LocalDate today = market.tradeDay(in);
        List<LocalDate> days = new ArrayList<>(in.minuteBars.keySet());
        days.add(today);
        if (lastDay > 0) {
            days.removeIf(d -> Long.parseLong(d.format(Market.DAY)) > lastDay);
        }
        if (days.isEmpty()) throw new QuoteException(ERR_BAD_REQUEST, "no trend data up to " + lastDay);
        days = days.subList(Math.max(0, days.size() - dayCount), days.size());
        JsonArray out = new JsonArray();
        for (LocalDate d : days) {
            JsonObject day = new JsonObject();
            day.addProperty("day", Long.parseLong(d.format(Market.DAY)));
            day.addProperty("prev_close", prevCloseOf(in, d));
            day.add("klines", trendRows(d.equals(today) ? in.todayMinutes(today) : in.minuteBars.get(d), f));
            out.add(day);
        }
        JsonObject o = new JsonObject();
        o.addProperty("market_id", in.marketId);
        o.addProperty("code", in.code);
        o.addProperty("prev_close", in.prevClose);
        o.addProperty("time", in.cursor == 0 ? "" : Market.time(in.lastTime()));
        o.add("fields", strings(f));
        o.add("days", out);
        return o;
    }

    private double prevCloseOf(Market.Instrument in, LocalDate d) {
        double prev = Double.NaN;
        for (Market.Bar bar : in.dailyBars) {
            if (!bar.day.isBefore(d)) break;
            prev = bar.close;
        }
        return Double.isNaN(prev) ? in.prevClose : prev;
    }

    private JsonElement usTrend(JsonObject b) {
        Market.Instrument in = instrument(b);
        List<String> f = fields(b, "fields");
        if (f.isEmpty()) f = List.of("time", "close", "volume", "amount", "avg");
        String range = optString(b, "range");
        if (range == null) range = "all";
        LocalDate today = market.tradeDay(in);
        JsonObject o = new JsonObject();
        o.addProperty("market_id", in.marketId);
        o.addProperty("code", in.code);
        o.addProperty("prev_close", in.prevClose);
        o.addProperty("prev_settle", in.prevClose);
        o.addProperty("prev_refer_price", in.prevClose);
        o.addProperty("day", today.format(Market.DAY));
        o.addProperty("range", range);
        o.add("fields", strings(f));
        // the server keeps no pre- and after-market trades; those parts are empty
        o.add("prev_klines", new JsonArray());
        o.add("klines", "all".equals(range) || "in".equals(range) ? trendRows(in.todayMinutes(today), f) : new JsonArray());
        o.add("post_klines", new JsonArray());
        return o;
    }

    private JsonElement upDown(JsonObject b) {
        JsonObject o = new JsonObject();
        if (b.has("symbols")) {
            int up = 0, down = 0, eq = 0;
            for (Market.Instrument in : symbolList(b.getAsJsonArray("symbols"))) {
                List<Market.Instrument> members = new ArrayList<>();
                if (in.index) for (String[] c : in.constituents) { Market.Instrument s = market.get(Integer.parseInt(c[0]), c[1]); if (s != null) members.add(s); }
                else members.add(in);
                for (Market.Instrument s : members) { if (s.now() > s.prevClose) up++; else if (s.now() < s.prevClose) down++; else eq++; }
            }
            JsonObject s = new JsonObject();
            s.addProperty("up", up);
            s.addProperty("down", down);
            s.addProperty("no_change", eq);
            o.add("symbols", s);
            return o;
        }
        boolean blocks = b.has("blocks");
        JsonArray ids = blocks ? b.getAsJsonArray("blocks") : b.getAsJsonArray("markets");
        if (ids == null) throw new QuoteException(ERR_BAD_REQUEST, "symbols, markets or blocks required");
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonArray one = new JsonArray();
            one.add(e);
            List<Market.Instrument> list = blocks ? inBlocks(one) : inMarkets(one);
            int up = 0, down = 0, eq = 0;
            for (Market.Instrument s : list) { if (s.now() > s.prevClose) up++; else if (s.now() < s.prevClose) down++; else eq++; }
            JsonObject r = new JsonObject();
            r.addProperty(blocks ? "block_id" : "market_id", e.getAsInt());
            r.addProperty("up", up);
            r.addProperty("down", down);
            r.addProperty("no_change", eq);
            out.add(r);
        }
        o.add(blocks ? "blocks" : "markets", out);
        return o;
    }

    private JsonElement dealStats(JsonObject b) {
        Market.Instrument in = instrument(b);
        Map<Double, long[]> byPrice = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (Market.Tick t : in.ticksSoFar()) {
            long[] v = byPrice.computeIfAbsent(t.price, k -> new long[3]);
            v[0] += t.volume;
            if (t.flag == 1) v[1] += t.volume; else v[2] += t.volume;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Double, long[]> e : byPrice.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("price", e.getKey());
            r.addProperty("all_vol", e.getValue()[0]);
            r.addProperty("buy_vol", e.getValue()[1]);
            r.addProperty("sell_vol", e.getValue()[2]);
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("market_id", in.marketId);
        o.addProperty("code", in.code);
        o.add("deal_count", list);
        return o;
    }

    private JsonElement leadingStock(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        int top = Math.max(1, optInt(b, "top_n", 1));
        JsonArray rows = new JsonArray();
        String key;
        if (b.has("blocks")) {
            key = "blocks";
            for (JsonElement e : b.getAsJsonArray("blocks")) {
                JsonArray one = new JsonArray();
                one.add(e);
                for (Market.Instrument in : sortPage(inBlocks(one), "price_rise_rate", true, 0, top)) {
                    Map<String, Object> v = Fields.snapshot(market, in);
                    v.put("block_id", e.getAsInt());
                    rows.add(row(v, f));
                }
            }
        } else if (b.has("markets")) {
            key = "markets";
            for (JsonElement e : b.getAsJsonArray("markets")) {
                JsonArray one = new JsonArray();
                one.add(e);
                for (Market.Instrument in : sortPage(inMarkets(one), "price_rise_rate", true, 0, top)) rows.add(row(Fields.snapshot(market, in), f));
            }
        } else {
            key = "symbols";
            for (Market.Instrument idx : symbolList(b.getAsJsonArray("symbols"))) {
                List<Market.Instrument> members = new ArrayList<>();
                for (String[] c : idx.constituents) { Market.Instrument s = market.get(Integer.parseInt(c[0]), c[1]); if (s != null) members.add(s); }
                for (Market.Instrument in : sortPage(members, "price_rise_rate", true, 0, top)) rows.add(row(Fields.snapshot(market, in), f));
            }
        }
        JsonObject o = new JsonObject();
        o.add("fields", strings(f));
        o.add(key, rows);
        return o;
    }

    private JsonElement spreadTable() {
        JsonArray list = new JsonArray();
        double from = 0;
        JsonObject t = new JsonObject();
        t.addProperty("code", "HKEX");
        t.addProperty("price_from", 0.01);
        JsonArray items = new JsonArray();
        for (double[] r : Fields.HK_SPREAD) {
            JsonObject i = new JsonObject();
            i.addProperty("price_to", r[1]);
            i.addProperty("value", (int) Math.round(r[2] * 1000));
            items.add(i);
            from = r[1];
        }
        t.add("items", items);
        list.add(t);
        JsonObject o = new JsonObject();
        o.add("spread_table", list);
        return o;
    }

    private JsonElement brokerInfo() {
        List<String> f = List.of("broker_id", "sname_si", "name_si", "sname_tr", "name_tr", "sname_en", "name_en", "broker_seat");
        JsonArray rows = new JsonArray();
        for (JsonElement e : market.data.getAsJsonArray("brokers")) {
            JsonObject br = e.getAsJsonObject();
            JsonArray r = new JsonArray();
            for (String k : f) r.add("broker_seat".equals(k) ? br.get("seats") : br.get(k));
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("fields", strings(f));
        o.add("brokers", rows);
        return o;
    }

    private JsonObject brokerById(int id) {
        for (JsonElement e : market.data.getAsJsonArray("brokers")) if (e.getAsJsonObject().get("broker_id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- derivatives

    private List<Market.Instrument> derivativesOf(Market.Instrument under, boolean warrants, boolean options) {
        List<Market.Instrument> out = new ArrayList<>();
        for (Market.Instrument in : market.instruments.values()) {
            JsonObject d = warrants && in.isWarrant() ? in.warrant : options && in.isOption() ? in.option : null;
            if (d == null) continue;
            JsonArray zg = d.getAsJsonArray("zg");
            if (zg.get(0).getAsInt() == under.marketId && zg.get(1).getAsString().equals(under.code)) out.add(in);
        }
        return out;
    }

    private JsonElement derivativeTypes(JsonObject b) {
        Market.Instrument under = instrument(b);
        int callPut = 0, bullBear = 0;
        for (Market.Instrument w : derivativesOf(under, true, false)) {
            if (w.warrant.get("type").getAsInt() <= 2) callPut++; else bullBear++;
        }
        JsonObject o = new JsonObject();
        JsonObject w = new JsonObject();
        w.addProperty("all_count", callPut + bullBear);
        w.addProperty("call_put_count", callPut);
        w.addProperty("bull_bear_count", bullBear);
        o.add("warrants", w);
        JsonObject fut = new JsonObject();
        fut.add("codes", new JsonArray());
        o.add("futures", fut);
        JsonArray classes = new JsonArray();
        for (Market.Instrument op : derivativesOf(under, false, true)) {
            JsonPrimitive c = new JsonPrimitive(op.option.get("class_code").getAsString());
            if (!classes.contains(c)) classes.add(c);
        }
        JsonObject opt = new JsonObject();
        opt.add("codes", classes);
        o.add("options", opt);
        return o;
    }

    private JsonElement warrants(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Integer> types = ints(b, "type");
        List<Integer> ends = ints(b, "end_date");
        List<String> issuers = fields(b, "publisher_name");
        List<Integer> levs = ints(b, "leverage_ratio");
        List<Market.Instrument> list = new ArrayList<>();
        Market.Instrument under = b.has("zg_sym") ? instrument(b.getAsJsonArray("zg_sym")) : null;
        for (Market.Instrument in : market.instruments.values()) {
            if (!in.isWarrant()) continue;
            JsonArray zg = in.warrant.getAsJsonArray("zg");
            if (under != null && !(zg.get(0).getAsInt() == under.marketId && zg.get(1).getAsString().equals(under.code))) continue;
            int t = in.warrant.get("type").getAsInt();
            boolean typeOk = types.isEmpty() || types.contains(5) || types.contains(t)
                    || (types.contains(6) && t <= 2) || (types.contains(7) && t >= 3);
            if (!typeOk) continue;
            int months = in.warrant.get("months").getAsInt();
            boolean endOk = ends.isEmpty() || ends.contains(1) || (ends.contains(2) && months < 3)
                    || (ends.contains(3) && months >= 3 && months < 6) || (ends.contains(4) && months >= 6 && months < 12)
                    || (ends.contains(5) && months >= 12);
            if (!endOk) continue;
            if (!issuers.isEmpty() && !issuers.contains(in.warrant.get("issuer_name").getAsString()) && !issuers.contains(in.warrant.get("issuer").getAsString())) continue;
            if (!inRange(b, "strike_price", in.warrant.get("strike").getAsDouble())) continue;
            // leverage as Fields gives it (c_leverage_ratio): 1 below 1x, 2 1-5x, 3 5-10x, 4 10x and up, 5 all
            double lev = Fields.leverage(market, in);
            boolean levOk = levs.isEmpty() || levs.contains(5) || (levs.contains(1) && lev < 1) || (levs.contains(2) && lev >= 1 && lev < 5)
                    || (levs.contains(3) && lev >= 5 && lev < 10) || (levs.contains(4) && lev >= 10);
            if (!levOk) continue;
            list.add(in);
        }
        List<Market.Instrument> page = sortPage(list, optString(b, "sort_field"), optInt(b, "desc", 0) == 1, optInt(b, "begin", 0), optInt(b, "count", 20));
        JsonObject o = quotes(page, f);
        o.addProperty("total_count", list.size());
        return o;
    }

    private static boolean inRange(JsonObject b, String key, double v) {
        if (!b.has(key) || !b.get(key).isJsonObject()) return true;
        JsonObject r = b.getAsJsonObject(key);
        double low = r.has("low") ? r.get("low").getAsDouble() : Double.NaN;
        double high = r.has("high") ? r.get("high").getAsDouble() : Double.NaN;
        if (low == 0 && high == 0) return true;
        return (Double.isNaN(low) || v >= low) && (Double.isNaN(high) || high == 0 || v <= high);
    }

    private JsonElement futureDerivative(JsonObject b) {
        Market.Instrument under = instrument(b);
        JsonObject o = new JsonObject();
        o.addProperty("name", under.name);
        o.addProperty("tr_name", under.trName);
        o.add("symbols", new JsonArray()); // the server's market lists no futures
        return o;
    }

    private JsonElement hasDerivative() {
        JsonArray out = new JsonArray();
        for (Market.Instrument in : market.instruments.values()) {
            if (in.isWarrant() || in.isOption()) continue;
            if (!derivativesOf(in, true, true).isEmpty()) {
                JsonArray p = new JsonArray();
                p.add(in.marketId);
                p.add(in.code);
                out.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.add("symbols", out);
        return o;
    }

    private JsonElement stockByDerivative(JsonObject b) {
        Market.Instrument d = instrument(b);
        JsonObject def = d.isWarrant() ? d.warrant : d.isOption() ? d.option : null;
        JsonArray out = new JsonArray();
        if (def != null) out.add(def.getAsJsonArray("zg"));
        JsonObject o = new JsonObject();
        o.add("zg", out);
        return o;
    }

    private JsonObject optionClass(String cls) {
        for (JsonElement e : market.data.getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("class_code").getAsString().equals(cls)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The option class of a request: "code" (class code) or "zg" (underlying). */
    private JsonObject optionClassOf(JsonObject b) {
        if (b.has("zg")) {
            JsonArray zg = b.getAsJsonArray("zg");
            for (JsonElement e : market.data.getAsJsonArray("options")) {
                JsonArray z = e.getAsJsonObject().getAsJsonArray("zg");
                if (z.get(0).getAsInt() == zg.get(0).getAsInt() && z.get(1).getAsString().equals(zg.get(1).getAsString())) return e.getAsJsonObject();
            }
            instrument(zg);
            throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no options on " + zg);
        }
        String code = optString(b, "code");
        if (code == null) throw new QuoteException(ERR_BAD_REQUEST, "code or zg required");
        JsonObject c = optionClass(code);
        if (c == null) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "unknown option class " + code);
        return c;
    }

    private List<Market.Instrument> optionsOfClass(String cls) {
        List<Market.Instrument> out = new ArrayList<>();
        for (Market.Instrument in : market.instruments.values()) if (in.isOption() && in.option.get("class_code").getAsString().equals(cls)) out.add(in);
        return out;
    }

    private JsonElement optionGroups() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : market.data.getAsJsonArray("options")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray r = new JsonArray();
            r.add(c.get("class_code"));
            r.add(c.get("name"));
            r.add(c.get("tr_name"));
            rows.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("fields", strings(List.of("code", "name", "tr_name")));
        o.add("data", rows);
        return o;
    }

    private JsonElement optionExpiries(JsonObject b) {
        JsonObject c = optionClassOf(b);
        java.util.TreeSet<String> set = new java.util.TreeSet<>();
        for (Market.Instrument in : optionsOfClass(c.get("class_code").getAsString())) set.add(in.option.get("expire_date").getAsString());
        JsonObject o = new JsonObject();
        o.add("expire_date", strings(new ArrayList<>(set)));
        return o;
    }

    private JsonElement optionChain(JsonObject b) {
        JsonObject c = optionClassOf(b);
        String cls = c.get("class_code").getAsString();
        List<String> f = snapshotFields(b, "fields");
        String exp = optString(b, "expire_date");
        List<Market.Instrument> all = optionsOfClass(cls);
        if (exp == null || exp.isEmpty()) {
            java.util.TreeSet<String> set = new java.util.TreeSet<>();
            for (Market.Instrument in : all) set.add(in.option.get("expire_date").getAsString());
            exp = set.first();
        }
        JsonArray zg = c.getAsJsonArray("zg");
        Market.Instrument under = instrument(zg);
        java.util.TreeMap<Double, Market.Instrument[]> byStrike = new java.util.TreeMap<>();
        for (Market.Instrument in : all) {
            if (!in.option.get("expire_date").getAsString().equals(exp)) continue;
            Market.Instrument[] cp = byStrike.computeIfAbsent(in.option.get("strike").getAsDouble(), k -> new Market.Instrument[2]);
            cp["C".equals(in.option.get("side").getAsString()) ? 0 : 1] = in;
        }
        if (byStrike.isEmpty()) throw new QuoteException(ERR_BAD_REQUEST, "no series expiring " + exp);
        JsonArray lines = new JsonArray();
        double bestDist = Double.MAX_VALUE;
        int keep = 0, i = 0;
        for (Map.Entry<Double, Market.Instrument[]> e : byStrike.entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("strike_price", e.getKey());
            JsonArray call = new JsonArray(), put = new JsonArray();
            if (e.getValue()[0] != null) call.add(row(Fields.snapshot(market, e.getValue()[0]), f));
            if (e.getValue()[1] != null) put.add(row(Fields.snapshot(market, e.getValue()[1]), f));
            line.add("call", call);
            line.add("put", put);
            double dist = Math.abs(e.getKey() - under.now());
            if (dist < bestDist) { bestDist = dist; keep = i; }
            lines.add(line);
            i++;
        }
        for (JsonElement l : lines) l.getAsJsonObject().addProperty("keep_line", keep);
        JsonObject o = new JsonObject();
        o.add("fields", strings(f));
        o.add("zg", zg);
        o.addProperty("code", cls);
        o.addProperty("zg_price", String.valueOf(under.now()));
        o.addProperty("expire_date", exp);
        o.add("lines", lines);
        return o;
    }

    private JsonElement optionVolume(JsonObject b) {
        JsonObject c = optionClassOf(b);
        long call = 0, put = 0;
        for (Market.Instrument in : optionsOfClass(c.get("class_code").getAsString())) {
            if ("C".equals(in.option.get("side").getAsString())) call += in.volume(); else put += in.volume();
        }
        JsonObject o = new JsonObject();
        o.add("zg", c.getAsJsonArray("zg"));
        o.addProperty("code", c.get("class_code").getAsString());
        o.addProperty("call_volume", call);
        o.addProperty("put_volume", put);
        return o;
    }

    // ---------------------------------------------------------------- AH, ADR, ETF

    private double cnyToHkd() {
        return market.data.get("cny_to_hkd").getAsDouble();
    }

    private double usdToHkd() {
        return market.data.get("usd_to_hkd").getAsDouble();
    }

    /** H/A premium as a fraction: H price in HKD / A price in HKD - 1. */
    private double haPremium(Market.Instrument h, Market.Instrument a) {
        return Market.round(h.now() / (a.now() * cnyToHkd()) - 1, 5);
    }

    private JsonElement ahList(JsonObject b) {
        List<Market.Instrument[]> pairs = new ArrayList<>();
        for (Market.Instrument h : market.instruments.values()) {
            if (h.ah == null || h.marketId < 2000) continue;
            Market.Instrument a = market.get((Integer) h.ah[0], (String) h.ah[1]);
            if (a != null) pairs.add(new Market.Instrument[]{a, h});
        }
        String sortType = "ah";
        String sortName = "ha_premium_rate";
        if (b.has("sort_field") && b.get("sort_field").isJsonObject()) {
            JsonObject sf = b.getAsJsonObject("sort_field");
            if (sf.has("type")) sortType = sf.get("type").getAsString();
            if (sf.has("name")) sortName = sf.get("name").getAsString();
        }
        final String st = sortType, sn = sortName;
        boolean desc = optInt(b, "desc", 1) == 1;
        Comparator<Market.Instrument[]> cmp = Comparator.comparingDouble(p -> {
            Object v = "ah".equals(st) ? (Object) haPremium(p[1], p[0]) : Fields.snapshot(market, "a".equals(st) ? p[0] : p[1]).get(sn);
            return v instanceof Number ? ((Number) v).doubleValue() : 0;
        });
        pairs.sort(desc ? cmp.reversed() : cmp);
        int begin = optInt(b, "begin", 0), count = optInt(b, "count", 20);
        List<Market.Instrument[]> page = pairs.subList(Math.min(begin, pairs.size()), Math.min(pairs.size(), begin + Math.max(0, count)));
        List<String> af = snapshotFields(b, "a_fields"), hf = snapshotFields(b, "hk_fields"), ahf = fields(b, "ah_fields");
        if (ahf.isEmpty()) ahf = List.of("ha_premium_rate");
        // each record carries its symbol, asked for or not
        for (List<String> sf : List.of(af, hf)) for (String k : new String[]{"code", "market_id"}) if (!sf.contains(k)) sf.add(0, k);
        JsonArray aRows = new JsonArray(), hRows = new JsonArray(), ahRows = new JsonArray();
        for (Market.Instrument[] p : page) {
            aRows.add(row(Fields.snapshot(market, p[0]), af));
            hRows.add(row(Fields.snapshot(market, p[1]), hf));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("ha_premium_rate", haPremium(p[1], p[0]));
            ahRows.add(row(v, ahf));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_count", pairs.size());
        o.addProperty("cny_to_hkd", cnyToHkd());
        JsonArray ex = new JsonArray();
        ex.add(2005);
        ex.add("CNYHKD");
        o.add("exch_sym", ex);
        o.add("a", section(af, aRows));
        o.add("hk", section(hf, hRows));
        o.add("ah", section(ahf, ahRows));
        return o;
    }

    private static JsonObject section(List<String> f, JsonArray rows) {
        JsonObject s = new JsonObject();
        s.add("fields", strings(f));
        s.add("quotes", rows);
        return s;
    }

    private JsonObject quoteOf(Market.Instrument in) {
        JsonObject q = new JsonObject();
        q.addProperty("market_id", in.marketId);
        q.addProperty("code", in.code);
        q.addProperty("now", in.now());
        q.addProperty("prev_close", in.prevClose);
        q.addProperty("dec", in.dec);
        return q;
    }

    /** The peers of the stock asked for (its A share, H share and ADR), the stock itself left out. */
    private JsonElement ahAdr(JsonObject b) {
        Market.Instrument in = instrument(b);
        Market.Instrument a = null, h = null, adr = null;
        String type;
        double adrRatio = Double.NaN;
        if (in.marketId < 2000) { type = "a"; a = in; }
        else if (in.marketId >= 47000) { type = "adr"; adr = in; }
        else { type = "hk"; h = in; }
        if (a != null && a.ah != null) h = market.get((Integer) a.ah[0], (String) a.ah[1]);
        if (adr != null && adr.adr != null) { h = market.get((Integer) adr.adr[0], (String) adr.adr[1]); adrRatio = (Double) adr.adr[2]; }
        if (h != null) {
            if (a == null && h.ah != null) a = market.get((Integer) h.ah[0], (String) h.ah[1]);
            if (adr == null && h.adr != null) { adr = market.get((Integer) h.adr[0], (String) h.adr[1]); adrRatio = (Double) h.adr[2]; }
        }
        if (a == null && adr == null) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no A share or ADR for " + in.code);
        JsonObject o = new JsonObject();
        o.addProperty("req_type", type);
        if (a != null && a != in) {
            JsonObject x = new JsonObject();
            x.add("quote", quoteOf(a));
            if (h != null) x.addProperty("ha_premium_rate", haPremium(h, a));
            x.addProperty("cny_to_hkd", cnyToHkd());
            o.add("a", x);
        }
        if (h != null && h != in) {
            JsonObject x = new JsonObject();
            x.add("quote", quoteOf(h));
            if (a != null) x.addProperty("ha_premium_rate", haPremium(h, a));
            x.addProperty("cny_to_hkd", cnyToHkd());
            if (adr != null) {
                x.addProperty("adr_exch_rate", adrRatio);
                x.addProperty("adr_exch_sym_price", Market.round(adr.now() * usdToHkd() / adrRatio, 3));
                x.addProperty("usd_to_hkd", usdToHkd());
            }
            o.add("hk", x);
        }
        if (adr != null && adr != in) {
            JsonObject x = new JsonObject();
            x.add("quote", quoteOf(adr));
            x.addProperty("adr_exch_rate", adrRatio);
            if (h != null) x.addProperty("adr_exch_sym_price", Market.round(h.now() * adrRatio / usdToHkd(), 3));
            x.addProperty("usd_to_hkd", usdToHkd());
            o.add("adr", x);
        }
        return o;
    }

    private JsonElement etfTypes() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : market.data.getAsJsonObject("etf_types").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonArray a = item.getAsJsonArray();
                JsonObject i = new JsonObject();
                i.add("code", a.get(0));
                i.add("name_si", a.get(1));
                i.add("name_tr", a.get(2));
                list.add(i);
            }
            o.add(e.getKey(), list);
        }
        return o;
    }

    private JsonElement etfList(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.instruments.values()) {
            if (!in.isEtf()) continue;
            boolean ok = true;
            for (String k : new String[]{"type_01", "type_02", "type_03", "type_04", "type_05"}) {
                List<String> want = fields(b, k);
                if (!want.isEmpty() && !want.contains(in.etf.get(k).getAsString())) ok = false;
            }
            if (!inRange(b, "f_regular_pay", in.etf.get("f_regular_pay").getAsDouble())) ok = false;
            if (!inRange(b, "f_asset_size", in.etf.get("f_asset_size").getAsDouble())) ok = false;
            if (ok) list.add(in);
        }
        List<Market.Instrument> page = sortPage(list, optString(b, "sort_field"), optInt(b, "desc", 0) == 1, optInt(b, "begin", 0), optInt(b, "count", 20));
        JsonObject o = quotes(page, f);
        o.addProperty("total_count", list.size());
        return o;
    }

    // ---------------------------------------------------------------- search, subscription, brokers, misc

    private JsonElement search(JsonObject b) {
        String q = optString(b, "code");
        if (q == null) throw new QuoteException(ERR_BAD_REQUEST, "code required");
        String ql = q.trim().toLowerCase(Locale.ROOT);
        int limit = Math.max(1, optInt(b, "limit", 50));
        List<Integer> markets = ints(b, "marketlists");
        List<Integer> blocks = ints(b, "blockidlists");
        boolean withDerivatives = optInt(b, "derivative", 0) != 0 || optInt(b, "options", 0) != 0;
        List<Market.Instrument> found = new ArrayList<>();
        for (Market.Instrument in : market.instruments.values()) {
            boolean inScope = (markets.isEmpty() && blocks.isEmpty()) || markets.contains(in.marketId)
                    || in.blocks.stream().anyMatch(blocks::contains);
            if (!inScope) continue;
            if ((in.isWarrant() || in.isOption()) && !withDerivatives && !markets.contains(in.marketId)) continue;
            if (ql.isEmpty() || in.code.toLowerCase(Locale.ROOT).contains(ql) || in.name.toLowerCase(Locale.ROOT).contains(ql)
                    || in.trName.toLowerCase(Locale.ROOT).contains(ql) || in.enName.toLowerCase(Locale.ROOT).contains(ql)) {
                found.add(in);
            }
        }
        // codes that start with the text first
        found.sort(Comparator.comparing((Market.Instrument in) -> !in.code.toLowerCase(Locale.ROOT).startsWith(ql)).thenComparing(in -> in.code));
        if (optInt(b, "desc", 0) == 1) java.util.Collections.reverse(found);
        JsonArray out = new JsonArray();
        for (Market.Instrument in : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject s = new JsonObject();
            s.addProperty("market", in.marketId);
            s.addProperty("block", in.blocks.isEmpty() ? 0 : in.blocks.get(0));
            s.addProperty("code", in.code);
            s.addProperty("sc_name", in.name);
            s.addProperty("tc_name", in.trName);
            s.addProperty("en_name", in.enName);
            s.addProperty("shortname", in.enName);
            s.addProperty("sym_flag", in.index ? 1 : 0);
            s.addProperty("is_delisting", 0);
            out.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("symbol", out);
        return o;
    }

    private List<String[]> pushItems(JsonArray arr) {
        List<String[]> out = new ArrayList<>();
        for (JsonElement e : arr) {
            JsonArray a = e.getAsJsonArray();
            instrument(a);
            String[] item = new String[a.size()];
            for (int i = 0; i < a.size(); i++) item[i] = a.get(i).getAsString();
            out.add(item);
        }
        return out;
    }

    private JsonElement subscribe(JsonObject b, Subscriber s) {
        if (s == null) throw new QuoteException(ERR_BAD_REQUEST, "subscription needs the WebSocket");
        if (!b.has("set") && !b.has("add") && !b.has("remove")) throw new QuoteException(ERR_BAD_REQUEST, "set, add or remove required");
        if (b.has("set")) s.set(pushItems(b.getAsJsonArray("set")));
        if (b.has("add")) s.add(pushItems(b.getAsJsonArray("add")));
        if (b.has("remove")) s.remove(pushItems(b.getAsJsonArray("remove")));
        return new JsonObject();
    }

    private Market.Instrument byStkId(JsonObject b) {
        String id = optString(b, "stk_id");
        if (id == null) throw new QuoteException(ERR_BAD_REQUEST, "stk_id required");
        String code = id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
        for (Market.Instrument in : market.instruments.values()) {
            if (in.marketId >= 2000 && in.marketId < 3000 && (in.code.equals(code) || in.code.equals(String.format("%05d", parseIntOr(code))))) return in;
        }
        throw new QuoteException(ERR_UNKNOWN_SYMBOL, "unknown stk_id " + id);
    }

    private static int parseIntOr(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    /** Net change of each broker's holding over the last days, from a seeded split of the traded volume. */
    private JsonElement brokerBuySell(JsonObject b) {
        Market.Instrument in = byStkId(b);
        int days = Math.max(1, optInt(b, "days", 1));
        int top = Math.max(1, optInt(b, "topn", 10));
        JsonArray brokers = market.data.getAsJsonArray("brokers");
        double[] net = new double[brokers.size()];
        List<Market.Bar> bars = in.dailyBars;
        for (int d = Math.max(0, bars.size() - days); d < bars.size(); d++) {
            java.util.Random r = new java.util.Random(market.seed + d * 131L + in.code.hashCode());
            for (int i = 0; i < net.length; i++) net[i] += Math.round(bars.get(d).volume * (r.nextDouble() - 0.5) * 0.1);
        }
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < net.length; i++) idx.add(i);
        JsonArray buy = new JsonArray(), sell = new JsonArray();
        idx.sort((x, y) -> Double.compare(net[y], net[x]));
        for (int i : idx) if (net[i] > 0 && buy.size() < top) buy.add(brokerElement(brokers.get(i).getAsJsonObject(), net[i]));
        idx.sort((x, y) -> Double.compare(net[x], net[y]));
        for (int i : idx) if (net[i] < 0 && sell.size() < top) sell.add(brokerElement(brokers.get(i).getAsJsonObject(), net[i]));
        JsonObject o = new JsonObject();
        o.addProperty("days", days);
        o.addProperty("last_date", bars.isEmpty() ? 0 : bars.get(bars.size() - 1).time); // epoch ms, as the app reads it
        o.add("buy_list", buy);
        o.add("sell_list", sell);
        return o;
    }

    private static JsonObject brokerElement(JsonObject br, double v) {
        JsonObject e = new JsonObject();
        e.addProperty("broker", br.get("name_si").getAsString());
        e.addProperty("chan_val", v);
        return e;
    }

    private JsonElement brokerHolding(JsonObject b) {
        Market.Instrument in = byStkId(b);
        JsonArray brokers = market.data.getAsJsonArray("brokers");
        java.util.Random r = new java.util.Random(market.seed + in.code.hashCode());
        List<JsonObject> rows = new ArrayList<>();
        double shares = in.shares > 0 ? in.shares : 1e9;
        for (JsonElement e : brokers) {
            JsonObject br = e.getAsJsonObject();
            double ratio = Market.round(0.5 + r.nextDouble() * 8, 3);
            JsonObject h = new JsonObject();
            h.addProperty("stk_code", in.code);
            h.addProperty("bid", br.get("broker_id").getAsInt());
            h.addProperty("name", br.get("name_si").getAsString());
            h.addProperty("share_holding", Math.round(shares * ratio / 100));
            h.addProperty("share_holding_ratio", Market.round(ratio / 100, 5)); // a fraction of the issued shares
            rows.add(h);
        }
        rows.sort((x, y) -> Double.compare(y.get("share_holding_ratio").getAsDouble(), x.get("share_holding_ratio").getAsDouble()));
        int size = Math.max(1, optInt(b, "page_size", 20)), page = Math.max(0, optInt(b, "page_num", 0));
        int from = page > 0 ? (page - 1) * size : 0;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(rows.get(i));
        JsonObject o = new JsonObject();
        List<Market.Bar> bars = in.dailyBars;
        o.addProperty("last_date", bars.isEmpty() ? "" : String.valueOf(bars.get(bars.size() - 1).time)); // epoch ms, as the app reads it
        o.add("hold_list", out);
        return o;
    }

    private JsonObject ipoList(JsonObject b) {
        List<Market.Instrument> list = new ArrayList<>();
        for (Market.Instrument in : market.instruments.values()) {
            if (in.listingDate != null && in.marketId >= 2000 && in.marketId < 3000) list.add(in);
        }
        boolean desc = !"asc".equals(optString(b, "sort"));
        list.sort((x, y) -> desc ? y.listingDate.compareTo(x.listingDate) : x.listingDate.compareTo(y.listingDate));
        int size = Math.max(1, optInt(b, "page_size", 20)), page = Math.max(0, optInt(b, "page_num", 0));
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
            Market.Instrument in = list.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("stk_uni_id", in.code + ".HK");
            r.addProperty("small_market", in.marketId);
            r.addProperty("name", in.name);
            r.addProperty("now_price", in.now());
            r.addProperty("prev_close", in.prevClose);
            r.addProperty("list_date", in.listingDate);
            out.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("list", out);
        return o;
    }

    private JsonElement serverTime() {
        JsonObject o = new JsonObject();
        o.addProperty("time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()));
        return o;
    }

    /** mf 104: index service. indexs = constituents of the indices, symbols = the symbols, markets/blocks = per-market up/down rows. */
    private JsonElement indexService(JsonObject b) {
        List<String> f = snapshotFields(b, "fields");
        List<Market.Instrument> list = new ArrayList<>();
        List<Map<String, Object>> extra = new ArrayList<>();
        if (b.has("markets") || b.has("blocks")) {
            boolean blocks = b.has("blocks");
            for (JsonElement e : b.getAsJsonArray(blocks ? "blocks" : "markets")) {
                JsonArray one = new JsonArray();
                one.add(e);
                List<Market.Instrument> members = blocks ? inBlocks(one) : inMarkets(one);
                int up = 0, down = 0, eq = 0;
                for (Market.Instrument s : members) { if (s.now() > s.prevClose) up++; else if (s.now() < s.prevClose) down++; else eq++; }
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("market_id", e.getAsInt());
                v.put("code", String.valueOf(e.getAsInt()));
                Market.MarketDef m = market.markets.get(e.getAsInt());
                v.put("name", m != null ? m.name : blockName(e.getAsInt()));
                v.put("tr_name", m != null ? m.name : blockName(e.getAsInt()));
                v.put("index_up_count", up);
                v.put("index_down_count", down);
                v.put("index_equ_count", eq);
                extra.add(v);
            }
        } else {
            boolean index = b.has("indexs");
            JsonArray syms = b.getAsJsonArray(index ? "indexs" : "symbols");
            if (syms == null) throw new QuoteException(ERR_BAD_REQUEST, "symbols, indexs, markets or blocks required");
            for (JsonElement e : syms) {
                JsonObject s = e.getAsJsonObject();
                Market.Instrument in = market.getByBigMarket(s.get("eid").getAsInt(), s.get("c").getAsString());
                Map<String, Object> blk = in == null && !index ? blockSnapshot(s.get("eid").getAsInt() * 1000, s.get("c").getAsString()) : null;
                if (blk != null) extra.add(blk);
                if (in == null) continue;
                if (index) {
                    for (String[] c : in.constituents) { Market.Instrument m = market.get(Integer.parseInt(c[0]), c[1]); if (m != null) list.add(m); }
                } else list.add(in);
            }
            if (list.isEmpty() && extra.isEmpty()) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "no known symbol");
            if (b.has("sort_field")) {
                boolean desc = b.get("desc") != null && (b.get("desc").getAsJsonPrimitive().isBoolean() ? b.get("desc").getAsBoolean() : b.get("desc").getAsInt() == 1);
                list = sortPage(list, optString(b, "sort_field"), desc, optInt(b, "begin", 0), optInt(b, "count", 0));
            }
            for (Market.Instrument in : list) extra.add(Fields.snapshot(market, in));
        }
        JsonArray symbols = new JsonArray();
        symbols.add(strings(f));
        for (Map<String, Object> v : extra) symbols.add(row(v, f));
        JsonObject o = new JsonObject();
        o.add("symbols", symbols);
        return o;
    }

    private String blockName(int id) {
        for (JsonElement e : market.data.getAsJsonArray("blocks")) if (e.getAsJsonObject().get("block_id").getAsInt() == id) return e.getAsJsonObject().get("name").getAsString();
        return String.valueOf(id);
    }

    /** Volume rate per minute of the day: volume per minute so far against the five-day average per minute. */
    List<long[]> volumeRates(Market.Instrument in) {
        List<long[]> out = new ArrayList<>();
        double past = 0;
        int n = 0;
        for (int i = Math.max(0, in.dailyBars.size() - 5); i < in.dailyBars.size(); i++) { past += in.dailyBars.get(i).volume; n++; }
        double perMinPast = n == 0 ? 0 : past / n / Math.max(1, in.dayTicks.size());
        long vol = 0;
        int i = 0;
        for (Market.Tick t : in.ticksSoFar()) {
            vol += t.volume;
            i++;
            double rate = perMinPast == 0 ? 0 : (vol / (double) i) / perMinPast;
            out.add(new long[]{t.time - t.time % 60000L + 60000L, Double.doubleToLongBits(Market.round(rate, 3)), vol});
        }
        return out;
    }

    private JsonElement cloudIndex(JsonObject b) {
        Market.Instrument in = market.getByBigMarket(optInt(b, "exchange_id", -1), optString(b, "code"));
        if (in == null) throw new QuoteException(ERR_UNKNOWN_SYMBOL, "unknown symbol");
        JsonArray rate = new JsonArray();
        JsonArray head = new JsonArray();
        head.add("time");
        head.add("volume_rate");
        rate.add(head);
        for (long[] v : volumeRates(in)) {
            JsonArray r = new JsonArray();
            r.add(v[0] / 1000); // seconds, as the app reads the time
            r.add(Double.longBitsToDouble(v[1]));
            rate.add(r);
        }
        JsonObject o = new JsonObject();
        if (fields(b, "indexs").contains("volume_rate")) o.add("volume_rate", rate); // the indexes asked for
        return o;
    }

    // ---------------------------------------------------------------- plugins (mf 1024)

    private JsonObject handlePlugin(JsonObject req) {
        JsonObject resp = new JsonObject();
        int type = req.get("ReqType").getAsInt();
        resp.addProperty("ReqType", type);
        resp.add("ReqID", req.has("ReqID") ? req.get("ReqID") : new JsonPrimitive(0));
        resp.addProperty("ServerTime", Market.TIME_SEC.format(Instant.now()));
        JsonObject d = req.has("Data") && req.get("Data").isJsonObject() ? req.getAsJsonObject("Data") : new JsonObject();
        try {
            JsonElement data;
            synchronized (market) {
                switch (type) {
                    case 1203: data = blockSort(d); break;
                    case 1253: data = blocksByStock(d); break;
                    case 1278: data = hotStocks(d); break;
                    case 1402: data = trendIndex(d); break;
                    default: throw new QuoteException(ERR_UNKNOWN_FUNCTION, "unknown ReqType " + type);
                }
            }
            resp.addProperty("Status", 0);
            resp.addProperty("Msg", "success");
            resp.add("Data", data);
        } catch (QuoteException e) {
            resp.addProperty("Status", e.code);
            resp.addProperty("Msg", e.getMessage());
        } catch (RuntimeException e) {
            resp.addProperty("Status", ERR_BAD_REQUEST);
            resp.addProperty("Msg", "bad request: " + e);
        }
        return resp;
    }

    private JsonObject blockRow(JsonObject blk) {
        JsonArray one = new JsonArray();
        one.add(blk.get("block_id"));
        List<Market.Instrument> members = inBlocks(one);
        int up = 0, down = 0, eq = 0;
        double sumRise = 0, amount = 0, value = 0, weighted = 0;
        Market.Instrument lead = null;
        for (Market.Instrument s : members) {
            if (s.now() > s.prevClose) up++; else if (s.now() < s.prevClose) down++; else eq++;
            sumRise += s.changeRate();
            amount += s.amount();
            double mv = s.now() * Math.max(1, s.shares);
            value += mv;
            weighted += s.changeRate() * mv;
            if (lead == null || s.changeRate() > lead.changeRate()) lead = s;
        }
        JsonObject r = new JsonObject();
        r.addProperty("BlockID", blk.get("block_id").getAsString());
        r.addProperty("BlockCode", blk.get("code").getAsString());
        r.addProperty("BlockMarket", blk.get("market").getAsInt());
        r.addProperty("BlockName", blk.get("name").getAsString());
        r.addProperty("BlockName_T", blk.get("tr_name").getAsString());
        double avg = members.isEmpty() ? 0 : Market.round(sumRise / members.size(), 5);
        r.addProperty("AvgRise", avg);
        r.addProperty("WeightRise", value == 0 ? 0 : Market.round(weighted / value, 5));
        r.addProperty("IndexRise", value == 0 ? 0 : Market.round(weighted / value, 5));
        r.addProperty("RiseCount", up);
        r.addProperty("FallCount", down);
        r.addProperty("NoChange", eq);
        r.addProperty("TotalAmount", Market.round(amount, 2));
        r.addProperty("MarketValue", Market.round(value, 0));
        if (lead != null) {
            r.addProperty("Code", lead.code);
            r.addProperty("Market", lead.marketId);
            r.addProperty("StockName", lead.name);
            r.addProperty("StockName_T", lead.trName);
            r.addProperty("StockPrice", lead.now());
            r.addProperty("StockRiseRate", Market.round(lead.changeRate(), 5));
        }
        return r;
    }

    private JsonElement blockSort(JsonObject d) {
        int category = optInt(d, "BlockID", 76);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : market.data.getAsJsonArray("blocks")) {
            JsonObject blk = e.getAsJsonObject();
            if (blk.get("category").getAsInt() == category || blk.get("block_id").getAsInt() == category || blk.get("market").getAsInt() == category) rows.add(blockRow(blk));
        }
        int type = optInt(d, "Type", 201);
        String key = type == 202 ? "TotalAmount" : type == 203 ? "MarketValue" : type == 204 ? "AvgRise" : "IndexRise";
        boolean desc = optInt(d, "Desc", 1) == 1;
        rows.sort((x, y) -> desc ? Double.compare(y.get(key).getAsDouble(), x.get(key).getAsDouble()) : Double.compare(x.get(key).getAsDouble(), y.get(key).getAsDouble()));
        int begin = Math.max(0, optInt(d, "StartPos", 0)), count = optInt(d, "Count", 20);
        JsonArray out = new JsonArray();
        for (int i = begin; i < Math.min(rows.size(), begin + Math.max(0, count)); i++) out.add(rows.get(i));
        return out;
    }

    private JsonElement blocksByStock(JsonObject d) {
        Market.Instrument in = instrument(optInt(d, "Market", -1), optString(d, "Code"));
        JsonArray out = new JsonArray();
        for (JsonElement e : market.data.getAsJsonArray("blocks")) {
            JsonObject blk = e.getAsJsonObject();
            if (!in.blocks.contains(blk.get("block_id").getAsInt())) continue;
            JsonObject r = blockRow(blk);
            JsonObject s = new JsonObject();
            for (String k : new String[]{"BlockMarket", "BlockCode", "BlockID", "BlockName_T", "BlockName", "AvgRise", "WeightRise"}) s.add(k, r.get(k));
            out.add(s);
        }
        return out;
    }

    private JsonElement hotStocks(JsonObject d) {
        List<String> ids = new ArrayList<>();
        JsonElement id = d.get("ID");
        if (id == null || id.isJsonNull()) ids.addAll(market.data.getAsJsonObject("hot_lists").keySet());
        else if (id.isJsonArray()) for (JsonElement e : id.getAsJsonArray()) for (String s : e.getAsString().split(",")) ids.add(s.trim());
        else for (String s : id.getAsString().split(",")) ids.add(s.trim());
        JsonArray markets = new JsonArray();
        JsonObject lists = market.data.getAsJsonObject("hot_lists");
        for (String s : ids) {
            if (!lists.has(s)) throw new QuoteException(ERR_BAD_REQUEST, "unknown hot list " + s);
            for (JsonElement m : lists.getAsJsonArray(s)) markets.add(m);
        }
        int count = optInt(d, "Count", 10);
        List<Market.Instrument> list = sortPage(inMarkets(markets), "amount", true, 0, count < 1 ? 10 : count); // 0: the server's own number
        JsonArray out = new JsonArray();
        for (Market.Instrument in : list) {
            JsonObject r = new JsonObject();
            r.addProperty("Name", in.name);
            r.addProperty("Name_T", in.trName);
            r.addProperty("Market", in.marketId);
            r.addProperty("Code", in.code);
            r.addProperty("Remak", in.market.region.name);
            out.add(r);
        }
        return out;
    }

    private JsonElement trendIndex(JsonObject d) {
        Market.Instrument in = instrument(optInt(d, "Market", -1), optString(d, "Code"));
        JsonArray body = new JsonArray();
        long buy = 0, sell = 0;
        int i = 0;
        List<long[]> rates = volumeRates(in);
        for (Market.Tick t : in.ticksSoFar()) {
            if (t.flag == 1) buy += t.volume; else sell += t.volume;
            JsonObject r = new JsonObject();
            r.addProperty("Time", rates.get(i)[0]);
            r.addProperty("VolumeRate", Double.longBitsToDouble(rates.get(i)[1]));
            r.addProperty("BuyVolumeSum", buy);
            r.addProperty("SellVolumeSum", sell);
            body.add(r);
            i++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Market", in.marketId);
        o.addProperty("Code", in.code);
        o.add("Body", body);
        return o;
    }
}
