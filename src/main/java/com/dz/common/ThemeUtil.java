/*
 * Keeps the user's display theme, font sizes and language choice as integers in the "theme_data"
 * preferences, and turns them into Android styles, locales, HTML parameters and request codes.
 * Each getter reads the stored value again on every call, with a default when nothing was saved,
 * and each put method writes the same key back. The theme value packs a base (white, black, rose)
 * with an up colour (red, green), and most theme helpers are switches over it. For the language,
 * LANGUAGE_AUTO resolves through the device locale, and setLanguageConfig pushes the resolved
 * locale into both the given context's and the application context's Resources.
 */
package com.dz.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dz.app.R;
import com.dz.app.main.user.bean.AppConfigBean;
import com.dz.app.manager.AppManager;
import com.velvono.quote.Fields;
import com.velvono.quote.Transfers;
import com.velvono.util.JsonUtil;
import com.velvono.util.LanguageTransfer;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;

import java.util.Locale;

public class ThemeUtil {


    /**
     * Language tags that getLanguage and getLanguageForParams return; getLanguage hands them to
     * Transfers.INSTANCE.transfer.
     */
    public static class Language {

        public static final String TW = "zh-TW";
        public static final String CN = "zh-CN";
        public static final String US = "en-US";
        private Language() {}
    }

    /**
     * Theme codes stored under "theme_config": odd values have red for rising prices and even
     * values have green, with each pair sharing one base colour.
     */
    public static final int THEME_BLACK_RED = 1;
    public static final int THEME_BLACK_GREEN = 2;
    public static final int THEME_WHITE_RED = 3;
    public static final int THEME_WHITE_GREEN = 4;
    public static final int THEME_ROSE_RED = 5;
    public static final int THEME_ROSE_GREEN = 6;

    /**
     * Language codes stored under "language_config". Values 5 and 6 overlap THEME_ROSE_RED/GREEN
     * only numerically, because they live under a different key.
     */
    public static final int LANGUAGE_SIMPLE = 5;
    public static final int LANGUAGE_TRADITIONAL = 6;
    public static final int LANGUAGE_AUTO = 7;
    public static final int LANGUAGE_US = 8;


    /**
     * Returns null when the stored JSON is missing, empty or exactly "{}", so callers must
     * null-check before using the bean.
     */
    public static AppConfigBean getAppConfig(Context context) {

        String configJson = PreferencesUtils.getString(context, "theme_data","code_login");
        if (TextUtils.isEmpty(configJson) || "{}".equals(configJson)) {
            return null;
        } else {
            return JsonUtil.jsonToBean(configJson, AppConfigBean.class);
        }

    }

    /**
     * Rose themes map to "red" and black themes to "dark". White themes and any value outside 1–6
     * map to "light".
     */
    public static String getThemeForHtml(Context context) {
        int theme = getThemeConfig(context);
        switch (theme) {
            case THEME_WHITE_GREEN:
            case THEME_WHITE_RED:
                return "light";
            case THEME_ROSE_GREEN:
            case THEME_ROSE_RED:
                return "red";
            case THEME_BLACK_GREEN:
            case THEME_BLACK_RED:
                return "dark";
            default:
                return "light";
        }
    }
    /**
     * Matches isRedColorUp: the three green themes give "green", and every other value, including
     * unknown ones, gives "red".
     */
    public static String getRaiseForHtml(Context context) {
        int theme = getThemeConfig(context);
        switch (theme) {
            case THEME_WHITE_GREEN:
            case THEME_BLACK_GREEN:
            case THEME_ROSE_GREEN:
                return "green";
            default:
                return "red";
        }
    }

    /**
     * Resolves the chosen or automatic language to a tag such as "zh-TW" through
     * getLanguageNameFor, then converts it to the quote library's enum.
     */
    public static Fields.Language getLanguage(Context context) {
        String languageName = getLanguageNameFor(context, Language.TW, Language.CN, Language.US);
        return Transfers.INSTANCE.transfer(languageName);
    }

    /**
     * Any result other than traditional Chinese, including US English, selects the simplified
     * transfer.
     */
    public static LanguageTransfer getLanguageTransfer(Context context) {
        return isTW(context) ? LanguageTransfer.TRANSFER_TOTW : LanguageTransfer.TRANSFER_TOCN;
    }

    /**
     * The default comes from the app settings, not from a constant, and it is used both when
     * nothing is stored and when the preference read throws.
     */
    public static int getLanguageConfig(Context context) {
        int defaultLanguage = AppManager.INSTANCE.getAppSetting().getDefaultLanguage();
        try {
            int languageConfig = PreferencesUtils.getInt(context, "theme_data","language_config", defaultLanguage);
            return languageConfig;
        }catch (Exception e) {
            return defaultLanguage;
        }
    }

