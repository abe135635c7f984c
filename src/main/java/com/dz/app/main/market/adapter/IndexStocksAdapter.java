/*
 * Binds a RecyclerView of quote rows (name, code, market mark, price and change percent) from a
 * list of BaseStock, and reports taps through an OnItemSelectedListener. update takes the caller's
 * list, appends one extra entry and refreshes the whole list. Rows whose marketId is -1 are drawn
 * as a centred "load more" cell instead of a quote. The mark badge size is measured once and kept
 * in maxWidth and maxHeight, so later rows reuse it. getItemCount is zero until update receives a
 * non-empty list.
 */
package com.dz.app.main.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.AppUtil;
import com.dz.common.BUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.ItemCardView;

import java.util.List;

public class IndexStocksAdapter extends RecyclerView.Adapter<IndexStocksAdapter.IndexStocksViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<BaseStock> mList;
    private OnItemSelectedListener<BaseStock> mListener;

    /**
     * Both zero means the badge has not been measured yet; the measurement callback in
     * onBindViewHolder fills them.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;

    public IndexStocksAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list is kept by reference, not copied, and each call adds one BaseStock.createEmpty
     * entry at its end, so the caller's list grows by one per call. A null or empty list leaves
     * the current data and view unchanged.
     */
    public void update(List<BaseStock> list) {
        if (list != null && list.size() > 0) {
            mList = list;
            mList.add(BaseStock.createEmpty());
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull IndexStocksViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        final BaseStock stock = mList.get(pos);
        int market = stock.marketId;
        // Every attribute set here (gravity, text size, mark visibility, price colour) is set
        // again in the quote branch, because a recycled holder can move between load-more and
        // quote rows.
        if (market == -1) {   //加载更多
            holder.nameView.setText("");
            holder.codeView.setText("");
            holder.changePctView.setText("");
            holder.priceView.setText(R.string.load_more);
            holder.priceView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.quote_list_load_more));
            holder.priceView.setTextSize(15);
            holder.priceView.setGravity(Gravity.CENTER);
            holder.changePctView.setTextSize(15);
            holder.markView.setVisibility(View.GONE);
        } else {
            int dec = Stocks.getDecByMarket(market);
            holder.priceView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            holder.priceView.setTextSize(15);
            holder.changePctView.setTextSize(15);

            /**设置标签**/
            String mark = Stocks.getMarkString(stock.marketId);
            holder.nameView.setText(TextUtils.isEmpty(stock.name) ? "--" : stock.name);
            holder.codeView.setText(TextUtils.isEmpty(stock.code) ? "--" : stock.code);
            if (!TextUtils.isEmpty(mark)) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText(mark);
                int p = Stocks.getMarkColorBy(mContext, mark);
                holder.markView.setCardBackgroundColor(p);

                // The first row with a mark measures the badge through a callback that stores the
                // size and applies it to that row. Once a size is stored, later rows apply it
                // directly with setViewWidthHeightWithoutPost.
                if (maxHeight == 0 && maxWidth == 0) {
                    AppUtil.setMarkLayoutWidthHeight(mContext, holder.markView, 0, 0, (pair, position1, text) -> {
                        maxWidth = (Integer) pair.first;
                        maxHeight = (Integer) pair.second;
                        UIUtils.setViewWidthHeight(holder.markView, maxWidth, maxHeight);
                    });
                } else {
                    UIUtils.setViewWidthHeightWithoutPost(holder.markView, maxWidth, maxHeight);
                }
            } else {
                holder.markView.setVisibility(View.GONE);
            }
            double p = stock.price;
            // A price that is NaN or exactly 0 falls back to lastClose. For example, price 0 with
            // lastClose 12.5 shows 12.5 formatted to dec decimals. "--" appears only when
            // lastClose is NaN too.
            if (Double.isNaN(p) || p == 0) {
                p = stock.lastClose;
                holder.priceView.setText(Double.isNaN(p) ? "--" : NumberUtils.format(p, dec, true));
            } else {
                holder.priceView.setText(NumberUtils.format(p, dec, true));
            }

            double changePct = stock.getChangePct();
            holder.changePctView.setText(Double.isNaN(changePct) ? "--" : NumberUtils.formatPercentWithSign(changePct, 2));
            // Price and change percent get one colour, computed once from changePct.
            int color = BUtils.getColor(mContext, changePct, R.attr.quote_list_item_title);
            holder.priceView.setTextColor(color);
            holder.changePctView.setTextColor(color);
        }

        // The listener is read at click time, so one set after binding still fires. It gets the
        // stock and position captured at this bind, including for the load-more row.
        holder.itemView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onItemSelected(holder.itemView, stock, pos);
            }
        });
    }

    @NonNull
    @Override
    public IndexStocksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the item's own layout_ attributes have no parent to build layout
        // params from, so RecyclerView supplies default ones.
        final View view = mInflater.inflate(R.layout.item_market_hot_stk, null);
        return new IndexStocksViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public List<BaseStock> getList() {
        return mList;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<BaseStock> listener) {
        this.mListener = listener;
    }

    static class IndexStocksViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView changePctView;
        ItemCardView markView;

        IndexStocksViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stock_name_id);
            codeView = itemView.findViewById(R.id.stock_code_id);
            priceView = itemView.findViewById(R.id.stk_price);
            changePctView = itemView.findViewById(R.id.stk_change_pct);
            markView = itemView.findViewById(R.id.stock_mark_id);

            // Fonts are applied once per holder, only to the two numeric views.
            GlobalConfig.INSTANCE.setNewFonts(itemView.getContext(), priceView, changePctView);
        }
    }
}
