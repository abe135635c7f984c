/*
 * Holds a list of views and scrolls each of them to the same position when linkage is called;
 * Linkage is the contract LinkageAdapter implements.
 */
package com.velvono.quote.list;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LinkageHelper {


    private List<View> mLinkageView;

    public void addLinkageView(View view) {
        if (mLinkageView == null) {
            // Created on the first add; until then linkage does nothing.
            mLinkageView = new ArrayList<>(4);
        }
        mLinkageView.add(view);
    }

    void linkage(int x, int y) {
        if (mLinkageView != null) {
            for (View view : mLinkageView) {
                view.scrollTo(x, y);
            }
        }
    }


    public interface Linkage {

        void linkage(int scrollX, int scrollY);


        void addPositiveLinkageView(View view);

        void addNegativeLinkageView(View view);

        int getMaxScrollX();

        void setItemWidth(int itemWidth);

        void setVisibleCount(int visibleCount);

    }
}
