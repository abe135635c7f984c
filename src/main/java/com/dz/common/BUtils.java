/*
 * Static helpers for a stock display. They format numeric strings for prices and volumes and write
 * values into TextViews, coloring each one by its sign. They also fetch resources, sizes and
 * colors through the application object from getApp(). Coloring runs through getColor(Context,
 * double, int), which reads the up, down and even theme attributes and swaps up and down when the
 * stored color setting is not 0. The TextView setters call isNaN first and write their own text
 * only when it has not already shown "--".
 */
package com.dz.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import com.dz.app.R;
import com.dz.app.base.SimpleApplication;
import com.dz.app.main.market.util.Stocks;
import com.velvono.util.ArithmeticUtil;
import com.velvono.util.BitmapLoader;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;

import java.text.DecimalFormat;

public class BUtils {

    /**
     * Text that fails to parse becomes "--". Parsed text is formatted by the double overload,
     * which takes its decimal count from the market type.
     */
    public static String format(String value, int type) {
        double num;
        try {
            num = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return "--";
        }
        return format(num, type);
    }

    public static String format(double value, int type) {
        return NumberUtils.format(value, Stocks.getDecByMarket(type), true);
    }

    public static String formatVolume(int dec, String volume) {
        double dValume = NumberUtils.toDouble(volume);
        if (dValume >= 10000) {
            return NumberUtils.formatToChinese(dValume, dec, true);
        } else {
            return NumberUtils.format(dValume, dec, true);
        }
    }

