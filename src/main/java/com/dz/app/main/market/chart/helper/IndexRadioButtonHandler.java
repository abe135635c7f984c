/*
 * Keeps radio buttons paired by list position with mark views, and keeps the checked button and
 * the visible mark in step. Buttons and marks are registered together through add, and
 * initIndexButtonListener must be called afterwards. It gives each registered button one shared
 * click listener and stores the button's list position in its tag. A click that passes the
 * DelayInterval check selects the clicked button. A click arriving too soon is rolled back if the
 * button was not already selected. setCheckedById and setCheckedByIndex apply the same
 * checked/mark state from code.
 */
package com.dz.app.main.market.chart.helper;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;

import com.dz.app.widget.CustomBgTextView;
import com.velvono.util.DelayInterval;

import java.util.ArrayList;
import java.util.List;

public class IndexRadioButtonHandler {
    /**
     * Its beyond() decides whether a click is handled as a new selection or has its automatic
     * check undone.
     */
    private final DelayInterval mInterval = new DelayInterval();

    /**
     * Parallel to mIndexButtonMarkList: entry i of one belongs with entry i of the other, which is
     * why add always appends to both.
     */
    private final List<RadioButton> mIndexButtonList = new ArrayList();

    private final List<CustomBgTextView> mIndexButtonMarkList = new ArrayList();

    public void add(RadioButton button, CustomBgTextView textView) {
        mIndexButtonList.add(button);
        mIndexButtonMarkList.add(textView);
    }

    /**
     * Despite the parameter name, this matches the view id, not a list position. It shows or hides
     * the button's parent view rather than the button itself, and an unmatched id changes nothing.
     */
    public void changeRadioButtonState(int index, boolean shown) {
        int max = mIndexButtonList.size();
        for (int i = 0; i < max; i++) {
            RadioButton button = mIndexButtonList.get(i);
            if (index == button.getId()) {
                ViewParent parent = button.getParent();
                if (parent instanceof View) {
                    ((View)parent).setVisibility(shown ? View.VISIBLE : View.GONE);
                }

                break;
            }
        }
    }

    /**
     * Returns the view id of the first checked button, or -1 when none is checked or the list is
     * empty.
     */
    public int getCheckedIndexId() {
        for (RadioButton button : mIndexButtonList) {
            if (button.isChecked()) {
                return button.getId();
            }
        }

        return -1;
    }

    public void initIndexButtonListener(View.OnClickListener l) {
        View.OnClickListener listener = v -> {
            // Accepted click: the clicked button and its mark are turned on and every other pair
            // is turned off before the outer listener l is told.
            if (mInterval.beyond()) {
                int max = mIndexButtonList.size();
                for (int i = 0; i < max; i++) {
                    RadioButton button = mIndexButtonList.get(i);
                    if (button.getId() == v.getId()) {
                        button.setChecked(true);
                        mIndexButtonMarkList.get(i).setVisibility(View.VISIBLE);
                    } else {
                        button.setChecked(false);
                        mIndexButtonMarkList.get(i).setVisibility(View.INVISIBLE);
                    }
                }

                if (l != null) {
                    l.onClick(v);
                }
            } else {
                // Click inside the interval: the RadioButton has already checked itself, so it is
                // unchecked again unless its mark shows it was the current selection. A failed
                // cast or a missing tag is printed and ignored.
                try {
                    RadioButton button = (RadioButton) v;
                    int index = (int) button.getTag();
                    if (mIndexButtonMarkList.get(index).getVisibility() != View.VISIBLE) {
                        button.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only buttons added before this call get the listener and a tag, and the rollback branch
        // depends on that tag.
        int index = 0;
        for (RadioButton button : mIndexButtonList) {
            button.setOnClickListener(listener);
            button.setTag(index++);
        }

        for (CustomBgTextView mark : mIndexButtonMarkList) {
            mark.setVisibility(View.INVISIBLE);
        }
    }

    public void setCheckedById(int id) {
        // Looping to the smaller of the two sizes keeps a button without a mark from indexing past
        // the mark list. An id that matches nothing unchecks every button and hides every mark.
        int mark = Math.min(mIndexButtonList.size(), mIndexButtonMarkList.size());

        for (int i = 0; i < mark; i++) {
            RadioButton button = mIndexButtonList.get(i);
            CustomBgTextView textView = mIndexButtonMarkList.get(i);

            button.setChecked(button.getId() == id);
            textView.setVisibility(button.getId() == id ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setCheckedByIndex(int index) {
        int mark = Math.min(mIndexButtonList.size(), mIndexButtonMarkList.size());
        // An out-of-range index leaves the state untouched. With three pairs and index 1, button 1
        // is checked and marks 0 and 2 become invisible; a negative index unchecks everything.
        if (index >= mark) {
            return;
        }

        for (int i = 0; i < mark; i++) {
            RadioButton button = mIndexButtonList.get(i);
            CustomBgTextView textView = mIndexButtonMarkList.get(i);

            button.setChecked(i == index);
            textView.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Matches by reference identity, counting positions from 0.
     */
    private int findIndexByView(View view) {
        int index = -1;
        for (RadioButton button : mIndexButtonList) {
            index++;

            if (button == view) {
                return index;
            }
        }

        return index;
    }

}
