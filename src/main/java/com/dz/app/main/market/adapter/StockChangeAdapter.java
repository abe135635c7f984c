/*
 * Shows stocks as single centred TextViews reading name and code, with the selected stock drawn in
 * its own theme colour. A tap on a row's text goes to an OnItemClickListener together with the
 * stock and its position. The list is kept by reference as passed, and a holder whose adapter
 * position is out of range is left as it was.
 */
package com.dz.app.main.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.main.market.util.Stocks;
import com.dz.common.BUtils;

import java.util.List;

public class StockChangeAdapter extends RecyclerView.Adapter<StockChangeAdapter.StockListViewHolder> {

    private final Context mContext;
    private List<BaseStock> mStocks;
    private OnItemClickListener mOnClickListener;

    public StockChangeAdapter(Context context, List<BaseStock> stocks) {
        mContext = context;
        this.mStocks = stocks;
    }

    /**
     * Returns null for any position outside 0 to count-1, such as the -1 (NO_POSITION) that
     * getAdapterPosition gives while an update is pending.
     */
    private BaseStock getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mStocks.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StockListViewHolder holder, int position) {
        BaseStock stock = getItem(holder.getAdapterPosition());
        if (stock != null) {
            String stockCode = stock.code;
            // Futures with a non-empty tradeCode show it in place of code; every other case shows
            // code.
            String displayCode = Stocks.isFutures(stock.marketId) && !TextUtils.isEmpty(stock.tradeCode) ? stock.tradeCode : stockCode;
            String title = stock.name + "\t\t" + displayCode;
            holder.titleView.setText(title);
            // The listener is read at click time and gets the position passed to this bind, not a
            // fresh adapter position.
            holder.titleView.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClicked(stock, position);
                }
            });

            // The colour is set in both branches because a recycled view keeps the colour of the
            // last stock it showed.
            if (stock.isSelected()) {
                holder.titleView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_lands_change_stock_checked));
            } else {
                holder.titleView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_lands_change_stock_normal));
            }
        }
    }

    @NonNull
    @Override
    public StockListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        view.setMinHeight(BUtils.dp2px(35));
        view.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_lands_change_stock_bg));
        view.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_lands_change_stock_normal));
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        return new StockListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mStocks == null ? 0 : mStocks.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(BaseStock stock, int position);
    }

    static class StockListViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public StockListViewHolder(@NonNull View itemView) {
            super(itemView);
            // itemView is always the TextView built in onCreateViewHolder, so this cast holds, and
            // titleView is the whole row.
            titleView = (TextView) itemView;
        }
    }

}
