/*
 * Shows three placeholder-filled tiles in a horizontal row, each rendering one hot block and its
 * first constituent stock through MarketHotItem. updateView later fills the tiles by list position
 * and stores each HotStock as that tile's tag. The click handlers read the tag back and hand it,
 * with the tile index, to the listener.
 */
package com.dz.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.entity.HotStock;
import com.dz.common.ThemeUtil;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.Fields;
import com.velvono.quote.entity.ViewBlock;
import com.velvono.util.UIUtils;
import com.velvono.widget.MarketHotItem;

import java.util.List;

public class StockHotLayout extends LinearLayout {

    /**
     * Tiles for list positions 0, 1 and 2; each tag holds the HotStock last shown, or nothing
     * before the first update.
     */
    private MarketHotItem mHotItem1;
    private MarketHotItem mHotItem2;
    private MarketHotItem mHotItem3;

    /**
     * While null, clicks are ignored; it may be set at any time.
     */
    private OnItemSelectedListener<HotStock> mListener;

    public StockHotLayout(Context context) {
        super(context);
        initView(context);
    }

    public StockHotLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StockHotLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<HotStock> listener) {
        mListener = listener;
    }

    /**
     * Screen width minus 12dp, split in three with integer division: on a 1080px screen where 12dp
     * is 36px, each tile asks for (1080 - 36) / 3 = 348px. Because the params also carry weight 1,
     * any width left over or missing is shared among the three.
     */
    private int calculateItemWidth() {
        int pw = UIUtils.dp2px(getContext(), 12);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (screenWidth - pw) / 3;
    }

    /**
     * Every tile gets 10dp above and 5dp below. Only the outer tiles get a 5dp side margin, left
     * on index 0 and right on index 2, so neighbouring tiles sit with no gap. Other indexes keep
     * zero side margins.
     */
    private LayoutParams createLayoutParams(int index) {
        int itemWidth = calculateItemWidth();
        LayoutParams lp = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        int ht = UIUtils.dp2px(getContext(), 10);
        int vt = UIUtils.dp2px(getContext(), 5);
        lp.topMargin = ht;
        lp.bottomMargin = vt;

        switch (index) {
            case 0:
                lp.leftMargin = vt;
                lp.rightMargin = 0;
                break;

            case 1:
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                break;

            case 2:
                lp.leftMargin = 0;
                lp.rightMargin = vt;
                break;
        }

        return lp;
    }

    /**
     * The placeholder reads element 0 of the empty hot stock's list, so createEmptyHotStock must
     * supply at least one stock. Text is TW when ThemeUtil.isTW says so, otherwise CN. No tag is
     * set here, so a click before updateView passes null to the listener.
     */
    private MarketHotItem createHotItem(Context context, int index) {
        MarketHotItem item = new MarketHotItem(context);
        LayoutParams lp = createLayoutParams(index);
        item.setLayoutParams(lp);

        HotStock empty = HotStock.createEmptyHotStock();
        BaseStock stock = empty.stocks.get(0);
        ViewBlock viewBlock = ViewBlock.Companion.create(empty.ID, empty.Code, empty.BlockName, empty.AvgRise, empty.WeightRise,
                stock.marketId, stock.code, stock.name, stock.getChange(), stock.getChangePct(), stock.price, stock.dec);
        Fields.Language language = ThemeUtil.isTW(context) ? Fields.Language.TW : Fields.Language.CN;
        item.updateView(viewBlock, language);

        item.setBackgroundResource(R.drawable.layer_market_hot_bg);
        return item;
    }

    /**
     * Children are added in index order, so child order matches the index the listener receives.
     */
    private void initView(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setOrientation(HORIZONTAL);

        mHotItem1 = createHotItem(context, 0);
        mHotItem2 = createHotItem(context, 1);
        mHotItem3 = createHotItem(context, 2);
        addView(mHotItem1);
        addView(mHotItem2);
        addView(mHotItem3);

        mHotItem1.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (HotStock) tag, 0);
            }
        });
        mHotItem2.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (HotStock) tag, 1);
            }
        });
        mHotItem3.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (HotStock) tag, 2);
            }
        });
    }

    /**
     * Entries 0, 1 and 2 go to the first, second and third tile; later entries fall through the
     * switch unused. A null or empty list changes nothing, and a shorter list leaves the remaining
     * tiles with what they showed before.
     */
    public void updateView(List<HotStock> stocks) {
        if (stocks != null && stocks.size() > 0) {
            int size = stocks.size();
            Fields.Language language = ThemeUtil.isTW(getContext()) ? Fields.Language.TW : Fields.Language.CN;
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        HotStock hs1 = stocks.get(i);
                        BaseStock s1 = null;
                        // A block with no stocks is still shown, with a fresh BaseStock supplying
                        // default values for the stock fields.
                        if (hs1.stocks == null || hs1.stocks.size() == 0) {
                            s1 = new BaseStock();
                        } else {
                            s1 = hs1.stocks.get(0);
                        }
                        ViewBlock viewBlock1 = ViewBlock.Companion.create(hs1.ID, hs1.Code, hs1.BlockName, hs1.AvgRise, hs1.WeightRise,
                                s1.marketId, s1.code, s1.name, s1.getChange(), s1.getChangePct(), s1.price, s1.dec);
                        mHotItem1.updateView(viewBlock1, language);
                        // The tag is what the click handler reports, so it is replaced together
                        // with the view.
                        mHotItem1.setTag(hs1);
                        break;

                    case 1:
                        HotStock hs2 = stocks.get(i);

                        BaseStock s2 = null;
                        if (hs2.stocks == null || hs2.stocks.size() == 0) {
                            s2 = new BaseStock();
                        } else {
                            s2 = hs2.stocks.get(0);
                        }
                        ViewBlock viewBlock2 = ViewBlock.Companion.create(hs2.ID, hs2.Code, hs2.BlockName, hs2.AvgRise, hs2.WeightRise,
                                s2.marketId, s2.code, s2.name, s2.getChange(), s2.getChangePct(), s2.price, s2.dec);
                        mHotItem2.updateView(viewBlock2, language);
                        mHotItem2.setTag(hs2);
                        break;

                    case 2:

                        HotStock hs3 = stocks.get(i);
                        BaseStock s3 = null;
                        if (hs3.stocks == null || hs3.stocks.size() == 0) {
                            s3 = new BaseStock();
                        } else {
                            s3 = hs3.stocks.get(0);
                        }

                        ViewBlock viewBlock3 = ViewBlock.Companion.create(hs3.ID, hs3.Code, hs3.BlockName, hs3.AvgRise, hs3.WeightRise,
                                s3.marketId, s3.code, s3.name, s3.getChange(), s3.getChangePct(), s3.price, s3.dec);
                        mHotItem3.updateView(viewBlock3, language);
                        mHotItem3.setTag(hs3);
                        break;
                }
            }
        }
    }
}
