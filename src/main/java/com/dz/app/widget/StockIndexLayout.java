/*
 * Shows three market index tiles in a horizontal row, each a MarketIndexItem that starts with a
 * '--' placeholder. Sizing flags come from the three-argument constructor or from XML and must be
 * set before initView, because the tiles' layout params are fixed then. updateView assigns stocks
 * to tiles by list position, tags each tile with its BaseStock for the click listener and applies
 * the hideEmptyItem visibility rule. updateViewPushing does the same for entries flagged as
 * copy-push only. The remaining setters restyle all tiles or change one tile's margins.
 */
package com.dz.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dz.app.R;
import com.dz.app.base.BaseStock;
import com.dz.app.manager.GlobalConfig;
import com.dz.common.ThemeUtil;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.Fields;
import com.velvono.quote.entity.ViewStock;
import com.velvono.util.UIUtils;
import com.velvono.widget.MarketIndexItem;

import java.util.List;

/**
 * 简易大盘指数布局：水平排列
 */
public class StockIndexLayout extends LinearLayout {

    /**
     * Tiles for positions 0, 1 and 2; each tag is the BaseStock last shown, or null before the
     * first update.
     */
    private MarketIndexItem mIndexItem1;
    private MarketIndexItem mIndexItem2;
    private MarketIndexItem mIndexItem3;

    //是否动态设置Item宽度
    private boolean needCalculateWidth = false;

    //适配名字字体大小
    private float fitNameTextSize = 0f;

    //是否隐藏空的Item
    private boolean hideEmptyItem = false;

    private OnItemSelectedListener<BaseStock> mListener;

    public StockIndexLayout(Context context) {
        this(context, false, 0f);
    }

    /**
     * The fields are assigned before initView because the tile builders read them; fitNameTextSize
     * goes to the items unchanged.
     */
    public StockIndexLayout(Context context, boolean needCalculateWidth, float fitNameTextSize) {
        super(context);
        this.needCalculateWidth = needCalculateWidth;
        this.fitNameTextSize = fitNameTextSize;
        initView(context);
    }

