// Replacement for the broker's quote server, written from the app's requests (dz.app.quote,
// app.quote.handler, com.velvono.quote). This class holds the server's own small market: it
// loads stubs/server/data/quote/market.json and generates from its seed and parameters each
// instrument's daily bars, the minute series of the last days and the day's ticks, then replays
// the day's ticks one step at a time (advance()).
package stubs.server.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Market {

    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
    public static final DateTimeFormatter TIME_SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /** One trading region: time zone and sessions. */
    public static final class Region {
        public final String name;
        public final ZoneId zone;
        public final List<LocalTime[]> sessions = new ArrayList<>();
        public final String currency;

        Region(String name, JsonObject o) {
            this.name = name;
            this.zone = ZoneId.of(o.get("zone").getAsString());
            this.currency = o.get("currency").getAsString();
            for (JsonElement e : o.getAsJsonArray("sessions")) {
                JsonArray a = e.getAsJsonArray();
                sessions.add(new LocalTime[]{LocalTime.parse(a.get(0).getAsString()), LocalTime.parse(a.get(1).getAsString())});
            }
        }

        /** Start of each trading minute of the day, epoch ms. */
        public List<Long> minutes(LocalDate day) {
            List<Long> out = new ArrayList<>();
            for (LocalTime[] s : sessions) {
                ZonedDateTime t = ZonedDateTime.of(day, s[0], zone);
                ZonedDateTime end = ZonedDateTime.of(day, s[1], zone);
                while (t.isBefore(end)) {
                    out.add(t.toInstant().toEpochMilli());
                    t = t.plusMinutes(1);
                }
            }
            return out;
        }

        public long open(LocalDate day) {
            return ZonedDateTime.of(day, sessions.get(0)[0], zone).toInstant().toEpochMilli();
        }

        public long close(LocalDate day) {
            return ZonedDateTime.of(day, sessions.get(sessions.size() - 1)[1], zone).toInstant().toEpochMilli();
        }
    }

    public static final class MarketDef {
        public int marketId, exchangeId, symType, tradeTimeId;
        public String name;
        public Region region;
    }

    /** A bar: daily, minute, or aggregated. time is the bar's end (minutes) or the day at 00:00 UTC. */
    public static final class Bar {
        public long time;
        public LocalDate day;
        public double open, high, low, close, volume, amount;

        Bar copy() {
            Bar b = new Bar();
            b.time = time; b.day = day; b.open = open; b.high = high; b.low = low; b.close = close;
            b.volume = volume; b.amount = amount;
            return b;
        }
    }

    /** A trade of the day. flag 1 = buy side, 2 = sell side. */
    public static final class Tick {
        public long time;
        public double price;
        public long volume;
        public double amount;
        public int flag;
        public int index;
    }

    public static final class Instrument {
        public int marketId;
        public String code, name, trName, enName;
        public double prevClose, vol;
        public int dec;
        public long lot, shares, baseVolume;
        public double eps;
        public String listingDate;
        public boolean index;
        public List<int[]> constituentIdx = new ArrayList<>();
        public List<String[]> constituents = new ArrayList<>();
        public List<Integer> blocks = new ArrayList<>();
        public JsonObject warrant, etf, option;
        public Object[] ah, adr;
        public MarketDef market;

        public List<Bar> dailyBars = new ArrayList<>();             // past days, oldest first
        public Map<LocalDate, List<Bar>> minuteBars = new LinkedHashMap<>(); // past days with minutes
        public List<Tick> dayTicks = new ArrayList<>();             // the whole trade day, replayed
        public int cursor;                                          // ticks[0..cursor) have happened
        public long seq;                                            // push id

        public String key() {
            return marketId + ":" + code;
        }

        public Region region() {
            return market.region;
        }

        public List<Tick> ticksSoFar() {
            return dayTicks.subList(0, cursor);
        }

        public double now() {
            return cursor == 0 ? prevClose : dayTicks.get(cursor - 1).price;
        }

        public double open() {
            return cursor == 0 ? Double.NaN : dayTicks.get(0).price;
        }

        public double high() {
            double h = Double.NaN;
            for (Tick t : ticksSoFar()) h = Double.isNaN(h) ? t.price : Math.max(h, t.price);
            return h;
        }

        public double low() {
            double l = Double.NaN;
            for (Tick t : ticksSoFar()) l = Double.isNaN(l) ? t.price : Math.min(l, t.price);
            return l;
        }

        public long volume() {
            long v = 0;
            for (Tick t : ticksSoFar()) v += t.volume;
            return v;
        }

        public double amount() {
            double a = 0;
            for (Tick t : ticksSoFar()) a += t.amount;
            return a;
        }

        public double change() {
            return now() - prevClose;
        }

        public double changeRate() {
            return prevClose == 0 ? 0 : (now() - prevClose) / prevClose;
        }

        public long lastTime() {
            return cursor == 0 ? 0 : dayTicks.get(cursor - 1).time;
        }

        /** The day's bar as far as the ticks have come (null before the first tick). */
        public Bar todayBar(LocalDate day) {
            if (cursor == 0) return null;
            Bar b = new Bar();
            b.day = day;
            b.time = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            b.open = open(); b.high = high(); b.low = low(); b.close = now();
            b.volume = volume(); b.amount = amount();
            return b;
        }

        /** One-minute bars of the day so far. */
        public List<Bar> todayMinutes(LocalDate day) {
            List<Bar> out = new ArrayList<>();
            double last = prevClose;
            for (Tick t : ticksSoFar()) {
                Bar b = new Bar();
                b.day = day;
                b.time = t.time - t.time % 60000L + 60000L;
                b.open = last; b.close = t.price;
                b.high = Math.max(last, t.price); b.low = Math.min(last, t.price);
                b.volume = t.volume; b.amount = t.amount;
                out.add(b);
                last = t.price;
            }
            return out;
        }

        public boolean isWarrant() { return warrant != null; }
        public boolean isOption() { return option != null; }
        public boolean isEtf() { return etf != null; }
    }

    public final JsonObject data;
    public final Map<String, Region> regions = new LinkedHashMap<>();
    public final Map<Integer, MarketDef> markets = new LinkedHashMap<>();
    public final Map<String, Instrument> instruments = new LinkedHashMap<>();
    /** The blocks of the data file (e.g. 41000 BK3001) as indexes of their members, for their charts; kept apart from the instruments. */
    public final Map<String, Instrument> blockIndexes = new LinkedHashMap<>();
    private final Map<Instrument, List<Instrument>> blockMembers = new LinkedHashMap<>();
    public final Map<String, LocalDate> tradeDays = new LinkedHashMap<>();     // region -> trade day
    public final Map<String, List<LocalDate>> pastDays = new LinkedHashMap<>(); // region -> past days, oldest first
    public final long seed;
    public final long stepMillis;

    public Market(JsonObject data, LocalDate today) {
        this.data = data;
        this.seed = data.get("seed").getAsLong();
        this.stepMillis = Long.getLong("stubs.quote.stepMillis", data.has("step_millis") ? data.get("step_millis").getAsLong() : 3000L);
        int historyDays = data.get("history_days").getAsInt();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("regions").entrySet()) {
            Region r = new Region(e.getKey(), e.getValue().getAsJsonObject());
            regions.put(e.getKey(), r);
            LocalDate d = today;
            while (isWeekend(d)) d = d.minusDays(1);
            tradeDays.put(r.name, d);
            List<LocalDate> past = new ArrayList<>();
            LocalDate p = d.minusDays(1);
            while (past.size() < historyDays) {
                if (!isWeekend(p)) past.add(p);
                p = p.minusDays(1);
            }
            Collections.reverse(past);
            pastDays.put(r.name, past);
        }
        for (JsonElement e : data.getAsJsonArray("markets")) {
            JsonObject o = e.getAsJsonObject();
            MarketDef m = new MarketDef();
            m.marketId = o.get("market_id").getAsInt();
            m.exchangeId = o.get("exchange_id").getAsInt();
            m.symType = o.get("sym_type").getAsInt();
            m.tradeTimeId = o.get("trade_time_id").getAsInt();
            m.name = o.get("name").getAsString();
            m.region = regions.get(o.get("region").getAsString());
            markets.put(m.marketId, m);
        }
        for (JsonElement e : data.getAsJsonArray("instruments")) {
            add(readInstrument(e.getAsJsonObject()));
        }
        for (JsonElement e : data.getAsJsonArray("options")) {
            addOptions(e.getAsJsonObject());
        }
        double startFraction = data.get("start_fraction").getAsDouble();
        int minuteDays = data.get("minute_history_days").getAsInt();
        for (Instrument in : instruments.values()) {
            generate(in, minuteDays, startFraction);
        }
        for (JsonElement e : data.getAsJsonArray("blocks")) {
            addBlockIndex(e.getAsJsonObject());
        }
    }

    /**
     * A block as an equal-weight index of its members on a base of 1000 (as the snapshot of a block
     * gives it): each bar and trade is the mean of the members' ones relative to their previous close.
     */
    private void addBlockIndex(JsonObject o) {
        int id = o.get("block_id").getAsInt();
        List<Instrument> members = new ArrayList<>();
        for (Instrument in : instruments.values()) {
            if (in.blocks.contains(id) && (members.isEmpty() || in.region() == members.get(0).region())) members.add(in);
        }
        if (members.isEmpty()) return;
        Instrument lead = members.get(0);
        Instrument b = new Instrument();
        b.marketId = o.get("market").getAsInt();
        b.code = o.get("code").getAsString();
        b.name = o.get("name").getAsString();
        b.trName = o.get("tr_name").getAsString();
        b.enName = b.name;
        b.dec = 2;
        b.index = true;
        b.prevClose = 1000;
        b.market = new MarketDef();
        b.market.marketId = b.marketId;
        b.market.region = lead.region();
        b.market.tradeTimeId = lead.market.tradeTimeId;
        for (int i = 0; i < lead.dailyBars.size(); i++) {
            final int k = i;
            b.dailyBars.add(meanBar(members, in -> in.dailyBars.get(k)));
        }
        for (LocalDate d : lead.minuteBars.keySet()) {
            List<Bar> list = new ArrayList<>();
            for (int i = 0; i < lead.minuteBars.get(d).size(); i++) {
                final int k = i;
                list.add(meanBar(members, in -> in.minuteBars.get(d).get(k)));
            }
            b.minuteBars.put(d, list);
        }
        for (int i = 0; i < lead.dayTicks.size(); i++) {
            Tick t = new Tick();
            double rate = 0;
            for (Instrument in : members) {
                Tick m = in.dayTicks.get(i);
                t.time = Math.max(t.time, m.time);
                t.volume += m.volume;
                rate += m.price / in.prevClose;
            }
            t.price = round(1000 * rate / members.size(), 2);
            t.amount = round(t.volume * t.price, 2); // the index's own turnover, so its average price stays on its scale
            t.flag = i == 0 || t.price >= b.dayTicks.get(i - 1).price ? 1 : 2;
            t.index = i;
            b.dayTicks.add(t);
        }
        b.cursor = lead.cursor;
        blockIndexes.put(b.key(), b);
        blockMembers.put(b, members);
    }

    private static Bar meanBar(List<Instrument> members, java.util.function.Function<Instrument, Bar> of) {
        Bar b = of.apply(members.get(0)).copy();
        b.open = 0; b.high = 0; b.low = 0; b.close = 0; b.volume = 0; b.amount = 0;
        for (Instrument in : members) {
            Bar m = of.apply(in);
            double f = 1000 / in.prevClose / members.size();
            b.open += m.open * f; b.high += m.high * f; b.low += m.low * f; b.close += m.close * f;
            b.volume += m.volume;
        }
        b.open = round(b.open, 2); b.high = round(b.high, 2); b.low = round(b.low, 2); b.close = round(b.close, 2);
        b.amount = round(b.volume * (b.open + b.close) / 2, 2);
        return b;
    }

    public static boolean isWeekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /** Loads the data file: system property stubs.quote.data, else stubs/server/data/quote/market.json found from the working directory upwards. */
    public static Market load() throws IOException {
        String path = System.getProperty("stubs.quote.data");
        File file = path != null ? new File(path) : null;
        if (file == null) {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null && file == null) {
                for (String rel : new String[]{"stubs/server/data/quote/market.json", "server/data/quote/market.json", "data/quote/market.json"}) {
                    File f = new File(dir, rel);
                    if (f.isFile()) { file = f; break; }
                }
                dir = dir.getParentFile();
            }
        }
        if (file == null || !file.isFile()) {
            throw new IOException("quote market data not found (set -Dstubs.quote.data=<path to market.json>)");
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Market(o, LocalDate.now(ZoneOffset.UTC));
        }
    }

    private void add(Instrument in) {
        in.market = markets.get(in.marketId);
        if (in.market == null) throw new IllegalArgumentException("no market " + in.marketId + " for " + in.code);
        instruments.put(in.key(), in);
    }

    private Instrument readInstrument(JsonObject o) {
        Instrument in = new Instrument();
        in.marketId = o.get("m").getAsInt();
        in.code = o.get("code").getAsString();
        in.name = o.get("name").getAsString();
        in.trName = o.get("tr_name").getAsString();
        in.enName = o.get("en_name").getAsString();
        in.prevClose = o.get("prev_close").getAsDouble();
        in.vol = o.get("vol").getAsDouble();
        in.dec = o.get("dec").getAsInt();
        in.lot = o.has("lot") ? o.get("lot").getAsLong() : 1;
        in.shares = o.has("shares") ? o.get("shares").getAsLong() : 0;
        in.eps = o.has("eps") ? o.get("eps").getAsDouble() : Double.NaN;
        in.baseVolume = o.has("base_volume") ? o.get("base_volume").getAsLong() : 0;
        in.index = o.has("index") && o.get("index").getAsBoolean();
        if (o.has("listing_date")) {
            in.listingDate = o.get("listing_date").getAsString();
        } else if (o.has("listing_days_ago")) {
            LocalDate d = tradeDays.get(markets.get(in.marketId).region.name);
            int n = o.get("listing_days_ago").getAsInt();
            while (n > 0) { d = d.minusDays(1); if (!isWeekend(d)) n--; }
            in.listingDate = d.format(DAY);
        }
        if (o.has("constituents")) {
            for (JsonElement c : o.getAsJsonArray("constituents")) {
                JsonArray a = c.getAsJsonArray();
                in.constituents.add(new String[]{a.get(0).getAsString(), a.get(1).getAsString()});
            }
        }
        if (o.has("blocks")) for (JsonElement b : o.getAsJsonArray("blocks")) in.blocks.add(b.getAsInt());
        if (o.has("warrant")) in.warrant = o.getAsJsonObject("warrant");
        if (o.has("etf")) in.etf = o.getAsJsonObject("etf");
        if (o.has("ah")) in.ah = pair(o.getAsJsonArray("ah"));
        if (o.has("adr")) in.adr = pair(o.getAsJsonArray("adr"));
        return in;
    }

    private static Object[] pair(JsonArray a) {
        Object[] p = new Object[a.size()];
        p[0] = a.get(0).getAsInt();
        p[1] = a.get(1).getAsString();
        if (a.size() > 2) p[2] = a.get(2).getAsDouble();
        return p;
    }

    /** Option series from the data file: one call and one put per strike and expiry, priced from the underlying. */
    private void addOptions(JsonObject o) {
        JsonArray zg = o.getAsJsonArray("zg");
        Instrument under = instruments.get(zg.get(0).getAsInt() + ":" + zg.get(1).getAsString());
        String cls = o.get("class_code").getAsString();
        LocalDate day = tradeDays.get(under.region().name);
        for (JsonElement m : o.getAsJsonArray("expiry_months")) {
            LocalDate exp = day.plusMonths(m.getAsInt()).withDayOfMonth(1).plusMonths(1).minusDays(1);
            while (isWeekend(exp)) exp = exp.minusDays(1);
            for (JsonElement s : o.getAsJsonArray("strikes")) {
                double strike = s.getAsDouble();
                for (String side : new String[]{"C", "P"}) {
                    Instrument in = new Instrument();
                    in.marketId = 2007;
                    in.code = cls + exp.format(DateTimeFormatter.ofPattern("yyMMdd")) + side + (int) strike;
                    in.name = o.get("name").getAsString() + " " + exp.format(DateTimeFormatter.ofPattern("yyMMdd")) + " " + (int) strike + ("C".equals(side) ? " 认购" : " 认沽");
                    in.trName = o.get("tr_name").getAsString() + " " + exp.format(DateTimeFormatter.ofPattern("yyMMdd")) + " " + (int) strike + ("C".equals(side) ? " 認購" : " 認沽");
                    in.enName = cls + " " + exp + " " + (int) strike + side;
                    double months = m.getAsInt();
                    double intrinsic = "C".equals(side) ? Math.max(0, under.prevClose - strike) : Math.max(0, strike - under.prevClose);
                    double timeValue = under.prevClose * under.vol * Math.sqrt(months * 21) * 0.4;
                    in.prevClose = round(intrinsic + timeValue, 2);
                    in.vol = o.get("vol").getAsDouble();
                    in.dec = 2;
                    in.lot = o.get("contract_size").getAsLong();
                    in.baseVolume = 2000;
                    JsonObject op = new JsonObject();
                    op.addProperty("class_code", cls);
                    op.addProperty("side", side);
                    op.addProperty("strike", strike);
                    op.addProperty("expire_date", exp.format(DAY));
                    op.add("zg", zg);
                    op.addProperty("contract_size", in.lot);
                    in.option = op;
                    add(in);
                }
            }
        }
    }

    public static double round(double v, int dec) {
        double f = Math.pow(10, dec);
        return Math.round(v * f) / f;
    }

    private double step(Random r, double vol) {
        return r.nextGaussian() * vol;
    }

    /** Deterministic history and day's ticks of one instrument, scaled so the last past close is prev_close. */
    private void generate(Instrument in, int minuteDays, double startFraction) {
        Random r = new Random(seed * 31 + in.key().hashCode());
        Region region = in.region();
        List<LocalDate> past = pastDays.get(region.name);
        double price = 1.0;
        List<Bar> bars = new ArrayList<>();
        Map<LocalDate, List<Bar>> minutes = new LinkedHashMap<>();
        for (int i = 0; i < past.size(); i++) {
            LocalDate d = past.get(i);
            double volMult = 0.6 + r.nextDouble() * 0.8;
            double dayVolume = Math.max(1, in.baseVolume) * volMult;
            Bar b = new Bar();
            b.day = d;
            b.time = d.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            if (i >= past.size() - minuteDays) {
                List<Long> mins = region.minutes(d);
                List<Bar> list = new ArrayList<>(mins.size());
                double p = price * (1 + step(r, in.vol * 0.3));
                b.open = p; b.high = p; b.low = p;
                double perMin = in.vol / Math.sqrt(mins.size());
                for (long t : mins) {
                    double np = p * (1 + step(r, perMin));
                    Bar mb = new Bar();
                    mb.day = d; mb.time = t + 60000L;
                    mb.open = p; mb.close = np; mb.high = Math.max(p, np); mb.low = Math.min(p, np);
                    mb.volume = dayVolume / mins.size() * (0.5 + r.nextDouble());
                    list.add(mb);
                    b.high = Math.max(b.high, np); b.low = Math.min(b.low, np);
                    p = np;
                }
                b.close = p;
                minutes.put(d, list);
            } else {
                b.open = price * (1 + step(r, in.vol * 0.3));
                b.close = price * (1 + step(r, in.vol));
                b.high = Math.max(b.open, b.close) * (1 + Math.abs(step(r, in.vol * 0.4)));
                b.low = Math.min(b.open, b.close) * (1 - Math.abs(step(r, in.vol * 0.4)));
            }
            b.volume = dayVolume;
            bars.add(b);
            price = b.close;
        }
        double f = in.prevClose / price;
        for (Bar b : bars) scale(b, f, in.dec);
        for (List<Bar> list : minutes.values()) {
            for (Bar b : list) scale(b, f, in.dec);
        }
        if (!bars.isEmpty()) {
            bars.get(bars.size() - 1).close = in.prevClose;
            List<Bar> last = minutes.get(bars.get(bars.size() - 1).day);
            if (last != null && !last.isEmpty()) last.get(last.size() - 1).close = in.prevClose;
        }
        in.dailyBars = bars;
        in.minuteBars = minutes;

        // the trade day: one trade per minute
        LocalDate day = tradeDays.get(region.name);
        List<Long> mins = region.minutes(day);
        double p = in.prevClose;
        double perMin = in.vol / Math.sqrt(mins.size());
        double tickSize = Math.pow(10, -in.dec);
        for (int i = 0; i < mins.size(); i++) {
            double np = round(Math.max(tickSize, p * (1 + step(r, perMin))), in.dec);
            Tick t = new Tick();
            t.time = mins.get(i) + 1000L * (1 + r.nextInt(58));
            t.price = np;
            long lots = Math.max(1, Math.round(Math.max(1, in.baseVolume) / (double) mins.size() / Math.max(1, in.lot) * (0.3 + r.nextDouble() * 1.4)));
            t.volume = in.index ? lots * 1000 : lots * Math.max(1, in.lot);
            t.amount = round(t.volume * np, 2);
            t.flag = np >= p ? 1 : 2;
            t.index = i;
            in.dayTicks.add(t);
            p = np;
        }
        in.cursor = Math.max(1, (int) (mins.size() * startFraction));
    }

    private static void scale(Bar b, double f, int dec) {
        b.open = round(b.open * f, dec);
        b.high = round(b.high * f, dec);
        b.low = round(b.low * f, dec);
        b.close = round(b.close * f, dec);
        b.amount = round(b.volume * (b.open + b.close) / 2, 2);
    }

    public Instrument get(int marketId, String code) {
        return instruments.get(marketId + ":" + code);
    }

    /** Finds by big market (market / 1000) and code, as the index service sends them. */
    public Instrument getByBigMarket(int bigMarket, String code) {
        for (Instrument in : instruments.values()) {
            if (in.marketId / 1000 == bigMarket && in.code.equals(code)) return in;
        }
        return null;
    }

    public LocalDate tradeDay(Instrument in) {
        return tradeDays.get(in.region().name);
    }

    /**
     * Moves every instrument one trade forward in the day's replay. Returns the instruments whose
     * price changed. At the end of the day the replay starts again from the first trade.
     */
    public synchronized List<Instrument> advance() {
        List<Instrument> changed = new ArrayList<>();
        for (Instrument in : instruments.values()) {
            double before = in.now();
            if (in.cursor >= in.dayTicks.size()) {
                in.cursor = 1;
            } else {
                in.cursor++;
            }
            in.seq++;
            if (in.now() != before) changed.add(in);
        }
        for (Map.Entry<Instrument, List<Instrument>> e : blockMembers.entrySet()) e.getKey().cursor = Math.min(e.getKey().dayTicks.size(), e.getValue().get(0).cursor);
        return changed;
    }

    /** Moves one instrument forward until its price changes (at most one whole day). */
    public synchronized Instrument advance(int marketId, String code) {
        Instrument in = get(marketId, code);
        if (in == null) return null;
        double before = in.now();
        for (int i = 0; i < in.dayTicks.size() && in.now() == before; i++) {
            in.cursor = in.cursor >= in.dayTicks.size() ? 1 : in.cursor + 1;
        }
        in.seq++;
        return in;
    }

    public static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms));
    }
}