    /**
     * Codes the language as 1 for traditional, 0 for simplified and 2 for US English. For example,
     * LANGUAGE_TRADITIONAL gives "1", which becomes 1.
     */
    public static int getLanguageForRequest(Context context) {
        String pureLanguage = getLanguageNameFor(context, "1", "0", "2");
        return NumberUtils.toInt(pureLanguage);
    }

    public static String getLanguageForParams(Context context) {
        return getLanguageNameFor(context, Language.TW, Language.CN, Language.US);
    }

    /**
     * Only the simplified and traditional codes get their own label; LANGUAGE_US and unknown codes
     * fall through to the automatic label.
     */
    public static String getLanguageString(Context context, int languageConfig) {
        switch (languageConfig) {
            case LANGUAGE_SIMPLE:
                return context.getResources().getString(R.string.set_language_simple);
            case LANGUAGE_TRADITIONAL:
                return context.getResources().getString(R.string.set_language_traditional);
            case LANGUAGE_AUTO:
            default:
                return context.getResources().getString(R.string.set_language_auto);
        }
    }
    
    /**
     * Picks one of three caller-supplied values from the language setting, so request codes and
     * locale tags share one decision path.
     */
    public static String getLanguageNameFor(Context context, String tw, String cn, String us) {
        int languageConfig = getLanguageConfig(context);
        switch (languageConfig) {
            case LANGUAGE_SIMPLE:
                return cn;
            case LANGUAGE_TRADITIONAL:
                return tw;
            case LANGUAGE_US:
                return us;
            // Values outside 5–8 also land here, but isLocaleUS and isTW only consult the locale
            // when the stored value is exactly LANGUAGE_AUTO. A stored 3 therefore fails both
            // checks and yields cn. With AUTO and a default locale of "en_US", us is returned
            // before the Chinese checks run.
            case LANGUAGE_AUTO:
            default:
                //判断是否是USA
                boolean isLocaleUS = isLocaleUS(context);
                if (isLocaleUS) {
                    return us;
                }

                //判断TW
                boolean isTW = isTW(context);
                if (isTW) {
                    return tw;
                }
                
                //判断CN
                boolean isLocaleChina = isLocaleChina(context);
                if (isLocaleChina) {
                    return cn;
                }else {
                    //如果不是TW或者CN则返回CN
                    return cn;
                }
        }
    }

    /**
     * THEME_WHITE_RED is the fallback when no theme has been saved yet.
     */
    public static int getThemeConfig(Context context) {
        int themeConfig = PreferencesUtils.getInt(context, "theme_data","theme_config",THEME_WHITE_RED);
        return themeConfig;
    }

    /**
     * A float scale factor stored apart from the integer position read by getGlobalFontInt. The
     * two are written by separate put methods, so callers must keep them in step.
     */
    public static float getGlobalFontSize(Context context) {
        float fontSize = PreferencesUtils.getFloat(context, "theme_data","global_font_size", 1f);
        return fontSize;
    }

    public static int getGlobalFontInt(Context context) {
        int position = PreferencesUtils.getInt(context, "theme_data","global_font_size_int", 2);
        return position;
    }

    public static int getFontSize(Context context) {
        int fontSize = PreferencesUtils.getInt(context, "theme_data","font_size", 2);
        return fontSize;
    }

    /**
     * Rose themes count as neither black nor white, so isBlackTheme and isWhiteTheme can both be
     * false.
     */
    public static boolean isBlackTheme(Context context) {
        int themeConfig = getThemeConfig(context);
        boolean result = (THEME_BLACK_GREEN == themeConfig || THEME_BLACK_RED == themeConfig);
        return result;
    }

    public static boolean isWhiteTheme(Context context) {
        int themeConfig = getThemeConfig(context);
        boolean result = (THEME_WHITE_GREEN == themeConfig || THEME_WHITE_RED == themeConfig);
        return result;
    }

    /**
     * Uses exactly the same black-theme test as isBlackTheme.
     */
    public static boolean isStatusDarkFont(Context context) {
        int themeConfig = getThemeConfig(context);
        boolean result = (THEME_BLACK_GREEN == themeConfig || THEME_BLACK_RED == themeConfig);
        return result;
    }