    /**
     * Attributes are read before initView for the same reason; with null attrs both fields keep
     * their defaults.
     */
    public StockIndexLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        initView(context);
    }

    public StockIndexLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
        initView(context);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<BaseStock> listener) {
        mListener = listener;
    }

    /**
     * Integer division: on a 1080px screen where 25dp is 75px, each tile is (1080 - 75) / 3 =
     * 335px.
     */
    private int calculateItemWidth() {
        int pw = UIUtils.dp2px(getContext(), 25);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (screenWidth - pw) / 3;
    }

    /**
     * Fixed mode requests the computed width; otherwise width 0 with weight 1 splits the row
     * equally. Top, bottom and inner sides use half of 5dp, and the outer edges use the full 5dp.
     * If 5dp is 15px, half is 7px, giving 15px at the row edges and 7 + 7 = 14px between
     * neighbours.
     */
    private LayoutParams createLayoutParams(int index) {
        LayoutParams lp;
        if (needCalculateWidth) {
            int itemWidth = calculateItemWidth();
            lp = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
        }

        int ht = UIUtils.dp2px(getContext(), 5);
        int vt = UIUtils.dp2px(getContext(), 5);
        lp.topMargin = ht / 2;
        lp.bottomMargin = ht / 2;

        switch (index) {
            case 0:
                lp.leftMargin = vt;
                lp.rightMargin = ht / 2;
                break;

            case 1:
                lp.leftMargin = ht / 2;
                lp.rightMargin = ht / 2;
                break;

            case 2:
                lp.leftMargin = ht / 2;
                lp.rightMargin = vt;
                break;
        }

        return lp;
    }

    /**
     * The placeholder always renders with Fields.Language.TW, unlike updateView, which asks
     * ThemeUtil. Font setup uses the first three TextViews from getViews. Any exception there,
     * including one from a shorter array, is printed and the item is still returned.
     */
    private MarketIndexItem createIndexItem(Context context, int index) {
        MarketIndexItem item = new MarketIndexItem(context);
        int color = UIUtils.getColorByAttr(context, R.attr.market_index_text);
        item.setDefaultTextColor(color);
        item.setBackgroundResource(R.drawable.layer_market_hot_item);
        LayoutParams lp = createLayoutParams(index);
        item.setLayoutParams(lp);
        item.setFitNameTextSize(fitNameTextSize);
        item.updateView(createEmptyBaseStock(), Fields.Language.TW);
        TextView[] views = item.getViews();
        try {
            GlobalConfig.INSTANCE.setNewFonts(context, views[0], views[1], views[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * A '--' name and code with NaN price and last close and two decimals, turned into the
     * ViewStock the item renders.
     */
    private ViewStock createEmptyBaseStock() {
        BaseStock stock = new BaseStock();
        stock.name = "--";
        stock.code = "--";
        stock.price = Double.NaN;
        stock.lastClose = Double.NaN;
        stock.dec = 2;
        return stock.createViewStock();
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The size attribute is read as whole pixels and converted to sp, so XML takes a
            // dimension while the three-argument constructor takes the number directly.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StockIndexLayout, 0, 0);
            needCalculateWidth = ta.getBoolean(R.styleable.StockIndexLayout_needCalculateWidth, false);
            float size = ta.getDimensionPixelSize(R.styleable.StockIndexLayout_fitNameTextSize, 0);
            fitNameTextSize = UIUtils.px2sp(context, (int) size);
            ta.recycle();
        }
    }

    private void initView(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setOrientation(HORIZONTAL);

        mIndexItem1 = createIndexItem(context, 0);
        mIndexItem2 = createIndexItem(context, 1);
        mIndexItem3 = createIndexItem(context, 2);
        addView(mIndexItem1);
        addView(mIndexItem2);
        addView(mIndexItem3);

        mIndexItem1.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (BaseStock) tag, 0);
            }
        });
        mIndexItem2.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (BaseStock) tag, 1);
            }
        });
        mIndexItem3.setOnClickListener(v -> {
            if (mListener != null) {
                Object tag = v.getTag();
                mListener.onItemSelected(v, (BaseStock) tag, 2);
            }
        });
    }

    /**
     * The cast relies on the params being this layout's LayoutParams, as createLayoutParams
     * supplies. Setting them again makes the new pixel margins take effect. A null item or null
     * params does nothing.
     */
    private void setItemLayoutParams(MarketIndexItem item, int left, int top, int right, int bottom) {
        if (item != null) {
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            if (lp != null) {
                LayoutParams mlp = (LayoutParams) lp;
                mlp.leftMargin = left;
                mlp.topMargin = top;
                mlp.rightMargin = right;
                mlp.bottomMargin = bottom;
                item.setLayoutParams(lp);
            }
        }
    }

    /**
     * This and the two following setters pass the same resource ids to all three tiles.
     */
    public final void setChangePctDown(int nameColorResId, int bgResId, int shapeResId) {
        mIndexItem1.setChangePctDown(nameColorResId, bgResId, shapeResId);
        mIndexItem2.setChangePctDown(nameColorResId, bgResId, shapeResId);
        mIndexItem3.setChangePctDown(nameColorResId, bgResId, shapeResId);
    }

    public final void setChangePctEven(int nameColorResId, int bgResId, int shapeResId) {
        mIndexItem1.setChangePctEven(nameColorResId, bgResId, shapeResId);
        mIndexItem2.setChangePctEven(nameColorResId, bgResId, shapeResId);
        mIndexItem3.setChangePctEven(nameColorResId, bgResId, shapeResId);
    }

    public final void setChangePctRed(int nameColorResId, int bgResId, int shapeResId) {
        mIndexItem1.setChangePctRed(nameColorResId, bgResId, shapeResId);
        mIndexItem2.setChangePctRed(nameColorResId, bgResId, shapeResId);
        mIndexItem3.setChangePctRed(nameColorResId, bgResId, shapeResId);
    }

    public final void setFirstItemLayoutParams(int left, int top, int right, int bottom) {
        setItemLayoutParams(mIndexItem1, left, top, right, bottom);
    }

    public final void setItemBackgroundResource(int resId) {
        mIndexItem1.setBackgroundResource(resId);
        mIndexItem2.setBackgroundResource(resId);
        mIndexItem3.setBackgroundResource(resId);
    }

    public final void setNameTextColor(int color) {
        mIndexItem1.setNameTextColor(color);
        mIndexItem2.setNameTextColor(color);
        mIndexItem3.setNameTextColor(color);
    }

    public final void setSecondItemLayoutParams(int left, int top, int right, int bottom) {
        setItemLayoutParams(mIndexItem2, left, top, right, bottom);
    }

    public final void setThirdItemLayoutParams(int left, int top, int right, int bottom) {
        setItemLayoutParams(mIndexItem3, left, top, right, bottom);
    }

    public void updateView(List<BaseStock> stocks) {
        updateView(stocks, false);
    }

    /**
     * Entries map to tiles by index, and entries past index 2 are not shown. In push mode an entry
     * whose isCopyPush is false is skipped, leaving its tile and flag untouched. The index still
     * advances, so later entries keep their own tiles.
     */
    public void updateView(List<BaseStock> stocks, boolean isPush) {
        if (stocks != null && stocks.size() > 0) {
            int size = stocks.size();
            Fields.Language language = ThemeUtil.getLanguage(getContext());
            for (int i = 0; i < size; i++) {
                BaseStock s = stocks.get(i);
                if (isPush && !s.isCopyPush()) continue;
                switch (i) {
                    case 0:
                        mIndexItem1.updateView(stocks.get(i).createViewStock(), language);
                        mIndexItem1.setTag(s);
                        break;

                    case 1:
                        mIndexItem2.updateView(stocks.get(i).createViewStock(), language);
                        mIndexItem2.setTag(s);
                        break;

                    case 2:
                        mIndexItem3.updateView(stocks.get(i).createViewStock(), language);
                        mIndexItem3.setTag(s);
                        break;
                }
                // Every processed entry, shown or not, has its flag cleared, so the same objects
                // are skipped by the next push until the flag is set again.
                s.setCopyPushState(false);
            }

            // INVISIBLE keeps the empty tiles' space so the filled ones keep their width: one
            // stock hides tiles 2 and 3, and two stocks hide only tile 3.
            if (hideEmptyItem) {
                //设置为可隐藏Item,则判断对应Item是否有数据
                mIndexItem3.setVisibility(size < 3 ? INVISIBLE : VISIBLE);
                mIndexItem2.setVisibility(size >= 2 ? VISIBLE : INVISIBLE);
            } else {
                //全部可见显示
                mIndexItem3.setVisibility(VISIBLE);
                mIndexItem2.setVisibility(VISIBLE);
            }
            mIndexItem1.setVisibility(VISIBLE);
        } else {
            // With no data, hideEmptyItem collapses every tile with GONE; otherwise all tiles stay
            // visible with what they last showed.
            mIndexItem3.setVisibility(hideEmptyItem ? GONE : VISIBLE);
            mIndexItem2.setVisibility(hideEmptyItem ? GONE : VISIBLE);
            mIndexItem1.setVisibility(hideEmptyItem ? GONE : VISIBLE);
        }
    }

    public void updateViewPushing(List<BaseStock> stocks) {
        updateView(stocks, true);
    }

    /**
     * Only read by updateView, so the change shows on the next update.
     */
    public void setHideEmptyItem(boolean hideEmptyItem) {
        this.hideEmptyItem = hideEmptyItem;
    }
}
