/*
 * Feeds a RecyclerView of per-price deal statistics, one row per ViewStats showing the price, its
 * traded volume and a bar that splits that volume into buy, sell and neutral parts. Callers set
 * lastClose, dec, marketId and totalVolume before rows bind, because onBindViewHolderImpl reads
 * them to color the price, format the numbers and compute each row's share of the whole. update
 * fills mList in batches of 50, while append replaces or extends it at once. Both bump clearCount
 * on a replace, so batches still pending are dropped. ColorAdapter supplies colors, column widths
 * and market flags to both the adapter and DSViewHolder.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.R;
import com.velvono.quote.Settings;
import com.velvono.quote.entity.ViewDealStats.ViewStats;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.velvono.widget.ThreeProportionView;

import java.util.ArrayList;
import java.util.List;

public class DealStatisticsAdapter extends RecyclerView.Adapter<DealStatisticsAdapter.DSViewHolder> {
    static final String TAG = "成交统计";
    /**
     * totalVolume is the denominator of each row's percentage; maxVolumeInList is the shared scale
     * of every row's bar and is only ever raised, by update.
     */
    private double totalVolume, maxVolumeInList,
            // 当前行情的昨收，用于改变成交报价的颜色
            lastClose;
    /**
     * dec is the decimal count passed to price and volume formatting; marketId picks the volume
     * unit when colorAdapter.isHSMarket is set.
     */
    private int dec = 3, marketId;
    /**
     * Value 1 selects the landscape row width in DSViewHolder; any other value selects portrait.
     */
    private final int orientation;
    private final Context mContext;
    private final ColorAdapter colorAdapter;
    private final List<ViewStats> mList;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Counts the clears of mList, so a batch still pending from a list that was cleared is dropped.
    private int clearCount;

    public DealStatisticsAdapter(Context context, int orientation, ColorAdapter colorAdapter) {
        this.mContext = context;
        this.mList = new ArrayList<>();
        this.orientation = orientation;
        // A null colorAdapter falls back to the defaults built from Settings.
        this.colorAdapter = colorAdapter == null ? new ColorAdapter() : colorAdapter;
    }

    /**
     * Replaces the whole list, since it passes append=false.
     */
    public void append(List<ViewStats> newList) {
        append(newList, false);
    }

    /**
     * Returns null instead of throwing when position is at or past the end, which
     * onBindViewHolderImpl relies on to skip binding.
     */
    public ViewStats getItem(int position) {
        if (mList.size() > position) {return mList.get(position);}
        return null;
    }

    /**
     * Shows newList at once when it has at most 50 items; otherwise shows the first 50 right away
     * and adds the rest in chunks of 50, one chunk every 200 ms. Example: 120 items show 50, then
     * items 50 to 99, then 100 to 119. With append=false the old rows are dropped first.
     */
    public void update(final List<ViewStats> newList, boolean append) {
        if (newList == null) {return;}
        // The bar scale covers the whole new list, including rows that only arrive in later
        // batches.
        for (ViewStats item : newList) {
            maxVolumeInList = Math.max(item.getAllVolume(), maxVolumeInList);
        }

        if (!append) {mList.clear(); clearCount++;}
        final int size = newList.size();
        if (size <= 50) {
            mList.addAll(newList);
            notifyDataSetChanged();
        } else {
            mList.addAll(newList.subList(0, 50));
            notifyDataSetChanged();
            final int listClearCount = clearCount;
            ThreadUtils.doSync(() -> {
                int start = 50;
                while (true) {
                    // end is clamped to size, and the loop stops once start reaches size. Example:
                    // size 120 with start 100 gives end 120, then start 120 gives end 120 and
                    // breaks.
                    final int end = Math.min(start + 50, size);
                    if (start == end) {break;}
                    final List<ViewStats> sub = newList.subList(start, end);
                    // Each batch joins mList on the main thread, where the list is read.
                    handler.post(() -> {
                        // A replace by update or append since this call changed clearCount, so
                        // this batch belongs to an older list and is skipped.
                        if (listClearCount != clearCount) {return;}
                        // Inserting at the current end and notifying only that range leaves
                        // already bound rows in place.
                        final int positionStart = mList.size();
                        mList.addAll(sub);
                        notifyItemRangeInserted(positionStart, sub.size());
                    });
                    ThreadUtils.sleep(200);
                    start = end;
                }
            });
        }
    }

    /**
     * append=false clears mList and bumps clearCount, which also cancels batches still pending
     * from update; append=true adds newList after the current rows. maxVolumeInList is not touched
     * here.
     */
    public void append(List<ViewStats> newList, boolean append) {
        if (newList == null) {return;}
        if (!append) {mList.clear(); clearCount++;}
        mList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DSViewHolder holder, int position) {
        onBindViewHolderImpl(holder, position);
    }

    @NonNull
    @Override
    public DSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dz_item_deal_stats, parent, false);
        return new DSViewHolder(view, orientation, colorAdapter);
    }

    /**
     * Every part of the row is set again on each bind (text sizes, colors, bar), because holders
     * are reused across positions.
     */
    private void onBindViewHolderImpl(@NonNull DSViewHolder holder, int position) {
        final ViewStats item = getItem(position);
        if (item == null) {return;}
        final ThreeProportionView mProportionView = holder.mProportionView;
        holder.mPriceView.setTextSize(10);
        holder.mVolumeView.setTextSize(10);
        mProportionView.clean();

        // The price's change against lastClose selects one of the three colors passed, in up,
        // down, even order.
        double rate = QuoteUtils.getChange(item.getPrice(), lastClose);
        int color = UIUtils.getColor(mContext, rate, new int[]{colorAdapter.dealStatsUpColor,
                colorAdapter.dealStatsDownColor, colorAdapter.dealStatsEvenColor});
        // isUsingHKUnit and the number_unit strings are handed unchanged to the volume formatter.
        final boolean transfer = colorAdapter.isUsingHKUnit;
        final String[] units = UIUtils.getStringArray(mContext.getResources(),
                R.array.number_unit);
        // 沪深市场，成交量的单位为手
        long sec = 1;
        // Outside the HS market the unit stays 1; inside it, the market's display unit is used, or
        // 100 when that unit is 1 or less.
        if (colorAdapter.isHSMarket) {
            long showNumber = MarketUtils.getShowVolumeUnit(marketId);
            sec = showNumber > 1 ? showNumber : 100;
        }
        // The converted volume is only for the text; the bar and the percentage below use the raw
        // volume.
        final double realVolume = QuoteUtils.getVolume(item.getAllVolume(), sec);
        holder.mPriceView.setText(QuoteUtils.getPrice(item.getPrice(), dec));
        holder.mPriceView.setTextColor(color);
        holder.mVolumeView.setTextColor(colorAdapter.dealStatsEvenColor);
        holder.mVolumeView.setText(QuoteUtils.getVolume(realVolume, dec, transfer, units));

        final double maxValue = maxVolumeInList;
        final double volume = item.getAllVolume();
        final double buyVolume = item.getBuyVolume();
        final double sellVolume = item.getSellVolume();

        mProportionView.setRectColors(colorAdapter.dealStatsUpColor,
                colorAdapter.dealStatsDownColor, colorAdapter.dealStatsPropEvenColor);
        // All rows share the list-wide maximum as scale, and the third segment is the volume that
        // is neither buy nor sell. Example: volume 1000, buy 600, sell 300 leave a neutral part of
        // 100.
        mProportionView.setMaxValue((float) maxValue);
        mProportionView.setRectValues((float) buyVolume, (float) sellVolume,
                (float) (volume - buyVolume - sellVolume));
        // Example: volume 300 with totalVolume 1200 passes 0.25 and 2 to the percent formatter. A
        // missing total shows 0.00%, and a row with no volume gets no text after clean().
        if (volume > 0) {
            if (totalVolume > 0.0) {
                mProportionView.setTextValue(QuoteUtils.getPercentWithoutSign(volume * 1.0 / totalVolume, 2));
            } else {
                mProportionView.setTextValue("0.00%");
                LogUtils.DEBUG.e(TAG, "没有拿到总成交量，totalVol=" + totalVolume);
            }
        } else {
            LogUtils.DEBUG.e(TAG, "当前价格没有成交量，vol=" + volume);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public double getTotalVolume() {
        return totalVolume;
    }

    /**
     * None of these setters refresh rows; new values take effect at the next bind.
     */
    public void setDec(int dec) {
        this.dec = dec;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setTotalVolume(double totalVolume) {
        this.totalVolume = totalVolume;
    }

    /**
     * Public style and behavior options read by both the adapter and DSViewHolder.
     */
    public static class ColorAdapter {
        public int dealStatsUpColor, dealStatsDownColor, dealStatsEvenColor, dealStatsPropEvenColor,
                dealStatsItemBackgroundColor, dealStatsPriceColor, dealStatsVolumeColor,
                dealStatsPropPctColor;
        /**
         * Row widths in dp; DSViewHolder splits the chosen one into three columns.
         */
        public int dealStatsPortraitWidthDp = 130, dealStatsLandscapeWidthDp = 160;
        public boolean isHSMarket, isUsingHKUnit;

        /**
         * Up uses the Settings red and down the Settings green; the neutral, background and text
         * colors are fixed grays, and both market flags start false.
         */
        public ColorAdapter() {
            Settings settings = Settings.INSTANCE;
            dealStatsUpColor = settings.getRedColor();
            dealStatsDownColor = settings.getGreenColor();
            dealStatsEvenColor = Color.parseColor("#AAAAAA");
            dealStatsPropEvenColor = Color.parseColor("#AAAAAA");
            dealStatsItemBackgroundColor = Color.parseColor("#F4F4F4");

            dealStatsPriceColor = Color.parseColor("#999999");
            dealStatsVolumeColor = Color.parseColor("#999999");
            dealStatsPropPctColor = Color.parseColor("#999999");

            isHSMarket = false;
            isUsingHKUnit = false;
        }
    }

    /**
     * Holds one row's views and sizes them once, at creation, from orientation and colorAdapter.
     */
    static class DSViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView mPriceView, mVolumeView;
        ThreeProportionView mProportionView;

        DSViewHolder(@NonNull View view, int orientation, ColorAdapter colorAdapter) {
            super(view);
            final Context context = view.getContext();
            mRootView = view.findViewById(R.id.teletext_tab4_root_layout_id);
            mPriceView = view.findViewById(R.id.hk_deal_price_id);
            View volumeParent = view.findViewById(R.id.hk_deal_volume_parent_id);
            mVolumeView = view.findViewById(R.id.hk_deal_volume_id);

            mProportionView = view.findViewById(R.id.hk_bs_rate_id);
            // Bar colors are cleared here and set for each row during bind.
            mProportionView.setRectColors(0, 0, 0);
            mRootView.setBackgroundColor(colorAdapter.dealStatsItemBackgroundColor);
            mPriceView.setTextColor(colorAdapter.dealStatsPriceColor);
            mVolumeView.setTextColor(colorAdapter.dealStatsVolumeColor);
            mProportionView.setTextColor(colorAdapter.dealStatsPropPctColor);

            // Each column gets a third of the row width. Example: portrait 130dp gives about 43dp
            // per column; volume and rate are 5dp narrower but each has a 5dp left margin, so the
            // three still sum to the full width.
            float weight = 0.33333334f;
            final int showWidth = (int) (weight * UIUtils.dp2px(view.getContext(),
                    orientation == 1 ?
                            colorAdapter.dealStatsLandscapeWidthDp : colorAdapter.dealStatsPortraitWidthDp));
            final int volumeWidth = showWidth - UIUtils.dp2px(context, 5);
            final int rateWidth = showWidth - UIUtils.dp2px(context, 5);
            final int h14dp = UIUtils.dp2px(context, 14);

            // 1、设置行高
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 22));
            mRootView.setLayoutParams(layoutParams);
            mRootView.setPadding(0, 0, 0, 0);

            // 2、设置价格、成交量、买卖方比例的宽度
            LinearLayout.LayoutParams tmpParam = new LinearLayout.LayoutParams(showWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 0 makes the LinearLayout keep these fixed widths instead of sharing leftover
            // space.
            tmpParam.weight = 0;
            mPriceView.setLayoutParams(tmpParam);
            tmpParam = new LinearLayout.LayoutParams(volumeWidth, h14dp);
            tmpParam.weight = 0;
            tmpParam.leftMargin = UIUtils.dp2px(view.getContext(), 5);
            volumeParent.setLayoutParams(tmpParam);
            // The margin is dropped when the rate column has no width, which happens when a third
            // of the row is exactly 5dp.
            int rateLeftMargin = rateWidth == 0 ? 0 : UIUtils.dp2px(context, 5);
            tmpParam = new LinearLayout.LayoutParams(rateWidth, h14dp);
            tmpParam.weight = 0;
            tmpParam.leftMargin = rateLeftMargin;
            mProportionView.setLayoutParams(tmpParam);
        }
    }
}
