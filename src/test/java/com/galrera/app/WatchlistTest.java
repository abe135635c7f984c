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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** The watchlist (first page of the market tab) and its editing, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Groups as tabs (the server's groups among the app's market tabs), the stocks with quote-server prices, sorting by price;
     * the names, every row and the index cards show whole on the screen.
     */
    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show the index cards and every row
    public void groupsShowAsTabsWithLivePricesSortedByPrice() {
        Activity main = SignIn.signIn(host);
        host.runUntil(15000, a -> tabs(main).contains("科技") && names(main).size() == 3
                && drawn(main).stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        assertTrue(tabs(main).toString(), tabs(main).get(0).equals("全部") && tabs(main).contains("科技"));
        assertEquals(List.of("腾讯控股", "阿里巴巴-W", "苹果"), names(main));
        host.runUntil(5000, a -> notOnScreen(main).isEmpty());
        assertEquals("not shown whole", List.of(), notOnScreen(main));
        View nameCell = ancestor(SignIn.find(main.getWindow().getDecorView(), "腾讯控股"), R.id.left_root_layout_id); // the cell OptionalListFragment pads
        assertTrue("name and code not in the padded left layout", nameCell != null && nameCell.getPaddingLeft() > 0
                && SignIn.above(SignIn.find(nameCell, "腾讯控股"), SignIn.find(nameCell, "00700")));
        TextView add = main.findViewById(R.id.optionalAdditionId); // add a stock: a word and a size
        host.runUntil(3000, a -> add.isShown() && add.getWidth() > 0);
        assertTrue("add entry '" + add.getText() + "' " + add.getWidth() + "x" + add.getHeight(), add.isShown() && add.getWidth() > 0 && add.getHeight() > 0 && add.getText().length() > 0);
        assertFalse("log-in entry offered when signed in", SignIn.shown(main, R.id.optionalLoginRightNowId));
        List<String> cells = drawn(main);
        assertTrue(cells.toString(), cells.stream().anyMatch(t -> t.matches("\\d+\\.\\d+"))
                && cells.stream().anyMatch(t -> t.matches("[+-]\\d+\\.\\d+%")));
        stubs.server.quote.Market.Instrument tencent = stubs.server.Servers.quote().getMarket().get(2002, "00700");
        java.util.function.Supplier<String> price = () -> String.format(java.util.Locale.US, "%." + tencent.dec + "f", tencent.now());
        String loaded = price.get();
        String[] now = new String[1]; // the row follows the quote pushes
        host.runUntil(15000, a -> !(now[0] = price.get()).equals(loaded) && drawn(main).contains(now[0]));
        assertTrue(loaded + " -> " + now[0] + " not drawn: " + drawn(main), !now[0].equals(loaded) && drawn(main).contains(now[0]));

        clickable(SignIn.find(main.getWindow().getDecorView(), "最新价")).performClick(); // by price, high to low
        host.runUntil(1500, a -> names(main).get(1).equals("苹果"));
        assertEquals(List.of("腾讯控股", "苹果", "阿里巴巴-W"), names(main));

        main.findViewById(R.id.optional_group_more_layout_id).performClick(); // the group list marks the group shown
        java.util.function.Supplier<View> groupList = () -> org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        host.runUntil(3000, a -> org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow() != null && SignIn.find(groupList.get(), "科技") != null);
        View groups = groupList.get();
        assertTrue("the shown group looks like the others", ((TextView) SignIn.find(groups, "全部")).getCurrentTextColor()
                != ((TextView) SignIn.find(groups, "科技")).getCurrentTextColor());
    }

    /** An empty watchlist offers recommended stocks (ticked); the add button stores them on the server. */
    @Test
    public void emptyWatchlistAddsRecommendedStocks() {
        for (String code : serverCodes("全部")) post("self/delStock", "{\"groupId\":0,\"stocks\":[{\"marketCode\":\""
                + (code.equals("AAPL") ? "47000" : "2002") + "\",\"stockCode\":\"" + code + "\"}]}");
        Activity main = SignIn.signIn(host);
        host.runUntil(15000, a -> !all(main, R.id.optional_empty_item_selection_id).isEmpty());
        assertTrue("no recommended stocks", ((CompoundButton) all(main, R.id.optional_empty_item_selection_id).get(0)).isChecked());
        View name = all(main, R.id.optional_empty_item_value_id).get(0), box = all(main, R.id.optional_empty_item_selection_id).get(0);
        assertTrue("a card's name is not above its box", name.getHeight() > 0 && top(name) + name.getHeight() <= top(box));
        TextView tradeLogin = main.findViewById(R.id.optionalEmptyTradeLoginBtnId);
        assertTrue("trade-login button has no word or stands outside its layout", tradeLogin.getText().length() > 0
                && ancestor(tradeLogin, R.id.optionalEmptyTradeLoginLayoutId) != null);
        View recommend = main.findViewById(R.id.optionalEmptyRecommendLayoutId);
        recommend.setVisibility(View.GONE); // as the code hides it for the 持仓 group
        assertTrue("cards, 换一批 or 一键添加 left when the recommend layout is hidden", all(main, R.id.optional_empty_item_selection_id).isEmpty()
                && !SignIn.shown(main, R.id.optional_empty_change_id) && !SignIn.shown(main, R.id.optional_empty_my_phone_login_id));
        recommend.setVisibility(View.VISIBLE);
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
        clickable(SignIn.find(edit.getWindow().getDecorView(), "腾讯控股")).performClick(); // a tap on the name ticks the row
        assertTrue("a tap on a stock's name does not tick its row", ((CompoundButton) rowOf(edit, "腾讯控股").findViewById(R.id.chb_stock_checked)).isChecked());
        clickable(SignIn.find(edit.getWindow().getDecorView(), "腾讯控股")).performClick();

        rowOf(edit, "09988").findViewById(R.id.chb_stock_checked).performClick();
        edit.findViewById(R.id.txt_delete).performClick();
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> !serverCodes("全部").contains("09988"));
        assertEquals(List.of("AAPL", "00700"), serverCodes("全部"));
    }

    /** Edit list: a ticked stock goes to the group chosen in the move dialog; the server follows. */
    @Test
    public void editListMovesTickedStockToGroup() {
        Activity edit = openEditor(host);
        host.runUntil(10000, a -> rowOf(edit, "AAPL") != null);
        View move = edit.findViewById(R.id.modify_group_id), all = edit.findViewById(R.id.chk_check_all), allWord = edit.findViewById(R.id.choose_all_id);
        assertTrue("no 添加到分组 entry", move.getWidth() > 0 && move.getHeight() > 0 && SignIn.showsText(move, "添加到分组"));
        assertTrue("全选 not beside its box", left(allWord) >= left(all) + all.getWidth()
                && top(allWord) + allWord.getHeight() / 2 > top(all) && top(allWord) + allWord.getHeight() / 2 < top(all) + all.getHeight());
        List<TextView> groupTabs = SignIn.byType(edit.findViewById(R.id.optionalScrollTabViewId), TextView.class);
        assertTrue("list editor tabs " + groupTabs.size(), groupTabs.size() == 2);
        assertTrue("list editor tabs run together", textLeft(groupTabs.get(1)) > textLeft(groupTabs.get(0)) + groupTabs.get(0).getLayout().getLineWidth(0));
        rowOf(edit, "AAPL").findViewById(R.id.chb_stock_checked).performClick();
        edit.findViewById(R.id.modify_group_id).performClick();
        Dialog[] shown = new Dialog[1];
        host.runUntil(10000, a -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && SignIn.find(d.getWindow().getDecorView(), "科技") != null).findFirst().orElse(null)) != null);
        assertNotNull("no move dialog offering 科技", shown[0]);
        SignIn.find(shown[0].getWindow().getDecorView(), "科技").performClick();
        shown[0].findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> serverCodes("科技").contains("AAPL"));
        assertEquals(List.of("AAPL", "00700"), serverCodes("科技"));
    }

    /** Edit groups: add a group, hide one and delete it; the server holds each change. */
    @Test
    public void editGroupsAddHideDelete() {
        Activity edit = openEditor(host);
        groupRow(host, edit, "科技");
        Dialog dialog = newGroupDialog(host, edit, "港股A");
        dialog.findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> groupNames().contains("港股A") && rowOf(edit, "港股A") != null);
        assertEquals(List.of("全部", "科技", "港股A"), groupNames());
        assertTrue("the added group has no row or toast", rowOf(edit, "港股A") != null && "success".equals(ShadowToast.getTextOfLatestToast()));

        rowOf(edit, "港股A").findViewById(R.id.qs_flicker_cb_id).performClick();
        host.runUntil(5000, a -> !group(serverGroups(), "港股A").get("isShow").getAsBoolean());
        assertFalse(group(serverGroups(), "港股A").get("isShow").getAsBoolean());

        rowOf(edit, "科技").findViewById(R.id.oge_item_delete_id).performClick();
        host.runUntil(3000, a -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> !groupNames().contains("科技"));
        assertEquals(List.of("全部", "港股A"), groupNames());
        host.runUntil(1000, a -> rowOf(edit, "科技") == null);
        assertFalse("the hidden group's box ticked again", ((CompoundButton) rowOf(edit, "港股A").findViewById(R.id.qs_flicker_cb_id)).isChecked());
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
        host.runUntil(3000, a -> rowOf(edit, "ABCDEFGHIJ") != null);
        assertNotNull("the editor keeps the old name", rowOf(edit, "ABCDEFGHIJ"));
        rowOf(edit, "ABCDEFGHIJ").findViewById(R.id.oge_item_rename_id).performClick(); // a name of ten characters shows whole
        editText(host.runUntilDialog(R.id.confirm, 3000).getWindow().getDecorView()).setText("长期持有的港股蓝筹组");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> rowOf(edit, "长期持有的港股蓝筹组") != null);
        TextView longName = rowOf(edit, "长期持有的港股蓝筹组").findViewById(R.id.oge_item_group_name_id);
        assertTrue("a ten-character group name is cut", longName.getLayout().getHeight() <= longName.getHeight() - longName.getTotalPaddingTop() - longName.getTotalPaddingBottom());
    }

    /** A group added in the editor is kept by the server and is a tab again after a new start. */
    @Test
    public void changesShowAfterNewStart() throws Exception {
        Activity edit = openEditor(host);
        groupRow(host, edit, "科技");
        newGroupDialog(host, edit, "美股B").findViewById(R.id.confirm).performClick();
        host.runUntil(5000, a -> groupNames().contains("美股B"));

        host.endProcess();
        NewOptionalPresenter.Companion.getHelper().replace(Collections.emptyList()); // a new process: its cache begins empty
        com.dz.app.manager.AppManager.INSTANCE.setActive(false);
        host.launch();
        Activity main = host.runUntilOn(MainActivity.class, 20000); // signed in: straight to the main screen
        host.runUntil(10000, a -> tabs(main).contains("美股B"));
        assertTrue(tabs(main).toString(), tabs(main).contains("美股B"));
    }

    /** Edit list: dragging the first stock by its handle onto the last row shows the new order; the server holds it. */
    @Test
    public void editListReorderByDrag() {
        Activity edit = openEditor(host);
        host.runUntil(5000, a -> shown(edit, R.id.liv_optional, R.id.stock_code).size() == 3);
        assertEquals(List.of("00700", "09988", "AAPL"), shown(edit, R.id.liv_optional, R.id.stock_code));
        SignIn.drag(host, edit, R.id.liv_optional, 0, R.id.img_move, 2);
        assertEquals(List.of("09988", "AAPL", "00700"), shown(edit, R.id.liv_optional, R.id.stock_code));
        host.runUntil(5000, a -> serverCodes("全部").get(2).equals("00700"));
        assertEquals(List.of("09988", "AAPL", "00700"), serverCodes("全部"));
    }

    /** Edit groups: dragging a group above another (the header groups stay first) shows and stores the new order. */
    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show the header groups and both groups to sort
    public void editGroupsReorderByDrag() {
        post("self/addGroup", "{\"name\":\"银行\"}");
        Activity edit = openEditor(host);
        groupRow(host, edit, "银行");
        List<String> rows = shown(edit, R.id.oge_list_view_id, R.id.oge_item_group_name_id);
        assertEquals(List.of("科技", "银行"), rows.subList(rows.size() - 2, rows.size()));
        View list = edit.findViewById(R.id.oge_list_view_id);
        ViewGroup header = (ViewGroup) ((ViewGroup) list).getChildAt(0); // the header groups, 50dp a row
        int filled = 0;
        for (int i = 0; i < header.getChildCount(); i++) filled += header.getChildAt(i).getHeight();
        assertEquals("header rows leave a gap", header.getHeight(), filled);
        for (int[] c : new int[][] {{R.id.optional_list_top_delete_id, R.id.tv_delete_default}, {R.id.optional_list_top_totop_id, R.id.tv_rename_default}}) {
            View title = edit.findViewById(c[0]), word = all(edit, c[1]).get(0);
            int mid = left(word) + word.getWidth() / 2;
            assertTrue("'" + ((TextView) word).getText() + "' not under its column title", mid >= left(title) && mid <= left(title) + title.getWidth());
            assertTrue("column title below the list", top(title) + title.getHeight() <= top(list));
        }
        SignIn.drag(host, edit, R.id.oge_list_view_id, 1, R.id.oge_item_drag_iv_id, 0);
        Collections.swap(rows, rows.size() - 2, rows.size() - 1);
        assertEquals(rows, shown(edit, R.id.oge_list_view_id, R.id.oge_item_group_name_id));
        host.runUntil(5000, a -> groupNames().equals(List.of("全部", "银行", "科技")));
        assertEquals(List.of("全部", "银行", "科技"), groupNames());
    }

    /** The list editor, once closed, no longer listens for group changes. */
    @Test
    public void closedListEditorStopsListening() {
        Activity main = SignIn.signIn(host);
        host.runUntil(10000, a -> tabs(main).contains("科技"));
        int before = listening("action.DELETE_OPTIONAL_GROUP");
        main.findViewById(R.id.optional_editor_layout_id).performClick();
        Activity edit = host.runUntilOn(OptionalEditActivity.class, 5000);
        host.runUntil(10000, a -> rowOf(edit, "AAPL") != null);
        clickable(SignIn.find(edit.getWindow().getDecorView(), edit.getString(R.string.complete))).performClick();
        AppHost.destroy(edit); // the system destroys the finished screen
        host.runUntilOn(MainActivity.class, 5000);
        assertEquals(before, listening("action.DELETE_OPTIONAL_GROUP"));
    }

    /** The watchlist of a main screen that a new start closed no longer listens for group changes or market clean-ups. */
    @Test
    public void closedWatchlistStopsListening() {
        Activity first = SignIn.signIn(host);
        host.runUntil(10000, a -> tabs(first).contains("科技"));
        int groups = listening("action.DELETE_OPTIONAL_GROUP"), clean = cleanReceivers();
        host.launch(); // the app is opened again from its icon: the running main screen closes
        host.runUntil(3000, a -> first.isFinishing());
        AppHost.destroy(first); // the system destroys the finished screen
        Activity main = host.runUntil(20000, a -> a instanceof MainActivity && a != first);
        host.runUntil(10000, a -> tabs(main).contains("科技"));
        assertEquals(groups, listening("action.DELETE_OPTIONAL_GROUP"));
        assertEquals(clean, cleanReceivers());
    }

    // --- the app's screens ---

    private static List<String> names(Activity main) {
        List<String> out = new ArrayList<>();
        for (String t : SignIn.texts(main.getWindow().getDecorView(), v -> true)) if (List.of("腾讯控股", "阿里巴巴-W", "苹果").contains(t) && !out.contains(t)) out.add(t);
        return out;
    }

    /** The text the quote rows (QuoteRowTableView, drawn cells) paint: prices, changes. */
    private static List<String> drawn(Activity a) {
        List<QuoteRowTableView> rows = SignIn.byType(a.getWindow().getDecorView(), QuoteRowTableView.class);
        List<String> out = new ArrayList<>();
        for (View v : rows) {
            Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
            v.draw(c);
            ShadowLegacyCanvas shadow = Shadow.extract(c);
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) out.add(shadow.getDrawnTextEvent(i).text);
        }
        return out;
    }

    /** What of the watchlist does not show whole on the screen: stock names, rows (their height), index card figures; a trend chart shown. */
    private static List<String> notOnScreen(Activity main) {
        View root = main.getWindow().getDecorView();
        List<String> out = new ArrayList<>();
        for (String name : List.of("腾讯控股", "阿里巴巴-W", "苹果")) if (!onScreen(SignIn.find(root, name), true)) out.add(name);
        List<QuoteRowTableView> rows = SignIn.byType(root, QuoteRowTableView.class);
        for (int i = 0; i < 3; i++) if (i >= rows.size() || !onScreen(rows.get(i), false)) out.add("row " + i);
        List<View> cards = SignIn.byId(root, R.id.mkt_value);
        for (int i = 0; i < 3; i++) if (i >= cards.size() || !onScreen(cards.get(i), true)) out.add("index card " + i);
        if (SignIn.shown(main, R.id.bic_trend_chart_id)) out.add("trend chart");
        return out;
    }

    /** Whether the view shows its whole height (and width, if asked) on the screen, a text in a colour that is not transparent. */
    private static boolean onScreen(View v, boolean width) {
        android.graphics.Rect r = new android.graphics.Rect();
        return v != null && v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && (!width || r.width() == v.getWidth())
                && !(v instanceof TextView && android.graphics.Color.alpha(((TextView) v).getCurrentTextColor()) == 0);
    }

    private static int left(View v) {
        return SignIn.at(v)[0];
    }

    private static int top(View v) {
        return SignIn.at(v)[1];
    }

    /** Where a text view's word begins on the screen. */
    private static float textLeft(TextView t) {
        return left(t) + t.getTotalPaddingLeft() + t.getLayout().getLineLeft(0);
    }

    /** The view's nearest ancestor (or itself) with the id, or null. */
    private static View ancestor(View v, int id) {
        return ancestor(v, a -> a.getId() == id);
    }

    /** The view's nearest ancestor (or itself) that matches, or null. */
    private static View ancestor(View v, java.util.function.Predicate<View> which) {
        while (v != null && !which.test(v)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    private static View clickable(View v) {
        v = ancestor(v, View::hasOnClickListeners);
        assertNotNull("nothing to click", v);
        return v;
    }

    private static Activity openEditor(AppHost host) {
        Activity main = SignIn.signIn(host);
        host.runUntil(10000, a -> tabs(main).contains("科技"));
        assertTrue("watchlist tabs " + tabs(main), tabs(main).contains("科技"));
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
        host.runUntil(10000, a -> rowOf(edit, name) != null);
        View row = rowOf(edit, name);
        assertNotNull("no group row " + name, row);
        return row;
    }

    /** The list row (a ListView child) that shows the given text. */
    private static View rowOf(Activity a, String text) {
        View v = SignIn.find(a.getWindow().getDecorView(), text);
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
                List<View> inner = SignIn.views(t.getCustomView(), v -> v instanceof TextView);
                s = inner.isEmpty() ? "" : ((TextView) inner.get(0)).getText().toString();
            }
            out.add(s);
        }
        return out;
    }

    /** How many receivers the app has registered with its LocalBroadcastManager for the action. */
    private static int listening(String action) {
        try {
            Object manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            java.lang.reflect.Field actions = manager.getClass().getDeclaredField("mActions");
            actions.setAccessible(true);
            List<?> records = ((java.util.Map<?, List<?>>) actions.get(manager)).get(action);
            return records == null ? 0 : records.size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many market clean-up receivers are registered. */
    private static int cleanReceivers() {
        return listening(new com.velvono.quote.CleanDataBroadcastReceiver().getActions()[1]);
    }

    // --- the server's state (the watchlist service of the API replacement) ---

    private static JsonArray serverGroups() {
        return ServerState.asUser("self/queryGroup", new JsonObject()).getAsJsonArray();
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

    private static void post(String path, String body) {
        ServerState.asUser(path, JsonParser.parseString(body).getAsJsonObject());
    }

    // --- views ---

    private static List<View> all(Activity a, int id) {
        return SignIn.byId(a.getWindow().getDecorView(), id);
    }

    /** The texts of the views with {@code textId} in the rows (header rows included) the list shows, top to bottom. */
    private static List<String> shown(Activity a, int listId, int textId) {
        List<String> out = new ArrayList<>();
        for (View v : SignIn.byId(a.findViewById(listId), textId)) out.add(((TextView) v).getText().toString());
        return out;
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
