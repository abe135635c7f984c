/*
 * A SectionLayout for a list of HotStock items. afterInitialization configures the header views
 * once, and updateView hands each non-empty list to the first content child when that child is a
 * StockHotLayout.
 */
package com.dz.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dz.app.entity.HotStock;
import com.dz.app.widget.SectionLayout;
import com.dz.app.widget.StockHotLayout;

import java.util.List;

public class HotSectionLayout extends SectionLayout<HotStock> {
    public HotSectionLayout(Context context) {
        super(context);
    }

    public HotSectionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HotSectionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void afterInitialization() {
        mIconView.setVisibility(GONE);
        mSectionDivideView.setVisibility(GONE);
        mMarkView.setVisibility(INVISIBLE);
        performExpandClick();
        hideFirstContentChild();
        showBottomDivideView();
    }

    @Override
    protected boolean shutdownExpandingListener() {
        return true;
    }

    public void updateView(List<HotStock> data) {
        // A null or empty list returns without touching the child, so the stocks shown last
        // remain; the item listener is applied again on every update.
        if (data != null && data.size() > 0) {
            View view = getContentChild(0);
            if (view instanceof StockHotLayout) {
                ((StockHotLayout) view).updateView(data);
                ((StockHotLayout) view).setOnItemSelectedListener(mOnItemSelectedListener);
            }
        }
    }
}
