/*
 * Binds a ViewQuotation into the shared left-column row. It sets a 10dp left padding on the item,
 * chooses the display name with TransferUtils.transferName from the plain, traditional and English
 * names, and derives the tag from the market id. All view work is then handed to the helper's
 * handleItemView.
 */
package com.dz.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dz.app.main.market.util.Stocks;
import com.dz.app.main.market.util.TransferUtils;
import com.velvono.quote.entity.ViewQuotation;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.util.UIUtils;

public class SimpleSymbolLeftAdapter extends AbsSimpleLeftAdapter<ViewQuotation> {
    public SimpleSymbolLeftAdapter(Context context, IConvert<ViewQuotation> convert) {
        super(context, convert);
    }

    @Override
    public boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, ViewQuotation viewQuotation) {
        int mPadding = UIUtils.dp2px(mContext, 10.0F);
        View mItemView = holder.itemView;
        // Only the left padding is replaced. Top, right and bottom are read back from the view, so
        // they stay as they were.
        mItemView.setPadding(mPadding, mItemView.getPaddingTop(), mItemView.getPaddingRight(), mItemView.getPaddingBottom());
        String code = viewQuotation.getCode();
        // For futures markets a non-empty trade code replaces the code. An empty trade code falls
        // back to getCode.
        if (Stocks.isFutures(viewQuotation.getMarketId()) && !TextUtils.isEmpty(viewQuotation.getTradeCode())) {
            code = viewQuotation.getTradeCode();//期货
        }
        // The symbol flag fills the helper's positionInData parameter, so it is the value the
        // StockStateHandler receives.
        return getHelper().handleItemView(mItemView, TransferUtils.transferName(viewQuotation.getName(), viewQuotation.getTraditionalName(), viewQuotation.getEnglishName())
                , code, Stocks.getMarkString(viewQuotation.getMarketId())
                , viewQuotation.getSymbolFlag());
    }
}
