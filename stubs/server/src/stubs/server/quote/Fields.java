// Replacement for the broker's quote server, written from the app's requests. Computes the
// snapshot fields the app's beans (DZQuoteSnapshots and its subclasses) parse, from the server's
// market data; a field the server does not know is answered with null.
package stubs.server.quote;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Fields {

    private Fields() {
    }

    /** Price step: HK spread table by price band, 0.01 elsewhere. */
    static double spread(Market.Instrument in, double price) {
        if (in.marketId >= 2000 && in.marketId < 3000 && in.marketId != 2005) {
            if (price < 0.25) return 0.001;
            if (price < 0.5) return 0.005;
            if (price < 10) return 0.01;
            if (price < 20) return 0.02;
            if (price < 100) return 0.05;
            if (price < 200) return 0.1;
            if (price < 500) return 0.2;
            if (price < 1000) return 0.5;
            return 1;
        }
        return 0.01;
    }

    static final double[][] HK_SPREAD = {{0, 0.25, 0.001}, {0.25, 0.5, 0.005}, {0.5, 10, 0.01}, {10, 20, 0.02},
            {20, 100, 0.05}, {100, 200, 0.1}, {200, 500, 0.2}, {500, 1000, 0.5}, {1000, 2000, 1}, {2000, 5000, 2}, {5000, 9995, 5}};

    static Map<String, Object> snapshot(Market market, Market.Instrument in) {
        Map<String, Object> m = new LinkedHashMap<>();
        LocalDate day = market.tradeDay(in);
        double now = in.now();
        m.put("market_id", in.marketId);
        m.put("code", in.code);
        m.put("name", in.name);
        m.put("tr_name", in.trName);
        m.put("en_name", in.enName);
        m.put("short_name", in.name);
        m.put("tr_short_name", in.trName);
        m.put("en_short_name", in.enName);
        m.put("exchange_id", in.market.exchangeId);
        m.put("trade_time_id", in.market.tradeTimeId);
        m.put("dec", in.dec);
        m.put("lot_size", in.lot);
        m.put("round_lot_size", in.lot);
        m.put("currency_code", in.region().currency);
        m.put("listing_date", in.listingDate);
        m.put("min_price_diff", spread(in, now));
        m.put("now", now);
        m.put("open", nan(in.open()));
        m.put("high", nan(in.high()));
        m.put("low", nan(in.low()));
        m.put("prev_close", in.prevClose);
        long volume = in.volume();
        double amount = Market.round(in.amount(), 2);
        m.put("volume", volume);
        m.put("amount", amount);
        m.put("avg", volume == 0 ? null : Market.round(amount / volume, in.dec + 1));
        m.put("cur_volume", in.cursor == 0 ? 0 : in.dayTicks.get(in.cursor - 1).volume);
        m.put("time", in.cursor == 0 ? Market.time(in.region().open(day)) : Market.time(in.lastTime()));
        m.put("trade_day", day.format(Market.DAY));
        m.put("trade_count", in.cursor);
        m.put("price_rise", Market.round(in.change(), in.dec));
        m.put("price_rise_rate", Market.round(in.changeRate(), 6));
        double h = in.high(), l = in.low();
        m.put("price_amplitude", Double.isNaN(h) ? null : Market.round((h - l) / in.prevClose, 6));
        boolean closed = in.cursor >= in.dayTicks.size();
        m.put("quote_state", closed ? 5 : 3);
        m.put("trade_state", 0);
        m.put("quote_state_index", 0);
        // rise speed: change over the last five trades
        int back = Math.max(0, in.cursor - 6);
        double ref = in.cursor > 5 ? in.dayTicks.get(back).price : in.prevClose;
        m.put("rise_rate", Market.round((now - ref) / ref * 100, 4));

        List<Market.Bar> bars = in.dailyBars;
        double hi52 = Double.NaN, lo52 = Double.NaN, hiAll = Double.NaN, loAll = Double.NaN;
        double volSum5 = 0;
        int n5 = 0;
        for (int i = 0; i < bars.size(); i++) {
            Market.Bar b = bars.get(i);
            hiAll = Double.isNaN(hiAll) ? b.high : Math.max(hiAll, b.high);
            loAll = Double.isNaN(loAll) ? b.low : Math.min(loAll, b.low);
            if (ChronoUnit.DAYS.between(b.day, day) <= 365) {
                hi52 = Double.isNaN(hi52) ? b.high : Math.max(hi52, b.high);
                lo52 = Double.isNaN(lo52) ? b.low : Math.min(lo52, b.low);
            }
            if (i >= bars.size() - 5) { volSum5 += b.volume; n5++; }
        }
        if (!Double.isNaN(h)) { hi52 = Math.max(hi52, h); lo52 = Math.min(lo52, l); hiAll = Math.max(hiAll, h); loAll = Math.min(loAll, l); }
        m.put("week52_high", nan(hi52));
        m.put("week52_low", nan(lo52));
        m.put("year_high", nan(hi52));
        m.put("year_low", nan(lo52));
        m.put("history_high", nan(hiAll));
        m.put("history_low", nan(loAll));
        if (!bars.isEmpty()) {
            int last = bars.size() - 1;
            m.put("last_5day_rise", rise(now, bars, last - 4));
            m.put("last_20day_rise", rise(now, bars, last - 19));
            m.put("last_60day_rise", rise(now, bars, last - 59));
            m.put("month_rise", rise(now, bars, last - 21));
            m.put("year_rise", rise(now, bars, 0));
        }
        int minutesDay = in.dayTicks.size();
        if (n5 > 0 && in.cursor > 0) {
            double perMinPast = volSum5 / n5 / minutesDay;
            double perMinNow = volume / (double) in.cursor;
            m.put("volume_rate", Market.round(perMinNow / perMinPast, 2));
        }

        if (in.shares > 0) {
            m.put("market_value", Market.round(now * in.shares, 0));
            m.put("circ_value", Market.round(now * in.shares, 0));
            m.put("all_capital", String.valueOf(in.shares));
            m.put("circ_capital", String.valueOf(in.shares));
            m.put("market_cap", String.valueOf(Market.round(now * in.shares, 0)));
            m.put("trade_rate", Market.round(volume * 100.0 / in.shares, 4));
            m.put("turnover", String.valueOf(Market.round(volume * 100.0 / in.shares, 4)));
        }
        if (!Double.isNaN(in.eps) && in.eps != 0) {
            m.put("pe", Market.round(now / in.eps, 2));
            m.put("pe_static", Market.round(in.prevClose / in.eps, 2));
            m.put("c_pe_ttm", Market.round(now / in.eps, 2));
            m.put("c_pe_static", Market.round(in.prevClose / in.eps, 2));
            m.put("per_income", Market.round(in.eps, 3));
        }
        if (in.marketId < 2000) {
            m.put("rise_limit", Market.round(in.prevClose * 1.1, in.dec));
            m.put("fall_limit", Market.round(in.prevClose * 0.9, in.dec));
        }
        if ("US".equals(in.region().name) && in.cursor > 0) {
            // US pre-market: the trading before the open, which ends at the day's first price; after
            // the close the post-market goes on at the last price.
            Market.Tick first = in.dayTicks.get(0);
            m.put("prev_trade_day", day.format(Market.DAY));
            m.put("prev_time", Market.time(in.region().open(day) - 60_000));
            m.put("prev_now", first.price);
            m.put("prev_high", Math.max(first.price, in.prevClose));
            m.put("prev_low", Math.min(first.price, in.prevClose));
            m.put("prev_cur_volume", first.volume);
            m.put("prev_volume", first.volume);
            m.put("prev_amount", Market.round(first.price * first.volume, 2));
            if (in.cursor == in.dayTicks.size()) {
                m.put("post_trade_day", day.format(Market.DAY));
                m.put("post_time", Market.time(in.lastTime() + 60_000));
                m.put("post_now", now);
                m.put("post_high", now);
                m.put("post_low", now);
                m.put("post_cur_volume", 0);
                m.put("post_volume", 0);
                m.put("post_amount", 0);
            }
        }

        // order book: 10 levels around the last price
        if (!in.index) {
            double step = spread(in, now);
            double bid = Market.round(now - step, in.dec), ask = Market.round(now, in.dec);
            double buyTotal = 0, sellTotal = 0;
            for (int i = 0; i < 10; i++) {
                long bv = in.lot * (1 + (Math.abs((in.code.hashCode() + i * 7 + in.cursor) % 23)));
                long sv = in.lot * (1 + (Math.abs((in.code.hashCode() + i * 11 + in.cursor * 3) % 19)));
                m.put("buy_price_" + i, Market.round(bid - i * step, in.dec));
                m.put("buy_volume_" + i, bv);
                m.put("sell_price_" + i, Market.round(ask + i * step, in.dec));
                m.put("sell_volume_" + i, sv);
                buyTotal += bv;
                sellTotal += sv;
            }
            m.put("buy_volume", buyTotal);
            m.put("sell_volume", sellTotal);
            m.put("strong_rate", Market.round((buyTotal - sellTotal) / (buyTotal + sellTotal) * 100, 2));
            m.put("order_rate", Market.round((buyTotal - sellTotal) / (buyTotal + sellTotal), 4));
            m.put("order_diff", buyTotal - sellTotal);
            int[] seats = seats(market);
            for (int i = 0; i < 12 && seats.length > 0; i++) {
                m.put("buy_broker_" + i, seats[(i + in.cursor) % seats.length]);
                m.put("sell_broker_" + i, seats[(i * 5 + in.cursor + 3) % seats.length]);
            }
        }

        if (in.index) {
            int up = 0, down = 0, eq = 0;
            for (String[] c : in.constituents) {
                Market.Instrument s = market.get(Integer.parseInt(c[0]), c[1]);
                if (s == null) continue;
                if (s.now() > s.prevClose) up++;
                else if (s.now() < s.prevClose) down++;
                else eq++;
            }
            m.put("index_up_count", up);
            m.put("index_down_count", down);
            m.put("index_equ_count", eq);
        }
        if (in.isWarrant()) warrantFields(market, in, m);
        if (in.isOption()) optionFields(market, in, m);
        if (in.isEtf()) {
            m.put("f_asset_size", in.etf.get("f_asset_size").getAsDouble());
            m.put("f_regular_pay", in.etf.get("f_regular_pay").getAsDouble());
            m.put("f_div_y", Market.round(in.etf.get("f_regular_pay").getAsDouble(), 4));
            m.put("f_nav", Market.round(in.prevClose * 1.001, in.dec));
            m.put("f_issue_size", in.shares);
        }
        return m;
    }

    private static Object rise(double now, List<Market.Bar> bars, int idx) {
        if (idx < 0) idx = 0;
        double c = bars.get(idx).close;
        return c == 0 ? null : Market.round((now - c) / c, 6);
    }

    static int[] seats(Market market) {
        java.util.List<Integer> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement b : market.data.getAsJsonArray("brokers")) {
            for (com.google.gson.JsonElement s : b.getAsJsonObject().getAsJsonArray("seats")) list.add(s.getAsInt());
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /** A warrant's leverage (c_leverage_ratio): its underlying's price over the warrant's price times its ratio. */
    static double leverage(Market market, Market.Instrument in) {
        com.google.gson.JsonArray zg = in.warrant.getAsJsonArray("zg");
        double now = in.now();
        return now == 0 ? 0 : market.get(zg.get(0).getAsInt(), zg.get(1).getAsString()).now() / (now * in.warrant.get("ratio").getAsDouble());
    }

    private static void warrantFields(Market market, Market.Instrument in, Map<String, Object> m) {
        com.google.gson.JsonObject w = in.warrant;
        int type = w.get("type").getAsInt();
        com.google.gson.JsonArray zg = w.getAsJsonArray("zg");
        Market.Instrument under = market.get(zg.get(0).getAsInt(), zg.get(1).getAsString());
        double strike = w.get("strike").getAsDouble();
        double ratio = w.get("ratio").getAsDouble();
        double s = under.now();
        double now = in.now();
        LocalDate exp = market.tradeDay(in).plusMonths(w.get("months").getAsInt());
        m.put("sub_type", type);
        m.put("strike_price", strike);
        m.put("strike_ratio", ratio);
        m.put("expire_date", exp.format(Market.DAY));
        m.put("last_trade_day", exp.minusDays(4).format(Market.DAY));
        m.put("delisting_date", exp.format(Market.DAY));
        boolean call = type == 1 || type == 3;
        double breakEven = call ? strike + now * ratio : strike - now * ratio;
        double leverage = leverage(market, in);
        double delta = type >= 3 ? 1.0 : (call ? 0.5 + Math.max(-0.45, Math.min(0.45, (s - strike) / strike * 2)) : -0.5 + Math.max(-0.45, Math.min(0.45, (s - strike) / strike * 2)));
        m.put("c_break_even_price", Market.round(breakEven, 3));
        m.put("c_leverage_ratio", Market.round(leverage, 2));
        m.put("c_eff_leverage_ratio", Market.round(leverage * Math.abs(delta), 2));
        m.put("c_premium", Market.round(call ? (breakEven - s) / s : (s - breakEven) / s, 5));
        m.put("c_delta", Market.round(delta, 3));
        m.put("c_opt_iv", Market.round(under.vol * Math.sqrt(252), 4));
        m.put("c_intrinsic_value", Market.round(Math.max(0, call ? s - strike : strike - s) / ratio, 3));
        m.put("c_diff_r_p_rate", Market.round((call ? s - strike : strike - s) / s, 4));
        m.put("warrant_in_market_per", Market.round(in.baseVolume == 0 ? 0 : (10 + Math.abs(in.code.hashCode() % 40)) / 100.0, 4));
        m.put("issuer", w.get("issuer").getAsString());
        if (w.has("call_price")) {
            double cp = w.get("call_price").getAsDouble();
            m.put("hkcb_p_upper", cp);
            m.put("c_ud_stk_p_rate", Market.round((s - cp) / s, 5));
        }
    }

    private static void optionFields(Market market, Market.Instrument in, Map<String, Object> m) {
        com.google.gson.JsonObject o = in.option;
        com.google.gson.JsonArray zg = o.getAsJsonArray("zg");
        Market.Instrument under = market.get(zg.get(0).getAsInt(), zg.get(1).getAsString());
        double strike = o.get("strike").getAsDouble();
        boolean call = "C".equals(o.get("side").getAsString());
        double s = under.now();
        double intrinsic = Math.max(0, call ? s - strike : strike - s);
        m.put("strike_price", strike);
        m.put("expire_date", o.get("expire_date").getAsString());
        m.put("contract_size", String.valueOf(o.get("contract_size").getAsLong()));
        m.put("c_opt_us_eu", 1);
        m.put("sub_type", call ? 1 : 2);
        m.put("c_intrinsic_value", Market.round(intrinsic, 3));
        m.put("c_time_value", Market.round(Math.max(0, in.now() - intrinsic), 3));
        m.put("c_opt_iv", Market.round(in.vol * Math.sqrt(252), 4));
        m.put("c_delta", Market.round(call ? Math.min(1, 0.5 + (s - strike) / strike * 3) : Math.max(-1, -0.5 + (s - strike) / strike * 3), 3));
        m.put("c_premium", Market.round(((call ? strike + in.now() : strike - in.now()) - s) / s * (call ? 1 : -1), 5));
        m.put("c_mid_price", Market.round(in.now(), 3));
        m.put("hold", 1000 + Math.abs(in.code.hashCode() % 5000));
    }

    static Object nan(double v) {
        return Double.isNaN(v) ? null : v;
    }
}
