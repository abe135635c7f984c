/*
 * Static helpers for Android screens that convert between dp, sp and px, shrink or grow TextView
 * fonts to fit their width, read colors, drawables and ids from themes and resources, resize
 * views, widen touch areas, and handle the soft keyboard, navigation bar, display cutout,
 * connectivity and API-level checks. Most view helpers wrap their work in post() so it runs after
 * the view has been laid out and has a measured size, and the matching WithoutPost variants need a
 * view that is already measured. The class keeps two pieces of static state: a density cache
 * filled on the first getDensity call, and a navigation-bar flag that every layout listener added
 * through addOnGlobalLayoutListener reads and writes.
 */
package com.velvono.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.common.IRefresh;
import com.velvono.common.TCallback;
import com.velvono.log.Utils;
import com.velvono.widget.RefreshAndLoadView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public final class UIUtils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * 把dp值 转换成 px值
     */
    public static int dp2px(Context context, float dp) {
        // A null context returns the input truncated to int, as if the density were 1.
        if (context == null) {
            return (int) dp;
        }
        // applyDimension multiplies dp by the display density, and adding 0.5 before the int cast
        // rounds positive values to the nearest pixel; for example 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * 把sp值 转换成 px值
     */
    public static int sp2px(Context context, float sp) {
        // A null context returns the input truncated to int, as if the scale were 1.
        if (context == null) {
            return (int) sp;
        }
        // COMPLEX_UNIT_SP uses scaledDensity, which includes the user's font scale, so the same sp
        // value can give different pixels on one device when that setting changes.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * 把px值 转换成 dp值
     */
    public static int px2dp(Context context, float px) {
        if (context == null) {
            return (int) px;
        }
        // Divides by density and rounds half up; for example 100px at density 3.0 gives 33.33 +
        // 0.5, which truncates to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把px值 转换成 sp值
     */
    public static int px2sp(Context context, int px) {
        // Widens the int to float and defers to the float overload.
        return px2sp(context, (float) px);
    }

    public static int px2sp(Context context, float px) {
        if (context == null) {
            return (int) px;
        }
        // scaledDensity is used because the result is passed to TextView.setTextSize, which reads
        // sp; autoFitTextSizeWithoutPost relies on this to turn its pixel sizes back into sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 更新APP显示语言
     *
     * @param context Context
     * @param locale  Locale
     */
    public static void updateLocale(Context context, Locale locale) {
        // The Configuration from getConfiguration is changed in place, and updateConfiguration
        // then pushes it into these Resources.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Resource lookups made afterwards through these Resources use the new locale; views
        // already inflated keep the text they were given.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * copy内容到系统粘贴板
     *
     * @param content 要存入的内容
     */
    public static void copy2Clipboard(Context cxt, String content) {
        // The cast result is checked for null before use, so a missing clipboard service makes
        // this a no-op.
        ClipboardManager systemService = ((ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE));
        if (systemService != null) {
            // Plain-text clip under a fixed label; a null content is passed through unchanged.
            ClipData clip = ClipData.newPlainText("Label", content);
            systemService.setPrimaryClip(clip);
        }
    }

    /**
     * Uses 6 as the length at or below which text jumps straight to the maximum size.
     */
    public static void autoFitTextSize(@Nullable final TextView textView, final float maxTextSize) {
        autoFitTextSize(textView, maxTextSize, 6);
    }

    /**
     * 调整TextView字体大小以适应控件宽度
     * <p>
     * 此方法应该放在xml中所有修改TextView文字内容的代码之后进行，以免复用View导致问题
     *
     * @param textView    需要调整的TextView
     * @param maxTextSize 最大字体大小:sp
     */
    public static void autoFitTextSize(@Nullable final TextView textView, final float maxTextSize, final int textMinLength) {
        // Uses 10sp as the smallest size the fit may shrink to.
        autoFitTextSize(textView, maxTextSize, 10, textMinLength);
    }

    public static void autoFitTextSize(@Nullable final TextView textView, final float maxTextSize, final float minTextSize,
                                       final int textMinLength) {
        // Null views and empty text are skipped; the work is posted so that it runs after the
        // pending layout pass, when getMeasuredWidth is no longer 0.
        if (textView != null && !TextUtils.isEmpty(textView.getText().toString())) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    autoFitTextSizeWithoutPost(textView, maxTextSize, minTextSize, textMinLength);
                }
            });
        }
    }

    /**
     * Uses the defaults of the one-argument overloads: no maximum, 10sp minimum, length 6.
     */
    public static void autoFitTextSizeByChecking(TextView tv) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(tv.getText().toString())) {
            return;
        }
        // A positive measured width means layout has already run, so the fit can happen now;
        // otherwise it is deferred through post().
        if (tv.getMeasuredWidth() > 0) {
            autoFitTextSizeWithoutPost(tv);
        } else {
            autoFitTextSize(tv);
        }
    }

    /**
     * Passes 0 as the maximum, so the text can only shrink, never grow, down to the given minimum.
     */
    public static void autoFitTextSizeChecking(final TextView tv, final float minTextSizeSp) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(tv.getText().toString())) {
            return;
        }
        if (tv.getMeasuredWidth() > 0) {
            autoFitTextSizeWithoutPost(tv, 0, minTextSizeSp, 6);
        } else {
            // Deferred until after layout when the view has not been measured yet.
            tv.post(() -> autoFitTextSizeWithoutPost(tv, 0, minTextSizeSp, 6));
        }
    }

    /**
     * Posted variant with the same defaults as autoFitTextSizeWithoutPost(TextView).
     */
    public static void autoFitTextSize(@Nullable final TextView textView) {
        if (textView != null && !TextUtils.isEmpty(textView.getText().toString())) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    autoFitTextSizeWithoutPost(textView);
                }
            });
        }
    }

    /**
     * Maximum 0 disables growing, the minimum is 10sp, and text of 6 characters or fewer is never
     * grown.
     */
    public static void autoFitTextSizeWithoutPost(@Nullable TextView textView) {
        autoFitTextSizeWithoutPost(textView, 0, 10, 6);
    }

    /**
     * Fits the text on one line by measuring it with a copy of the view's paint and changing the
     * size in 2px steps: it grows toward maxTextSize while the text plus horizontal padding is
     * narrower than the view, or shrinks while it is not, and stops at the minimum with an end
     * ellipsis.
     */
    public static void autoFitTextSizeWithoutPost(@Nullable TextView textView, final float maxTextSize, final float minTextSize,
                                                  final int textMinLength) {

        if ((textView == null) || TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }

        // Resetting to the maximum first means each call starts from the largest size instead of a
        // size left by an earlier shrink, for example when a view is reused.
        if (maxTextSize > 0) {
            textView.setTextSize(maxTextSize);
        }

        Context context = textView.getContext();
        String text = textView.getText().toString();
        int width = textView.getMeasuredWidth();
        int widthPadding = textView.getPaddingLeft() + textView.getPaddingRight();
        // getTextSize is in pixels, so the loops below work in px and convert back to sp only when
        // they set the size.
        float textSize = textView.getTextSize();
        // A copy is measured so that changing its size in the loops does not change the view's own
        // paint.
        TextPaint textPaint = new TextPaint(textView.getPaint());
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        // The sp minimum is converted to px so it can be compared with the pixel sizes in the
        // loops.
        float minTextSizePX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, context.getResources().getDisplayMetrics());

        // A width of 0 means the view has not been measured, and a text width of 0 leaves nothing
        // to scale, so the size is left as it is.
        if ((width == 0) || (textWidth == 0)) {
            LogUtils.DEBUG.d("UIUtils", "不设置缩放字体，跳过");
            return;
        }
        // The text already fits; it is grown only when a positive maximum was given.
        if (textWidth + widthPadding < width) {
            if (maxTextSize > 0) {
                float maxTextSizePX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize, context.getResources().getDisplayMetrics());
                if (text.length() > textMinLength) {
                    float seed = 2; // 步长，步长越大越能快速获取到合适大小，字体大小效果更差。
                    // Grows in 2px steps until the text overflows or the size reaches the maximum;
                    // for example from 30px with a 40px maximum, if 36px is the first size that
                    // overflows the loop stops at 36.
                    while ((textWidth + widthPadding < width) && (textSize < maxTextSizePX)) {
                        textSize += seed;
                        textPaint.setTextSize(textSize);
                        textWidth = textPaint.measureText(text);
                    }
                    // One step is taken back so the result is the last size tried before the loop
                    // stopped, 34px in the example; the result is then raised to the minimum if it
                    // fell below it.
                    textSize -= seed;
                    textSize = textSize <= minTextSizePX ? minTextSizePX : textSize;
                } else {
                    // Text at or below textMinLength characters is set straight to the maximum
                    // without measuring.
                    textSize = maxTextSizePX;
                }
                // setTextSize reads sp, so the pixel size is converted back through px2sp, which
                // rounds to whole sp.
                textView.setTextSize(px2sp(context, textSize));
            }
            return;
        }

        // 按步长2逐步缩小字体，直到放得下或达到最小字体
        while (textWidth + widthPadding >= width) {
            textSize -= 2;
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(text);
            // On reaching the minimum the view is switched to one line with an end ellipsis, set
            // to the minimum, and the loop ends even though the text still does not fit.
            if (textSize <= minTextSizePX) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(px2sp(context, minTextSizePX));
                break;
            }
        }

        // A size still above the minimum means the loop ended because the text fit; the size at or
        // below the minimum was already applied inside the loop.
        if (textSize > minTextSizePX) {
            textView.setTextSize(px2sp(context, textSize));
        }
    }

    /**
     * 计算屏幕宽高比与两个参考比例的差值
     */
    public static Pair<Float, Float> calculateWidthHeightRate(Context context) {
        // Compares the screen's width-to-height ratio against two fixed reference ratios.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float wHr = dm.widthPixels * 1.0f / dm.heightPixels;
        float whRate1 = Math.abs(0.462f - wHr);
        // Each pair element is the absolute difference, so 0 means an exact match; for example
        // 1080x1920 gives 0.5625, which yields 0.1005 and 0.
        float whRate2 = Math.abs(0.5625f - wHr);
        return new Pair<>(whRate1, whRate2);
    }

    /**
     * 判断文本长度是否越界
     *
     * @param text TextView
     * @return true:越界 false:没越界
     */
    public static boolean isLengthOverFlow(TextView text) {
        // Uses the view's own paint and compares against one line only, so wrapped text counts as
        // overflowing.
        String str_content = text.getText().toString();
        int realWidth = text.getMeasuredWidth();
        int paddingLeft = text.getPaddingLeft();
        int paddingRight = text.getPaddingRight();
        float contentWidth = text.getPaint().measureText(str_content);
        // An unmeasured view has width 0, so any text or padding wider than zero reports true.
        return (contentWidth + paddingLeft + paddingRight) > realWidth ? true : false;
    }

    /**
     * 返回颜色值
     *
     * @param context Context
     * @param resId   ResId
     */
    public static int getColor(Context context, int resId) {
        // A null context yields black instead of throwing.
        if (context == null) {
            return Color.BLACK;
        }
        // Resolves the color without a theme, so theme-dependent colors take their default value.
        return context.getResources().getColor(resId);
    }

    public static String getString(Context context, int id) {
        if (context == null) {
            // Null context yields null, which callers must handle.
            return null;
        }
        return context.getResources().getString(id);
    }

    /**
     * 获取画笔字体的高度
     *
     * @param textPaint Paint对象
     * @return 字体高度
     */
    public static float getPaintHeight(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative above the baseline, so bottom minus ascent is the full line height;
        // for example ascent -30 and bottom 8 give 38.
        return fontMetrics.bottom - fontMetrics.ascent;
    }

    /**
     * 获取文本的边界
     *
     * @param textPaint Paint对象
     * @param text      文本
     * @return 文本的边界
     */
    public static Rect getPaintRect(Paint textPaint, String text) {
        Rect rect = new Rect();
        // The bounds are the tight glyph box around a baseline at y = 0, so top is usually
        // negative and the box is usually narrower than measureText.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Null context yields null.
        if (context == null) {
            return null;
        }
        // Loaded without a theme, like getColor(Context, int).
        return context.getResources().getDrawable(resId);
    }

    public static Spanned fromHtml(String source) {
        // Parses the markup into styled text that a TextView can show.
        return Html.fromHtml(source);
    }

    /**
     * Wraps the markup in a body with zero margins and the given background and text colors, and
     * adds a style block that collapses table borders and draws a 1px border on header cells only.
     */
    public static String fromHtml(String source, int backgroundColor, int textColor, int borderColor) {
        String style = "";
        // toStringColor drops alpha, so the page colors are always opaque.
        String tColor = toStringColor(textColor);
        String bColor = toStringColor(borderColor);

        style = "<body " + " style=\"margin:0;padding:0;" + "background:" + toStringColor(backgroundColor) + ";" + "color:" + tColor + "\">";
        style += "<style>body {color:" + tColor + "} table {border-collapse: collapse;} th{ border: 1px solid " + bColor + "; }</style>";
        // The source markup is inserted unchanged between the opening tags and the closing body
        // tag.
        style += source;
        style += "</body>";
        return style;
    }

    /**
     * 返回颜色值
     *
     * @param context               Context
     * @param illegalValue          用于判断正负的数值
     * @param attrIdPositiveColor   := positiveColorAttrId
     * @param attrIdNegativeColor   := negativeColorAttrId
     * @param attrIdDefaultTxtColor 非法值时使用的颜色
     */
    public static int getColor(Context context, double illegalValue, @AttrRes int attrIdPositiveColor, @AttrRes int attrIdNegativeColor, int attrIdDefaultTxtColor) {
        // The two attributes are resolved from the context's theme, with dark gray for any
        // attribute that is not set.
        int[] attrIds = new int[]{attrIdPositiveColor, attrIdNegativeColor};
        int[] colors = getColorsByAttr(context, attrIds);
        int positiveColor = colors[0];
        int negativeColor = colors[1];

        //非法值使用默认颜色
        int txtColor = attrIdDefaultTxtColor;

        //值为数字 才做处理
        if (!NumberUtils.illegalValue(illegalValue)) {
            //正值
            if (ArithmeticUtil.isPositive(illegalValue)) {
                // Numbers that ArithmeticUtil.isPositive accepts get the positive color, and all
                // other legal numbers get the negative one.
                txtColor = positiveColor;
            } else {
                //负值
                txtColor = negativeColor;
            }
        }
        return txtColor;
    }

    /**
     * 返回颜色值
     *
     * @param colors 依次为正值、负值、非法值的颜色
     */
    public static int getColor(Context context, double value, int[] colors) {
        // Requires the positive, negative and illegal colors in that order; a null or shorter
        // array throws instead of indexing out of range.
        if (colors == null || colors.length < 3) {
            throw new IllegalArgumentException("colors.length must >= 3");
        }
        int txtColor = colors[0];
        int negativeColor = colors[1];
        int illegalColor = colors[2];
        // The illegal check comes first, so a value flagged illegal never reaches the sign test.
        if (NumberUtils.illegalValue(value)) {
            txtColor = illegalColor;
        } else if (!ArithmeticUtil.isPositive(value)) {
            txtColor = negativeColor;
        }
        return txtColor;
    }

    public static String[] getStrings(Context context, int[] ids) {
        // Null context or ids yield null, not an empty array.
        if (context == null || ids == null) {
            return null;
        }
        String[] strs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Id 0 maps to an empty string instead of a failing resource lookup.
            if (0 == ids[i]) {
                strs[i] = "";
            } else {
                // getString can return null only for a null context, which was ruled out above.
                strs[i] = getString(context, ids[i]);
            }
        }
        return strs;
    }

    /**
     * 获取色彩值
     *
     * @param context Context
     * @param attrId  ResId
     */
    public static int getColorByAttr(Context context, int attrId) {
        // Unset attributes come back as dark gray, the default in getColorsByAttr.
        int[] attrIds = new int[]{attrId};
        int[] colors = getColorsByAttr(context, attrIds);
        return colors[0];
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // Resolves with the context's theme, so theme attributes inside the color state list are
        // applied.
        return context.getResources().getColorStateList(resId, context.getTheme());
    }

    /**
     * 给颜色设置透明度
     *
     * @param alpha 透明度 0~1
     * @param color 颜色
     */
    public static int getColorWithAlpha(float alpha, int color) {
        // Alpha is scaled to 0-255 with truncation and clamped, then placed in the top byte over
        // the color's RGB; for example 0.5 gives 127 (0x7F), and anything above 1 gives 255.
        return (Math.min(255, Math.max(0, (int) (alpha * 255))) << 24) + (color & 0xffffff);
    }

    public static Drawable getDrawableByAttr(Context context, int attrId) {
        int[] attrIds = new int[]{attrId};
        Drawable[] drawables = getDrawablesByAttr(context, attrIds);
        // The array built above is never null, so this returns the first entry, which is null when
        // the attribute is unset.
        if (drawables != null && drawables.length > 0) {
            return drawables[0];
        }
        return null;
    }

    /**
     * 获取资源ID
     *
     * @param context Context
     * @param attrId  ResId
     */
    public static int getResourceIdByAttr(Context context, int attrId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});
        // Returns 0 when the attribute is unset or is not a resource reference.
        int resId = typedArray.getResourceId(0, 0);

        // The TypedArray is recycled only after the value has been read from it.
        typedArray.recycle();
        return resId;
    }

    /**
     * 获取色彩组
     *
     * @param context Context
     * @param attrIds ResIds
     */
    public static int[] getColorsByAttr(Context context, int[] attrIds) {
        final int defaultColor = Color.DKGRAY;
        // Without a context every requested color becomes dark gray, keeping the array length the
        // caller expects.
        if (context == null) {
            if (attrIds != null && 0 != attrIds.length) {
                int[] colors = new int[attrIds.length];
                for (int i = 0; i < attrIds.length; i++) {
                    int c = defaultColor;
                    colors[i] = c;
                }
                return colors;
            }
            // A null or empty id list still returns one dark-gray entry, so colors[0] in the
            // callers never fails.
            return new int[]{defaultColor};
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrIds);
        int[] colors = new int[attrIds.length];
        for (int i = 0; i < attrIds.length; i++) {
            // Unset attributes fall back to dark gray.
            int c = typedArray.getColor(i, defaultColor);
            colors[i] = c;
        }

        // Recycled after the loop, since values can no longer be read once it is recycled.
        typedArray.recycle();
        return colors;
    }

    /**
     * 获取Drawable组
     *
     * @param context Context
     * @param attrIds ResIds
     */
    public static Drawable[] getDrawablesByAttr(Context context, int[] attrIds) {
        // Only a null id array is handled here; the context is used as given.
        if (attrIds == null) {
            return null;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrIds);
        int length = attrIds.length;
        Drawable[] drawables = new Drawable[length];
        for (int i = 0; i < length; i++) {
            // Null when the attribute is unset.
            Drawable m_drawable = typedArray.getDrawable(i);
            drawables[i] = m_drawable;
        }

        typedArray.recycle();
        return drawables;
    }

    public static int[] getResourceIds(Context context, int[] attrIds) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrIds);
            // The length comes from the TypedArray, which matches attrIds.
            int[] resourceIds = new int[typedArray.length()];
            for (int i = 0; i < resourceIds.length; i++) {
                // -1 marks an attribute that does not hold a resource reference.
                resourceIds[i] = typedArray.getResourceId(i, -1);
            }
            typedArray.recycle();
            return resourceIds;
        } catch (Exception e) {
            // Any failure, such as a null context, yields an empty array instead of throwing.
            return new int[0];
        }
    }

    /**
     * 根据资源id获取资源id数组
     *
     * @param resources Resources
     * @param id        资源id
     */
    public static int[] getResourceIds(Resources resources, int id) {
        try {
            // Reads an array resource; a missing id throws, and the catch below turns that into an
            // empty array.
            TypedArray typedArray = resources.obtainTypedArray(id);
            int length = typedArray.length();
            int[] resourceIds = new int[length];
            for (int i = 0; i < length; i++) {
                // Items that are not references become -1.
                resourceIds[i] = typedArray.getResourceId(i, -1);
            }
            typedArray.recycle();
            return resourceIds;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public static String[] getStringArray(Resources resources, int id) {
        try {
            TypedArray typedArray = resources.obtainTypedArray(id);
            // Items that are not strings come back as null from getString.
            String[] strings = new String[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                strings[i] = typedArray.getString(i);
            }
            typedArray.recycle();
            return strings;
        } catch (Exception e) {
            // Any failure yields an empty array.
            return new String[0];
        }
    }

    public static <T> List<T> asList(T... items) {
        if (items != null && items.length > 0) {
            // Copies into a new ArrayList, so unlike Arrays.asList the result can grow and shrink.
            List<T> list = new ArrayList<T>(items.length);
            list.addAll(Arrays.asList(items));
            return list;
        } else {
            // Null or empty varargs give an empty, growable list.
            return new ArrayList<T>(0);
        }
    }

    public static String getKey(int originPosition, String watchKey) {
        // Joins key and position with a pipe, for example "abc" and 3 give "abc|3"; a null key
        // gives "null|3".
        return watchKey + "|" + originPosition;
    }

    /**
     * 移动某个元素
     */
    public static <T> List<T> move(List<T> delta, int fromPosition, int toPosition) {
        try {
            // toPosition counts after the removal; for example [a,b,c,d] moved from 0 to 2 becomes
            // [b,c,a,d].
            delta.add(toPosition, delta.remove(fromPosition));
        } catch (Exception ignored) {
        }
        // Out-of-range indices and lists that cannot be changed throw, and the catch swallows that
        // and returns the list.
        return delta;
    }

    public static <T> int find(List<T> list, T t) {
        // Null list, empty list or null item give -1 without searching.
        if (list != null && !list.isEmpty() && t != null) {
            return list.indexOf(t);
        }
        return -1;
    }

    public static <T> String toString(List<T> list, String spliter) {
        String s = "";
        if (list != null && list.size() > 0) {
            for (T t : list) {
                if (t != null) {
                    // Each non-null item is followed by the separator, including the last; nulls
                    // are skipped, so [1, null, 2] with "," gives "1,2,".
                    s += t.toString() + spliter;
                }
            }
        }
        return s;
    }

    public static float getDimen(Context context, int id) {
        if (context == null) {
            // Null context gives 0.
            return 0;
        }
        // getDimension returns unrounded pixels, already scaled by density.
        return context.getResources().getDimension(id);
    }

    public static Uri createUri(Context context, File file, String authority) {
        // Builds the Uri through FileUtils with the given authority.
        return FileUtils.createUri(context, file, authority);
    }

    public static void setViewHeight(final View view, final int height) {
        if ((view == null)) {
            return;
        }
        // Posted so the new height applies after any pending layout; a view with no layout params
        // is left alone.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    view.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 调整View的高度
     * 此方法应该放在xml中所有修改View的代码之后进行，以免复用View导致问题
     *
     * @param whRate {@link View}需要调整的宽高比
     */
    public static void setViewHeightBy(final View view, final float whRate) {
        // A zero ratio is rejected before it can be used as a divisor.
        if ((view == null) || (whRate == 0)) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                int width = view.getMeasuredWidth();
                // A width of 0 means the view was still not measured when this ran, so nothing
                // changes.
                if ((params != null) && (width != 0)) {
                    // Height is width divided by the ratio and truncated; for example 300px wide
                    // at 1.5 gives 200px.
                    params.height = (int) (width / whRate);
                    view.setLayoutParams(params);
                }
            }
        });
    }

    public static void changeViewHeightInPost(final View view, final int height) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // Defers to changeViewHeight after pending layout work.
                changeViewHeight(view, height);
            }
        });
    }

    public static void changeViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views not yet added to a parent may have no layout params; those are left unchanged.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setViewWidth(final View view, final int width) {
        if ((view == null)) {
            return;
        }
        // Posted like setViewHeight; only the width is changed.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    view.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 调整View的宽高
     * 此方法应该放在xml中所有修改View的代码之后进行，以免复用View导致问题
     */
    public static void setViewWidthHeight(final View view, final float width, final float height) {
        if ((view == null)) {
            return;
        }
        // Posted so the size applies after layout; the float sizes are truncated in
        // setViewWidthHeightWithoutPost.
        view.post(new Runnable() {
            @Override
            public void run() {
                setViewWidthHeightWithoutPost(view, width, height);
            }
        });
    }

    public static void setViewWidthHeightWithoutPost(View view, float width, float height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Truncating casts, so 120.9 becomes 120.
            params.width = (int) width;
            params.height = (int) height;
            view.setLayoutParams(params);
        }
    }

    public static void setViewWidthHeightBy(final View view, final float width, final float height) {
        // A zero width or height means nothing is changed at all.
        if ((width == 0) || (height == 0)) {
            return;
        }
        // The width and height are passed on as given.
        setViewWidthHeight(view, width, height);
    }

    public static void setProgressBarAnimation(Context context, ProgressBar bar, int nIndeterminateDrawable) {
        // Missing context or bar, or an id of zero or below, makes this a no-op.
        if (context == null || bar == null || nIndeterminateDrawable <= 0) {
            return;
        }
        Drawable drawable = context.getResources().getDrawable(nIndeterminateDrawable);
        // The new drawable takes the bounds of the current indeterminate drawable so it draws in
        // the same area.
        Rect bounds = bar.getIndeterminateDrawable().getBounds();
        drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        bar.setIndeterminateDrawable(drawable);
    }

    public static void deleteNotificationChannel(Context context, int notificationType) {
        try {
            // -1 means there is no channel to delete, and channels exist only on API 26 and later.
            if (notificationType != -1 && isAPILevelUp26()) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id is the package name followed by the type number, for example
                // "com.a.b" and 3 give "com.a.b3".
                notificationManager.deleteNotificationChannel(context.getPackageName() + notificationType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扩大View的触摸区域
     *
     * @param view   View
     * @param left   左侧扩大的距离
     * @param top    顶部扩大的距离
     * @param right  右侧扩大的距离
     * @param bottom 底部扩大的距离
     */
    public static void expandViewTouchDelegate(final View view, final int left, final int top, final int right,
                                               final int bottom) {
        // A view with no parent has nowhere to install a TouchDelegate.
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // The view is enabled so it can receive the touches the delegate forwards.
                view.setEnabled(true);
                // getHitRect is in the parent's coordinates, so the rectangle is pushed outward by
                // each amount and the parent forwards touches inside it.
                view.getHitRect(rect);
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                // A parent keeps a single TouchDelegate, so this replaces any delegate already set
                // for another child.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 还原View的触摸区域
     *
     * @param view View
     */
    public static void restoreViewTouchDelegate(final View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // An empty rectangle matches no touches, so the parent's delegate stops forwarding
                // anything.
                rect.setEmpty();
                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 向上查找指定id的父布局
     *
     * @param view View
     * @param id   父布局id
     */
    public static View findParentView(View view, int id) {
        // The search starts at the direct parent, not the view itself.
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            if (group.getId() == id) {
                return group;
            }
            parent = group.getParent();
        }
        // Null when the walk reaches a parent that is not a ViewGroup, such as the view root,
        // without a match.
        return null;
    }

    public static void removeParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove the view; a null or other parent is left unchanged.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static ViewGroup getRefreshView(Context context, RefreshAndLoadView refreshView, final Handler handler,
                                           int schemeColor, int backgroundColor, final IRefresh refresh) {
        // A missing view is created to fill its parent; a given view keeps its own layout params.
        if (refreshView == null) {
            refreshView = new RefreshAndLoadView(context);
            refreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Loading is enabled but reset to not loading each time the view is configured.
        refreshView.setIsEnableLoading(true);
        refreshView.setLoading(false);
        refreshView.setColorSchemeColors(schemeColor);
        refreshView.setBackgroundColor(backgroundColor);
        final RefreshAndLoadView view = refreshView;
        // Each pull calls the callback with the view and, when a handler was given, schedules
        // finishRefreshing after 15 seconds.
        view.setOnRefreshListener(() -> {
            if (refresh != null) {
                refresh.onRefresh(view);
            }
            // 15秒后自动结束刷新
            if (handler != null) {
                // Every refresh posts its own delayed task, and none of them are cancelled here.
                handler.postDelayed(view::finishRefreshing, 15000L);
            }
        });
        return view;
    }

    /**
     * 按屏幕宽度缩放图片，并按View高度居中裁剪后设为背景
     *
     * @param activity   Activity
     * @param view       View
     * @param drawableId 图片资源id
     */
    public static void scaleImage(final Activity activity, final View view, int drawableId) {
        // The bitmap is scaled to the full screen width, not to the view's width.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        if (bitmap == null) {
            return;
        }
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
                Math.round(bitmap.getHeight() * screenWidth * 1.0f / bitmap.getWidth()), false);
        // Waits for a draw pass so the view's measured height is known.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This listener removes itself on its first pass, so the crop runs once; if a
                // pass still runs after the scaled bitmap was recycled, this check makes it return
                // without touching the background.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (scaledBitmap.isRecycled()) {
                    return true;
                }
                try {
                    int measuredHeight = view.getMeasuredHeight();
                    // Half the extra height is cut from top and bottom; for example 1920px scaled
                    // against a 1000px view gives an offset of 460 and a 1000px crop.
                    int offsetY = (scaledBitmap.getHeight() - measuredHeight) / 2;
                    // When the view is taller than the image the offset is negative and
                    // createBitmap throws, so the catch uses the whole scaled image.
                    Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, offsetY, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight() - offsetY * 2);
                    // createBitmap can return the source itself when the crop covers the whole
                    // image, so the scaled bitmap is recycled only when a separate one was made.
                    if (!croppedBitmap.equals(scaledBitmap)) {
                        scaledBitmap.recycle();
                        System.gc();
                    }
                    view.setBackground(new BitmapDrawable(activity.getResources(), croppedBitmap));
                } catch (Exception e) {
                    view.setBackground(new BitmapDrawable(activity.getResources(), scaledBitmap));
                }
                // Returning true lets this draw pass continue.
                return true;
            }
        });
    }

    /**
     * 截屏
     *
     * @param activity Activity
     */
    public static Bitmap screenShots(Activity activity) {
        // 获取屏幕
        View dView = activity.getWindow().getDecorView();
        // The decor view is drawn into its drawing cache.
        dView.buildDrawingCache();
        dView.setDrawingCacheEnabled(true);
        // The cache is copied so the returned bitmap outlives destroyDrawingCache.
        Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache());
        dView.destroyDrawingCache();
        dView.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * 通过反射把Handler所在Looper的消息队列替换成新建的MessageQueue
     */
    public static void sendCancelConvertMsg(Handler handler) {
        try {
            Field queueField = Looper.class.getDeclaredField("mQueue");
            queueField.setAccessible(true);
            for (Constructor constructor : Class.forName("android.os.MessageQueue").getDeclaredConstructors()) {
                constructor.setAccessible(true);
                Class[] parameterTypes = constructor.getParameterTypes();
                for (Class parameterType : parameterTypes) {
                    if (parameterType.getName().equalsIgnoreCase("boolean")) {
                        queueField.set(handler.getLooper(), constructor.newInstance(Boolean.TRUE));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getDensity(Context context) {
        // 0 means not cached yet; after the first call the context is ignored.
        if (DENSITY == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            DENSITY = metrics.density;
        }
        return DENSITY;
    }

    /**
     * 返回屏幕尺寸
     */
    public static Rect getScreenRect(Context context) {
        // Full screen size in pixels, with the origin at 0,0.
        DisplayMetrics metrics = getDisplayMetrics(context);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics;
        if (context == null) {
            // Null context falls back to the system resources' metrics.
            metrics = Resources.getSystem().getDisplayMetrics();
        } else {
            Resources resources = context.getResources();
            metrics = resources.getDisplayMetrics();
        }
        return metrics;
    }

    /**
     * 设置view的上层布局均不拦截触摸事件。</br>
     *
     * @param view 当前view
     */
    @SuppressWarnings("unused")
    public static void requestDisallowInterceptTouchEventAllViewParent(View view) {
        try {
            ViewParent parent = view.getParent();
            // Each ancestor up to the root is told not to intercept touch events.
            do {
                if (parent == null) {
                    break;
                } else {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                parent = parent.getParent();
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.DEBUG.i("UIUtils", "设置当前视图所有上层布局均不拦截触摸事件。");
        }
    }

    public static int getBottomBarHeight(Context context) {
        int i = 0;
        Resources resources = context.getResources();
        // Only checks that the framework resource exists, not its value.
        int bottomResId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (bottomResId != 0) {
            // The framework's navigation bar height in pixels, read by resource name.
            i = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return (int) i;
    }

    /**
     * Shared by all listeners from addOnGlobalLayoutListener; it starts as true and changes only
     * there.
     */
    public static boolean hasNavBar = true;

    public static void addOnGlobalLayoutListener(final View rootView,
                                                 final TCallback<Integer> callback) {
        // The navigation bar height is read once, when the listener is added.
        final int navHeight = getBottomBarHeight(rootView.getContext());
        final ViewTreeObserver.OnGlobalLayoutListener t = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // The part of the root view below the visible frame, which covers the keyboard and
                // navigation bar when they are shown.
                int heightDiff = screenHeight - r.bottom;
                // A gap equal to the bar height marks the bar as shown, and a gap of 0 marks it as
                // hidden; any other gap leaves the flag as it was.
                if (heightDiff == navHeight && !hasNavBar) {
                    hasNavBar = true;
                } else if (hasNavBar && heightDiff == 0) {
                    hasNavBar = false;
                }
                // For example root 2400, frame bottom 1500 and bar 126 with the flag set give 900
                // - 126 = 774 for the keyboard height.
                int height = heightDiff - (hasNavBar ? navHeight : 0);
                // The callback receives that height and the top of the visible frame.
                if (callback != null)
                    callback.nextStep(height, r.top, "success");
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(t);
        // The listener is stored as the view's tag, replacing any earlier tag, so a caller can
        // fetch it to remove it later.
        rootView.setTag(t);
    }

    public static PopupWindow initPopupWindowNoDim(Activity activity, View inflate,
                                                   final boolean outsideTouchable, final PopupWindow.OnDismissListener listener) {
        // Full-width popup that wraps its content's height.
        final PopupWindow popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable, so it takes input away from the window under it while shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismisses the popup again and then forwards the event to the caller's listener,
                // if any.
                popupWindow.dismiss();
                if (listener != null)
                    listener.onDismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Density cache for getDensity; 0 means not computed.
     */
    private static float DENSITY = 0;


    public static void showSoftInput(final View view) {
        InputMethodManager imm = (InputMethodManager) (view.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            InputMethodManager imm = inputMethodManager;
            // toggleSoftInput shows the keyboard when hidden and hides it when shown, so a
            // repeated call undoes the first.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 保持其他Button位置，键盘弹出后
     *
     * @param view     需要弹出的view
     * @param subChild 被保留的view
     */
    public static void keepButtonDoNotOverride(final View view, final View subChild) {
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The same measurement as addOnGlobalLayoutListener: the visible
                                // frame inside the root view.
                                Rect r = new Rect();
                                // 获取当前界面可视部分
                                view.getWindowVisibleDisplayFrame(r);
                                // 获取屏幕的高度
                                int screenHeight = view.getRootView().getHeight();
                                // 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                                int heightDifference = screenHeight - r.bottom;
                                // A gap above 200px is taken as an open keyboard; smaller gaps,
                                // such as the navigation bar alone, reset the scroll.
                                if (heightDifference > 200) {
                                    // For example a 900px gap, a 1000px view and a 600px child
                                    // with a 126px bar give 900 - 400 - 126 = 374; a negative
                                    // result means the child is already visible.
                                    int offset = (heightDifference - (view.getHeight() - subChild.getHeight())) - getNavigationBarHeight(view.getContext());
                                    if (offset > 0) {
                                        // Scrolls the view's content up so the child stays above
                                        // the keyboard.
                                        view.scrollTo(0, offset);
                                    }
                                } else {
                                    view.scrollTo(0, 0);
                                }
                            }
                        });
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // Starts from the framework's configuration value when that resource exists.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the qemu.hw.mainkeys system property by reflection; "1" turns the bar off and
            // "0" turns it on, other values keep the configured value.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context activity) {
        int navigationBarHeight = 0;
        // The height is read only when the bar is detected, otherwise 0.
        if (checkDeviceHasNavigationBar(activity)) {
            Resources rs = activity.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = rs.getDimensionPixelSize(id);
            }
        }
        return navigationBarHeight;
    }

    /**
     * @param view 当前Activity
     */
    public static void hideSoftKeyboard(Activity view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            // peekDecorView returns null rather than creating the decor view when it does not
            // exist yet.
            View v = view.getWindow().peekDecorView();
            if (null != v) {
                // A window token is needed to hide the keyboard, and views not attached to a
                // window have none.
                if (v.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) view
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    public static void closeKeyboard(Activity mActivity) {
        // Skipped when the window's soft input mode equals the hidden state or nothing has focus.
        if (mActivity.getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && mActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (null == recyclerView) {
            return false;
        }
        // The visible extent plus the scroll offset reaching the full range means the last pixels
        // are visible; an empty list with all three at 0 also counts as bottom.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * view获取焦点
     *
     * @param view 当前view
     */
    public static void requestFocus(View view) {
        // In touch mode requestFocus fails for views that are not focusable in touch mode, so the
        // touch variant is used there.
        if (view.isInTouchMode())
            view.requestFocusFromTouch();
        else
            view.requestFocus();
    }

    public static String toStringColor(int color) {
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        // Channels under 16 give one hex digit and are padded to two; for example rgb(10,200,5)
        // gives "#0ac805".
        if (r.length() == 1) {
            r = "0" + r;
        } else if (r.length() == 0) {
            r = "00";
        }
        if (g.length() == 1) {
            g = "0" + g;
        } else if (g.length() == 0) {
            g = "00";
        }
        if (b.length() == 1) {
            b = "0" + b;
        } else if (b.length() == 0) {
            b = "00";
        }
        // Alpha is dropped, giving a six-digit CSS color.
        return "#" + r + g + b;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (ip >> 24 & 0xFF);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    String match = String.format("网络状态[%s]，类型[%s]", networkInfo[i].getState().toString(), networkInfo[i].getTypeName());
                    // True as soon as any network reports CONNECTED; false when none do or the
                    // list is empty.
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取本机IPv4地址
     */
    public static String getIPAddress(Context cxt, String defaultVal) {
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // On mobile data the first non-loopback IPv4 address on any interface is returned,
                // in the order the system lists them.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }

                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    try {
                        WifiManager wifiManager = (WifiManager) cxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // On Wi-Fi the address comes from WifiInfo as a packed int and is
                            // turned into dotted form.
                            int ipAddress = wifiInfo.getIpAddress();
                            return intIP2StringIP(ipAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return TextUtils.isEmpty(defaultVal) ? "0.0.0.0" : defaultVal;
    }

    // 版本检测静态接口开始
    public static boolean isAPILevelUp30() {
        // True on Android 11 (API 30) and later.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R;
    }

    public static boolean isAPILevelUp25() {
        // True on API 25 and later.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAPILevelUp24() {
        // True on API 24 and later.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    public static boolean isAPILevelUp26() {
        // True on API 26 and later; deleteNotificationChannel depends on this check.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * Returns a fixed value without reading the SDK level, as do the three checks that follow.
     */
    public static boolean isAPILevelUp23() {
        return true;
    }

    public static boolean isAPILevelUp21() {
        return true;
    }

    public static boolean isAPILevelIn19_21() {
        return false;
    }

    public static boolean isAPILevelUp19() {
        return true;
    }

    // 版本检测静态接口结束

    public static boolean inKeyguardRestrictedInputMode(Context mContext) {
        // True only when the keyguard service exists and reports restricted input mode.
        KeyguardManager kmm = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return kmm != null && kmm.inKeyguardRestrictedInputMode();
    }

    /**
     * 是否为Notch屏, 需要Android9及以上
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public boolean hasNotchInScreen(Window window) {
        // getRootWindowInsets is null until the decor view is attached, which reads as no cutout.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();

        if (windowInsets == null) {
            return false;
        } else {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // True whenever the insets report a cutout with a bounding-rect list.
            return displayCutout != null && displayCutout.getBoundingRects() != null;
        }
    }

    /**
     * 获取Notch高度, 需要Android9及以上
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public int getNotchHeight(Window window) {
        // Null insets give 0.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();

        if (windowInsets == null) {
            return 0;
        } else {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null || displayCutout.getBoundingRects() == null) {
                return 0;
            } else {
                // The cutout's safe top inset is used as the notch height, in pixels.
                return displayCutout.getSafeInsetTop();
            }
        }
    }
}
