/*
 * Supplies cell text and color for the right-hand columns of a quote list made of ViewQuotation
 * rows. getData maps a display position to a column index and formats that column's value with the
 * localized number-unit strings. It then picks a color: the title color by default, the change
 * color for indexes 1 to 3, and for 48 and 49 the color of the first buy or sell price compared
 * with the previous close. The class also reports and clears each row's copy-push flag and names
 * the background drawables used for up, down and even states.
 */
package com.dz.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.AbsNewSimpleRightAdapter;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.QuoteRowTableView;
import com.velvono.util.QuoteUtils;

public class NewSimpleSymbolRightAdapter extends AbsNewSimpleRightAdapter<ViewQuotation> {

    public NewSimpleSymbolRightAdapter(Context context, IConvert<ViewQuotation> convert) {
        super(context, convert);

    }

    /**
     * Runs at the start of getData, before any field is read. It does nothing here, so a subclass
     * can override it to inspect the quotation first.
     */
    protected void checkViewQuotation(ViewQuotation viewQuotation) {
        // hook for subclasses
    }

    @Override
    public QuoteRowTableView.ColCell getData(ViewQuotation viewQuotation, int position) {
        checkViewQuotation(viewQuotation);
        Context context = mContext;
        // Computed from the row's overall change. It is applied only to indexes 1 to 3.
        int color = BUtils.getColor(context, viewQuotation.getChange());
        // Loaded on every call and passed to getValueBy so that numbers can be formatted with
        // units.
        String[] numUnitArray = context.getResources().getStringArray(R.array.number_unit);
        QuoteRowTableView.ColCell mColCell = new QuoteRowTableView.ColCell();
        mColCell.color = BUtils.getColorByAttr(context, R.attr.quote_list_item_title);
        // The position is the on-screen column. The index derived from it decides both the value
        // and the color.
        int mColIndex = getIndexByPosition(position);
        String mColContentMessage = Stocks.getValueBy(context, viewQuotation, mColIndex, numUnitArray);
        // An empty formatted value is shown as "--".
        mColCell.data = TextUtils.isEmpty(mColContentMessage) ? "--" : mColContentMessage;
        switch (mColIndex) {
            case 1:
            case 2:
            case 3:
                mColCell.color = color;
                break;
            case 48:
                // best bid price colored against previous close
                ViewQuotation.VolumePrice buyVolumePrice = viewQuotation.getBuy(0);
                // When there is no first buy level, the cell keeps the default title color.
                if (buyVolumePrice != null) {
                    mColCell.color = BUtils.getColor(context, QuoteUtils.getChange(buyVolumePrice.getPrice(), viewQuotation.getPrevClose()));
                }
                break;
            case 49:
                // best ask price colored against previous close
                ViewQuotation.VolumePrice sellVolumePrice = viewQuotation.getSell(0);
                // When there is no first sell level, the cell keeps the default title color.
                if (sellVolumePrice != null) {
                    mColCell.color = BUtils.getColor(context, QuoteUtils.getChange(sellVolumePrice.getPrice(), viewQuotation.getPrevClose()));
                }
                break;
        }
        return mColCell;
    }

    @Override
    public boolean isCopyPush(ViewQuotation viewQuotation) {
        // A null quotation counts as a copy push, so the method returns true for it.
        if (viewQuotation != null) {
            return viewQuotation.isCopyPush();
        }
        return true;
    }

    @Override
    public void clearCopyPushStateImpl(ViewQuotation viewQuotation) {
        // A null quotation is ignored, so there is no state to clear.
        if (viewQuotation != null) {
            viewQuotation.clearCopyPushState();
        }
    }

    @Override
    public int getDownResourceId() {
        return R.drawable.bg_shape_r4_quote_list_green;
    }

    @Override
    public int getUpResourcesId() {
        return R.drawable.bg_shape_r4_quote_list_red;
    }

    @Override
    public int getEvenResourceId() {
        return R.drawable.bg_shape_r4_quote_list_gray;
    }
}
