/*
 * A three-pair label/value row that inflates its own layout instead of binding an existing one;
 * callers add getView() to a parent and fill the row through the Handicap setters with indexes 0
 * to 2.
 */
package com.dz.app.main.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;

public class HandicapLine extends Handicap {
    private View rootView;
    private TextView itemTitleView1;
    private TextView itemTitleView2;
    private TextView itemTitleView3;
    private TextView itemValueView1;
    private TextView itemValueView2;
    private TextView itemValueView3;

    public HandicapLine(Context context) {
        inflate(context);
    }

    private void inflate(Context context) {
        // With a null parent, the row is not attached to anything here.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_market_stock_detail_handicap_line, null);

        itemTitleView1 = rootView.findViewById(R.id.item1_title_id);
        itemTitleView2 = rootView.findViewById(R.id.item2_title_id);
        itemTitleView3 = rootView.findViewById(R.id.item3_title_id);

        itemValueView1 = rootView.findViewById(R.id.item1_value_id);
        itemValueView2 = rootView.findViewById(R.id.item2_value_id);
        itemValueView3 = rootView.findViewById(R.id.item3_value_id);
        // The tag lets code that holds only the view get this HandicapLine back.
        rootView.setTag(this);
        GlobalConfig.INSTANCE.setNewFonts(context, getValueViews());
    }

    public View getView() {
        return rootView;
    }

    @Override
    public TextView[] getTitleViews() {
        return new TextView[]{itemTitleView1, itemTitleView2, itemTitleView3};
    }

    @Override
    public TextView[] getValueViews() {
        return new TextView[]{itemValueView1, itemValueView2, itemValueView3};
    }
}
