/*
 * Builds and shows an anchored dropdown list of text or icon entries. Each public show() inflates
 * popup_minutes, wraps it in a PopupWindow whose width comes from popupWidth in dp, and calls
 * initLayout to add one TextView per entry plus dividers, selection colors and click handling. It
 * then places the window with calculateXY and showAsDropDown. Fields changed by the setters are
 * read only during show(), so they must be set before it is called. Subclasses adjust ids,
 * dividers, sizes, colors and background through the protected hooks.
 */
package com.dz.app.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dz.app.R;
import com.dz.app.manager.GlobalConfig;
import com.dz.app.widget.AbsCustomCanvas;
import com.dz.app.widget.CustomBgLinearLayout;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出类似下拉组件
 */
public class ElementPopupWindow {
    /**
     * Used for unit conversion and view creation, and returned by getContext for the background
     * and icon lookups.
     */
    private final Context mContext;
    // 宽度
    protected int popupWidth = 100;
    /**
     * Pixel height worked out by show() as entry count times item height. Only getRealPopupHeight
     * reads it; the window's own height comes from getPopupHeight.
     */
    protected int popupHeight = 0;
    /**
     * 右边距(dp)
     */
    protected int marginRight = 0;
    /**
     * Entry count from the most recent show() call.
     */
    protected int mSize = 0;
    /**
     * 背景色
     */
    protected int backgroundColor = 0x333333;
    protected int defaultTextColor = Color.WHITE;
    protected int selectedTextColor = Color.WHITE;
    /**
     * Applied only when the list is first built; a later click changes text color alone.
     */
    protected int selectedBgColor = 0x333333;
    protected int divideColor = Color.WHITE;
    // 当前对齐方式
    private int gravity = Gravity.CENTER;
    /**
     * When nonzero, this resource replaces the drawn bubble from createCustomCanvas.
     */
    protected int backgroundResId = 0;

    public ElementPopupWindow(Context context) {
        mContext = context;
    }