    public static String formatNull(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * Passing 0 to getColor makes illegalValue pick the even color, so NaN is shown as "--" in the
     * neutral color. Returning true tells callers to skip their own text.
     */
    public static boolean isNaN(TextView textView, double value) {
        if (Double.isNaN(value)) {
            textView.setText("--");
            textView.setTextColor(getColor(textView.getContext(), 0));
            return true;
        }
        return false;
    }

    /**
     * The color comes from the difference between value and prePrice, so the view is colored by
     * whether the price rose or fell.
     */
    public static void changePrice(TextView textView, double value, double prePrice, int dec) {
        if (!isNaN(textView, value)) {
            textView.setText(NumberUtils.format(value, dec, true));
            // For example, value 10.5 and prePrice 10.0 give 0.5, which colors the price as a
            // rise. Equal prices give 0 and the even color.
            textView.setTextColor(getColor(textView.getContext(), value - prePrice));
        }
    }

    public static void checkChange(TextView textView, double change, int dec) {
        if (!isNaN(textView, change)) {
            textView.setText(NumberUtils.formatWithSign(change, dec));
            textView.setTextColor(getColor(textView.getContext(), change));
        }
    }

    public static void checkChangePct(TextView textView, double changePct, int dec) {
        if (!isNaN(textView, changePct)) {
            textView.setText(NumberUtils.formatPercentWithSign(changePct, dec));
            textView.setTextColor(getColor(textView.getContext(), changePct));
        }
    }

    /**
     * The two views get opposite schemes: the first view's first two characters are red and the
     * rest green, while the second view is the reverse.
     */
    public static void setUpDownColor(TextView textView1, TextView textView2) {
        String upColor = UIUtils.toStringColor(getColor(R.color.stock_red));
        String downColor = UIUtils.toStringColor(getColor(R.color.stock_green));
        setUpDownColor(textView1, upColor, downColor);
        setUpDownColor(textView2, downColor, upColor);
    }

    public static void setUpDownColor(TextView textView, String upColor, String downColor) {
        if (textView != null) {
            String content = textView.getText().toString();
            // Text shorter than 4 characters is left untouched. For "ABCD", "AB" takes upColor and
            // "CD" takes downColor.
            if (content.length() >= 4) {
                textView.setText(UIUtils.fromHtml(
                        "<font color=" + upColor + ">" + content.substring(0, 2) + "</font>" +
                                "<font color=" + downColor + ">" + content.substring(2) + "</font>"));
            }
        }
    }

    /**
     * -999999.99 is treated as a missing value, like NaN and zero, and all three get the even
     * color.
     */
    private static boolean illegalValue(double num) {
        return Double.isNaN(num) || num == 0 || num == -999999.99;
    }

    /**
     * Only NaN and exact zero get the gray background here, so -999999.99 falls into the negative
     * branch and gets green.
     */
    public static int getDrawable(double num) {
        if (Double.isNaN(num) || num == 0) {
            return R.drawable.bg_rect_corner_gray;
        } else if (num > 0) {
            return R.drawable.bg_rect_corner_red;
        } else {
            return R.drawable.bg_rect_corner_green;
        }
    }

    public static void log(Context ctx, String msg) {
        if (ctx == null || msg == null) {
            return;
        }
        LogUtils.DEBUG.i("BUtils", "log(" + msg + ")");
    }

    /**
     * Once the loader returns, the bitmap is also stored in cacheMap under the url as a png, but
     * only when both activity and cacheMap are non-null.
     */
    public static void downloadImage(final Activity activity, final String url, ImageView image, int resourceId, final BitmapCacheMap cacheMap) {
        BitmapLoader.downloadImage(url, image, resourceId, (bitmap, type, filePath) -> {
            if (activity != null && cacheMap != null) {
                cacheMap.put(activity, url, bitmap, "png");
            }
        });
    }

    public static SimpleApplication getApp() {
        return (SimpleApplication) com.velvono.app.SimpleApplication.getApp();
    }

    public static int getDimen(@DimenRes int rsId) {
        return getDimen(getApp(), rsId);
    }

    public static int getDimen(Context ctx, @DimenRes int resId) {
        return (int) UIUtils.getDimen(ctx, resId);
    }

    public static int dp2px(int dp) {
        return UIUtils.dp2px(getApp(), dp);
    }

    public static int sp2px(int sp) {
        return UIUtils.sp2px(getApp(), sp);
    }

    public static String getString(@StringRes int resId) {
        return UIUtils.getString(getApp(), resId);
    }

    public static int getColorByAttr(Context context, @AttrRes int attr) {
        return UIUtils.getColorByAttr(context, attr);
    }

    public static int getColor(Context context, double num) {
        return getColor(context, num, -1);
    }

    /**
     * Four attributes are resolved in one call. Index 3 replaces the default even color only when
     * evenColorAttr is not -1, and the two-argument overload always passes -1.
     */
    public static int getColor(Context context, double num, @AttrRes int evenColorAttr) {
        int[] colors = getColorsByAttr(context, new int[]{R.attr.up_color, R.attr.down_color, R.attr.even_color, evenColorAttr});
        int upColor = colors[0];
        int downColor = colors[1];
        int evenColor = colors[2];
        if (evenColorAttr != -1) {
            evenColor = colors[3];
        }
        int color;
        // With the setting at 0, positive numbers get the up color and negative ones the down
        // color. Otherwise the mapping is swapped. Illegal values get the even color either way.
        if (isPositive()) {
            if (illegalValue(num)) {
                color = evenColor;
            } else if (ArithmeticUtil.isPositive(num)) {
                color = upColor;
            } else {
                color = downColor;
            }
        } else {
            if (illegalValue(num)) {
                color = evenColor;
            } else if (ArithmeticUtil.isPositive(num)) {
                color = downColor;
            } else {
                color = upColor;
            }
        }
        return color;
    }

    /**
     * An unset "stock_color_setting" in "sp_data" defaults to 0, so the standard mapping applies
     * until a nonzero value is saved.
     */
    public static boolean isPositive() {
        return PreferencesUtils.getInt(com.velvono.app.SimpleApplication.getApp(), "sp_data", "stock_color_setting", 0) == 0;
    }

    public static int getWidth() {
        DisplayMetrics dm = UIUtils.getDisplayMetrics(getApp());
        return dm.widthPixels;
    }

    public static int getHeight() {
        DisplayMetrics dm = UIUtils.getDisplayMetrics(getApp());
        return dm.heightPixels;
    }

    public static int[] getColorsByAttr(Context context, @ArrayRes int[] attr) {
        return UIUtils.getColorsByAttr(context, attr);
    }

    public static int getColor(@ColorRes int resId) {
        return UIUtils.getColor(getApp(), resId);
    }

    /**
     * Keys are copied in index order. A null array yields an empty array rather than null.
     */
    public static int[] keys(SparseArray sparseArray) {
        if (sparseArray == null) {
            return new int[0];
        }
        int[] macdTypes = new int[sparseArray.size()];
        for (int i = 0; i < macdTypes.length; i++) {
            macdTypes[i] = sparseArray.keyAt(i);
        }
        return macdTypes;
    }

    public static String getSignDoubleValueString(double doubleValue, boolean isPercent, int precision) {
        if (Double.isNaN(doubleValue) || ArithmeticUtil.isEqual(doubleValue, -999999.99)) {
            return "--";
        }
        String percentSign = isPercent ? "%" : "";
        // The pattern grows with precision: 0 gives "0", 1 gives "0.0", and 2 gives "0.00".
        String strPattern = "0";
        for (int i = 0; i < precision; i++)
            strPattern = strPattern + ((i == 0) ? ".0" : "0");
        DecimalFormat df = new DecimalFormat(strPattern);

        // The value is always multiplied by 100, whether or not isPercent is set. For example,
        // 0.0123 with precision 2 becomes 1.23 and is formatted as "1.23".
        double tmpDouble = ArithmeticUtil.mul(doubleValue, 100);

        // A "+" is prepended only when ArithmeticUtil.isPositive accepts the product, so 0.0123 as
        // a percent gives "+1.23%". Negative results keep the minus sign from DecimalFormat.
        return ArithmeticUtil.isPositive(tmpDouble) ? "+" + df.format(tmpDouble) + percentSign : df.format((tmpDouble)) + percentSign;
    }
}
