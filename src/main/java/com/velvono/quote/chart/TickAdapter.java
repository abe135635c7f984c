/*
 * Backs a RecyclerView of tick trades: each row shows the trade time as HH:mm after a market
 * time-zone shift, the price coloured against a previous close taken from a callback, and the
 * volume with a direction colour and arrow icon. Rows live in mList, which addAll and append cap
 * at maxCount by copying the kept part into a new list. In reverse mode every incoming batch is
 * flipped, and addAll and append place batches at opposite ends. TickSettingAdapter supplies
 * colours and heights, and its CalculateAdapter classifies markets for volume units and number
 * formatting. setMarketId sets the time-zone shift used by binding, and setShowReverse only
 * affects batches added after it.
 */
package com.velvono.quote.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.R;
import com.velvono.quote.Fields;
import com.velvono.quote.Settings;
import com.velvono.quote.entity.ViewTickItem;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 逐笔Adapter
 */
public class TickAdapter extends RecyclerView.Adapter<TickAdapter.TickViewHolder> {
    /**
     * Market and colour-convention hooks read while binding: isHSMarket chooses the volume unit,
     * isUsingHKUnit chooses the 1000 or 10000 formatting threshold, and isRedColorUp chooses the
     * arrow icon set.
     */
    public interface CalculateAdapter {
        boolean isHSMarket(int marketId);

        boolean isHKMarket(int marketId);

        boolean isUSMarket(int marketId);

        boolean isRedColorUp(Context context);

        boolean isUsingHKUnit(int marketId);
    }

    /**
     * Mutable styling holder shared by the adapter and its view holders; the up and down colours
     * are copied from Settings once, when it is constructed.
     */
    public static class TickSettingAdapter {
        public int timeColor = Color.parseColor("#999999");
        public int priceColor = Color.parseColor("#999999");
        public int volumeColor = Color.parseColor("#999999");
        public int upColor;
        public int downColor;

        public int tickDealStatsTabTextColorSelector;
        public int tickDealStatsTabBackgroundSelector;
        public int tickDealStatsBackgroundColor;
        public int tickDealStatsItemBackgroundColor;
        public int minTickHeightDp;

        public TickAdapter.CalculateAdapter calculateAdapter;

        public TickSettingAdapter() {
            this.upColor = Settings.INSTANCE.getRedColor();
            this.downColor = Settings.INSTANCE.getGreenColor();
            this.tickDealStatsTabTextColorSelector = R.color.dz_selector_text_quotation_circle;
            this.tickDealStatsTabBackgroundSelector = R.drawable.dz_shape_border_tick_frame;
            this.tickDealStatsBackgroundColor = Color.parseColor("#DBDBDB");
            this.tickDealStatsItemBackgroundColor = Color.parseColor("#FFFFFF");
            this.minTickHeightDp = 20;
            // With these defaults every market counts as HK and never as HS or US, red means up,
            // and the HK volume unit is off, so binding uses a volume unit of 1 and the 10000
            // threshold.
            this.calculateAdapter = new TickAdapter.CalculateAdapter() {
                @Override
                public boolean isHSMarket(int code) {
                    return false;
                }

                @Override
                public boolean isHKMarket(int code) {
                    return true;
                }

                @Override
                public boolean isUSMarket(int code) {
                    return false;
                }

                @Override
                public boolean isRedColorUp(Context context) {
                    return true;
                }

                @Override
                public boolean isUsingHKUnit(int code) {
                    return false;
                }
            };
        }
    }


    /**
     * maxCount starts at the same 2000 but changes only through setMaxCount, independently of this
     * constant.
     */
    public static final int MAX_COUNT = 2000;
    private final int minItemHeight;
    private final Context mContext;
    private final String[] mUnits;
    private int maxCount;
    private double lastClose;
    private int dec;
    private List<ViewTickItem> mList;
    private int marketId;
    private TickSettingAdapter settingAdapter;
    /**
     * Supplies the previous close for a tick's time; while null, every price is drawn in
     * timeColor.
     */
    private BSTickDataWrap.OnGetValueCallback mCallback;
    /**
     * Zero means rows use the default minimum height; otherwise a tenth of this height is used,
     * capped at minItemHeight.
     */
    private int itemHeight;
    private boolean isListReverse;
    private float textSize;
    /**
     * Offset in hours added to each parsed tick time, set by setMarketId.
     */
    private int timeZone;
    /**
     * Number of rows refreshed by notifyAppendList; 20 until setVisibleCount changes it.
     */
    private int visibleCount;

