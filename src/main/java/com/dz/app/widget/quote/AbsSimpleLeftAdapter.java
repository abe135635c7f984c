/*
 * Base left-column adapter for quote lists whose rows share one layout: a name, a code and an
 * optional market tag card. The constructor builds one SimpleLeftAdapterHelper from the convert
 * callback. createConvertItemView has that helper inflate the row, and subclasses implement
 * handleConvertItemView, usually by calling getHelper().handleItemView to bind data. On each bind
 * the helper reads text sizes from the same callback and passes the name view to a
 * StockStateHandler that it owns.
 */
package com.dz.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.AppUtil;
import com.velvono.quote.Transfers;
import com.velvono.quote.list.IConvert;
import com.velvono.quote.list.LeftAdapter;
import com.velvono.util.UIUtils;
import com.velvono.widget.ItemCardView;

/**
 * 简单的通用模板,可供股票,指数列表使用
 *
 * @param <T> 数据
 */
public abstract class AbsSimpleLeftAdapter<T> extends LeftAdapter<T> {

    /**
     * Built once per adapter and used for every row, so binding through getHelper relies on the
     * same convert callback as the adapter itself.
     */
    private final SimpleLeftAdapterHelper mHelper;

    public AbsSimpleLeftAdapter(Context context, IConvert<T> convert) {
        super(context, convert);
        mHelper = new SimpleLeftAdapterHelper(convert);
    }

    @Override
    public View createConvertItemView(LayoutInflater inflater) {
        return mHelper.getView(inflater);
    }

    @Override
    public abstract boolean handleConvertItemView(LeftViewHold holder, T t);

    public final SimpleLeftAdapterHelper getHelper() {
        return mHelper;
    }

    /**
     * Static, so it holds no reference to the enclosing adapter and needs only an IConvert to be
     * constructed.
     */
    public static class SimpleLeftAdapterHelper {
        private final StockStateHandler mStockStateHandler;
        private final IConvert<?> convertCallback;

        public SimpleLeftAdapterHelper(IConvert<?> convertCallback) {
            this.convertCallback = convertCallback;
            mStockStateHandler = new StockStateHandler();
        }

        /**
         * Convenience overload that passes 15 as wightFlag and forwards every other argument
         * unchanged.
         */
        public boolean handleItemView(View item, String name,
                                      String code, String tag, int positionInData) {
            return handleItemView(item, name, code, tag, 15, positionInData);
        }

        public boolean handleItemView(View item, String name,
                                      String code, String tag, float wightFlag, int positionInData) {
            TextView mTextViewName = item.findViewById(R.id.title_id);
            TextView mTextViewCode = item.findViewById(R.id.code_id);
            ItemCardView mTextViewTag = item.findViewById(R.id.mark_layout_id);//卡牌样式
            // Both an empty name and the literal text "null" display as "--".
            name = (TextUtils.isEmpty(name) || "null".equals(name)) ? "--" : name;
            mTextViewName.setText(Transfers.INSTANCE.checkNameLength(name));
            mTextViewCode.setText(code);
            // Sizes are read from the callback on every bind, so the next bind picks up any change
            // in the values it returns without inflating the row again.
            mTextViewName.setTextSize(convertCallback.getTitleTextSizeSp());
            mTextViewCode.setTextSize(convertCallback.getCodeTextSizeSp());
            // Visibility is set in both branches because rows are recycled. Otherwise a row that
            // once showed a tag would keep showing it after being rebound to data with no tag.
            if (TextUtils.isEmpty(tag)) {
                mTextViewTag.setVisibility(View.GONE);
            } else {
                mTextViewTag.setText(tag);
                mTextViewTag.setCardBackgroundColor(Stocks.getMarkColorBy(item.getContext(), tag));
                mTextViewTag.setVisibility(View.VISIBLE);
                AppUtil.setMarkLayoutWidthHeight(item.getContext(), mTextViewTag);
            }
            // Gravity changes only on the view named in each branch, so the name's gravity is left
            // as it was whenever a code is present.
            if (TextUtils.isEmpty(code)) {
                mTextViewCode.setVisibility(View.GONE);
                mTextViewName.setGravity(Gravity.START);
            } else {
                mTextViewCode.setVisibility(View.VISIBLE);
                mTextViewCode.setGravity(Gravity.TOP | Gravity.START);
            }
            // 10dp converted to pixels for the screen density, for example 30px at a density of
            // 3.0.
            int mPadding = UIUtils.dp2px(item.getContext(), 10f);
            mStockStateHandler.handleStockStateByOldQuoteList(item, mTextViewName, mPadding, positionInData);
            return true;
        }

        public View getView(LayoutInflater layoutInflater) {
            // Inflating with a null parent means the layout parameters declared on the layout's
            // root are not applied here.
            return layoutInflater.inflate(R.layout.item_stock_quote_left_content, null);
        }

        /**
         * The same four padding values go to both the name view and the code view.
         */
        public void setNameCodePadding(View convertView, int left, int top, int right, int bottom) {
            TextView mTextViewName = convertView.findViewById(R.id.title_id);
            TextView mTextViewCode = convertView.findViewById(R.id.code_id);
            mTextViewName.setPadding(left, top, right, bottom);
            mTextViewCode.setPadding(left, top, right, bottom);
        }

    }

}
