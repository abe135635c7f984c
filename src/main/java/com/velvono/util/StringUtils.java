/*
 * Provides string helpers for display: empty checks, emoji removal, random tokens, masking phone
 * numbers, highlighting, two-part styled spans, and truncation by display width. length measures
 * width, counting each character that isCjkCharacter accepts as two units and every other
 * character as one. getOmitString cuts by those units through subString, which maps the text onto
 * width slots. All members are static, and the private constructor prevents instances.
 */
package com.velvono.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * name：StringUtils
 */

public final class StringUtils {

    private StringUtils() {
        //final class
    }

    /**
     * Pool of 62 digits and letters that getRandomString draws from.
     */
    private static final String CHARTS = "0123456789aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOpPqQrRsStTuUvVwWxXyYzZ";

    /**
     * Matches two surrogate-pair ranges and the U+2600–U+27FF block; filterEmoji deletes every
     * match.
     */
    private static final Pattern
            EMOJI_PATTERN = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isEmptyAfterTrim(CharSequence string) {
        // Measures length after trimming whitespace, so a string of only spaces counts as empty.
        return TextUtils.getTrimmedLength(string) == 0;
    }

    public static CharSequence filterEmoji(CharSequence source) {
        // Null or empty input returns "" rather than the input itself.
        if (TextUtils.isEmpty(source)) {
            return "";
        } else {
            Matcher emojiMatcher = EMOJI_PATTERN.matcher(source);
            source = emojiMatcher.replaceAll("");
            return source;
        }
    }

    public static String getNotNullStr(String str) {
        return str == null ? "" : str;
    }

    public static String getRandomStringLength64() {
        return getRandomString(64);
    }

