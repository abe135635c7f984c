package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Pair;

import com.velvono.R;
import com.velvono.quote.Fields;
import com.velvono.quote.Transfers;
import com.velvono.quote.entity.ViewStock;
import com.velvono.util.ArithmeticUtil;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

/**
 * One-line bar of a stock: name and code, then price, change and change percentage in the theme's
 * rise/fall/even colour, and a trend button at the end (setOnTrendClickListener). Right after the
 * price sits an icon slot (hidden until the owner shows it, see getPriceEndIconViews) for a
 * rise/fall arrow.
 */
public class SimpleStockBarView extends LinearLayout {

    private final TextView mNameView;
    private final TextView mCodeView;
    private final TextView mPriceView;
    private final TextView mChangeView;
    private final TextView mChangePctView;
    private final TextView mTrendView;
    private final FrameLayout mIconLayout;
    private final ImageView mIconView;

    public SimpleStockBarView(Context context) {
        this(context, null);
    }

    public SimpleStockBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dp2px(context, 12f);
        // Vertical padding is half the horizontal: 12dp at the sides, 6dp at top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(VERTICAL);
        mNameView = createText(context, 15);
        mCodeView = createText(context, 12);
        // Only the code gets the subtitle colour. The name keeps the TextView default and is never
        // recoloured by setQuoteColor.
        mCodeView.setTextColor(UIUtils.getColorByAttr(context, R.attr.app_subtitle));
        nameLayout.addView(mNameView);
        nameLayout.addView(mCodeView);
        // Zero width with weight 1.2 against 1 for change and percentage: whatever the price, icon
        // and trend leave over is split 1.2 : 1 : 1.
        addView(nameLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.2f));

        mPriceView = createText(context, 16);
        mPriceView.getPaint().setFakeBoldText(true);
        mChangeView = createText(context, 14);
        mChangePctView = createText(context, 14);
        mIconLayout = new FrameLayout(context);
        mIconView = new ImageView(context);
        mIconLayout.addView(mIconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mIconLayout.setPadding(padding / 4, 0, 0, 0);
        // GONE, not INVISIBLE, so the empty slot takes no width until the owner shows it.
        mIconLayout.setVisibility(GONE);
        for (TextView view : new TextView[]{mPriceView, mChangeView, mChangePctView}) {
            view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // the price takes its own width (an index's 18282.16 is wider than an equal share), the others share the rest
            addView(view, view == mPriceView ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // The slot is added straight after the price. The child order is name, price, icon,
            // change, percentage, trend.
            if (view == mPriceView) {
                addView(mIconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        mTrendView = createText(context, 14);
        mTrendView.setText(R.string.chart_trend);
        mTrendView.setGravity(Gravity.CENTER);
        mTrendView.setPadding(padding, padding / 2, 0, padding / 2);
        addView(mTrendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts in the empty state, so dashes and the even colour show before the first real
        // setData.
        setData(null, Fields.Language.CN);
    }

    private static TextView createText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // Single line, so a long name wraps neither the row nor its height.
        view.setSingleLine(true);
        return view;
    }

    /** Price, change and change percentage views, in that order (e.g. for the special font). */
    public TextView[] getPriceChangeTextView() {
        return new TextView[]{mPriceView, mChangeView, mChangePctView};
    }

    /** The icon slot after the price (first; hidden by default) and the image in it (second). */
    public Pair<View, ImageView> getPriceEndIconViews() {
        return new Pair<>(mIconLayout, mIconView);
    }

    /** Makes the icon slot as tall as the price text, so an icon in it lines up with the price. */
    public void setIconLayoutHeight() {
        // Before its first layout the price view has height 0. Posting waits for that layout, and
        // if the height is still 0 the line height is used instead.
        mPriceView.post(() -> {
            ViewGroup.LayoutParams params = mIconLayout.getLayoutParams();
            params.height = mPriceView.getHeight() > 0 ? mPriceView.getHeight() : mPriceView.getLineHeight();
            mIconLayout.setLayoutParams(params);
        });
    }

    public void setOnTrendClickListener(View.OnClickListener listener) {
        mTrendView.setOnClickListener(listener);
    }

    /** Shows the stock's name in the language and its quote; null shows dashes. */
    public void setData(ViewStock stock, Fields.Language language) {
        if (stock == null) {
            mNameView.setText("--");
            mCodeView.setText("");
            mPriceView.setText("--");
            mChangeView.setText("--");
            mChangePctView.setText("--");
            setQuoteColor(UIUtils.getColorByAttr(getContext(), R.attr.even_color));
            return;
        }
        // A null language falls back to CN.
        mNameView.setText(Transfers.INSTANCE.transferName(language == null ? Fields.Language.CN : language,
                stock.getName(), stock.getNameTw(), stock.getNameEn()));
        mCodeView.setText(stock.getCode());
        int dec = stock.getDec();
        double change = stock.getChange();
        // The price is checked on its own. A NaN or -999999.99 price shows "--" while the change
        // may still show with its colour.
        boolean illegal = Double.isNaN(stock.getPrice()) || ArithmeticUtil.isEqual(stock.getPrice(), -999999.99);
        mPriceView.setText(illegal ? "--" : QuoteUtils.getPrice(stock.getPrice(), dec));
        // An unusable change blanks both change and percentage and uses the even colour. The
        // percentage value itself is never checked.
        if (Double.isNaN(change) || ArithmeticUtil.isEqual(change, -999999.99)) {
            mChangeView.setText("--");
            mChangePctView.setText("--");
            setQuoteColor(UIUtils.getColorByAttr(getContext(), R.attr.even_color));
            return;
        }
        // Only a positive change gets an explicit "+".
        mChangeView.setText((ArithmeticUtil.isPositive(change) ? "+" : "") + NumberUtils.format(change, dec, true));
        mChangePctView.setText(QuoteUtils.getPercentWithSign(stock.getChangePct(), dec));
        int colorAttr;
        // The colour follows the sign of the change, not of the percentage.
        if (ArithmeticUtil.isPositive(change)) {
            colorAttr = R.attr.up_color;
        } else if (ArithmeticUtil.isEqual(change, 0)) {
            colorAttr = R.attr.even_color;
        } else {
            colorAttr = R.attr.down_color;
        }
        setQuoteColor(UIUtils.getColorByAttr(getContext(), colorAttr));
    }

    /**
     * The name and code are left out and keep their own colours.
     */
    private void setQuoteColor(int color) {
        mPriceView.setTextColor(color);
        mChangeView.setTextColor(color);
        mChangePctView.setTextColor(color);
    }
}
