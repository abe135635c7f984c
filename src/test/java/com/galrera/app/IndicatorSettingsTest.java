/*
 * Robolectric tests that drive the indicator settings screen through the AppHost rule and SignIn
 * helpers, as a user would. Each test signs in, opens the settings page and waits with
 * host.runUntil, because activity starts and saves finish only after the looper runs. It then
 * reads the list's rows, clicks views, or dispatches raw touch events. Saved state is checked by
 * reading user_index.xml straight from the files dir, and persistence is checked by opening a
 * fresh page. openParams must run while row 0 of the settings list is laid out.
 */
package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.dz.app.R;
import com.dz.app.main.index.activity.IndexAddOrModifyActivity;
import com.dz.app.main.index.activity.IndexParamModifyActivity;
import com.dz.app.main.index.activity.IndexSettingActivity;
import com.velvono.quote.index.IndexCacheData;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Indicator settings (IndexSettingActivity, as the chart opens it): the list, a parameter change, save and reload. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorSettingsTest {
    /**
     * Every helper below starts activities and waits on looper work through this one host.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The list starts with the main-chart MA; tapping it opens its parameters; +1 and save writes the index file, read back
     * next time; the default button there brings back sys_index.xml's value (5), shown and written to the index file.
     */
    @Test
    public void changedParameterIsSavedAndResetToDefault() throws Exception {
        IndexSettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.index_main_list_view_id);
        // Adapter item 0 must be the MA entry flagged as a main-chart indicator.
        assertEquals("MA", ((IndexCacheData) list.getAdapter().getItem(0)).id);
        assertTrue(((IndexCacheData) list.getAdapter().getItem(0)).isMainSkill);
        View row = list.getChildAt(0), delete = row.findViewById(R.id.index_setting_delete_id), name = row.findViewById(R.id.title_id),
                handle = row.findViewById(R.id.index_setting_drag_id);
        assertTrue("on one line", SignIn.rightOf(delete, name) && SignIn.rightOf(name, handle)); // 删除, the name and the handle, in that order

        IndexParamModifyActivity params = openParams(list);
        TextView n1 = params.findViewById(R.id.index_modify_text_id);
        assertEquals("5", n1.getText().toString());
        View add = ((View) n1.getParent()).findViewById(R.id.index_modify_add_id);
        // The + button must start at or after the value's right edge, and their vertical ranges
        // must overlap, so both sit on one line.
        assertTrue("+ beside its value", add.getLeft() >= n1.getRight() && add.getTop() < n1.getBottom() && n1.getTop() < add.getBottom());
        // One press raises N1 from 5 to 6 before the save is tapped.
        add.performClick();
        params.findViewById(R.id.index_modify_submit_id).performClick();
        // Waits up to 3000 ms for the settings page to be current again, after which the parameter
        // page must be finishing.
        host.runUntil(3000, a -> a == settings);
        assertTrue("parameter page still open", params.isFinishing());

        File file = new File(settings.getFilesDir(), "user_index.xml");
        assertEquals("6", savedN1(file));
        // A fresh parameter page showing 6 proves the value is read back, not kept in the old
        // page.
        IndexParamModifyActivity again = openParams(list);
        assertEquals("6", ((TextView) again.findViewById(R.id.index_modify_text_id)).getText().toString());

        // The default button updates the shown value at once, but the file write is polled for
        // next.
        again.findViewById(R.id.index_modify_submit_default_id).performClick();
        assertEquals("5", ((TextView) again.findViewById(R.id.index_modify_text_id)).getText().toString());
        host.runUntil(3000, a -> "5".equals(savedN1(file)));
        assertEquals("5", savedN1(file));
    }

    /** Dragging the first indicator by its handle onto the third row reorders the list, kept on a new visit; reset brings back the default order. */
    @Test
    public void dragReordersIndicatorsAndResetRestoresDefaultOrder() {
        IndexSettingActivity settings = openSettings();
        List<String> before = titles(settings);
        List<String> moved = new ArrayList<>(before);
        // The expected order moves the first title to index 2, so A, B, C, D becomes B, C, A, D.
        moved.add(2, moved.remove(0));
        // Drags row 0 of the list by its handle view onto row 2.
        SignIn.drag(host, settings, R.id.index_main_list_view_id, 0, R.id.index_setting_drag_id, 2);
        assertEquals(moved, titles(settings));

        // A new page showing the moved order proves the order was saved.
        IndexSettingActivity again = reopen(settings);
        assertEquals(moved, titles(again));
        again.findViewById(R.id.right_text_id).performClick();
        // The condition never holds, so this only lets the reset's pending work run for 300 ms.
        host.runUntil(300, a -> false);
        assertEquals(before, titles(again));
        // Reads a static flag that the reset must set to TRUE.
        assertEquals("the chart's indicator strip told to reload", Boolean.TRUE, com.velvono.quote.index.IndexConst.ALL_SKILL_CHANGED.get());
        // A further visit after the reset must show the original order too, so the reset was saved
        // as well.
        assertEquals(before, titles(reopen(again)));
    }

    /** A new visit of the settings page: started on top of the current one, which the system pauses first. */
    private IndexSettingActivity reopen(IndexSettingActivity current) {
        // Pauses the current page first, as the system would before starting another on top of it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(current);
        IndexSettingActivity.start(current);
        IndexSettingActivity next = host.runUntilOn(IndexSettingActivity.class, 5000);
        // Fails if runUntilOn returned the page that was already open instead of a new one.
        assertTrue("no new settings page", next != current);
        host.runUntil(300, a -> false);
        return next;
    }

    /** The value of MA's N1 in the saved index file. */
    private static String savedN1(File file) {
        try {
            String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Starts the search at the MA entry so the N1 of another indicator is not matched.
            String ma = saved.substring(saved.indexOf("id=\"MA\""));
            // Only the text up to the first closing index tag is searched; [^>]* keeps the match
            // inside the N1 tag, and group 1 is its digits.
            Matcher m = Pattern.compile("name=\"N1\"[^>]*default=\"(\\d+)\"").matcher(ma.substring(0, ma.indexOf("</index>")));
            return m.find() ? m.group(1) : null;
        } catch (java.io.IOException e) {
            // An unreadable or absent file gives null, so a polling runUntil just keeps waiting.
            return null;
        }
    }

    /** The indicator titles the settings list shows, top to bottom. */
    private static List<String> titles(Activity a) {
        ListView list = a.findViewById(R.id.index_main_list_view_id);
        List<String> out = new ArrayList<>();
        // Reads attached child views, so only rows currently laid out are listed.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.title_id)).getText().toString());
        return out;
    }

    /** Adding CR in the addition page (IndexAddOrModifyActivity) puts it in the settings list. */
    @Test
    public void addedIndicatorJoinsTheList() {
        IndexSettingActivity settings = openSettings();
        // Twelve indicators are listed before the addition.
        assertEquals(12, ((ListView) settings.findViewById(R.id.index_main_list_view_id)).getAdapter().getCount());
        settings.findViewById(R.id.index_setting_add_id).performClick();
        IndexAddOrModifyActivity add = host.runUntilOn(IndexAddOrModifyActivity.class, 5000);
        // Waits until the left column of groups has been filled.
        host.runUntil(3000, a -> ((ViewGroup) add.findViewById(R.id.index_addition_left_layout_id)).getChildCount() > 0);
        ViewGroup groups = add.findViewById(R.id.index_addition_left_layout_id), right = add.findViewById(R.id.index_addition_right_layout_id);
        View cr = null;
        // Opens each group in turn until CR shows in the right column; the loop stops at the first
        // group that has it.
        for (int i = 0; i < groups.getChildCount() && cr == null; i++) {
            groups.getChildAt(i).findViewById(R.id.index_addition_title_id).performClick();
            host.runUntil(1000, a -> titled(right, "CR") != null);
            cr = titled(right, "CR");
        }
        assertNotNull("CR not offered", cr);
        while (cr.getId() != R.id.index_addition_title_layout_id) cr = (View) cr.getParent();
        cr.performClick();
        add.findViewById(R.id.index_addition_submit_id).performClick();
        host.runUntil(2000, a -> a == settings);

        IndexSettingActivity.start(settings);
        ListView list = host.runUntilOn(IndexSettingActivity.class, 5000).findViewById(R.id.index_main_list_view_id);
        // The count grows from 12 to 13, with CR appended last at index 12.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("CR", ((IndexCacheData) list.getAdapter().getItem(12)).id);
    }

    /**
     * Depth-first search for an addition title view whose text equals text, or null.
     */
    private static View titled(View v, String text) {
        if (v.getId() == R.id.index_addition_title_id && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = titled(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private IndexSettingActivity openSettings() {
        // Signs in and starts the settings page from the activity that sign-in returns.
        Activity main = SignIn.signIn(host);
        IndexSettingActivity.start(main);
        IndexSettingActivity settings = host.runUntilOn(IndexSettingActivity.class, 5000);
        host.runUntil(300, a -> false);
        return settings;
    }

    /** Taps the first indicator's title in the settings list and returns the parameter page it opens. */
    private IndexParamModifyActivity openParams(ListView list) {
        // Row 0 must be laid out; its title is the tap target that opens the parameter page.
        View title = list.getChildAt(0).findViewById(R.id.title_id);
        assertNotNull(title);
        title.performClick();
        // The system hands the started activity a parcelled copy of the intent (its Index extra is a copy).
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The click only recorded the intent, so host starts the unparcelled copy itself.
        host.start(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        IndexParamModifyActivity params = host.runUntilOn(IndexParamModifyActivity.class, 5000);
        host.runUntil(300, a -> false);
        return params;
    }

    /** Letting go of a dragged indicator on the divider line between the third and fourth rows drops it there, not at the top. */
    @Test
    public void dragReleasedOnTheDividerBelowARowDropsTheIndicatorThere() {
        IndexSettingActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.index_main_list_view_id);
        // Needs a non-zero divider so the release point falls on the divider and not on a row.
        assertTrue("rows are parted by a divider", list.getDividerHeight() > 0);
        List<String> moved = titles(settings);
        moved.add(2, moved.remove(0));
        View handle = list.getChildAt(0).findViewById(R.id.index_setting_drag_id);
        int[] h = new int[2], l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        // Window coordinates, because the events go to the activity; x and y0 are the handle's
        // centre.
        float x = h[0] + handle.getWidth() / 2f, y0 = h[1] + handle.getHeight() / 2f;
        // Middle of the divider under the third row: with the list at 200, that row's bottom at
        // 300 and a 2 px divider, y1 is 301.
        float y1 = l[1] + list.getChildAt(2).getBottom() + list.getDividerHeight() / 2;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events: DOWN at i=0, MOVEs for i=1 to 4, and UP at i=5.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 5 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x,
                    i == 0 ? y0 : y0 + (y1 - y0) * Math.min(i, 4) / 4, 0);
            settings.dispatchTouchEvent(e);
            e.recycle();
            // Lets each event's redraw and scroll work run before the next event is sent.
            host.runUntil(40, a -> false);
        }
        host.runUntil(100, a -> false);
        // The released row must land third, not at the top.
        assertEquals(moved, titles(settings));
    }
}