    /**
     * Written as "not a green theme", so unknown values also count as red-up.
     */
    public static boolean isRedColorUp(Context context) {
        int themeConfig = getThemeConfig(context);
        boolean result = (THEME_WHITE_GREEN != themeConfig
                && THEME_BLACK_GREEN != themeConfig
                && THEME_ROSE_GREEN != themeConfig);
        return result;
    }



    /**
     * Only black themes get the black dialog style. White, rose and unknown values all get the
     * white one.
     */
    public static void setThemeForActivityDialog(Context context) {
        int themeConfig = getThemeConfig(context);
        switch (themeConfig) {
            case THEME_BLACK_GREEN:
            case THEME_BLACK_RED:
                context.setTheme(R.style.AppTheme_Black_OfflineDialog);
                break;
            case THEME_WHITE_GREEN:
            case THEME_WHITE_RED:
            default:
                context.setTheme(R.style.AppTheme_White_OfflineDialog);
                break;
        }
    }

    /**
     * Each put writes the same key that its matching getter reads, so renaming a key on one side
     * breaks the round trip.
     */
    public static void putGlobalFontIntConfig(Context context, int position) {
        PreferencesUtils.putInt(context, "theme_data","global_font_size_int", position);
    }

    public static void putGlobalFontSizeConfig(Context context, float size) {
        PreferencesUtils.putFloat(context, "theme_data","global_font_size", size);
    }

    public static void putFontSizeConfig(Context context, int fontSize) {
        PreferencesUtils.putInt(context, "theme_data","font_size", fontSize);
    }

    public static void putThemeConfig(Context context, int themeConfig) {
        PreferencesUtils.putInt(context, "theme_data","theme_config", themeConfig);
    }

    public static void putLanguageConfig(Context context, int languageConfig) {
        PreferencesUtils.putInt(context, "theme_data","language_config", languageConfig);
    }

    /**
     * Only LANGUAGE_AUTO looks at Locale.getDefault(); every other stored value is compared
     * directly against LANGUAGE_TRADITIONAL.
     */
    public static boolean isTW(Context context) {
        int languageConfig = getLanguageConfig(context);
        if (LANGUAGE_AUTO == languageConfig) {
            Locale locale = Locale.getDefault();
            // Locale.toString() puts the script after "#", so "zh_TW" and "zh_HK_#Hant" both
            // lower-case to strings matching "zh" plus "tw" or "hant".
            String localeString = locale.toString().toLowerCase();
            if (localeString.contains("zh")
                    && (localeString.contains("tw") || localeString.contains("hant"))) {
                languageConfig = LANGUAGE_TRADITIONAL;
            } else {
                languageConfig = LANGUAGE_SIMPLE;
            }
        }
        return languageConfig == LANGUAGE_TRADITIONAL;
    }

    /**
     * Under LANGUAGE_AUTO, any default locale whose string starts with "en" (for example "en_GB")
     * counts as US.
     */
    public static boolean isLocaleUS(Context context) {
        int languageConfig = getLanguageConfig(context);
        if (LANGUAGE_AUTO == languageConfig) {
            Locale locale = Locale.getDefault();
            String localeString = locale.toString().toLowerCase();
            if (localeString.startsWith("en")) {
                languageConfig = LANGUAGE_US;
            } else {
                languageConfig = LANGUAGE_SIMPLE;
            }
        }
        return languageConfig == LANGUAGE_US;
    }

