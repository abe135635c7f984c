/*
 * Shows one market index as a row of name, value, change and change percent inflated from a
 * layout, and recolors them by the sign of the change. Three sets of colors and backgrounds (up,
 * down, even) are stored by the setChangePct methods. They are applied only when updateView passes
 * a ViewStock through setData, which picks a set and hands it to setNewColors. init fills all
 * three sets from Settings, so the Integer.MAX_VALUE unset marker is replaced before the first
 * update. The selection and background setters are overridden to only store state, and click
 * listeners are spread to the text children.
 */
package com.velvono.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvono.R;
import com.velvono.quote.Fields;
import com.velvono.quote.Settings;
import com.velvono.quote.Transfers;
import com.velvono.quote.entity.ViewStock;
import com.velvono.util.ArithmeticUtil;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class MarketIndexItem extends FrameLayout {

    private View mRootLayout;

    private TextView mktName;
    private ImageView mNameAngleView;
    private FrameLayout mNameAngleLayout;
    private TextView mktValue;
    private TextView mktChange;
    private TextView mktChangePct;

    /**
     * Integer.MAX_VALUE marks a color or background as unset, and setRGColor skips text colors
     * that still hold it; init overwrites all nine before any update can happen.
     */
    private int nameColorIdUp = Integer.MAX_VALUE;
    private int nameColorIdDown = Integer.MAX_VALUE;
    private int nameColorIdEven = Integer.MAX_VALUE;
    private int changeColorIdUp = Integer.MAX_VALUE;
    private int changeColorIdDown = Integer.MAX_VALUE;
    private int changeColorIdEven = Integer.MAX_VALUE;
    private int bgResourceIdUp = Integer.MAX_VALUE;
    private int bgResourceIdDown = Integer.MAX_VALUE;
    private int bgResourceIdEven = Integer.MAX_VALUE;
    /**
     * Zero turns off the name size reset in setData; any other value is in TextView's default unit
     * (sp).
     */
    private float fitNameTextSize = 0;
    private boolean isSelected = false;

    public MarketIndexItem(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The attributes go only to the superclass, and no ColorAdapter is used on this path.
     */
    public MarketIndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);

    }

    /**
     * Used when the starting text colors come from code; see ColorAdapter.
     */
    public MarketIndexItem(Context context, ColorAdapter adapter) {
        super(context);
        init(context, adapter);
    }

    private void init(Context context, ColorAdapter adapter) {
        setBackgroundColor(Color.TRANSPARENT);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dz_item_market_index, this);

        mktName = (TextView) rootView.findViewById(R.id.name);
        mNameAngleView = rootView.findViewById(R.id.name_angle_id);
        mNameAngleLayout = rootView.findViewById(R.id.name_angle_layout_id);
        mktValue = (TextView) rootView.findViewById(R.id.mkt_value);
        mktChange = (TextView) rootView.findViewById(R.id.mkt_change);
        mktChangePct = (TextView) rootView.findViewById(R.id.mkt_change_pct);

        mRootLayout = rootView.findViewById(R.id.root_layout_id);

        // Up gets the red color, down the green one and even the even color, while the name uses
        // the even color in every state and all three share the same selector background.
        Settings settings = Settings.INSTANCE;
        int cG = settings.getGreenColor();
        int cR = settings.getRedColor();
        int cE = settings.getEvenColor();
        int bg = R.drawable.dz_bg_shape_white_selector;

        setChangePctRed(cE, cR, bg);
        setChangePctDown(cE, cG, bg);
        setChangePctEven(cE, cE, bg);

        mktValue.getPaint().setFakeBoldText(true);

        // These colors only last until the first updateView: setNewColors then overwrites all four
        // texts, because init has already replaced every MAX_VALUE marker.
        if (adapter != null) {
            mktName.setTextColor(adapter.defaultNameColor);
            mktValue.setTextColor(adapter.defaultValueColor);
            mktChange.setTextColor(adapter.defaultChangeColor);
            mktChangePct.setTextColor(adapter.defaultChangePctColor);

        }
    }

    /**
     * Leaves the view's current color when colorId is still the unset marker.
     */
    private void setRGColor(TextView textView, int colorId) {
        if (colorId != Integer.MAX_VALUE) {
            textView.setTextColor(colorId);
        }
    }

    /**
     * Formats the four texts and chooses the color set; the same dec is used for the price, the
     * percent and the change.
     */
    private void setData(String name, double value, double change, double changePct, int dec) {
        mktName.setText(name);

        // Restoring the configured size before the fit check makes each name start from the same
        // size, rather than from whatever size the view last had.
        if(fitNameTextSize != 0) {
            mktName.setTextSize(fitNameTextSize);
            UIUtils.autoFitTextSizeChecking(mktName, 12);
        }

        mktValue.setText(QuoteUtils.getPrice(value, dec));

        mktChangePct.setText(QuoteUtils.getPercentWithSign(changePct, dec));

        // Every branch below reassigns this.
        int colorType = UP;

        // NaN and the value -999999.99 both print "--" and get even colors, and an exact zero
        // prints the formatted zero and also gets even colors; for example change = 0.5 takes the
        // "+" branch and UP, while change = -0.5 falls through to the last branch and DOWN.
        if (Double.isNaN(change)) {//是否合法数字
            mktChange.setText("--");
            colorType = OTHER;
        } else if (ArithmeticUtil.isPositive(change)) {
            // 上涨时加 "+" 号，下跌时格式化结果自带 "-" 号
            mktChange.setText("+" + NumberUtils.format(change, dec, true));
            colorType = UP;
        } else if (ArithmeticUtil.isEqual(change, 0.00)) {
            mktChange.setText(NumberUtils.format(change, dec, true));
            colorType = OTHER;
        } else if (ArithmeticUtil.isEqual(change, -999999.99)) {
            mktChange.setText("--");
            colorType = OTHER;
        } else {
            mktChange.setText(NumberUtils.format(change, dec, true));
            colorType = DOWN;
        }

        setNewColors(colorType);
    }

    /**
     * Starts from the even set, so OTHER and any unknown type use it; value, change and percent
     * share one color, while the name and the root background use their own.
     */
    private void setNewColors(int colorType) {

        int canvasUp = changeColorIdUp;
        int canvasDown = changeColorIdDown;
        int canvasEven = changeColorIdEven;
        int color = canvasEven;
        int nameColor = nameColorIdEven;
        int bgColor = bgResourceIdEven;

        switch (colorType) {
            case UP:
                color = canvasUp;
                nameColor = nameColorIdUp;
                bgColor = bgResourceIdUp;
                break;
            case DOWN:
                color = canvasDown;
                nameColor = nameColorIdDown;
                bgColor = bgResourceIdDown;
                break;
        }

        setRGColor(mktChange, color);
        setRGColor(mktChangePct, color);
        setRGColor(mktValue, color);

        setRGColor(mktName, nameColor);

        // Not guarded by the marker, so this depends on init having set all three background ids.
        mRootLayout.setBackgroundResource(bgColor);

    }

    /**
     * @param backgroundDrawableId 背景图id
     */
    @Override
    public void setBackgroundResource(int backgroundDrawableId) {
        // Only stores the id for all three states and does not call the superclass; the drawable
        // shows up on the inner root layout at the next setData, not on this view.
        bgResourceIdUp = backgroundDrawableId;
        bgResourceIdDown = backgroundDrawableId;
        bgResourceIdEven = backgroundDrawableId;
    }

    /**
     * Selectors passed from setData to setNewColors.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;
    private static final int OTHER = 2;

    /**
     * 设置当前价格下跌时的配色
     */
    public final void setChangePctDown(int nameColorId, int canvasDown, int bgResourceId) {
        this.nameColorIdDown = nameColorId;
        this.changeColorIdDown = canvasDown;
        this.bgResourceIdDown = bgResourceId;
    }

    /**
     * 设置当前价格平盘时的配色
     */
    public final void setChangePctEven(int nameColorId, int canvasEven, int bgResourceId) {
        this.nameColorIdEven = nameColorId;
        this.changeColorIdEven = canvasEven;
        this.bgResourceIdEven = bgResourceId;
    }

    /**
     * 设置当前价格上涨时的配色
     */
    public final void setChangePctRed(int nameColorId, int canvasUp, int bgResourceId) {
        this.nameColorIdUp = nameColorId;
        this.changeColorIdUp = canvasUp;
        this.bgResourceIdUp = bgResourceId;
    }

    /**
     * 统一设置字体颜色
     */
    public void setDefaultTextColor(int color) {
        mktName.setTextColor(color);
        mktValue.setTextColor(color);
        mktChange.setTextColor(color);
        mktChangePct.setTextColor(color);
    }

    /**
     * Arguments are drawable resource ids, and 0 leaves that side empty; the 4dp padding is
     * converted to pixels.
     */
    public void setNameDrawableResId(int left, int top, int right, int bottom) {
        mktName.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        mktName.setCompoundDrawablePadding(UIUtils.dp2px(getContext(), 4));
    }

    /**
     * 名称颜色
     */
    public void setNameTextColor(int color) {
        // Stored for all three states and shown only after the next updateView.
        nameColorIdUp = nameColorIdDown = nameColorIdEven = color;
    }


    /**
     * 设置角标点击事件
     */
    public void setOnAngleClickListener(@Nullable View.OnClickListener onClickListener) {
        // The angle layout gets its own listener, separate from the one that setOnClickListener
        // spreads to the texts.
        if(mNameAngleLayout != null) mNameAngleLayout.setOnClickListener(onClickListener);
    }

    /** 设置 子view 点击事件 */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        // Children get the same listener so taps on any text reach it; the null checks cover calls
        // made before init has found the children.
        super.setOnClickListener(onClickListener);
        if(mktName != null) mktName.setOnClickListener(onClickListener);
        if(mktValue != null) mktValue.setOnClickListener(onClickListener);
        if(mktChange != null) mktChange.setOnClickListener(onClickListener);
        if(mktChangePct != null) mktChangePct.setOnClickListener(onClickListener);
    }


    /**
     * Sizes use TextView's default unit (sp), and change and percent share the last size.
     */
    public void setTextSize(float nameSize, float indexSize, float value) {
        mktName.setTextSize(nameSize);
        mktValue.setTextSize(indexSize);
        mktChange.setTextSize(value);
        mktChangePct.setTextSize(value);
    }


    public void setValueTextSize(float indexSize) {
        if (mktValue != null) {
            mktValue.setTextSize(indexSize);
        }
    }

    /**
     * 设置指数（价格，涨跌）
     */
    public void updateView(ViewStock viewStock, Fields.Language language) {
        // A null stock leaves the current texts and colors as they are.
        if (null == viewStock) {
            return;
        }
        // Keeps the stock on the view so click listeners can read it back with getTag.
        setTag(viewStock);

        int dec = viewStock.getDec();
        // Transfers chooses the displayed name for the language from the three names supplied.
        String name = Transfers.INSTANCE.transferName(language, viewStock.getName(), viewStock.getNameTw(), viewStock.getNameEn());
        setData(name, viewStock.getPrice(), viewStock.getChange(),
                viewStock.getChangePct(), dec);
    }


    public TextView getMktNameView() {
        return mktName;
    }

    /**
     * Builds a new array on each call and leaves out the name view, which is reachable through
     * getMktNameView.
     */
    public TextView[] getViews() {
        return new TextView[] {mktValue, mktChange, mktChangePct};
    }


    /**
     * 只读写自身的选中标记，不改变 View 的选中状态
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setFitNameTextSize(float fitNameTextSize) {
        this.fitNameTextSize = fitNameTextSize;
    }

    public void setNameAngleViewDrawable(Drawable drawable) {
        mNameAngleView.setImageDrawable(drawable);
    }

    public void setNameAngleViewResId(int drawableRes) {
        mNameAngleView.setImageResource(drawableRes);
    }

    /**
     * GONE removes the angle layout from layout instead of only hiding it.
     */
    public void showOrHideNameAngle(boolean isShow) {
        mNameAngleLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 只读写自身的选中标记，不改变 View 的选中状态
     */
    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    /**
     * Starting text colors that init reads once; see the note there.
     */
    public static class ColorAdapter {
        public int defaultNameColor;
        public int defaultValueColor;
        public int defaultChangeColor;
        public int defaultChangePctColor;
    }
}
