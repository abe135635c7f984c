/*
 * Fills the right-hand cells of a row for one column, picked by the title's index: 35 shows
 * mFirstStock price and change, 34 shows mSecondStock price and change, and 33 shows the pair's
 * live premium in one centred cell. handleConvertItemView calls fillList twice per quotation, once
 * for the price line and once for the percent line.
 */
package com.dz.app.main.market.hkstock.adrah;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.RightAdapter;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class AHDoubleCellRightAdapter extends RightAdapter<AHADRStock> {

    /**
     * Decimal places come from the quotation's market; the text colour follows the sign of
     * getChange and replaces the neutral colour set just before.
     */
    private void fillList(ViewQuotation stock, TextView tv, boolean showPrice) {
        int dec = Stocks.getDecByMarket(stock.getMarketId());
        String string;
        int color = BUtils.getColor(mContext, stock.getChange(), R.attr.market_hk_ah_list_item_title);
        tv.setTextColor(BUtils.getColor(mContext, 0, R.attr.market_hk_ah_list_item_title));
        //实时价
        if (showPrice) {
            // An invalid live price falls back to the previous close, the same price
            // AHADRStock.getPremium uses.
            string = QuoteUtils.getPrice(QuoteUtils.illegal(stock.getPrice())? stock.getPrevClose() :stock.getPrice() , dec);
            tv.setText(string);
            tv.setTextColor(color);
        }
        //实时涨跌幅百分比
        else {
            tv.setTextColor(color);
            tv.setText(QuoteUtils.getPercentWithSign(stock.getChangePct(), dec));
        }
    }

    public AHDoubleCellRightAdapter(Context context, IConvert<AHADRStock> convert) {
        super(context, convert);
    }


    @Override
    public boolean handleConvertItemView(View view, int position, AHADRStock ahadrStock, String title) {
        TextView title1 = (TextView) view.findViewById(R.id.title_id);
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title_id);

        ViewQuotation aStock = ahadrStock.mFirstStock;
        ViewQuotation hkStock = ahadrStock.mSecondStock;
        int index = getIndexByTitle(title);
        // Set on every bind before the switch; the case 33 branch below replaces the title's
        // gravity with CENTER.
        title1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        subTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        switch (index) {
            case 35:
                if (aStock != null) {
                    fillList(aStock, title1, true);
                    fillList(aStock, subTitle, false);
                }
                // Applied after fillList and even when aStock is null, so this column shows a
                // fixed colour instead of the rise/fall colour.
                int a_color = UIUtils.getColorByAttr(mContext, R.attr.market_hk_ah_list_item_title_a);
                title1.setTextColor(a_color);
                subTitle.setTextColor(a_color);
                break;

            case 34:
                if (hkStock != null) {
                    fillList(hkStock, title1, true);
                    fillList(hkStock, subTitle, false);
                }
                break;
        }

        //  如果是AH股溢价(只填充H股的数据)
        if(index == 33){

            // Falls back to 2 decimals when there is no second quotation.
            int dec = (hkStock != null)? Stocks.getDecByMarket(hkStock.getMarketId()) : 2;

            // The subtitle is hidden so the premium fills the row; the title is set to 60 dp tall,
            // creating layout params if the view has none.
            subTitle.setVisibility(View.GONE);
            title1.setText(QuoteUtils.getPercentWithSign(
                    ahadrStock.getPremium()
                    , dec));
            title1.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.market_hk_ah_list_item_title));
            title1.setGravity(Gravity.CENTER);

            ViewGroup.LayoutParams titleLayoutParams = title1.getLayoutParams();
            if(titleLayoutParams == null){
                titleLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(60));
            }else{
                titleLayoutParams.height = BUtils.dp2px(60);
            }
            title1.setLayoutParams(titleLayoutParams);
        }
        return true;
    }

    @Override
    public View createConvertItemView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root gets no layout params from the XML; the premium
        // branch handles that null case.
        return inflater.inflate(R.layout.item_double_cell, null);
    }
}