    /**
     * Reads the locale from the context's resource configuration rather than Locale.getDefault().
     * After setLanguageConfig has run, this reflects the app's applied locale.
     */
    public static boolean isLocaleChina(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean isZH_CN = false;
        try {
            String language = locale.toString().toLowerCase();
            if (language.startsWith("zh_cn")
                    || language.contains("hans")
                    || locale == Locale.SIMPLIFIED_CHINESE
                    || locale == Locale.CHINA) {
                isZH_CN = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If turning the locale into a string fails, only an identity match with the two
            // simplified-Chinese constants counts.
            isZH_CN = (locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.CHINA);
        }
        return isZH_CN;
    }

    /**
     * True for "zh_TW…", any Hant script, or the TRADITIONAL_CHINESE constant. Like isLocaleChina,
     * it reads the resource configuration, not the default locale.
     */
    public static boolean isLocaleChinaTw(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean isLocaleTW = true;
        try {
            String language = locale.toString().toLowerCase();
            if (language.startsWith("zh_tw")
                    || language.contains("hant")
                    || locale == Locale.TRADITIONAL_CHINESE) {
                isLocaleTW = true;
            } else {
                isLocaleTW = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLocaleTW = (locale == Locale.TRADITIONAL_CHINESE);
        }
        return isLocaleTW;
    }

    /**
     * Only white and black themes set a style. Rose themes and unknown values leave the context's
     * theme unchanged.
     */
    public static void setThemeType(Context context, int themeType, boolean fullScreen) {
        switch (themeType) {
            case THEME_WHITE_GREEN:
                if (fullScreen) {
                    context.setTheme(R.style.AppTheme_White_Green_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_White_Green);
                }
                break;
            case THEME_WHITE_RED:
                if (fullScreen) {
                    context.setTheme(R.style.AppTheme_White_Red_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_White_Red);
                }
                break;
            case THEME_BLACK_GREEN:
                if (fullScreen) {
                    context.setTheme(R.style.AppTheme_Black_Green_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_Black_Green);
                }
                break;
            case THEME_BLACK_RED:
                if (fullScreen) {
                    context.setTheme(R.style.AppTheme_Black_Red_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_Black_Red);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the non-fullscreen style for each theme.
     */
    public static void setThemeType(Context context, int themeType) {
        setThemeType(context, themeType, false);
    }

    // 系统语言与App设定不一致时重新设置语言
    public static void fitLanguageConfig(Context context) {
        boolean isTW = isTW(context);
        boolean isLocaleChina = isLocaleChina(context);
        boolean isLocaleChinaTw = isLocaleChinaTw(context);
        // Reapplies the locale when the resource locale is neither simplified nor traditional
        // Chinese, or when its Chinese variant disagrees with isTW. For a device in English the
        // first clause always holds, so the locale is set again on every call.
        if ((!isLocaleChina && !isLocaleChinaTw)
                || (isTW && isLocaleChina)
                || (!isTW && isLocaleChinaTw)) {
            LogUtils.DEBUG.d("ThemeUtil",
                    "fitLanguageConfig() >>\u7cfb\u7edf\u8bed\u8a00\u4e0eApp\u8bbe\u5b9a\u4e0d\u4e00\u81f4\uff0c\u91cd\u65b0\u8bbe\u7f6e\u8bed\u8a00\uff01");
            setLanguageConfig(context);
        }
    }

    /**
     * Reads the stored setting once and applies it to both contexts, because an Activity and the
     * application can hold separate Resources objects.
     */
    public static void setLanguageConfig(Context context) {
        int languageConfig = getLanguageConfig(context);
        setLanguageConfig(context, languageConfig);
        setLanguageConfig(context.getApplicationContext(), languageConfig);
    }

    /**
     * The Configuration returned by getResources is changed in place. An unknown code skips
     * setLocale, but updateConfiguration still runs with the existing locale.
     */
    public static void setLanguageConfig(Context context, int languageConfig) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (languageConfig == LANGUAGE_SIMPLE) {
            configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        }else if (languageConfig == LANGUAGE_TRADITIONAL) {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);
        }else if (languageConfig == LANGUAGE_AUTO) {
            configuration.setLocale(Locale.getDefault());
        }else if (languageConfig == LANGUAGE_US) {
            configuration.setLocale(Locale.US);
        }
        // Pushes the changed configuration back so that later string lookups through these
        // Resources use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // lastType 选择目标底色：0 白色，1 黑色，2 玫瑰色；保留 currentType 的涨跌颜色
    public static int switchType(int lastType, int currentType) {
        // Starts from currentType so that an unknown lastType, or a theme already on the target
        // base, is returned unchanged.
        int switchType = currentType;
        // For example, lastType 1 with currentType THEME_ROSE_GREEN (6) gives THEME_BLACK_GREEN
        // (2), keeping green as the up colour.
        switch (lastType) {
            case 0:
                switch (currentType) {
                    case THEME_BLACK_RED:
                    case THEME_ROSE_RED:
                        switchType = THEME_WHITE_RED;
                        break;
                    case THEME_BLACK_GREEN:
                    case THEME_ROSE_GREEN:
                        switchType = THEME_WHITE_GREEN;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (currentType) {
                    case THEME_WHITE_RED:
                    case THEME_ROSE_RED:
                        switchType = THEME_BLACK_RED;
                        break;
                    case THEME_WHITE_GREEN:
                    case THEME_ROSE_GREEN:
                        switchType = THEME_BLACK_GREEN;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (currentType) {
                    case THEME_BLACK_RED:
                    case THEME_WHITE_RED:
                        switchType = THEME_ROSE_RED;
                        break;
                    case THEME_BLACK_GREEN:
                    case THEME_WHITE_GREEN:
                        switchType = THEME_ROSE_GREEN;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return switchType;
    }
    
}