    public TickAdapter(Context context, int dec) {
        this.maxCount = 2000;
        this.lastClose = Double.NaN;
        this.settingAdapter = new TickSettingAdapter();
        this.mCallback = null;
        this.isListReverse = false;
        this.visibleCount = 20;
        this.mContext = context;
        this.dec = dec;
        // mList may later be replaced by a trimmed copy of itself when it exceeds maxCount.
        this.mList = new ArrayList(10);
        // Taken from the default settings at construction, so a later setSettingAdapter does not
        // change this cap.
        this.minItemHeight = UIUtils.dp2px(context, this.settingAdapter.minTickHeightDp);
        this.mUnits = UIUtils.getStringArray(context.getResources(), R.array.number_unit);
    }

    /**
     * Volume text colour: flag 2 gives upColor, flag 1 gives downColor, and any other flag gives
     * timeColor.
     */
    private int getColorBy(int flag) {
        return flag == 2 ? this.settingAdapter.upColor : (flag == 1 ? this.settingAdapter.downColor : this.settingAdapter.timeColor);
    }

    /**
     * The arrow follows the colour convention: with red as up, flag 2 gives the red up arrow and
     * flag 1 the green down arrow; otherwise the colours swap, and other flags get the even icon.
     */
    private int getIconBy(int flag) {
        boolean redColorUp = this.settingAdapter.calculateAdapter.isRedColorUp(this.mContext);
        return flag == 2 ? (redColorUp ? R.mipmap.tick_red_up : R.mipmap.tick_green_up) : (flag == 1 ? (redColorUp ? R.mipmap.tick_green_down : R.mipmap.tick_red_down) : R.mipmap.tick_even);
    }

    /**
     * Compares the price with the callback's previous close for that time, so price 10.5 against
     * close 10.0 gives upColor; no callback, a NaN or zero close, or a NaN price falls back to
     * timeColor.
     */
    private int getPriceColorBy(double price, String time) {
        double lastClose = this.mCallback != null ? this.mCallback.getPrevClose(time) : Double.NaN;
        if (!Double.isNaN(lastClose) && lastClose != 0.0D && !Double.isNaN(price)) {
            double value = price - lastClose;
            return value > 0.0D ? this.settingAdapter.upColor : (value < 0.0D ? this.settingAdapter.downColor : this.settingAdapter.timeColor);
        } else {
            return this.settingAdapter.timeColor;
        }
    }

    /**
     * Returns 0 decimals below a threshold and dec above it: 10000 for HS markets and for markets
     * that are neither HK nor US, 1000 for HK and US. For example, HK volume 999 gives 0, while
     * 1500 gives dec.
     */
    private int getVolumeDec(double volume, int dec) {
        boolean noDecimal;
        if (this.settingAdapter.calculateAdapter.isHSMarket(this.marketId)) {
            noDecimal = !(volume >= 10000.0D);
        } else if (!this.settingAdapter.calculateAdapter.isHKMarket(this.marketId)
                && !this.settingAdapter.calculateAdapter.isUSMarket(this.marketId)) {
            noDecimal = !(volume >= 10000.0D);
        } else {
            noDecimal = !(volume >= 1000.0D);
        }
        return noDecimal ? 0 : dec;
    }


    /**
     * Copies the input so the caller's list is never reversed. In reverse mode the batch goes to
     * the head, otherwise to the tail. Example with maxCount 2000 in reverse mode: 1990 old rows
     * plus 20 new make 2010, the first 10 are cut, and 10 insertions are reported at position 0.
     */
    public void addAll(List<ViewTickItem> data) {
        List<ViewTickItem> itemList = new ArrayList(data);
        int dataSize = data.size();
        int totalCount;
        if (this.isListReverse) {
            Collections.reverse(itemList);
            this.mList.addAll(0, itemList);
            totalCount = this.getItemCount();
            if (totalCount > this.maxCount) {
                // The kept tail is copied into a new list so the dropped items are released.
                this.mList = new ArrayList<>(this.mList.subList(totalCount - this.maxCount, totalCount));
                // Only the new rows that survived trimming remain at the head.
                this.notifyItemRangeInserted(0, this.maxCount - (totalCount - dataSize));
            } else {
                this.notifyItemRangeInserted(0, dataSize);
            }
        } else {
            this.mList.addAll(data);
            totalCount = this.getItemCount();
            if (totalCount > this.maxCount) {
                // Example: 1990 old rows plus 20 new keeps the first 2000 and reports 10
                // insertions starting at 1990.
                this.mList = new ArrayList<>(this.mList.subList(0, this.maxCount));
                // Only the rows that fit under maxCount were added, after the existing ones.
                this.notifyItemRangeInserted(totalCount - dataSize, this.maxCount - (totalCount - dataSize));
            } else {
                // For example, 30 existing items plus 20 new gives a start of 30 and a count of
                // 20.
                this.notifyItemRangeInserted(totalCount > dataSize ? totalCount - dataSize : 0, dataSize);
            }
        }

    }

