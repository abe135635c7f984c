package com.velvono.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies the app's special font, a font file in assets named by the app setting (either a path
 * such as "fonts/x.ttf" or a bare name looked up as "fonts/name.ttf"/".otf"). Text views and paints
 * keep their typeface when the font can't be loaded.
 */
public class FontUtil {

    /**
     * Failed names are cached as null too, so a missing font isn't searched for again.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized because the HashMap is shared by every caller.
     */
    private static synchronized Typeface getTypeface(Context context, String fontName) {
        if (CACHE.containsKey(fontName)) {
            return CACHE.get(fontName);
        }
        Typeface typeface = null;
        // A name with a dot is tried as given, then under fonts/; a bare name tries .ttf, then
        // .otf, then the name as given.
        String[] paths = fontName.contains(".")
                ? new String[]{fontName, "fonts/" + fontName}
                : new String[]{"fonts/" + fontName + ".ttf", "fonts/" + fontName + ".otf", fontName};
        for (String path : paths) {
            try {
                // createFromAsset throws when the asset is missing; the first path that loads
                // wins.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                break;
            } catch (RuntimeException e) {
                // not at this path; try the next
            }
        }
        if (typeface == null) {
            LogUtils.ERROR.e("FontUtil", "font not found in assets: " + fontName);
        }
        CACHE.put(fontName, typeface);
        return typeface;
    }

    public static void setNewFonts(Context context, String fontName, List<TextView> textViews) {
        if (context == null || fontName == null || textViews == null) {
            return;
        }
        Typeface typeface = getTypeface(context, fontName);
        if (typeface == null) {
            return;
        }
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    public static void setPaintFonts(Context context, String fontName, List<Paint> paints) {
        if (context == null || fontName == null || paints == null) {
            return;
        }
        Typeface typeface = getTypeface(context, fontName);
        if (typeface == null) {
            return;
        }
        for (Paint paint : paints) {
            if (paint != null) {
                paint.setTypeface(typeface);
            }
        }
    }
}
