package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.market.activity.StockDetailLandscapeActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Servers;
import stubs.server.quote.Market;

/** Stock detail (issue 9): opened as a list opens it, after login, the replacement servers answering. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {
    private AppHost host;

    /** Signs in and opens the detail on stock {@code index} of a list of HK stocks, as a list row tap does. */
    private StockDetailActivity open(int index, String... codes) {
        stubs.server.api.ApiDispatcher.resetState();
        // Each test is a fresh process: no main screen yet (the app's statics outlive a Robolectric test).
        com.dz.app.manager.AppManager.INSTANCE.setActive(false);
        host = new AppHost();
        Activity main = SignIn.signIn(host);
        List<BaseStock> list = new ArrayList<>();
        for (String code : codes) list.add(new BaseStock(2002, code));
        StockDetailActivity.start(main, list, index);
        return host.runUntilOn(StockDetailActivity.class, 10000);
    }

    @Test
    public void hkStockShowsNameAndPriceAndPagesThroughItsList() {
        StockDetailActivity detail = open(0, "00700", "00005", "09988");
        showsQuoteOf(detail, "00700");
        detail.findViewById(R.id.right_icon_layout_id).performClick();
        showsQuoteOf(detail, "00005");
        detail.findViewById(R.id.left_icon_layout_id).performClick();
        host.runUntil(800, a -> false); // the title bar ignores a second tap within its double-click guard
        detail.findViewById(R.id.left_icon_layout_id).performClick();
        showsQuoteOf(detail, "09988");
    }

    @Test
    public void addsToAndRemovesFromWatchlist() {
        StockDetailActivity detail = open(0, "00005");
        TextView button = detail.findViewById(R.id.item1_id);
        String add = detail.getString(R.string.optional), delete = detail.getString(R.string.optional_delete_optional);
        host.runUntil(5000, a -> add.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(add, button.getText().toString());
        button.performClick();
        host.runUntil(8000, a -> delete.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(delete, button.getText().toString());
        assertTrue("server holds 00005", watchlistHolds("00005"));
        button.performClick();
        host.runUntil(8000, a -> add.contentEquals(button.getText()) && button.isEnabled());
        assertEquals(add, button.getText().toString());
        assertTrue("server dropped 00005", !watchlistHolds("00005"));
    }

    @Test
    public void chartOpensLandscape() {
        StockDetailActivity detail = open(0, "00700");
        host.runUntil(8000, a -> a.findViewById(R.id.chart_landscape_id) != null && a.findViewById(R.id.chart_landscape_id).isShown());
        detail.findViewById(R.id.chart_landscape_id).performClick();
        StockDetailLandscapeActivity land = host.runUntilOn(StockDetailLandscapeActivity.class, 5000);
        Market.Instrument in = Servers.quote().getMarket().get(2002, "00700");
        host.runUntil(5000, a -> a == land && (showsText(a.getWindow().getDecorView(), in.name) || showsText(a.getWindow().getDecorView(), in.enName)));
        if (!showsText(land.getWindow().getDecorView(), in.name) && !showsText(land.getWindow().getDecorView(), in.enName)) {
            dump(land.getWindow().getDecorView(), 0);
            throw new AssertionError("landscape chart does not show " + in.name);
        }
    }

    @Test
    public void unknownCodeShowsPlaceholders() {
        StockDetailActivity detail = open(0, "99999");
        host.runUntil(5000, a -> false);
        TextView title = detail.findViewById(R.id.title_id);
        TextView sub = detail.findViewById(R.id.sub_title_id);
        dump(detail.getWindow().getDecorView(), 0);
        assertEquals("--", title.getText().toString());
        assertEquals("99999", sub.getText().toString());
        assertTrue(detail == host.top());
    }

    /** Waits until the title shows the stock's name and some view shows its current price. */
    private void showsQuoteOf(StockDetailActivity detail, String code) {
        Market.Instrument in = Servers.quote().getMarket().get(2002, code);
        List<String> names = Arrays.asList(in.name, in.trName, in.enName);
        TextView title = detail.findViewById(R.id.title_id);
        Predicate<Activity> shown = a -> names.contains(title.getText().toString()) && showsText(a.getWindow().getDecorView(), price(in));
        host.runUntil(10000, shown);
        if (!shown.test(detail)) {
            dump(detail.getWindow().getDecorView(), 0);
            throw new AssertionError(code + ": title '" + title.getText() + "', price " + price(in) + " not shown");
        }
    }

    private static String price(Market.Instrument in) {
        return String.format(Locale.US, "%." + in.dec + "f", in.now());
    }

    private static boolean showsText(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (showsText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The watchlist the replacement server now holds for the signed-in account (customer 10001). */
    private static boolean watchlistHolds(String code) {
        try {
            Class<?> store = Class.forName("stubs.server.api.Store");
            java.lang.reflect.Method get = store.getDeclaredMethod("get");
            get.setAccessible(true);
            Object s = get.invoke(null);
            java.lang.reflect.Field f = store.getDeclaredField("watchlist");
            f.setAccessible(true);
            String json = String.valueOf(((com.google.gson.JsonObject) f.get(s)).getAsJsonObject("accounts").get("10001"));
            return json.contains("\"" + code + "\"");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void dump(View v, int depth) {
        if (v == null || !v.isShown()) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("[dump] " + "  ".repeat(depth) + v.getClass().getSimpleName() + " " + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
