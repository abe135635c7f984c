/*
 * Signs in and opens GlobalSearchActivity from the market header's search icon. Each test sets
 * text in the search EditText, then waits on the result, empty-text, hot-stock or history views
 * and checks their texts and, through SignIn's position helpers, their layout. Rows are found with
 * rowWithText and read with texts, which collects TextViews of one id. icons compares a row's
 * watchlist image with a drawable resource by constant state. Watchlist changes are also checked
 * on the server through ServerState, and a chosen stock must appear in history when search is
 * reopened from the same main activity.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dz.app.R;
import com.dz.app.main.market.activity.StockDetailActivity;
import com.dz.app.main.search.GlobalSearchActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Global search from the market tab's search button: matches, no match, history, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Signs in and taps the market header's search button; returns the search page. */
    private static GlobalSearchActivity openSearch(AppHost host) {
        // Sign-in yields the main activity that reopen needs; tests that reopen search later keep
        // that activity themselves.
        return reopen(host, SignIn.signIn(host));
    }

    /** The market header's search button. */
    private static GlobalSearchActivity reopen(AppHost host, Activity main) {
        // Waits up to 3 s for the search icon to be shown before clicking it.
        host.runUntil(3000, a -> SignIn.shown(main, R.id.market_search_iv_id));
        main.findViewById(R.id.market_search_iv_id).performClick();
        // Returns the search activity once it is on top, waiting at most 10 s.
        return host.runUntilOn(GlobalSearchActivity.class, 10000);
    }

    /**
     * Only sets the text; each caller then waits on the views for the search's outcome.
     */
    private static void type(AppHost host, Activity search, String text) {
        ((EditText) search.findViewById(R.id.et)).setText(text);
    }

    @Test
    public void typingACodeListsMatchesAndChoosingOneOpensTheDetail() {
        GlobalSearchActivity search = openSearch(host);
        type(host, search, "00700");
        RecyclerView results = search.findViewById(R.id.resultSearchRecyclerViewId);
        // Waits until the list is shown and has 00700 among its code views; the assertion message
        // lists the codes actually found.
        host.runUntil(8000, a -> results.isShown() && texts(results, R.id.code_id).contains("00700"));
        assertTrue("result codes: " + texts(results, R.id.code_id), texts(results, R.id.code_id).contains("00700"));
        assertTrue(texts(results, R.id.title_id).contains("腾讯控股"));
        assertRowReads(rowWithText(results, "00700"));

        rowWithText(results, "00700").performClick();
        host.runUntilOn(StockDetailActivity.class, 10000);
    }

    @Test
    public void aSearchWithoutMatchSaysSo() {
        GlobalSearchActivity search = openSearch(host);
        type(host, search, "QWXZ9");
        TextView empty = search.findViewById(R.id.resultSearchEmptyId);
        host.runUntil(8000, a -> empty.isShown());
        assertTrue(empty.isShown());
        // startsWith, because the empty text may go on after the no-match string resource.
        assertTrue(empty.getText().toString().startsWith(search.getString(R.string.search_no_match_result)));
        assertFalse(search.findViewById(R.id.resultSearchRecyclerViewId).isShown());
        // it stands near the top, above where a keyboard would cover it
        int[] at = new int[2];
        empty.getLocationInWindow(at);
        // The text's top must lie in the upper third of the window: in a window 1800 pixels high,
        // it must start above y 600.
        assertTrue("at y " + at[1], at[1] < search.getWindow().getDecorView().getHeight() / 3);
    }

    @Test
    public void aChosenResultIsKeptInHistoryUntilCleared() {
        Activity main = SignIn.signIn(host);
        GlobalSearchActivity search = reopen(host, main);
        // Waits up to 5 s until the hot-stock list is shown and has at least one name.
        host.runUntil(5000, a -> SignIn.shown(search, R.id.searchHotStockRecyclerId)
                && !texts(search.findViewById(R.id.searchHotStockRecyclerId), R.id.title_id).isEmpty());
        // asked with count 0, the server answers its own number of hot stocks, not one
        assertTrue("hot stocks", texts(search.findViewById(R.id.searchHotStockRecyclerId), R.id.title_id).size() > 1);
        for (View name : SignIn.byId(search.findViewById(R.id.searchHotStockRecyclerId), R.id.title_id))
            assertTrue("a hot stock's name may take a second line, not cut to one: " + ((TextView) name).getText(), ((TextView) name).getMaxLines() > 1);
        TextView change = search.findViewById(R.id.searchHotStockChangeId), pickUp = search.findViewById(R.id.searchHotStockPickUpId);
        // The gap between 换一批's right edge and 收起's left edge must be at least one text size. With
        // 换一批 at x 40 and 200 wide, 收起 at x 260 and a 42 text size, the gap is 260-40-200=20,
        // which fails.
        assertTrue("换一批 and 收起 stand apart", SignIn.at(pickUp)[0] - SignIn.at(change)[0] - change.getWidth() >= change.getTextSize());
        type(host, search, "AAPL");
        RecyclerView results = search.findViewById(R.id.resultSearchRecyclerViewId);
        // No check that the list is shown here; the wait ends once an AAPL code appears.
        host.runUntil(8000, a -> texts(results, R.id.code_id).contains("AAPL"));
        rowWithText(results, "AAPL").performClick();
        // The detail page is closed right away; only the history entry it leaves behind matters.
        host.runUntilOn(StockDetailActivity.class, 10000).finish();

        // Opened again: the history shows the chosen stock.
        search.finish();
        host.runUntil(500, a -> false);
        GlobalSearchActivity again = reopen(host, main);
        RecyclerView history = again.findViewById(R.id.historySearchRecyclerViewId);
        host.runUntil(3000, a -> texts(history, R.id.title_id).contains("苹果"));
        // Exactly one history entry: the stock searched for as AAPL is listed by its name 苹果.
        assertEquals(List.of("苹果"), texts(history, R.id.title_id));
        assertRowReads(rowWithText(history, "苹果"));

        again.findViewById(R.id.historySearchClearLayoutId).performClick();
        // Clearing asks for confirmation; the dialog's confirm button must show up within 3 s, and
        // it is clicked.
        host.runUntilDialog(R.id.confirm, 3000).findViewById(R.id.confirm).performClick();
        // Waits up to a second for the history list to have no names left.
        host.runUntil(1000, a -> texts(history, R.id.title_id).isEmpty());
        assertTrue(texts(history, R.id.title_id).isEmpty());
    }

    @Test
    public void theResultRowsButtonAddsTheStockToTheWatchlistAndRemovesIt() {
        GlobalSearchActivity search = openSearch(host);
        type(host, search, "00005");
        RecyclerView results = search.findViewById(R.id.resultSearchRecyclerViewId);
        // The add icon on the 00005 row shows the stock is not yet in the watchlist before the
        // button is clicked.
        host.runUntil(8000, a -> results.isShown() && icons(search, results, "00005", R.drawable.theme_optional_add_iv));
        assertTrue("add icon before", icons(search, results, "00005", R.drawable.theme_optional_add_iv));

        rowWithText(results, "00005").findViewById(R.id.searchItemRightLayoutId).performClick();
        host.runUntil(8000, a -> icons(search, results, "00005", R.drawable.theme_optional_reduce_iv));
        assertTrue("remove icon after adding", icons(search, results, "00005", R.drawable.theme_optional_reduce_iv));
        // Checks that the server's watchlist changed too, not only the icon.
        assertTrue("server holds 00005", ServerState.watchlistHas("00005"));

        // Toasts are counted before the removal, so exactly one new toast must follow it.
        int toasts = ShadowToast.shownToastCount();
        rowWithText(results, "00005").findViewById(R.id.searchItemRightLayoutId).performClick();
        host.runUntil(8000, a -> icons(search, results, "00005", R.drawable.theme_optional_add_iv));
        assertTrue("add icon after removing", icons(search, results, "00005", R.drawable.theme_optional_add_iv));
        assertEquals("the removal is toasted", toasts + 1, ShadowToast.shownToastCount());
        assertFalse("server dropped 00005", ServerState.watchlistHas("00005"));
    }

    // ---------------------------------------------------------------- view helpers

    /** Texts of the shown TextViews with the given id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Keeps only TextViews with the id, in the order SignIn.views returns them.
        for (View v : SignIn.views(root, v -> v.getId() == id && v instanceof TextView)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** A result or history row: the name above its code, and the add icon at the row's end, beside them on the row. */
    private static void assertRowReads(View row) {
        // Every row must have all three views; the checks below compare their window positions.
        View name = row.findViewById(R.id.title_id), code = row.findViewById(R.id.code_id), icon = row.findViewById(R.id.searchItemRightImageId);
        assertTrue("name above code", SignIn.above(name, code));
        int top = SignIn.at(row)[1], iconTop = SignIn.at(icon)[1], iconLeft = SignIn.at(icon)[0];
        // The icon must lie within the row's top and bottom and overlap the span from the name's
        // top to the code's bottom.
        assertTrue("icon on the row", iconTop >= top && iconTop + icon.getHeight() <= top + row.getHeight()
                && iconTop < SignIn.at(code)[1] + code.getHeight() && iconTop + icon.getHeight() > SignIn.at(name)[1]);
        assertTrue("icon right of name and code", iconLeft >= SignIn.at(name)[0] + name.getWidth() && iconLeft >= SignIn.at(code)[0] + code.getWidth());
        // The icon's right edge must lie within two icon widths of the row's right edge: a 48-wide
        // icon in a row ending at x 1080 must end past x 984.
        assertTrue("icon at the row's end", iconLeft + icon.getWidth() > SignIn.at(row)[0] + row.getWidth() - 2 * icon.getWidth());
    }

    /** The direct child row of a list that shows the given text. */
    static View rowWithText(ViewGroup list, String text) {
        // Only direct children are tried, so the view returned is the whole row, which callers
        // then search for buttons.
        for (int i = 0; i < list.getChildCount(); i++) if (SignIn.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** Whether every shown row with the code has the given watchlist icon (and there is one). */
    private static boolean icons(Activity a, ViewGroup list, String code, int drawable) {
        // Images set from the same resource are recognised by sharing this ConstantState, compared
        // by identity below.
        Drawable.ConstantState want = a.getDrawable(drawable).getConstantState();
        // Only direct children of the list that show the code count as rows.
        List<View> rows = SignIn.views(list, v -> v.getParent() == list && SignIn.find(v, code) != null);
        for (View row : rows) {
            Drawable shown = ((ImageView) row.findViewById(R.id.searchItemRightImageId)).getDrawable();
            if (shown == null || shown.getConstantState() != want) return false;
        }
        // With no matching row the loop checks nothing, so an empty match is reported as false.
        return !rows.isEmpty();
    }
}
