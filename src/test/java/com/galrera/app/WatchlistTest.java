package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.optional.activity.OptionalEditActivity;
import com.dz.app.main.optional.presenter.NewOptionalPresenter;
import com.google.android.material.tabs.TabLayout;
import com.velvono.quote.list.QuoteRowTableView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import stubs.server.Tokens;

/** The watchlist (first page of the market tab) and its editing, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    @Rule
    public final AppHost host = new AppHost();
    /** Customer id of SignIn's account on the replacement server (stubs/server/data/api). */
    private static final String CUSTOMER = "10001";

    @Before
    public void freshStart() {
        // A new start: the process-wide watchlist cache begins empty, as in a new process.
        NewOptionalPresenter.Companion.getHelper().replace(Collections.emptyList());
    }

    /** Groups as tabs (the server's groups among the app's market tabs), the stocks with quote-server prices, sorting by price. */
    @Test
    public void groupsShowAsTabsWithLivePricesSortedByPrice() {
        Activity main = SignIn.signIn(host);
        host.runUntil(15000, a -> tabs(main).contains("科技") && names(main).size() == 3
                && drawn(main).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        assertTrue(tabs(main).toString(), tabs(main).get(0).equals("全部") && tabs(main).contains("科技"));
        assertEquals(List.of("腾讯控股", "阿里巴巴-W", "苹果"), names(main));
        List<String> cells = drawn(main);
        assertTrue(cells.toString(), cells.stream().anyMatch(t -> t.matches("\\d+\\.\\d+"))
                && cells.stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));

        clickable(find(main.getWindow().getDecorView(), "最新价")).performClick(); // by price, high to low
        host.runUntil(1500, a -> names(main).get(1).equals("苹果"));
        assertEquals(List.of("腾讯控股", "苹果", "阿里巴巴-W"), names(main));
    }

    /** An empty watchlist offers recommended stocks (ticked); the add button stores them on the server. */
    @Test
    public void emptyWatchlistAddsRecommendedStocks() {
        for (String code : serverCodes("全部")) post("self/delStock", "{\"groupId\":0,\"stocks\":[{\"marketCode\":\""
                + (code.equals("AAPL") ? "47000" : "2002") + "\",\"stockCode\":\"" + code + "\"}]}");
        Activity main = SignIn.signIn(host);
        host.runUntil(15000, a -> !all(main, R.id.optional_empty_item_selection_id).isEmpty());
        assertTrue("no recommended stocks", ((CompoundButton) all(main, R.id.optional_empty_item_selection_id).get(0)).isChecked());
        main.findViewById(R.id.optional_empty_my_phone_login_id).performClick();
        host.runUntil(5000, a -> !serverCodes("全部").isEmpty());
        assertFalse(serverCodes("全部").isEmpty());
    }

    /** Edit list: move a stock to the top and delete a selected one; the server follows. */
    @Test
    public void editListTopAndDelete() {
        Activity edit = openEditor(host);
        host.runUntil(5000, a -> all(edit, R.id.img_set_top).size() == 3);
        all(edit, R.id.img_set_top).get(2).performClick(); // AAPL to the top
        host.runUntil(5000, a -> serverCodes("全部").get(0).equals("AAPL"));
        assertEquals(List.of("AAPL", "00700", "09988"), serverCodes("全部"));

        rowOf(edit, "09988").findViewById(R.id.chb_stock_checked).performClick();
        edit.findViewById(R.id.txt_delete).performClick();
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> !serverCodes("全部").contains("09988"));
        assertEquals(List.of("AAPL", "00700"), serverCodes("全部"));
    }

    /** Edit groups: add a group, hide one and delete it; the server holds each change. */
    @Test
    public void editGroupsAddHideDelete() {
        Activity edit = openEditor(host);
        groupRow(host, edit, "科技");
        Dialog dialog = newGroupDialog(host, edit, "港股A");
        dialog.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> groupNames().contains("港股A"));
        assertEquals(List.of("全部", "科技", "港股A"), groupNames());

        rowOf(edit, "科技").findViewById(R.id.qs_flicker_cb_id).performClick();
        host.runUntil(5000, a -> !group(serverGroups(), "科技").get("isShow").getAsBoolean());
        assertFalse(group(serverGroups(), "科技").get("isShow").getAsBoolean());

        rowOf(edit, "科技").findViewById(R.id.oge_item_delete_id).performClick();
        host.runUntil(3000, a -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> !groupNames().contains("科技"));
        assertEquals(List.of("全部", "港股A"), groupNames());
    }

    /** Renaming: the name filter refuses what goes past 10 characters; the server stores the cut name. */
    @Test
    public void renameRefusesOverLongName() {
        Activity edit = openEditor(host);
        groupRow(host, edit, "科技").findViewById(R.id.oge_item_rename_id).performClick();
        Dialog dialog = host.runUntilDialog(R.id.confirm, 3000);
        EditText input = editText(dialog.getWindow().getDecorView());
        input.setText("ABCDEFGHIJKLMN");
        assertEquals("ABCDEFGHIJ", input.getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> groupNames().contains("ABCDEFGHIJ"));
        assertEquals(List.of("全部", "ABCDEFGHIJ"), groupNames());
    }

    // --- the app's screens ---

    private static List<String> names(Activity main) {
        List<String> out = new ArrayList<>();
        for (String t : texts(main)) if (List.of("腾讯控股", "阿里巴巴-W", "苹果").contains(t) && !out.contains(t)) out.add(t);
        return out;
    }

    /** The text the quote rows (QuoteRowTableView, drawn cells) paint: prices, changes. */
    private static List<String> drawn(Activity a) {
        List<View> rows = new ArrayList<>();
        of(a.getWindow().getDecorView(), QuoteRowTableView.class, rows);
        List<String> out = new ArrayList<>();
        for (View v : rows) {
            Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
            v.draw(c);
            ShadowLegacyCanvas shadow = Shadow.extract(c);
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) out.add(shadow.getDrawnTextEvent(i).text);
        }
        return out;
    }

    private static void of(View v, Class<?> type, List<View> out) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) of(((ViewGroup) v).getChildAt(i), type, out);
    }

    private static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing to click", v);
        return v;
    }

    private static Activity openEditor(AppHost host) {
        Activity main = SignIn.signIn(host);
        host.runUntil(10000, a -> tabs(main).contains("科技"));
        View editor = main.findViewById(R.id.optional_editor_layout_id);
        assertNotNull("no edit button on the watchlist", editor);
        editor.performClick();
        return host.runUntilOn(OptionalEditActivity.class, 5000);
    }

    private static Dialog newGroupDialog(AppHost host, Activity edit, String name) {
        edit.findViewById(R.id.oge_new_group_id).performClick();
        Dialog dialog = host.runUntilDialog(R.id.confirm, 3000);
        editText(dialog.getWindow().getDecorView()).setText(name);
        return dialog;
    }

    /** Switches the editor to its group page and returns the row of the named group. */
    private static View groupRow(AppHost host, Activity edit, String name) {
        TabLayout tabs = edit.findViewById(R.id.optional_tab_layout_id);
        tabs.getTabAt(1).select();
        host.runUntil(3000, a -> rowOf(edit, name) != null);
        View row = rowOf(edit, name);
        assertNotNull("no group row " + name, row);
        return row;
    }

    /** The list row (a ListView child) that shows the given text. */
    private static View rowOf(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AbsListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private static List<String> tabs(Activity main) {
        TabLayout tabs = main.findViewById(R.id.item_optional_group_scroll_tab_view_id);
        List<String> out = new ArrayList<>();
        if (tabs == null) return out;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab t = tabs.getTabAt(i);
            String s = t.getText() != null ? t.getText().toString() : "";
            if (s.isEmpty() && t.getCustomView() != null) {
                List<String> inner = new ArrayList<>();
                collect(t.getCustomView(), inner);
                s = inner.isEmpty() ? "" : inner.get(0);
            }
            out.add(s);
        }
        return out;
    }

    // --- the server's state (the watchlist service of the API replacement) ---

    private static JsonArray serverGroups() {
        return JsonParser.parseString(post("self/queryGroup", "{}")).getAsJsonObject().getAsJsonArray("result");
    }

    private static List<String> groupNames() {
        List<String> out = new ArrayList<>();
        for (JsonElement g : serverGroups()) out.add(g.getAsJsonObject().get("name").getAsString());
        return out;
    }

    private static List<String> serverCodes(String groupName) {
        List<String> out = new ArrayList<>();
        JsonObject g = group(serverGroups(), groupName);
        if (g != null) for (JsonElement s : g.getAsJsonArray("stocks")) out.add(s.getAsJsonObject().get("stockCode").getAsString());
        return out;
    }

    private static JsonObject group(JsonArray groups, String name) {
        for (JsonElement g : groups) if (g.getAsJsonObject().get("name").getAsString().equals(name)) return g.getAsJsonObject();
        return null;
    }

    private static String post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("token", Tokens.issue(CUSTOMER));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- views ---

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static List<View> all(Activity a, int id) {
        List<View> out = new ArrayList<>();
        all(a.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void all(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) all(g.getChildAt(i), id, out);
        }
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = editText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
