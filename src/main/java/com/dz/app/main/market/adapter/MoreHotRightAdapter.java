/*
 * Supplies cell text and colour for the right-hand columns of a quote table whose rows are
 * ViewBlock entries, with row flashing turned off. getData turns each column into an index through
 * getIndexByPosition and switches on that index to pick which ViewBlock value to format and
 * colour. An index with no case gives a cell with no data and the default title colour. drawCell
 * only applies the global fonts to the paint it is given.
 */
package com.dz.app.main.market.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewBlock;
import com.velvono.quote.list.AbsNewSimpleRightAdapter;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.QuoteRowTableView;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class MoreHotRightAdapter extends AbsNewSimpleRightAdapter<ViewBlock> {

    @Override
    public boolean needFlashRow() {
        return false;
    }

    @Override
    public void drawCell(Canvas canvas, int column, int row, int left, int top, Paint paint, ViewBlock cellData) {
        GlobalConfig.INSTANCE.setPaintFonts(mContext, paint);
    }

    @Override
    public QuoteRowTableView.ColCell getData(ViewBlock rowData, int column) {
        QuoteRowTableView.ColCell cell = new QuoteRowTableView.ColCell();
        // Default colour; only the cases that compute a colour from a value replace it, so case 12
        // and equal rise/fall counts keep it.
        cell.color = UIUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);
        int dec = rowData.getDec();
        // The HK-unit flag and the number_unit strings loaded here are used only by the amount
        // column, case 52, yet both are read on every call.
        boolean useHkUnit = Stocks.isUsingHKUnit(rowData.getMarketId());
        String[] units = mContext.getResources().getStringArray(R.array.number_unit);

        // The switch keys on the index that getIndexByPosition returns for this column, not on the
        // column number itself.
        int index = getIndexByPosition(column);
        switch (index) {
            case 2:
                cell.data = QuoteUtils.getPercentWithSign(rowData.getStockChangePct(), dec);
                cell.color = BUtils.getColor(mContext, rowData.getStockChangePct(), R.attr.quote_list_item_title);
                break;

            case 52:
                cell.data = QuoteUtils.getAmount(rowData.getCapticalFlow(), 2, useHkUnit, units, true);
                cell.color = BUtils.getColor(mContext, rowData.getCapticalFlow(), R.attr.quote_list_item_title);
                break;

            case 12:
                cell.data = TransferUtils.transferName(rowData.getStockName(), rowData.getStockNameTw(), rowData.getStockName());
                break;

            case 13:
            // Cases 13 and 14 render the same "rise/fall" text, with a count of -1 shown as "--".
            // For example, 12 and 5 give "12/5" in the colour for a positive value, while 3 and 3
            // keep the default. A -1 count still takes part in the comparison, so -1 against 5
            // shows "--/5" in the negative colour.
            case 14:

                int count1 = rowData.getRiseCount();
                int count2 = rowData.getFallCount();
                cell.data = (count1 == -1 ? "--" : String.valueOf(count1)) + "/" + (count2 == -1 ? "--" : String.valueOf(count2));
                if (count1 > count2) {
                    cell.color = BUtils.getColor(mContext, 1.0);
                } else if (count1 < count2) {
                    cell.color = BUtils.getColor(mContext, -1.0);
                }
                break;

            // Cases 208 to 211 follow one pattern: a signed percent with dec decimals from
            // getIndexRise, getWeekRise, getMonthRise or getAnnualRise, coloured by that same
            // value.
            case 208:
                cell.data = QuoteUtils.getPercentWithSign(rowData.getIndexRise(), dec);
                cell.color = BUtils.getColor(mContext, rowData.getIndexRise(), R.attr.quote_list_item_title);
                break;
            case 209:
                cell.data = QuoteUtils.getPercentWithSign(rowData.getWeekRise(), dec);
                cell.color = BUtils.getColor(mContext, rowData.getWeekRise(), R.attr.quote_list_item_title);
                break;
            case 210:
                cell.data = QuoteUtils.getPercentWithSign(rowData.getMonthRise(), dec);
                cell.color = BUtils.getColor(mContext, rowData.getMonthRise(), R.attr.quote_list_item_title);
                break;
            case 211:
                cell.data = QuoteUtils.getPercentWithSign(rowData.getAnnualRise(), dec);
                cell.color = BUtils.getColor(mContext, rowData.getAnnualRise(), R.attr.quote_list_item_title);
                break;
        }

        return cell;
    }

    public MoreHotRightAdapter(Context context, IConvert<ViewBlock> convert) {
        super(context, convert);
    }


}
