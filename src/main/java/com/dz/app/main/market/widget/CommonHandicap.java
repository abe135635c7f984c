/*
 * Binds a six-item stock summary grid found in a view passed in, and pairs it with a
 * BaseStockHelper that draws the price, change and change-percent views. updateView forwards data
 * only to the helper. The six items are filled through the inherited Handicap setters, whose
 * indexes follow the array order returned below.
 */
package com.dz.app.main.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.BaseStockHelper;
import com.dz.app.manager.GlobalConfig;
import com.velvono.common.IUpdateView;

public class CommonHandicap extends Handicap implements IUpdateView<BaseStock> {
    private TextView itemTitleView1;
    private TextView itemTitleView2;
    private TextView itemTitleView3;
    private TextView itemTitleView4;
    private TextView itemTitleView5;
    private TextView itemTitleView6;
    private TextView itemValueView1;
    private TextView itemValueView2;
    private TextView itemValueView3;
    private TextView itemValueView4;
    private TextView itemValueView5;
    private TextView itemValueView6;

    private BaseStockHelper mStockHelper;

    public CommonHandicap(Context context, View commonHandicapView) {
        inflate(context, commonHandicapView);
    }

    private void inflate(Context context, View commonHandicapView) {
        itemTitleView1 = commonHandicapView.findViewById(R.id.high_title_id);
        itemTitleView2 = commonHandicapView.findViewById(R.id.low_title_id);
        itemTitleView3 = commonHandicapView.findViewById(R.id.open_title_id);
        itemTitleView4 = commonHandicapView.findViewById(R.id.transfer_title_id);
        itemTitleView5 = commonHandicapView.findViewById(R.id.volume_title_id);
        itemTitleView6 = commonHandicapView.findViewById(R.id.amount_title_id);

        itemValueView1 = commonHandicapView.findViewById(R.id.high_id);
        itemValueView2 = commonHandicapView.findViewById(R.id.low_id);
        itemValueView3 = commonHandicapView.findViewById(R.id.open_id);
        itemValueView4 = commonHandicapView.findViewById(R.id.transfer_id);
        itemValueView5 = commonHandicapView.findViewById(R.id.volume_id);
        itemValueView6 = commonHandicapView.findViewById(R.id.amount_id);

        TextView priceTv = commonHandicapView.findViewById(R.id.price_id);
        TextView stockChangeTv = commonHandicapView.findViewById(R.id.stock_change_id);
        TextView stockChangePctTv = commonHandicapView.findViewById(R.id.stock_change_pct_id);
        mStockHelper = new BaseStockHelper(context, priceTv, stockChangeTv, stockChangePctTv);

        mStockHelper.setNeedPriceAutoFit(false);
        mStockHelper.setNeedChangeAndChangePctAutoFit(true);
        mStockHelper.setTextSize(22, 14);
        // This runs after all six value fields are assigned, because getValueViews reads them; the
        // helper's own value views get the same fonts.
        GlobalConfig.INSTANCE.setNewFonts(context, getValueViews());
        GlobalConfig.INSTANCE.setNewFonts(context, mStockHelper.getValueViews());
    }

    @Override
    public void updateView(BaseStock data) {
        mStockHelper.updateView(data);
    }

    @Override
    public TextView[] getTitleViews() {
        // This order fixes the Handicap indexes: 0 high, 1 low, 2 open, 3 transfer, 4 volume, 5
        // amount, so setValue(2, v) writes the open field.
        return new TextView[]{itemTitleView1, itemTitleView2, itemTitleView3, itemTitleView4, itemTitleView5, itemTitleView6};
    }

    @Override
    public TextView[] getValueViews() {
        // This must keep the same length and order as getTitleViews, because setTitles indexes
        // both arrays with one counter.
        return new TextView[]{itemValueView1, itemValueView2, itemValueView3, itemValueView4, itemValueView5, itemValueView6};
    }
}
