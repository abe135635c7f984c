/*
 * Renders the right-hand cells of a warrant quote list. getData maps a column position to a title
 * and then to an index, gets the display text from Stocks.getValueBy, and colors it: by the
 * quotation's change for some indexes, or by the first buy or sell price against the previous
 * close. The fragment that owns the adapter pushes the underlying stock's price in through
 * setSourceStockPrice. The copy-push flags are read and cleared on each quotation itself.
 */
package com.dz.app.main.market.hkstock.warrant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.AbsNewSimpleRightAdapter;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.QuoteRowTableView;
import com.velvono.util.QuoteUtils;

public class WarrantRightAdapter extends AbsNewSimpleRightAdapter<ViewQuotation> {
    /**
     * Starts as NaN until the owning fragment reports a price.
     */
    private double sourceStockPrice = Double.NaN;

    public WarrantRightAdapter(Context context, IConvert<ViewQuotation> convert) {
        super(context, convert);
    }

    /**
     * Returns whether the stored price changed, so the caller can skip a redraw. Because NaN never
     * equals itself, setting NaN again while NaN is stored still returns true.
     */
    public boolean setSourceStockPrice(double price) {
        if (price == sourceStockPrice) {
            return false;
        }

        sourceStockPrice = price;
        return true;
    }

    @Override
    public void clearCopyPushStateImpl(ViewQuotation quotation) {
        // A null quotation is skipped.
        if (null != quotation)
            quotation.clearCopyPushState();
    }

    @Override
    public void drawCell(Canvas canvas, int row, int column, int width,
                         int height, Paint paint, ViewQuotation quotation) {
        // Only the paint fonts are set here; the row table draws the cell text from getData.
        GlobalConfig.INSTANCE.setPaintFonts(mContext, paint);
    }

    @Override
    public QuoteRowTableView.ColCell getData(ViewQuotation quotation, int position) {
        // The unit strings are passed to Stocks.getValueBy to format large numbers.
        String[] numberUnitArray = mContext.getResources().getStringArray(R.array.number_unit);
        String title = findTitleBy(position);
        int index = getIndexByTitle(title);
        QuoteRowTableView.ColCell cc = new QuoteRowTableView.ColCell();
        // Default color, kept for every index the switch below does not handle.
        cc.color = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);
        cc.data = Stocks.getValueBy(mContext, quotation, index, numberUnitArray);

        switch (index) {
            case 1:
            case 2:
            case 3:
                cc.color = BUtils.getColor(mContext, quotation.getChange(),
                        R.attr.quote_list_item_title);
                break;
            case 48: {
                // first buy price, colored against previous close
                ViewQuotation.VolumePrice bs = quotation.getBuy(0);
                // An absent level or a NaN price keeps the default color. Otherwise the color
                // follows the sign of the price minus the previous close, as computed by
                // QuoteUtils.getChange.
                if (null != bs && !Double.isNaN(bs.getPrice())) {
                    double change = QuoteUtils.getChange(bs.getPrice(),
                            quotation.getPrevClose());
                    cc.color = BUtils.getColor(mContext, change);
                }
            }
            break;
            case 49: {
                // first sell price, colored against previous close
                ViewQuotation.VolumePrice bs = quotation.getSell(0);
                if (null != bs && !Double.isNaN(bs.getPrice())) {
                    double change = QuoteUtils.getChange(bs.getPrice(),
                            quotation.getPrevClose());
                    cc.color = BUtils.getColor(mContext, change);
                }
            }
            break;
        }
        return cc;
    }

    @Override
    public boolean isCopyPush(ViewQuotation quotation) {
        // A null quotation counts as copy-push.
        if (null != quotation)
            return quotation.isCopyPush();
        return true;
    }

    @Override
    public int getDownResourceId() {
        return R.drawable.bg_shape_r4_quote_list_green;
    }

    @Override
    public int getEvenResourceId() {
        return R.drawable.bg_shape_r4_quote_list_gray;
    }

    @Override
    public int getUpResourcesId() {
        return R.drawable.bg_shape_r4_quote_list_red;
    }
}