    /**
     * Unlike addAll, this puts the batch at the tail in reverse mode and at the head otherwise,
     * and in reverse mode it reverses the caller's list in place. Trimming drops rows from the far
     * end, so new rows are kept. It sends no change notification, so the view must be told
     * separately, for example through notifyAppendList.
     */
    public void append(List<ViewTickItem> list) {
        if (list != null && !list.isEmpty()) {
            if (this.isListReverse) {
                Collections.reverse(list);
                this.mList.addAll(list);
            } else {
                this.mList.addAll(0, list);
            }

            int count = this.mList.size();
            if (count > this.maxCount) {
                if (this.isListReverse) {
                    this.mList = new ArrayList<>(this.mList.subList(count - this.maxCount, count));
                } else {
                    this.mList = new ArrayList<>(this.mList.subList(0, this.maxCount));
                }
            }
        }

    }

    /**
     * Returns null for any position outside the list, including negative ones.
     */
    public ViewTickItem getItem(int position) {
        return this.mList.size() > position && position >= 0 ? this.mList.get(position) : null;
    }

    /**
     * On an empty list this asks for position -1 and gets null.
     */
    public ViewTickItem getLastItem() {
        try {
            return this.getItem(this.getCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports changed rows, not inserted rows. In reverse mode it refreshes up to visibleCount
     * rows at the end: with 100 rows and visibleCount 20 the start is 80, appendSize 5 refreshes
     * 80 to 84, and appendSize 30 is clipped to 20. Otherwise the first visibleCount rows are
     * refreshed whatever appendSize is.
     */
    public void notifyAppendList(int appendSize) {
        if (appendSize > 0) {
            int start;
            if (this.isListReverse) {
                start = this.getItemCount();
                int pos = start - this.visibleCount;
                int startPosition = pos >= 0 ? pos : 0;
                if (startPosition + appendSize >= start) {
                    appendSize = start - startPosition;
                }

                this.notifyItemRangeChanged(startPosition, appendSize);
            } else {
                this.notifyItemRangeChanged(0, this.visibleCount);
            }
        }

    }

    /**
     * Copies before reversing, so the caller's list keeps its order; the whole view is rebound
     * afterwards.
     */
    public void replaceAll(List<ViewTickItem> list) {
        this.mList.clear();
        List<ViewTickItem> temp = new ArrayList(list);
        if (this.isListReverse) {
            Collections.reverse(temp);
        }

        this.mList.addAll(temp);
        this.notifyDataSetChanged();
    }

    /**
     * getTimeZone's result is treated as hours when onBindViewHolder shifts tick times.
     */
    public void setMarketId(int marketId) {
        this.marketId = marketId;
        boolean usMarket = Fields.HELPER.isUSMarket(marketId);
        this.timeZone = DateTimeUtils.getTimeZone(usMarket);
    }

    public void setVisibleCount(int visibleCount) {
        if (this.visibleCount != visibleCount) {
            this.visibleCount = visibleCount;
        }

    }

    /**
     * A null or empty list is ignored, so the current rows stay. Unlike replaceAll, the order is
     * not reversed in reverse mode.
     */
    public void update(List<ViewTickItem> list) {
        if (list != null && list.size() > 0) {
            this.mList.clear();
            this.mList.addAll(list);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(@NonNull TickViewHolder holder, int position) {
        ViewTickItem item = this.getItem(position);
        int itemMinHeight = UIUtils.dp2px(this.mContext, this.settingAdapter.minTickHeightDp);
        if (this.itemHeight != 0) {
            int heightPerItem = this.itemHeight / 10;
            if (heightPerItem > this.minItemHeight) {
                heightPerItem = this.minItemHeight;
            }

            itemMinHeight = heightPerItem;
        }

        float contentHeight = UIUtils.getPaintHeight(holder.mTimeView.getPaint());
        if (contentHeight > (float) itemMinHeight) {
            itemMinHeight = (int) contentHeight;
        }

        holder.itemView.setMinimumHeight(itemMinHeight);
        if (item != null) {
            int dataPriceColor = this.getPriceColorBy(item.getPrice(), item.getTime());
            boolean isHSMarket = this.settingAdapter.calculateAdapter.isHSMarket(this.marketId);
            // Only HS markets scale volume, using the market's unit or 100 when that unit is 1 or
            // less; every other market uses 1.
            long volumeUnit = 1L;
            if (isHSMarket) {
                volumeUnit = MarketUtils.getShowVolumeUnit(marketId);
                if (volumeUnit <= 1L) {
                    volumeUnit = 100L;
                }
            }
            // 传入时间的格式为yyyy-MM-dd H:m:s.SSSSSS 注意不需要补零
            long timeMillis = DateTimeUtils.getTime(item.getTime(), "yyyy-MM-dd H:m:s.SSSSSS") + (long) (this.timeZone * 3600) * 1000L;
            String timeText = DateTimeUtils.convertToDate(timeMillis, "HH:mm");
            holder.mTimeView.setText(timeText);
            holder.mTimeView.setTextColor(this.settingAdapter.timeColor);
            double volume = QuoteUtils.getVolume(item.getVolume(), volumeUnit);
            String volumeStr;
            // Volumes under the threshold show as a truncated integer, so 9999.7 shows as 9999.
            // Larger volumes go through getAmount with 2 decimals and the unit names loaded from
            // resources.
            if (this.settingAdapter.calculateAdapter.isUsingHKUnit(this.marketId)) {
                volumeStr = volume < 1000.0D ? String.valueOf((int) volume) : QuoteUtils.getAmount(volume, 2, true, this.mUnits, false);
            } else {
                volumeStr = volume < 10000.0D ? String.valueOf((int) volume) : QuoteUtils.getAmount(volume, 2, false, this.mUnits, false);
            }

            String price = QuoteUtils.getPrice(item.getPrice(), this.dec);
            holder.mVolumeView.setText(volumeStr);
            holder.mVolumeView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            holder.mPriceView.setText(price);
            holder.mPriceView.setTextColor(dataPriceColor);
            holder.mVolumeView.setTextColor(this.getColorBy(item.getFlag()));
            // The flag icon sits at the right of the volume text.
            holder.mVolumeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.getIconBy(item.getFlag()), 0);
        }

    }

    @Override
    @NonNull
    public TickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder takes its initial text colours from the settings current at creation time.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.dz_item_tick, parent, false);
        return new TickViewHolder(view, this.settingAdapter);
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Returns the live list, which trimming replaces with a new one, so a reference kept by a
     * caller can go stale.
     */
    public List<ViewTickItem> getList() {
        return this.mList;
    }

    public boolean isShowReverse() {
        return this.isListReverse;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    /**
     * Takes effect at the next addAll or append; rows already held are not trimmed.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnGetValueCallback(BSTickDataWrap.OnGetValueCallback callback) {
        this.mCallback = callback;
    }

    /**
     * A null argument is ignored; minItemHeight keeps the value computed in the constructor.
     */
    public void setSettingAdapter(TickSettingAdapter settingAdapter) {
        if (settingAdapter != null) {
            this.settingAdapter = settingAdapter;
        }

    }

    /**
     * Existing rows keep their order; only later addAll, append and replaceAll calls follow the
     * new mode.
     */
    public void setShowReverse(boolean isReverse) {
        this.isListReverse = isReverse;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Finds the three text views once per inflated row; binding overwrites their colours whenever
     * a row has an item.
     */
    static class TickViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeView;
        TextView mPriceView;
        TextView mVolumeView;

        TickViewHolder(@NonNull View itemView, TickAdapter.TickSettingAdapter adapter) {
            super(itemView);
            this.mTimeView = (TextView) itemView.findViewById(R.id.time_id);
            this.mPriceView = (TextView) itemView.findViewById(R.id.price_id);
            this.mVolumeView = (TextView) itemView.findViewById(R.id.volume_id);
            this.mTimeView.setTextColor(adapter.timeColor);
            this.mPriceView.setTextColor(adapter.priceColor);
            this.mVolumeView.setTextColor(adapter.volumeColor);
        }
    }
}