    private View createDivideView(Context context) {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(mContext, .5f)));
        view.setBackgroundColor(divideColor);
        return view;
    }

    private TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        int padding = getPadding();
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(defaultTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeBy());
        textView.setText(text);
        textView.setGravity(gravity);
        return textView;
    }

    /**
     * Height follows getItemHeight, so it scales with the font setting. With icons the label is
     * left empty, but the caller still stores the text as the tag.
     */
    private TextView createTextView(Context context, String text, boolean isExistsIcon) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        int padding = getPadding();
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(defaultTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeBy());
        textView.setGravity(gravity);
        // 带图标时不设置文字
        if (!isExistsIcon) {
            textView.setText(text);
        }
        return textView;
    }

    // 计算popupWindow偏移值
    protected Point calculateXY(Context context) {
        // Example at density 3: widthPixels 1080, popupWidth 100 (300px) and marginRight 10 (30px)
        // give 1080 - 300 - 30 = 750. showAsDropDown applies this as an offset from the anchor's
        // left edge.
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // X轴坐标
        int offsetX = dm.widthPixels - UIUtils.dp2px(context, popupWidth) - 0 - UIUtils.dp2px(context, marginRight);
        // Y轴坐标
        int offsetY = 0;
        return new Point(offsetX, offsetY);
    }

    private void initLayout(View parent, final String texts[], String select, PopupWindow popupWindow, OnItemSelectedCallback callback) {
        // Icon-less path: there are no icon arrays and no attribute lookup.
        initLayout(parent, texts, select, null, null, false, popupWindow, callback);
    }

    /**
     * Empty hook. It runs after all items and listeners exist, but before the background is
     * applied.
     */
    protected void doSomethingBy(CustomBgLinearLayout rootLayout) {
    }

    /**
     * Empty hook that receives the bottom view after its dismiss listener is set.
     */
    protected void doSomethingByBottomView(View bottomView) {
    }

    // 根据支持IDS创建View的ID
    public int[] getIds() {
        // Null leaves items without ids. An array shorter than the entry list makes the remaining
        // items use their index as id.
        return null;
    }

    public void show(View parent, String[] texts, String select, OnItemSelectedCallback callback) {
        // texts must not be null, since its length is read first. select may hold several values
        // separated by "|".
        mSize = texts.length;
        Context context = mContext;
        // Inflated with no root. The layout must contain root_layout_id and bottom_view_id,
        // because initLayout looks up both.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_minutes, null);
        // 高度跟随内容
        final PopupWindow popupWindow = new PopupWindow(view, UIUtils.dp2px(context, popupWidth), getPopupHeight());
        initLayout(view, texts, select, popupWindow, callback);
        // 可获取焦点
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(getPopupWindowColor()));
        // 设置点击外部消失
        popupWindow.setOutsideTouchable(true);
        // 消失时回调
        popupWindow.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }

            if (popupWindow.isShowing()) {
                popupWindow.dismiss(); // 关闭
            }
        });

        // 计算原始高度
        popupHeight = mSize * getItemHeight();

        // 计算绘制XY
        Point point = calculateXY(context);
        // A subclass returning null from calculateXY gets a zero offset.
        int x = point == null ? 0 : point.x;
        int y = point == null ? 0 : point.y;

        // 展示
        show(popupWindow, parent, x, y);
    }

    // 创建每个Item的view
    private void initLayout(View parent, final String texts[], String select, int[] iconRes, int[] selectedRes, boolean isAttrIcon, PopupWindow popupWindow, OnItemSelectedCallback callback) {
        CustomBgLinearLayout rootLayout = parent.findViewById(R.id.root_layout_id);
        final int textSize = texts.length;
        final List<TextView> mTextViews = new ArrayList<>(textSize);
        final int[] ids = getIds();
        int index = 0;
        // The entry indices after which a divider goes, read through a single forward pointer.
        int[] groupIndex = getGroupIndex();

        // 存在图标
        boolean isExistsIcon = iconRes != null;
        for (int i = 0; i < textSize; ++i) {
            // 创建TextView
            TextView textView = createTextView(mContext, texts[i], isExistsIcon);
            // 设置ID
            if (ids != null) {
                // When ids is non-null, each item gets an id: the array value if present,
                // otherwise its index.
                textView.setId(ids.length > i ? ids[i] : i);
            }
            // The tag keeps the text even when the label is empty, so click reporting and
            // stateChanged use the tag.
            textView.setTag(texts[i]);
            // 存在ICON
            if (iconRes != null) {
                int realSelectedRes[] = selectedRes == null ? iconRes : selectedRes;
                // The selected icon is used only when selectedRes is given and the text equals
                // select exactly; no "|" split happens here. Both arrays need at least
                // texts.length entries.
                int realRes = selectedRes != null && TextUtils.equals(texts[i], select) ? realSelectedRes[i] : iconRes[i];

                Drawable drawable = null;
                // With isAttrIcon the id goes through getDrawableByAttr, otherwise through
                // getDrawable. A null result leaves the item without an icon.
                if (isAttrIcon) {
                    drawable = UIUtils.getDrawableByAttr(getContext(), realRes);
                } else {
                    drawable = UIUtils.getDrawable(getContext(), realRes);
                }
                if (drawable != null) {
                    int size = UIUtils.dp2px(mContext, 24);
                    // setCompoundDrawables draws using the drawable's existing bounds, so a 24dp
                    // square is set first.
                    drawable.setBounds(0, 0, size, size);
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            rootLayout.addView(textView);

            // 创建分割线
            if (groupIndex != null) {
                // Example: groupIndex {1,3} with 5 entries puts dividers after items 1 and 3. The
                // values must be ascending, because an unmatched value stops the pointer.
                if (index < groupIndex.length && groupIndex[index] == i) {
                    rootLayout.addView(createDivideView(mContext));
                    index++;
                }
            } else {
                // With no groupIndex, a divider goes between every pair and none follows the last
                // item.
                if (i != textSize - 1) {
                    rootLayout.addView(createDivideView(mContext));
                }
            }

            // 收集Item
            mTextViews.add(textView);
        }

        // 点击事件
        View.OnClickListener listener = v -> {
            TextView textView = (TextView) v;
            if (callback != null) {
                callback.onItemClicked(v, textView.getTag().toString());
            }
            stateChanged(mTextViews, textView);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss(); // 关闭
            }
        };

        String[] selectArray = null;
        if (!TextUtils.isEmpty(select)) {
            // The pipe is escaped because split takes a regex. "a|b" gives {"a","b"}.
            selectArray = select.split("\\|");
        }
        // 初始化设置属性
        for (TextView textView : mTextViews) {
            textView.setOnClickListener(listener);
            textView.setBackgroundColor(backgroundColor);
            textView.setTextColor(defaultTextColor);
            String value = textView.getText().toString();
            if (selectArray != null) {
                boolean isSelected = false;
                for (String selectValue : selectArray) {
                    // Compared with the displayed text. Empty pieces, such as the one in "a||b",
                    // never match.
                    boolean isEquals = !TextUtils.isEmpty(selectValue) && selectValue.equals(value);
                    if (isEquals) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) {
                    textView.setTextColor(selectedTextColor);
                    textView.setBackgroundColor(selectedBgColor);
                }
            } else if (!TextUtils.isEmpty(select) && select.equals(value)) {
                textView.setBackgroundColor(selectedBgColor);
                textView.setTextColor(selectedTextColor);
            }
        }

        View bottomView = parent.findViewById(R.id.bottom_view_id);
        // A tap on the bottom area only dismisses; it is not reported as an item click.
        bottomView.setOnClickListener(v -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss(); // 关闭
            }
        });
        doSomethingBy(rootLayout);

        // 底部点击
        doSomethingByBottomView(bottomView);

        // A resource background takes priority; otherwise the bubble with an arrow is drawn.
        if (backgroundResId != 0) {
            rootLayout.setBackgroundResource(backgroundResId);
        } else {
            rootLayout.setAbsCustomCanvas(createCustomCanvas());
        }

        int maxHeight = getMaxHeight();
        if (maxHeight > 0) {
            // Posted so it runs after a layout pass, when the measured height is known. Example:
            // maxHeight 200 at density 3 caps the height at 600px once the content reaches that
            // size.
            parent.post(() -> {
                int measureHeight = parent.getMeasuredHeight();
                if (measureHeight >= UIUtils.dp2px(mContext, maxHeight)) {
                    ViewGroup.LayoutParams lp = parent.getLayoutParams();
                    if (lp != null) {
                        lp.height = UIUtils.dp2px(mContext, maxHeight);
                        parent.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    /**
     * Default background: a rounded bubble in backgroundColor with an arrow on top.
     */
    protected AbsCustomCanvas<?> createCustomCanvas() {
        return new MinutesBackground(backgroundColor);
    }

    // 每个Item文字切换
    private void stateChanged(List<TextView> textViews, TextView clickView) {
        for (TextView view : textViews) {
            if (view.getTag() != null && view.getTag().equals(clickView.getTag())) {
                view.setTextColor(selectedTextColor);
            } else {
                view.setTextColor(defaultTextColor);
            }
        }
    }

    /**
     * 展示PopupWindow
     *
     * @param popupWindow PopupWindow
     * @param parent      父节点
     * @param x           x偏移
     * @param y           y偏移
     */
    protected void show(PopupWindow popupWindow, View parent, int x, int y) {
        // 展示
        popupWindow.showAsDropDown(parent, x, y);
    }

    // 箭头起始X坐标
    protected int getAngleStartX(int measureWidth, int paddingLeft) {
        // Example: a width of 500 and left padding of 10 give 500 - 100 - 10 = 390, so the arrow
        // tip sits near four fifths of the width.
        return measureWidth - measureWidth / 5 - paddingLeft;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * In dp. Zero or less turns off the height cap in initLayout.
     */
    protected int getMaxHeight() {
        return 0;
    }

    protected int getItemHeight() {
        // 字体缩放
        return (int) (UIUtils.dp2px(mContext, 35) * GlobalConfig.INSTANCE.getFontScale(mContext));
    }

    // 文字大小
    protected int getTextSizeBy() {
        // Read as sp by createTextView.
        return 13;
    }

    protected int getPopupWindowColor() {
        return Color.TRANSPARENT;
    }

    protected int getPadding() {
        return UIUtils.dp2px(mContext, 8);
    }

    protected int getPopupHeight() {
        // Window height passed to the PopupWindow constructor; by default it follows the content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int[] getGroupIndex() {
        // Null means a divider between every pair of items.
        return null;
    }

    protected int getRealPopupHeight() {
        // Meaningful only after show() has run.
        return popupHeight;
    }

    /**
     * Receives clicks with the tapped item's text, and every dismissal.
     */
    public interface OnItemSelectedCallback {
        // 点击事件
        void onItemClicked(View v, String value);

        // 关闭事件
        void onDismiss();
    }

    public void show(View parent, String title, OnItemSelectedCallback callback) {
        // The base class has no title-based popup. Calling this without an override always throws.
        throw new UnsupportedOperationException("子类必须实现此方法");
    }

    /**
     * Same flow as the text-only show(), with icon arrays passed into initLayout.
     */
    public void show(View parent, String[] texts, String select, int[] iconRes, int[] selectedRes, boolean isAttrIcon, OnItemSelectedCallback callback) {
        mSize = texts.length;

        Context context = mContext;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_minutes, null);
        // 高度跟随内容
        final PopupWindow popupWindow = new PopupWindow(view, UIUtils.dp2px(context, popupWidth), getPopupHeight());
        initLayout(view, texts, select, iconRes, selectedRes, isAttrIcon, popupWindow, callback);
        // 可获取焦点
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(getPopupWindowColor()));
        // 设置点击外部消失
        popupWindow.setOutsideTouchable(true);
        // 消失时回调
        popupWindow.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }

            if (popupWindow.isShowing()) {
                popupWindow.dismiss(); // 关闭
            }
        });

        // 计算原始高度
        popupHeight = mSize * getItemHeight();

        // 计算绘制XY
        Point point = calculateXY(context);
        int x = point == null ? 0 : point.x;
        int y = point == null ? 0 : point.y;

        // 展示
        show(popupWindow, parent, x, y);
    }

    /**
     * Draws a rounded body shifted down by the arrow height, with a triangular arrow rising from
     * its top edge.
     */
    private class MinutesBackground extends AbsCustomCanvas<String> {

        private MinutesBackground(int color) {
            super("");
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String value) {
            // 尺寸
            int measureWidth = view.getMeasuredWidth();
            int measureHeight = view.getMeasuredHeight();

            Context context = view.getContext();

            // 圆角
            int radius = UIUtils.dp2px(context, 5);
            // The arrow is 8dp wide and 6dp tall. Its height is also the top offset of the body.
            int angleHeight = UIUtils.dp2px(context, 6);
            int angleWidth = UIUtils.dp2px(context, 8);

            // 左边距
            int paddingLeft = view.getPaddingLeft();

            // 画笔
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mColor);

            // 圆角背景
            RectF rect = new RectF(view.getPaddingLeft(), angleHeight, measureWidth - view.getPaddingRight(), measureHeight);
            // The body respects horizontal padding only and reaches the full bottom edge, with a
            // 5dp corner radius.
            canvas.drawRoundRect(rect, radius, radius, paint);

            // 绘制箭头
            Path path = new Path();
            // Subclasses can move the tip by overriding getAngleStartX.
            int angleX = getAngleStartX(measureWidth, paddingLeft);
            path.moveTo(angleX, 0);
            path.lineTo(angleX - (angleWidth / 2), angleHeight);
            // Closed triangle: tip at (angleX, 0) and base 4dp on each side at angleHeight,
            // meeting the body's top edge.
            path.lineTo(angleX + (angleWidth / 2), angleHeight);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    // 设置背景颜色，默认透明
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    // 默认字体颜色
    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    // 设置选中字体颜色
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    // 设置选中的背景颜色
    public void setSelectedBackgroundColor(int selectedBgColor) {
        this.selectedBgColor = selectedBgColor;
    }

    // 设置popupwindow宽度
    public void setPopupWidthDp(int width) {
        // Read at the next show() for both the window width and the x offset.
        this.popupWidth = width;
    }

    // 设置分割线颜色
    public void setDivideColor(int color) {
        this.divideColor = color;
    }

    // 设置元素对齐方式
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    // 右边距(dp)
    public void setMarginRight(int marginRight) {
        // Used only by calculateXY.
        this.marginRight = marginRight;
    }

    public void setBackgroundResId(int resId) {
        // A nonzero id makes initLayout skip createCustomCanvas.
        this.backgroundResId = resId;
    }
}