    public static String getRandomString(int length) {
        // A non-positive length falls back to 64; each character is picked independently with
        // SecureRandom.
        if (length <= 0) {
            length = 64;
        }
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(CHARTS.charAt(random.nextInt(CHARTS.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * 对于电话号仅保留前三位及后四位，中间 ** 号表示
     *
     * @param mobile eg：“13800000000”
     * @return “138****0000”
     */
    public static String getSecretMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        // Shorter input returns "" instead of a mask. Longer input keeps chars 0–2 and 7–10 and
        // drops everything after index 10, so "123456789012" gives "123****8901".
        if (mobile.length() < 11) {
            return "";
        } else {
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
    }

    public enum OmitPos {HEAD, MIDDLE, END}

    private static ArrayList<Map<String, Integer>> getStartAndEnd(String str, Pattern r) {
        ArrayList<Map<String, Integer>> locationList = new ArrayList<Map<String, Integer>>(0);
        // Matching runs on the lower-cased text, and highLightText applies the offsets to the
        // original, so the search ignores case. Each match becomes a map with "start" and "end"
        // keys.
        Matcher m = r.matcher(str.toLowerCase());
        while (m.find()) {
            Map<String, Integer> resultLocation = new HashMap<String, Integer>(0);
            resultLocation.put("start", m.start());
            resultLocation.put("end", m.end());
            locationList.add(resultLocation);
        }
        return locationList;
    }

    public static String getTrimmedString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            // Trims the ends, then collapses runs of newlines, so "a\n\n\nb " becomes "a\nb".
            return str.trim().replaceAll("\n{2,}", "\n");
        }
    }

    public static SpannableString highLightText(String con, String call, int color) {
        if (TextUtils.isEmpty(con)) {
            // Empty content yields null rather than an empty span; call must be non-null because
            // it is lower-cased.
            return null;
        } else {
            List<Map<String, Integer>> loactionList = StringUtils.getStartAndEnd(con,
                    Pattern.compile(Pattern.quote(call.toLowerCase())));
            SpannableString spannable = new SpannableString(con);
            for (Map<String, Integer> location : loactionList) {
                // Each match needs its own span object, because setting an already attached span
                // again moves it instead of adding another.
                spannable.setSpan(new ForegroundColorSpan(color), location.get("start"),
                        location.get("end"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return spannable;
        }
    }

    public static boolean isCjkCharacter(char input) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(input);
        // General punctuation and halfwidth/fullwidth forms count here as well as ideographs, so
        // they also weigh two units in length.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * @param s 需要得到长度的字符串
     * @return int 得到的字符串长度
     */
    public static int length(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
            /*
                记录原字符串的长度
             */
        int originLen = 0;
        // "ab中" gives 1 + 1 + 2 = 4.
        for (int i = 0; i < s.length(); i++) {
            if (isCjkCharacter(s.charAt(i))) {
                originLen += 2;
            } else {
                originLen += 1;
            }
        }
        return originLen;
    }

    /**
     * 省略字符串，剩余字符串用 “…”代替
     *
     * @param str       原字符串
     * @param maxLength 显示出的字符长度
     * @param omitPos   省略符的位置
     * @return 省略后的字符串
     */
    public static String getOmitString(String str, int maxLength, OmitPos omitPos) {
        String omittedStr = null;
        if (str != null) {
            str = str.trim();
        }
        // A null omitPos throws at the switch. A null str fails every isCorrectLength check and is
        // returned as null.
        switch (omitPos) {
            case HEAD:
                // The "…" added in every case is general punctuation, so length counts it as two
                // units.
                if (isCorrectLength(str, maxLength)) {
                    int totalLength = StringUtils.length(str);
                    // Keeps the last maxLength width units: text of width 10 with maxLength 4
                    // keeps units 6 to 9 after the ellipsis.
                    omittedStr = "…" + subString(str, totalLength - maxLength,
                            StringUtils.length(str));
                }
                break;
            case MIDDLE:
                if (isCorrectLength(str, maxLength)) {
                    // Each side gets maxLength / 2 units, so an odd maxLength such as 5 keeps only
                    // 2 + 2.
                    int leftLen = maxLength / 2;
                    int rightLen = maxLength / 2;
                    omittedStr = subString(str, 0, leftLen) + "…" + subString(str,
                            StringUtils.length(str) - rightLen, StringUtils.length(str));
                }
                break;
            case END:
                if (isCorrectLength(str, maxLength)) {
                    omittedStr = subString(str, 0, maxLength) + "…";
                }
                break;
            default:
                break;

        }
        // When the text already fits, omittedStr stays null and the trimmed text is returned.
        if (omittedStr != null) {
            str = omittedStr;
        }
        return str;
    }

    /**
     * 分割字符串
     *
     * @param str  原字符串
     * @param from 起始位置
     * @param to   结束位置
     * @return 分割后的字符串
     */
    public static String subString(String str, int from, int to) {
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder();
        List<String> cutString = new ArrayList<>();
        //中日韩字符单独占两项，两个相邻的非中日韩字符合占两项
        char charA;
        char charB;
        // This builds a list with one slot per unit of display width, so from and to index
        // display width. A CJK character fills one of its two slots with "", and a non-CJK
        // character takes a single slot.
        for (int i = 0; i < str.length(); i++) {
            String[] cutStrings = new String[2];
            charA = str.charAt(i);
            // A non-CJK last character cannot pair and takes a single slot; a CJK character gets
            // the empty slot before its own.
            if (isCjkCharacter(charA) || i == str.length() - 1) {
                cutStrings[0] = "";
                cutStrings[1] = charA + "";
                if (isCjkCharacter(charA)) {
                    cutString.add(cutStrings[0]);
                }
                cutString.add(cutStrings[1]);
            } else {
                i++;
                if (i < str.length()) {
                    charB = str.charAt(i);
                    if (!isCjkCharacter(charB)) {
                        cutStrings[0] = "" + charA;
                        cutStrings[1] = "" + charB;
                        cutString.add(cutStrings[0]);
                        cutString.add(cutStrings[1]);
                    } else {
                        cutStrings[0] = "";
                        cutStrings[1] = "" + charA;
                        cutString.add(cutStrings[1]);
                        // A non-CJK character followed by a CJK one takes one slot, and i is
                        // stepped back so the CJK character is handled on the next pass.
                        i--;
                    }
                }
            }
        }
        // Slots from to to-1 are joined and empty ones are skipped. For "a中b" the slots are "a",
        // "", "中", "b", so range 0 to 2 returns "a" and 1 to 3 returns "中". A CJK character is
        // kept only when its second slot is in range.
        for (int i = 0; i < cutString.size(); i++) {
            if (i >= from && i < to) {
                String cutStr = cutString.get(i);
                if (!"".equalsIgnoreCase(cutStr)) {
                    stringBuilder.append(cutStr);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 判断字符串的长度是否大于规定的最大长度
     *
     * @param str       原字符串
     * @param maxLength 指定的最大长度
     * @return boolean 是否大于指定的最大长度，true表示大于，false表示不大于
     */
    private static boolean isCorrectLength(String str, int maxLength) {
        // True only when the width strictly exceeds maxLength; a null str is never cut.
        return str != null && StringUtils.length(str) > maxLength;
    }

    /**
     * spanString 字符串
     */
    public static SpannableString spanString(String largeStr,
                                             String smallStr,
                                             int largeColor,
                                             int smallColor,
                                             int largeSize,
                                             int smallSize) {
        // Either part empty returns null, and -1 for any size or color skips that span. Sizes use
        // AbsoluteSizeSpan's single-argument form, so they are in pixels.
        if (TextUtils.isEmpty(largeStr) || TextUtils.isEmpty(smallStr)) {
            return null;
        }
        // The large part spans chars 0 to largeLen of the joined text and the small part spans the
        // rest.
        SpannableString spannableString = new SpannableString(largeStr + smallStr);
        int largeLen = largeStr.length();
        int len = spannableString.length();
        if (largeSize != -1) {
            spannableString.setSpan(new AbsoluteSizeSpan(largeSize), 0,
                    largeLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (largeColor != -1) {
            spannableString.setSpan(new ForegroundColorSpan(largeColor), 0,
                    largeLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (smallSize != -1) {
            spannableString.setSpan(new AbsoluteSizeSpan(smallSize), largeLen, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (smallColor != -1) {
            spannableString.setSpan(new ForegroundColorSpan(smallColor), largeLen, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /***
     * 去掉字符串中的逗号
     */
    public static String removeCommas(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Commas are removed before trimming, so " 1,234 " gives "1234".
        str = str.replace(",", "");
        return str.trim();
    }
}
